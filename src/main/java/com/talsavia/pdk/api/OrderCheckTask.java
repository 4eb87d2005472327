/*
 * Checks an order's state with an HTTPS GET and drives payment completion from the signed receipt.
 * A 200 body becomes a PtReceipt that must pass the signature check. Status 2 calls
 * facade.finishPayment and then onSuccess. Status 1 waits five seconds and, unless
 * facade.cancelFlag is set, asks the facade for receipts again with the same listener, so polling
 * continues until the status changes or payment is cancelled.
 */
package com.talsavia.pdk.api;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class OrderCheckTask extends BaseTask {
	private OrderRequest request;
	private PtFacade facade;
	private PtPurchaseListener<PtReceipt> listener;
	
	OrderCheckTask(PtFacade facade, OrderRequest request, PtPurchaseListener listener) {
	    this.facade = facade;
		this.request = request;
		this.listener = listener;
	}
	
	@Override
	final void execute() {
		String app = request.getApp();
		String token = request.getToken();
		String order = request.getOrder();
		String version = request.getVersion();
		String serial = request.getSerial();
		String sign = request.getSign();
		String signType = request.getSignType();
		HttpResponse response = null;
		HttpClient client = null;
		String content = null;
		String p0 = "app=" + URLEncoder.encode(app);
		String p1 = "&token=" + URLEncoder.encode(token);
		String p2 = "&order=" + URLEncoder.encode(order);
		String p3 = "&version=" + URLEncoder.encode(version);
		String p4 = "&serial=" + URLEncoder.encode(serial);
		String p5 = "&sign=" + URLEncoder.encode(sign);
		String p6 = "&sign_type=" + URLEncoder.encode(signType);
		String url = "https://play.store-api.example/api/v1/order/check/?" + p0 + p1 + p2 + p3 + p4
				+ p5 + p6;
		client = ErrorResponse.createHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream is = response.getEntity().getContent();
			// A null stream leaves content null. That silently skips the 200 and 400 handling, and
			// the default case passes null to onFailure.
			if (null != is) {
				content = PtFacade.readStream(is);
			}
			switch (statusCode) {
			case HttpStatus.SC_OK:
				if (content != null) {
					PtReceipt ptReceipt = PtReceipt.fromJson(content);
					//比对签名数据
					String queryRecipetData = PtReceipt.toQueryString(ptReceipt);
					boolean isVerify = ErrorResponse.verify(queryRecipetData.getBytes(), PtFacade.verifyKey, ptReceipt.getSign());
					if (isVerify) {
						// Status 1 is treated as still pending and polled again. Status 2 finishes
						// the payment. Any other status is a failure.
						switch (ptReceipt.getStatus()) {
						case 1:
							// 间隔5秒后重新查询订单
							Thread.sleep(5 * 1000);
							// 确认订单状态前,请检测支付cancel flag是否已经被设置
							if (!facade.cancelFlag) {
								// The sleep runs on this task's thread, so the next check starts
								// at least five seconds after this response arrived.
								facade.requestReceipts(request.getApp(), request.getOrder(), request.getVersion(), listener);
							}
							break;
						case 2:
							facade.finishPayment();
							if (listener != null) {
								listener.onSuccess(ptReceipt);
							}
							break;
						default:
							// For example, a receipt status of 3 gives onFailure(200, "receipt
							// status is :3").
							listener.onFailure(statusCode, "receipt status is :" + ptReceipt.getStatus());
							break;
						}
					} else {
						listener.onFailure(statusCode, "sign verify failed");
					}
				}
				break;
			case HttpStatus.SC_BAD_REQUEST:
				if (null != content) {
					ErrorResponse err = ErrorResponse.parseError(content);
					if (null != err) {
						listener.onFailure(statusCode, err.getErrDesc());
					}
				}
				if (listener != null) {
					// onReady(2) follows every 400, whether or not an error description was
					// delivered.
					listener.onReady(2);
				}
				break;
			default:
				listener.onFailure(statusCode, content);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				// An InterruptedException from the polling sleep also lands here as a 404 failure.
				listener.onFailure(HttpStatus.SC_NOT_FOUND, "exception message is :" + e.getMessage());
			}
		}
	}
}
