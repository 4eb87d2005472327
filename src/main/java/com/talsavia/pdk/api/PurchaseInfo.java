package com.talsavia.pdk.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 另一支付平台的订单信息，来自 order/create 返回的 extra
 */
final class PurchaseInfo {
	private String appId;
	private String merchantId;
	private String orderId;
	private String productName;
	private String price;
	private String notifyUrl;
	private String extInfo;

	static PurchaseInfo parse(String extra) throws JSONException {
		JSONObject json = new JSONObject(extra);
		PurchaseInfo info = new PurchaseInfo();
		info.appId = json.getString("app_id");
		info.merchantId = json.getString("merchant_id");
		info.orderId = json.getString("order_id");
		info.productName = json.getString("product_name");
		info.price = json.getString("price");
		info.notifyUrl = json.getString("notify_url");
		info.extInfo = json.getString("ext_info");
		return info;
	}

	final String getAppId() {
		return appId;
	}

	final String getMerchantId() {
		return merchantId;
	}

	final String getOrderId() {
		return orderId;
	}

	final String getProductName() {
		return productName;
	}

	final String getPrice() {
		return price;
	}

	final String getNotifyUrl() {
		return notifyUrl;
	}

	final String getExtInfo() {
		return extInfo;
	}
}
