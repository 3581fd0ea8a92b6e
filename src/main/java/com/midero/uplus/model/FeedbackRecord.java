/*
 * One feedback entry: an id, a type code, text, a date-time string and a submission flag. It has
 * no @JsonProperty annotations, so Jackson binds it by the bean property names, and unknown keys
 * are ignored. The type field has a getter but no setter.
 */
package com.midero.uplus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 一条反馈记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackRecord {
	private String id;
	// 11、21 为客服回复
	private String type;
	private String text;
	// 格式 yyyy-MM-dd HH:mm:ss
	private String dateTime;
	// 1：提交中，0：已提交
	private int flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
