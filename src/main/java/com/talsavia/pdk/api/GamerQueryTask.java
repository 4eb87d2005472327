/*
 * Fetches a gamer's profile with an HTTPS GET whose query is built from the request's fields, then
 * reports the outcome to the listener. A 200 body is parsed into a PtUser, and its rebuilt query
 * string must pass ErrorResponse.verify against PtFacade.verifyKey before onSuccess. A 400 body is
 * parsed as an ErrorResponse, any other status passes the raw body to onFailure, and any exception
 * becomes onFailure with 404.
 */
package com.talsavia.pdk.api;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class GamerQueryTask extends BaseTask {
	private PtResponseListener listener;
	private GamerRequest request;
	private PtFacade facade;
	
	GamerQueryTask(PtFacade facade, GamerRequest gamerRequest, PtResponseListener listener) {
	    this.facade = facade;
		this.request = gamerRequest;
		this.listener = listener;
	}
	
	@Override
	final void execute() {
		String app = request.getApp();
		String token = request.getToken();
		String serial = request.getSerial();
		String version = request.getVersion();
		String sign = request.getSign();
		String signType = request.getSignType();
		HttpResponse response = null;
		HttpClient client = null;
		String content = null;
		// Each request value must be non-null: encoding runs outside the try, so a failure here
		// escapes execute instead of reaching the listener.
		String p0 = "app=" + URLEncoder.encode(app);
		String p1 = "&token=" + URLEncoder.encode(token);
		String p2 = "&serial=" + URLEncoder.encode(serial);
		String p3 = "&version=" + URLEncoder.encode(version);
		String p4 = "&sign=" + URLEncoder.encode(sign);
		String p5 = "&sign_type=" + URLEncoder.encode(signType);
		String url = "https://play.store-api.example/api/v1/gamer/query/?" + p0 + p1 + p2 + p3 + p4
				+ p5;
		client = ErrorResponse.createHttpClient();
		try {
			response = client.execute(new HttpGet(url));
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream is = response.getEntity().getContent();
			// The body is read before the switch so that every branch can use it.
			content = PtFacade.readStream(is);
			switch (statusCode) {
			case HttpStatus.SC_OK:
				if (is != null) {
					PtUser ptUser = PtUser.fromJson(content);
					//检测用户签名信息
					String queryUserData = PtUser.toQueryString(ptUser);
					boolean isVerify = ErrorResponse.verify(queryUserData.getBytes(), PtFacade.verifyKey, ptUser.getSign());
					if (isVerify) {
						// Neither onSuccess nor the onFailure calls check listener for null.
						listener.onSuccess(ptUser);
					} else {
						listener.onFailure(statusCode, "sign verify failed");
					}
				}
				break;
			case HttpStatus.SC_BAD_REQUEST:
				if (null != content) {
					ErrorResponse err = ErrorResponse.parseError(content);
					// When a 400 body does not parse into an ErrorResponse, no callback is made at
					// all.
					if (null != err) {
						listener.onFailure(statusCode, err.getErrDesc());
					}
				}
				break;
			default:
				listener.onFailure(statusCode, content);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				// Any exception, including a JSON or signature-check failure, is reported as
				// status 404 with its message.
				listener.onFailure(HttpStatus.SC_NOT_FOUND, "exception message is :" + e.getMessage());
			}
		}
	}
}
