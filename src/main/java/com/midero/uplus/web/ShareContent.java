/*
 * Holds share content supplied by a page: Jackson fills the type, title, text, image URL and
 * target URL from JSON, while the bitmap is marked @JsonIgnore and can only be set in code.
 */
package com.midero.uplus.web;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 页面提供的分享内容
 */
public class ShareContent {
	// 0：链接分享，1：图片分享
	@JsonProperty("type")
	private int type;
	@JsonProperty("title")
	private String title;
	@JsonProperty("content")
	private String content;
	@JsonProperty("image_url")
	private String imageUrl;
	@JsonProperty("target_url")
	private String targetUrl;
	@JsonIgnore
	private Bitmap shareImg;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * content has no setter, so only JSON fills it.
	 */
	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public Bitmap getShareImg() {
		return shareImg;
	}

	public void setShareImg(Bitmap shareImg) {
		this.shareImg = shareImg;
	}

	@Override
	public String toString() {
		// Lists every field except the bitmap.
		return "ShareContent [type=" + type + ", title=" + title + ", content=" + content
				+ ", imageUrl=" + imageUrl + ", targetUrl=" + targetUrl + "]";
	}
}
