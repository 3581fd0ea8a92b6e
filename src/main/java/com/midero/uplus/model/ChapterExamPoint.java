/*
 * Holds one link between a chapter, a section and an exam point inside a package, with a sort
 * order and a chapter name, read from and written to JSON through Jackson.
 */
package com.midero.uplus.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ChapterExamPoint {
	/**
	 * Each JsonProperty fixes the JSON key for its field, so renaming a Java field leaves the key
	 * on the wire unchanged.
	 */
	@JsonProperty("chapterId")
	private String chapterId;
	@JsonProperty("sectionId")
	private String sectionId;
	@JsonProperty("examPointId")
	private String examPointId;
	/**
	 * A primitive int, so it stays 0 when the JSON has no order key.
	 */
	@JsonProperty("order")
	private int order;
	@JsonProperty("chapterName")
	private String chapterName;
	@JsonProperty("packageId")
	private String packageId;
	
	
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public String getPackageId() {
		return packageId;
	}
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	public String getChapterId() {
		return chapterId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public String getSectionId() {
		return sectionId;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	public String getExamPointId() {
		return examPointId;
	}
	public void setExamPointId(String examPointId) {
		this.examPointId = examPointId;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
}
