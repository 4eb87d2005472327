package com.talsavia.pdk.api;

/**
 * order/create 的请求参数
 */
final class PurchaseRequest {
	private final String app;
	private final String token;
	private final String productId;
	private final int count;
	private final String version;
	private final String timestamp;
	private final String serial;
	private final String sign;
	private final String signType;

	PurchaseRequest(String app, String token, String productId, int count, String version, String timestamp,
			String serial, String sign, String signType) {
		this.app = app;
		this.token = token;
		this.productId = productId;
		this.count = count;
		this.version = version;
		this.timestamp = timestamp;
		this.serial = serial;
		this.sign = sign;
		this.signType = signType;
	}

	final String getApp() {
		return app;
	}

	final String getToken() {
		return token;
	}

	final String getProductId() {
		return productId;
	}

	final int getCount() {
		return count;
	}

	final String getVersion() {
		return version;
	}

	final String getTimestamp() {
		return timestamp;
	}

	final String getSerial() {
		return serial;
	}

	final String getSign() {
		return sign;
	}

	final String getSignType() {
		return signType;
	}
}
