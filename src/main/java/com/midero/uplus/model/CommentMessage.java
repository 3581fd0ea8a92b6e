/*
 * Read-only comment notice mapped by Jackson. All nine fields come from snake_case JSON keys such
 * as creator_id and update_time, and none has a setter.
 */
package com.midero.uplus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 评论消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentMessage {
	@JsonProperty("creator_id")
	private String creatorId;
	@JsonProperty("creator_name")
	private String creatorName;
	// 所评论的试题id
	@JsonProperty("topic_id")
	private String topicId;
	@JsonProperty("topic_title")
	private String topicTitle;
	@JsonProperty("parent_id")
	private String parentId;
	@JsonProperty("content")
	private String content;
	@JsonProperty("channel")
	private String channel;
	@JsonProperty("publishers")
	private String publisher;
	// 格式 yyyy-MM-dd HH:mm:ss
	@JsonProperty("update_time")
	private String updateTime;

	public String getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public String getParentId() {
		return parentId;
	}

	public String getContent() {
		return content;
	}

	public String getChannel() {
		return channel;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
