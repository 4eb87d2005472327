package com.talsavia.pdk.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装产品的基本信息，价格以分为单位
 */
public class PtProduct {
	private String productId;
	private String name;
	private String description;
	private String currency;
	private int price;
	private int originPrice;
	private double percentOff;
	private int type;

	public PtProduct(String productId, String name, String description, String currency, int price,
			int originPrice, double percentOff, int type) {
		this.productId = productId;
		this.name = name;
		this.description = description;
		this.currency = currency;
		this.price = price;
		this.originPrice = originPrice;
		this.percentOff = percentOff;
		this.type = type;
	}

	/**
	 * 从product/query返回的json数组中解析出产品列表
	 */
	static ArrayList<PtProduct> parseList(String jsonStr) throws JSONException {
		JSONArray array = new JSONArray(jsonStr);
		ArrayList<PtProduct> products = new ArrayList<PtProduct>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			products.add(new PtProduct(json.getString("product_id"), json.getString("name"),
					json.getString("description"), json.getString("currency"), json.getInt("price"),
					json.getInt("origin_price"), json.getDouble("percent_off"), json.getInt("type")));
		}
		return products;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCurrency() {
		return currency;
	}

	public int getPrice() {
		return price;
	}

	public int getOriginPrice() {
		return originPrice;
	}

	public double getPercentOff() {
		return percentOff;
	}
}
