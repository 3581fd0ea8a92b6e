/*
 * Extends the shared discussion fields with the links of a reply: the question it belongs to, the
 * exercise under discussion and, when it answers another reply, that reply's id and its author.
 * Equality stays by id from BaseDiscuss, and the class check there means a reply only equals
 * another DiscussReply.
 */
package com.midero.uplus.model.discuss;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 对提问的评论
 */
public class DiscussReply extends BaseDiscuss {
	private static final long serialVersionUID = 2950716388405624871L;

	// 所属提问id
	@JsonProperty("post_id")
	private String postId;
	// 所讨论的试题id
	@JsonProperty("object_id")
	private String topicId;
	/**
	 * Read from the JSON key object_title; it is the title of the exercise whose id is topicId.
	 */
	@JsonProperty("object_title")
	private String topicTitle;
	// 被回复的评论
	@JsonProperty("to_comment_id")
	private String toReplyId;
	/**
	 * Id and name of the user being replied to, read from to_user_id and to_user_name.
	 */
	@JsonProperty("to_user_id")
	private String toUserId;
	@JsonProperty("to_user_name")
	private String toUserName;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public String getToReplyId() {
		return toReplyId;
	}

	public void setToReplyId(String toReplyId) {
		this.toReplyId = toReplyId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
}
