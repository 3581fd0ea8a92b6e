/*
 * Bridges a WebView page and the client in both directions. callJava runs on whatever thread the
 * bridge calls it on: it parses the JSON into a message type chosen by id, then posts jsCallJava
 * to the main looper so subclasses handle it on the UI thread. javaCallJs goes the other way. It
 * serializes id and content to JSON and loads a javascript: URL on the main thread. Both
 * directions share one Handler bound to the main looper.
 */
package com.midero;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.web.MsgAvailableOpt;
import com.midero.uplus.web.MsgPracticeKnowledge;
import com.midero.uplus.web.MsgScrollHeight;
import com.midero.uplus.web.ShareContent;

import java.io.IOException;
import java.util.Map;

/**
 * 页面与客户端的交互接口，以uplusInterface加到WebView中。
 * 页面通过callJava(id, json)发消息，客户端通过javaCallJs调用页面的main.javaCallJs(id, content)
 */
public class JSInterface {
	private static final String TAG = JSInterface.class.getSimpleName();
	/**
	 * Bound to the main looper, so every posted runnable runs on the UI thread whichever thread
	 * posted it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 页面调用客户端的入口，消息在主线程中交给jsCallJava
	 * @param id 消息id
	 * @param content 消息内容（json）
	 */
	public void callJava(final String id, final String content) {
		// Parsing happens on the calling thread before the post, and the raw string is passed
		// along too, so handlers get both forms.
		final Object object = parseContent(id, content);
		handler.post(new Runnable() {
			@Override
			public void run() {
				jsCallJava(id, object, content);
			}
		});
	}

	/**
	 * 收到页面消息
	 * @param content 按id解析后的对象
	 * @param contentStr 页面传来的json
	 */
	public void jsCallJava(String id, Object content, String contentStr) {
		jsCallJava(id, content);
	}

	/** 收到页面消息，子类按需处理 */
	public void jsCallJava(String id, Object content) {
	}

	/**
	 * 在主线程中调用页面的main.javaCallJs(id, content)
	 * @param content null、字符串或Map，转成json传给页面
	 */
	public void javaCallJs(final WebView view, String id, Object content) {
		// The script text is built on the calling thread, but loadUrl is posted because the
		// WebView is driven from the UI thread.
		final String url = "javascript:main.javaCallJs(" + toJson(id) + "," + toJson(content) + ")";
		handler.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	private Object parseContent(String id, String content) {
		// Null or empty content yields null without attempting a parse.
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			if ("scroll_to_analysis".equals(id)) {
				return JsonUtility.readValue(content, MsgScrollHeight.class);
			} else if ("share".equals(id)) {
				return JsonUtility.readValue(content, ShareContent.class);
			} else if ("send_available_operation_of_current_page".equals(id)) {
				return JsonUtility.readValue(content, MsgAvailableOpt.class);
			} else if ("js_msg_practice_knowledge".equals(id)) {
				return JsonUtility.readValue(content, MsgPracticeKnowledge.class);
			}
			// Any id not matched above falls back to a generic Map.
			return JsonUtility.readValue(content, Map.class);
		} catch (IOException e) {
			LogUtil.e(TAG, "parse js msg " + id + " failed: " + e);
			// A parse failure is logged, and callJava still delivers the message, with null as the
			// parsed object.
			return null;
		}
	}

	private String toJson(Object object) {
		try {
			return JsonUtility.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			LogUtil.e(TAG, "toJson failed: " + e);
			// On failure the literal null is spliced into the script, so the JavaScript call keeps
			// valid syntax.
			return "null";
		}
	}

	/** 页面消息的监听 */
	public interface JSListener {
		public void jsCallJava(String id, Object content);
	}
}
