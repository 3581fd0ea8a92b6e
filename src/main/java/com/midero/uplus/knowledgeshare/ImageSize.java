/*
 * Image dimensions read by Jackson from the width and height keys, with unknown keys ignored.
 * There are no setters, and an absent key leaves the value at 0.
 */
package com.midero.uplus.knowledgeshare;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 图片尺寸
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageSize implements Serializable {
	private static final long serialVersionUID = 1402377651294302526L;

	@JsonProperty("width")
	private int width;

	@JsonProperty("height")
	private int height;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
