/*
 * Carries one exam point's id and text, together with its category and a visibility flag. Jackson
 * reads it from JSON, and it is exposed to the mini-template layer through MTBlocks and MTValue
 * annotations.
 */
package com.midero.uplus.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.midero.uplus.webview.minitemplate.MTBlocks;
import com.midero.uplus.webview.minitemplate.MTValue;

import java.io.Serializable;

/**
 * Declares the block name exam_point_block. Only examPointId and examPoint get MTValue names; the
 * category fields and visible carry none.
 */
@MTBlocks(value = "exam_point_block")
public class ExamPointInfo implements Serializable {
	private static final long serialVersionUID = 192992066596435004L;
	@JsonProperty("examPointId")
	@MTValue(name = "exam_point_id")
	private String examPointId;
	@JsonProperty("examPoint")
	@MTValue(name = "exam_point")
	private String examPoint;
	/**
	 * The category keys are snake_case in JSON, while the exam point keys are camelCase.
	 */
	@JsonProperty("category_id")
	private String categoryId;
	@JsonProperty("category_name")
	private String categoryName;
	/**
	 * Stays 0 when the JSON has no visible key.
	 */
	@JsonProperty("visible")
	private int visible = 0;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getExamPointId() {
		return examPointId;
	}

	public void setExamPointId(String examPointId) {
		this.examPointId = examPointId;
	}

	public String getExamPoint() {
		return examPoint;
	}

	public void setExamPoint(String examPoint) {
		this.examPoint = examPoint;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	@Override
	public String toString() {
		return "ExamPointInfo [examPointId=" + examPointId + ", examPoint="
				+ examPoint + ", categoryId=" + categoryId + ", categoryName="
				+ categoryName + ", visible=" + visible + "]";
	}
}
