package com.talsavia.pdk.api;

/**
 * 支付结果的回调接口；onReady(2) 表示支付界面已准备好
 */
public interface PtPurchaseListener<T> extends PtResponseListener<T> {
	void onReady(int flag);
}
