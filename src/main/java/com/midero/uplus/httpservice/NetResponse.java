/*
 * Server result holder with a code, a description and a string-keyed data map. Only classes in
 * this package can construct it. getDesc is static, so it also copes with a null response.
 */
package com.midero.uplus.httpservice;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器返回结果：结果码、描述和数据
 */
public class NetResponse {
	/**
	 * -1 marks a missing result; NetworkService uses it for empty or unparseable replies.
	 */
	private int code = -1;
	private String desc;
	private Map<String, Object> data = new HashMap<String, Object>();

	NetResponse(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	/** 结果码，110为成功 */
	public int getCode() {
		return code;
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public String getDataString(String key) {
		Object value = data.get(key);
		// A missing key stays null instead of becoming the text "null".
		return value == null ? null : value.toString();
	}

	public void putData(String key, Object value) {
		data.put(key, value);
	}

	/** 返回服务器的描述，没有时返回defaultDesc */
	public static String getDesc(NetResponse response, String defaultDesc) {
		// An empty description counts as missing, just like a null response.
		if (response == null || TextUtils.isEmpty(response.desc)) {
			return defaultDesc;
		}
		return response.desc;
	}

	@Override
	public String toString() {
		return "NetResponse [code=" + code + ", desc=" + desc + ", data=" + data + "]";
	}
}
