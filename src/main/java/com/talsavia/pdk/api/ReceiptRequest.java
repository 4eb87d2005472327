package com.talsavia.pdk.api;

/**
 * receipt/query 的请求参数
 */
final class ReceiptRequest {
	String app;
	String token;
	String serial;
	int version;
	String sign;
	String signType;
}
