package com.talsavia.pdk.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PayOrder in the order writeToParcel writes it; extra is not written, so it stays null.
 */
final class PayOrderCreator implements Parcelable.Creator<PayOrder> {
	public PayOrder createFromParcel(Parcel source) {
		String order = source.readString();
		int amount = source.readInt();
		String currency = source.readString();
		String createTime = source.readString();
		String payUrl = source.readString();
		String signType = source.readString();
		String sign = source.readString();
		return new PayOrder(order, amount, currency, createTime, null, payUrl, signType, sign);
	}

	public PayOrder[] newArray(int size) {
		return new PayOrder[size];
	}
}
