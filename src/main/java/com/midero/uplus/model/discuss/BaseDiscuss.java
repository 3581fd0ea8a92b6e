/*
 * Holds the fields shared by questions and replies in a discussion, filled by Jackson from the
 * JSON keys named in each @JsonProperty, with unknown keys ignored. Identity rests on id alone:
 * equals and hashCode compare only that field, so two loaded copies of one post count as the same
 * entry when pages are merged.
 */
package com.midero.uplus.model.discuss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 讨论的公共部分：提问和评论
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseDiscuss implements Serializable {
	private static final long serialVersionUID = -4250617324185735226L;

	/**
	 * No setter exists for id; Jackson assigns the annotated private field directly.
	 */
	@JsonProperty("id")
	private String id;
	// 发布者
	@JsonProperty("author")
	private TopicUserInfo auther;
	@JsonProperty("content")
	private String content;
	@JsonProperty("subject")
	private String subject;
	@JsonProperty("phase")
	private String phaseId;
	@JsonProperty("channel")
	private String channel;
	@JsonProperty("publishers")
	private String publisher;
	// 创建时间，单位秒
	@JsonProperty("create_time")
	private long createTime;

	public String getId() {
		return id;
	}

	public TopicUserInfo getAuther() {
		return auther;
	}

	public void setAuther(TopicUserInfo auther) {
		this.auther = auther;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPhaseId() {
		return phaseId;
	}

	public void setPhaseId(String phaseId) {
		this.phaseId = phaseId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * The value is in seconds, not milliseconds, so multiply by 1000 before passing it to
	 * UplusDateUtils.formatTime, e.g. 5 becomes 5000.
	 */
	public long getCreateTime() {
		return createTime;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which matches equals treating two null ids as equal.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * 按 id 判断相同，分页加载时去重
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing getClass rather than using instanceof keeps a DiscussReply from equaling a
		// plain BaseDiscuss with the same id.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BaseDiscuss other = (BaseDiscuss) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}
}
