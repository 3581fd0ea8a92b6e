/*
 * Holds the offset that Jackson reads from the JSON key offset; it has no setter, so only
 * deserialization sets it.
 */
package com.midero.uplus.web;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MsgScrollHeight {
	@JsonProperty("offset")
	private int offset;

	/**
	 * 获取 offset
	 */
	public int getOffset() {
		return offset;
	}
}
