/*
 * Creates an order by POSTing the purchase request, verifies the signed order, then takes one of
 * two payment paths chosen by facade.payPlatform. On the default platform it downloads the image
 * at the order's pay_url and has the facade show it, unless TimeoutTask has flagged a timeout. On
 * the other platform it launches the payment app with fields from the order's extra and starts
 * polling receipts. Error statuses, exceptions and both hand-offs call facade.stopWaiting to
 * dismiss the waiting UI.
 */
package com.talsavia.pdk.api;

import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public final class PurchaseTask extends BaseTask {
	private PtPurchaseListener<PtReceipt> listener;
	private PtProduct product;
	private PurchaseRequest request;
	private Timer timer = null;
	final PtFacade facade;
	/**
	 * Set by TimeoutTask on the timer thread and read by execute; it only ever goes from false to
	 * true.
	 */
	boolean timedOut = false;
	/**
	 * Taken in the constructor, so the timeout counts from task creation, not from the start of
	 * execute.
	 */
	long startTime = 0;
	
	public PurchaseTask(PtFacade facade, PurchaseRequest request, PtProduct product, PtPurchaseListener listener) {
	    this.facade = facade;
		this.request = request;
		this.product = product;
		this.listener = listener;
		this.timer = new Timer();
		this.startTime = System.currentTimeMillis();
	}
	
	/**
	 * The timer first fires 300 ms into execute and then every 200 ms, so timedOut is set within
	 * about 200 ms after facade.purchaseTimeout passes.
	 */
	@Override
	final void execute() {
		//开启超时定时器
		this.timer.schedule(new TimeoutTask(this), 300, 200);
		// params stays null when payPlatform matches neither known platform. The two branches
		// differ only in the platform code sent.
		HttpEntity params = null;
		if (PtFacade.defaultPayPlatform.equals(this.facade.payPlatform)) {
			params = ErrorResponse.buildParamsEntity(request.getApp(), request.getToken(), request.getProductId(), request.getCount(), request.getVersion(),
					request.getTimestamp(), request.getSerial(), PtFacade.platformCodes[0], request.getSign(), request.getSignType());
		} else if (PtFacade.payPlatforms[0].equals(this.facade.payPlatform)) {
			params = ErrorResponse.buildParamsEntity(request.getApp(), request.getToken(), request.getProductId(), request.getCount(), request.getVersion(),
					request.getTimestamp(), request.getSerial(), PtFacade.platformCodes[1], request.getSign(), request.getSignType());
		}
		HttpResponse response = null;
		HttpClient client = null;
		String content = null;
		// 发起请求
		client = ErrorResponse.createHttpClient();
		HttpPost httpPost = new HttpPost("https://play.store-api.example/api/v1/order/create/?");
		httpPost.setEntity(params);
		try {
			response = client.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream is = response.getEntity().getContent();
			if (is != null) {
				content = PtFacade.readStream(is);
			}
			switch (statusCode) {
			case HttpStatus.SC_OK:
				if (content != null) {

					String verifyPurchseData = null;
					PayOrder payOrder = null;
					//json数据转化为Purchase实例
					if (PtFacade.defaultPayPlatform.equals(this.facade.payPlatform)) {
						// Parsing and rebuilding use the same flag, so the verified string covers
						// the fields that were actually read.
						payOrder = PayOrder.parse(content,true);
						verifyPurchseData = PayOrder.buildQueryString(payOrder,true);
					} else if (PtFacade.payPlatforms[0].equals(this.facade.payPlatform)) {
						payOrder = PayOrder.parse(content,false);
						verifyPurchseData = PayOrder.buildQueryString(payOrder,false);
					}
					//比对签名数据
					boolean isVerify = ErrorResponse.verify(verifyPurchseData.getBytes(), PtFacade.verifyKey, payOrder.getSign());
					if (isVerify) {
						if (PtFacade.defaultPayPlatform.equals(this.facade.payPlatform)){
							//发起网络请求，并生成图片
							InputStream inputStream = PtFacade.openStream(payOrder.getPayUrl());
							if (inputStream != null) {
							    // A timeout only suppresses showing the image; no failure is
							    // reported to the listener.
							    if(!this.timedOut) {
								    this.facade.stopWaiting();
									facade.showPayImage(request.getApp(), payOrder.getOrder(), request.getVersion(), product,
											request.getProductId(), BitmapFactory.decodeStream(inputStream), listener);
							    } else {
							        //关闭超时定时器
							    	facade.stopWaiting();
							        timer.cancel();
							    }
							}
						} else if (PtFacade.payPlatforms[0].equals(this.facade.payPlatform)) {
						    this.facade.stopWaiting();
							// extra carries the payment-app parameters as a single string that
							// PurchaseInfo parses.
							PurchaseInfo purchaseInfo = PurchaseInfo.parse(payOrder.getExtra());
							this.facade.startPayApp(purchaseInfo.getAppId(), purchaseInfo.getMerchantId(),
									purchaseInfo.getOrderId(), purchaseInfo.getProductName(), purchaseInfo.getPrice(),
									purchaseInfo.getNotifyUrl(), request.getApp(),purchaseInfo.getExtInfo());
							// Receipt polling starts right after the app launch, using the order
							// id from this response.
							this.facade.requestReceipts(request.getApp(), payOrder.getOrder(), request.getVersion(), listener);
						}
					} else {
						this.facade.stopWaiting();
						listener.onFailure(statusCode, "sign verify failed");
					}
				}
				break;
			// Any other status, 500 among them, dismisses the waiting UI and is a failure.
			default:
			    this.facade.stopWaiting();
			    listener.onFailure(statusCode, content);
			    break;
			// Case order in a switch does not affect matching, so a 400 still lands here and not
			// in default.
			case HttpStatus.SC_BAD_REQUEST:
			    this.facade.stopWaiting();
			    if (null != content) {
					ErrorResponse err = ErrorResponse.parseError(content);
					if (null != err) {
						listener.onFailure(statusCode, err.getErrDesc());
					}
				}
				break;
			}
		} catch (Exception e) {
		    this.facade.stopWaiting();
		    e.printStackTrace();
			if (listener != null) {
				// Uses 404 with the exception message, the same convention as the other tasks.
				listener.onFailure(HttpStatus.SC_NOT_FOUND, "exception message is :" + e.getMessage());
			}
		}
	}
	
}
