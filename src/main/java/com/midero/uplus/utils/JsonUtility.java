package com.midero.uplus.utils;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * json转换
 */
public class JsonUtility {
	private static final String TAG = JsonUtility.class.getSimpleName();
	private static final ObjectMapper objectMapper = new ObjectMapper();

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	public static <T> T readValue(String jsonString, Class<T> c)
			throws IOException, JsonParseException, JsonMappingException {
		return objectMapper.readValue(jsonString, c);
	}
	
	public static <T> T readValue(String jsonString, TypeReference<T> valueTypeRef)
			throws IOException  {
		return objectMapper.readValue(jsonString, valueTypeRef);
	}

	public static String writeValueAsString(Object object)
			throws JsonProcessingException {
		return objectMapper.writeValueAsString(object);
	}

	/**
	 * 把string转成对象
	 */
	public static <T> T stringToObject(String str, Class<T> clazz) {
		T rtObj = null;
		if (clazz != null && !TextUtils.isEmpty(str)) {
			try {
				rtObj = readValue(str, clazz);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rtObj;
	}

	/**
	 * 把对象转成String
	 */
	public static String objectToString(Object obj) {
		String str = null;
		try {
			str = writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static int jsonNodeToInt(JsonNode node) {

		int iresult = -1;
		if (node != null) {
			String result = UplusCipher.decrypt(node.asText());
			if ("null".equals(result))
				return iresult;
			try {
				iresult = Integer.parseInt(result);
			} catch (Exception e) {

			}
		}
		return iresult;
	}

	public static String jsonNodeToStr(JsonNode node) {
		return jsonNodeToStr(node, false);
	}

	public static String jsonNodeToStr(JsonNode node, boolean decrypt) {
		return node == null ? "" : (decrypt ? UplusCipher.decrypt(node.isTextual() ? node
				.asText() : node.toString()) : (node.isTextual() ? node.asText() : node.toString()));
	}
}
