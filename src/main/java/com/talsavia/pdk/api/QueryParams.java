package com.talsavia.pdk.api;

/**
 * product/query 的请求参数；products 为逗号分隔的产品ID
 */
final class QueryParams {
	String app;
	String products;
	String token;
	String serial;
	int version;
	String sign;
	String signType;
}
