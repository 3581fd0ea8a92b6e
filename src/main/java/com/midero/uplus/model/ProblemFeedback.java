/*
 * Correction report for a question or knowledge point, mapped by Jackson. It holds a numeric type
 * code, the problem id, a title, a publisher and free text. Publisher and text have no setters,
 * and the publisher field binds the plural JSON key publishers.
 */
package com.midero.uplus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 试题或知识点的纠错反馈
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProblemFeedback {
	// 20：试题纠错，30：知识点纠错
	@JsonProperty("type")
	private int type;
	@JsonProperty("problemId")
	private String problemId;
	@JsonProperty("title")
	private String title;
	@JsonProperty("publishers")
	private String publisher;
	@JsonProperty("text")
	private String text;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getProblemId() {
		return problemId;
	}

	public void setProblemId(String problemId) {
		this.problemId = problemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getText() {
		return text;
	}
}
