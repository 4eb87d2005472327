/*
 * Holds an order returned by the order-create call and rebuilds the string its signature covers.
 * parse reads either pay_url or extra, depending on the defaultPlatform flag. buildQueryString
 * must be called with the same flag so the signed fields match. Parceling goes through
 * PayOrderCreator.
 */
package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

final class PayOrder implements Parcelable {
	private String order;
	private int amount;
	private String currency;
	private String createTime;
	private String payUrl;
	private String sign;
	private String signType;
	private String extra;

	/**
	 * PayOrderCreator has to read values in the same order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<PayOrder> CREATOR = new PayOrderCreator();

	protected PayOrder(String order, int amount, String currency, String createTime, String extra,
			String payUrl, String signType, String sign) {
		this.order = order;
		this.amount = amount;
		this.currency = currency;
		this.createTime = createTime;
		this.payUrl = payUrl;
		this.signType = signType;
		this.sign = sign;
		this.extra = extra;
	}
	
	public int describeContents(){
		return 0;
	}

	/**
	 * extra is not written, so it is not carried through a Parcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(order);
		dest.writeInt(amount);
		dest.writeString(currency);
		dest.writeString(createTime);
		dest.writeString(payUrl);
		dest.writeString(signType);
		dest.writeString(sign);
	}
	
	/**
	 * Returns null when content is not valid JSON or a required key for the chosen platform is
	 * missing.
	 */
	protected static PayOrder parse(String content,boolean defaultPlatform) {
		PayOrder info = null;
		try {
			JSONObject json = new JSONObject(content);
			String order = (String) json.get("order");
			int amount = json.getInt("amount");
			String currency = json.getString("currency");
			String createTime = json.getString("create_time");
			String payUrl = null;
			String extra = null;
			if (defaultPlatform) {
				payUrl = json.getString("pay_url");
			} else {
				extra = json.getString("extra");
			}
			String signType = json.getString("sign_type");
			String sign = json.getString("sign");

			info = new PayOrder(order, amount, currency, createTime, extra, payUrl, signType, sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	protected static String buildQueryString(PayOrder order, boolean defaultPlatform) {
		// Keys appear in alphabetical order. A default-platform example is
		// amount=100&create_time=T&currency=CNY&order=O&pay_url=U. Values are appended raw, not
		// URL-encoded, a null field appears as the text null, and sign and sign_type are excluded.
		StringBuilder builder = new StringBuilder();
		builder.append("amount=" + order.amount);
		builder.append("&create_time=" + order.createTime);
		builder.append("&currency=" + order.currency);
		if (!defaultPlatform) {
			builder.append("&extra=" + order.extra);
		}
		builder.append("&order=" + order.order);
		if (defaultPlatform) {
			builder.append("&pay_url=" + order.payUrl);
		}

		return builder.toString();
	}

	public final String getOrder() {
		return order;
	}

	public final String getPayUrl() {
		return payUrl;
	}

	public final String getExtra() {
		return extra;
	}

	public final String getSign() {
		return sign;
	}
}
