package com.talsavia.pdk.api;

/**
 * gamer/query 的请求参数
 */
final class GamerRequest {
	private final String app;
	private final String token;
	private final String serial;
	private final String version;
	private final String sign;
	private final String signType;

	GamerRequest(String app, String token, String serial, String version, String sign, String signType) {
		this.app = app;
		this.token = token;
		this.serial = serial;
		this.version = version;
		this.sign = sign;
		this.signType = signType;
	}

	final String getApp() {
		return app;
	}

	final String getToken() {
		return token;
	}

	final String getSerial() {
		return serial;
	}

	final String getVersion() {
		return version;
	}

	final String getSign() {
		return sign;
	}

	final String getSignType() {
		return signType;
	}
}
