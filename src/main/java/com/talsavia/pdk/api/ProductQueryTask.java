/*
 * Queries product details with an HTTP GET: execute builds the URL from QueryParams, runs it on a
 * new client from ErrorResponse.createHttpClient, reads the body with PtFacade.readStream and
 * routes on the status code. A 200 parses the body with PtProduct.parseList and hands the list to
 * onSuccess, a 400 hands the parsed err_desc to onFailure, any other code hands over the raw body,
 * and an exception is reported as 404 with its message.
 */
package com.talsavia.pdk.api;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class ProductQueryTask extends BaseTask {
    private PtFacade facade;

    private PtResponseListener<ArrayList<PtProduct>> listener;

    private QueryParams params;

    ProductQueryTask(PtFacade facade, QueryParams params, PtResponseListener listener) {
        this.facade = facade;
        this.listener = listener;
        this.params = params;
    }

    @Override
    final void execute() {
        String app = this.params.app;
        String products = this.params.products;
        String token = this.params.token;
        String serial = this.params.serial;
        int version = this.params.version;
        String sign = this.params.sign;
        String sign_type = this.params.signType;

        StringBuilder Builder = new StringBuilder();
        Builder.append("https://play.gamevendor.example");
        Builder.append("/api/v1/product/query/?");
        // Every value passes through URLEncoder before the try block, so a null field throws here
        // and no listener method is called.
        Builder.append("app=" + URLEncoder.encode(app));

        // With commas, each id is encoded on its own and the ids are rejoined with a literal
        // comma, e.g. "a b,c" gives product=a+b,c.
        if (products.contains(",")) {
            String[] groups = products.split(",");
            for (int index = 0; index < groups.length; index++) {
                if (index == 0) {
                    Builder.append("&product=" + URLEncoder.encode(groups[index]));
                } else {
                    Builder.append("," + URLEncoder.encode(groups[index]));
                }
            }
        }
        Builder.append("&token=" + URLEncoder.encode(token));
        Builder.append("&serial=" + URLEncoder.encode(serial));
        Builder.append("&version=" + URLEncoder.encode(String.valueOf(version)));
        Builder.append("&sign=" + URLEncoder.encode(sign));
        Builder.append("&sign_type=" + URLEncoder.encode(sign_type));

        String url = Builder.toString();
        HttpClient httpClient = ErrorResponse.createHttpClient();
        HttpGet request = new HttpGet(url);
        HttpResponse productResponse;
        String str = null;
        try {
            productResponse = httpClient.execute(request);
            int statusCode = productResponse.getStatusLine().getStatusCode();
            // 解析响应的数据
            InputStream pStream = productResponse.getEntity().getContent();
            // str stays null when the response has no content, and the branches below test for
            // that.
            if (pStream != null) {
                str = PtFacade.readStream(pStream);
            }

            switch (statusCode) {
                case HttpStatus.SC_OK:
                    // A 200 without a body calls neither listener method.
                    if (str != null) {
                        ArrayList<PtProduct> productList = PtProduct.parseList(str);

                        if (listener != null) {
                            listener.onSuccess(productList);
                        }
                    }
                    break;
                case HttpStatus.SC_BAD_REQUEST:
                    if (str != null) {
                        // parseError returns null when the body lacks err_desc or error, and then
                        // no callback fires.
                        ErrorResponse result = ErrorResponse.parseError(str);
                        if (result != null) {
                            listener.onFailure(statusCode, result.getErrDesc());
                        }
                    }
                    break;
                default:
                    // The raw body is passed as the message, which may be null if nothing was
                    // read.
                    listener.onFailure(statusCode, str);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // Connection, parsing and callback exceptions all end here and are reported with
                // the fixed code 404.
                listener.onFailure(HttpStatus.SC_NOT_FOUND, "exception message is:"
                        + e.getMessage());
            }
        }
    }
}
