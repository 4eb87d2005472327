package com.talsavia.pdk.api;

/**
 * 请求结果的回调接口
 */
public interface PtResponseListener<T> {
	void onSuccess(T result);

	void onCancel();

	void onFailure(int errorCode, String message);
}
