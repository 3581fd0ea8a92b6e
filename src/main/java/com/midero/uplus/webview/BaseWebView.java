/*
 * A WebView that applies one fixed setup from every constructor. The setup turns JavaScript on,
 * zoom and wide viewport off, and caching off. It blocks file URL cross-access where the API
 * allows it and sends page console messages to the app log. It also offers a shortcut that
 * registers a JavaScript bridge under a fixed name, and a method that replays a scroll change
 * without moving the view.
 */
package com.midero.uplus.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.midero.uplus.utils.LogUtil;

public class BaseWebView extends WebView {
	protected final String TAG = getClass().getSimpleName();

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initeWebviewSettings();
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initeWebviewSettings();
	}

	public BaseWebView(Context context) {
		super(context);
		initeWebviewSettings();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initeWebviewSettings() {
		// The whole setup is skipped when the view is drawn in a layout editor preview.
		if (!isInEditMode()) {
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(true);
			setInitialScale(100);

			WebSettings ws = super.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setSupportZoom(false);
			ws.setUseWideViewPort(false);
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Both file URL access setters only exist from API 16, Jelly Bean, so older devices
			// skip them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ws.setAllowUniversalAccessFromFileURLs(false);
				ws.setAllowFileAccessFromFileURLs(false);
			}
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage cm) {
					super.onConsoleMessage(cm);
					LogUtil.d("MyWebView", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
					// Returning false marks the message as not handled, so default console
					// handling still applies after it is logged here.
					return false;
				}
			});
		}
	}

	public void addJavascriptInterface(Object object) {
		// Scripts in the page reach the object as the global uplusInterface.
		addJavascriptInterface(object, "uplusInterface");
	}

	public void applyAfterMoveFix() {
		LogUtil.i(TAG, "applyAfterMoveFix");
		// Calls onScrollChanged with every position set to zero, so the view runs its
		// scroll-change handling without actually scrolling.
		onScrollChanged(0, 0, 0, 0);
	}

}
