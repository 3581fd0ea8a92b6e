/*
 * Link between one question and its exam points, mapped by Jackson. The examPointIds field is a
 * single comma-separated string such as 3,7,12. This class stores and returns it unsplit, so
 * callers do the splitting.
 */
package com.midero.uplus.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 试题与考点的关联
 */
public class TopicExamPoint {
	@JsonProperty("topicId")
	private String topicId;
	// 以逗号分隔的考点id
	@JsonProperty("examPointIds")
	private String examPointIds;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getExamPointIds() {
		return examPointIds;
	}

	public void setExamPointIds(String examPointIds) {
		this.examPointIds = examPointIds;
	}
}
