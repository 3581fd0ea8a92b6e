/*
 * Holds two boolean flags read from the JSON keys share and scratch_paper. Jackson maps these keys
 * onto the fields through the JsonProperty names.
 */
package com.midero.uplus.web;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MsgAvailableOpt {

	@JsonProperty("share")
	private boolean share;
	/**
	 * The JSON key is snake case while the field is camel case; the annotation links them, so
	 * renaming the field alone does not change the key.
	 */
	@JsonProperty("scratch_paper")
	private boolean scratchPaper;

	/**
	 * 获取 share
	 */
	public boolean isShare() {
		return share;
	}

	/**
	 * 设置 share
	 */
	public void setShare(boolean share) {
		this.share = share;
	}

	/**
	 * 获取 scratchPaper
	 */
	public boolean isScratchPaper() {
		return scratchPaper;
	}

	/**
	 * 设置 scratchPaper
	 */
	public void setScratchPaper(boolean scratchPaper) {
		this.scratchPaper = scratchPaper;
	}

	@Override
	public String toString() {
		return "AvailableOpt [share=" + share + ", scratchPaper=" + scratchPaper + "]";
	}

}
