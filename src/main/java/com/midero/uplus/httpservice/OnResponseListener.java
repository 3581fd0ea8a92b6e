/*
 * Callback type through which a finished server request hands back its NetResponse.
 */
package com.midero.uplus.httpservice;

/**
 * 服务器请求结果的回调，在主线程中调用
 */
public interface OnResponseListener {
	public void onResponse(NetResponse response);
}
