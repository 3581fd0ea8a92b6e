/*
 * Request payload made of an id and a map of named parameters. The map values are plain Objects,
 * so any value the JSON writer can handle may go in.
 */
package com.midero.uplus.httpservice;

import java.util.Map;

/**
 * 请求参数实体，转成json后作为param提交
 */
public class ParamEntity {
	private String id;
	private Map<String, Object> paramters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, Object> getParamters() {
		return paramters;
	}

	public void setParamters(Map<String, Object> paramters) {
		this.paramters = paramters;
	}
}
