/*
 * AsyncTask base whose subclasses return a NetResponse from the background; onPostExecute passes
 * it to the listener on the main thread, if a listener was given.
 */
package com.midero.uplus.httpservice;

import android.os.AsyncTask;

/**
 * 后台请求服务器，结果在主线程交给OnResponseListener
 */
public abstract class NetAsyncTask<P, Q> extends AsyncTask<P, Q, NetResponse> {
	private OnResponseListener listener;

	public NetAsyncTask(OnResponseListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(NetResponse result) {
		if (listener != null) {
			// The result is passed on unchecked, so a null from doInBackground reaches the
			// listener as null.
			listener.onResponse(result);
		}
	}
}
