package com.talsavia.pdk.api;

/**
 * order/check 的请求参数
 */
final class OrderRequest {
	private final String app;
	private final String token;
	private final String order;
	private final String version;
	private final String serial;
	private final String sign;
	private final String signType;

	OrderRequest(String app, String token, String order, String version, String serial, String sign, String signType) {
		this.app = app;
		this.token = token;
		this.order = order;
		this.version = version;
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

	final String getOrder() {
		return order;
	}

	final String getVersion() {
		return version;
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
