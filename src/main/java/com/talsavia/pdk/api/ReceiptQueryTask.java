/*
 * Sends an HTTPS GET for receipts, then rebuilds each returned item's signed string from its
 * fields. Items that pass ErrorResponse.verify become PtReceipt objects with status fixed at 2,
 * collected into one list for onSuccess. A 400 body is parsed as an ErrorResponse for onFailure.
 * Other statuses pass the raw body, and exceptions become onFailure with 404.
 */
package com.talsavia.pdk.api;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Queries the receipts for an app and token, and reports only those whose signature checks out
 * against PtFacade.verifyKey.
 */
final class ReceiptQueryTask extends BaseTask{
	private ReceiptRequest request;
	private PtFacade facade;
	private PtResponseListener<ArrayList<PtReceipt>> listener;
	
	ReceiptQueryTask(final PtFacade facade, ReceiptRequest request, PtResponseListener listener) {
	    this.facade = facade;
		this.request = request;
		this.listener = listener;
	}
	
	@Override
	final void execute() {
		String app = request.app;
		String token = request.token;
		String serial = request.serial;
		String sign = request.sign;
		String signType = request.signType;
		// version goes through String.valueOf so it is text before it is URL-encoded like the
		// other fields.
		String version = String.valueOf(request.version);
		HttpResponse response = null;
		HttpClient client = null;
		String content = null;
		// Every value must be non-null, since encoding happens outside the try and a failure would
		// escape execute.
		String p0 = "app=" + URLEncoder.encode(app);
		String p1 = "&token=" + URLEncoder.encode(token);
		String p2 = "&serial=" + URLEncoder.encode(serial);
		String p3 = "&version=" + URLEncoder.encode(version);
		String p4 = "&sign=" + URLEncoder.encode(sign);
		String p5 = "&sign_type=" + URLEncoder.encode(signType);
		String url = "https://play.store-api.example/api/v1/receipt/query/?" + p0  + p1 + p2 + p3 + p4 + p5;
		client = ErrorResponse.createHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream is = response.getEntity().getContent();
			if (is != null) {
				content = PtFacade.readStream(is);
			}
			switch (statusCode) {
			case HttpStatus.SC_OK:
				if (content != null) {
					ArrayList<ReceiptItem> receiptsItems = ReceiptItem.parseList(content);
					ArrayList<PtReceipt> receipts = new ArrayList<PtReceipt>();
					for (int i = 0; i < receiptsItems.size(); i++) {
						ReceiptItem receiptItem = receiptsItems.get(i);
						// Keys are in alphabetical order and values are concatenated raw, e.g.
						// count=1&currency=CNY&gamer_id=g&generate_date=d&price=6&product_id=p&purchase_date=d2&uuid=u.
						// Any change in key order or value formatting makes verification fail.
						String queryReceiptData = "count=" + receiptItem.count + "&currency=" + receiptItem.currency + "&gamer_id="
								+ receiptItem.gamerId + "&generate_date=" + receiptItem.generateDate + "&price=" 
								+ receiptItem.price + "&product_id=" + receiptItem.productId + "&purchase_date=" 
								+ receiptItem.purchaseDate + "&uuid=" + receiptItem.uuid;
						//比对签名数据
						boolean isVerify = ErrorResponse.verify(queryReceiptData.getBytes(), PtFacade.verifyKey, receiptItem.sign);
						if (isVerify) {
							// Status is set to 2, the value OrderCheckTask treats as a finished
							// payment.
							PtReceipt ptReceipt = new PtReceipt(receiptItem.productId, receiptItem.currency, receiptItem.price,
									receiptItem.count, receiptItem.purchaseDate, receiptItem.generateDate, receiptItem.uuid, receiptItem.gamerId,
									2, receiptItem.signType, receiptItem.sign);
							// Items that fail the check are dropped without any failure callback.
							receipts.add(ptReceipt);
						}
					}
					// onSuccess gets the receipts that passed, an empty list when none did.
					if (listener != null) {
						listener.onSuccess(receipts);
					}
				}
				break;
			case HttpStatus.SC_BAD_REQUEST:
				if (null != content) {
					ErrorResponse err = ErrorResponse.parseError(content);
					if (null != err) {
						// Unlike the 200 branch, this one has no null check on listener, so a
						// null listener throws here and the catch reports a 404 to that same null
						// listener, which is skipped.
						listener.onFailure(statusCode, err.getErrDesc());
					}
				}
				break;
			default:
				// Other statuses pass the raw body, which may be null, to onFailure.
				listener.onFailure(statusCode, content);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(HttpStatus.SC_NOT_FOUND, "exception message is" + e.getMessage());
			}
		}
	}
}
