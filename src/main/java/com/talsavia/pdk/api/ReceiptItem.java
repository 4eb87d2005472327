package com.talsavia.pdk.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * receipt/query 返回的一条交易记录
 */
final class ReceiptItem {
	String productId;
	String currency;
	int price;
	int count;
	long purchaseDate;
	long generateDate;
	String uuid;
	String gamerId;
	String signType;
	String sign;

	/**
	 * 从json数组中解析出交易记录列表
	 */
	static ArrayList<ReceiptItem> parseList(String jsonStr) throws JSONException {
		JSONArray array = new JSONArray(jsonStr);
		ArrayList<ReceiptItem> items = new ArrayList<ReceiptItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			ReceiptItem item = new ReceiptItem();
			item.productId = json.getString("product_id");
			item.currency = json.getString("currency");
			item.price = json.getInt("price");
			item.count = json.getInt("count");
			item.purchaseDate = json.getLong("purchase_date");
			item.generateDate = json.getLong("generate_date");
			item.uuid = json.getString("uuid");
			item.gamerId = json.getString("gamer_id");
			item.signType = json.getString("sign_type");
			item.sign = json.getString("sign");
			items.add(item);
		}
		return items;
	}
}
