/*
 * Holds a discussion topic's comment count, title and id, which Jackson fills from the JSON keys
 * comments_count, object_title and object_id alongside whatever BaseDiscuss carries.
 */
package com.midero.uplus.model.discuss;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DiscussTopic extends BaseDiscuss {
	private static final long serialVersionUID = 7058054717013637061L;
	@JsonProperty("comments_count")
	private int commentCount;
	
	@JsonProperty("object_title")
	private String topicTitle;
	
	@JsonProperty("object_id")
	private String topic_id;
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public String getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}
	public String getTopicTitle() {
		return topicTitle;
	}
	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
}
