/*
 * A comment on a knowledge-share topic, mapped by Jackson. Server fields such as message_id,
 * content, to_user and timestamp are read from JSON. The commenter, the replied-to comment id, and
 * the grade and city names are marked @JsonIgnore, so they can only be filled through setters.
 * Identity rests on id alone: equals and hashCode look only at that field. Two objects with the
 * same id therefore count as one in sets and maps, even when their other fields differ.
 */
package com.midero.uplus.knowledgeshare;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 知识共享话题的评论
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KnowledgeShareComment implements Serializable {
	private static final long serialVersionUID = 8145862370946524139L;

	@JsonProperty("id")
	private String id;

	/**
	 * 所属话题id
	 */
	@JsonProperty("message_id")
	private String topicId;

	/**
	 * 回复的评论id，发表时使用
	 */
	@JsonIgnore
	private String commentId;

	/**
	 * 文本内容
	 */
	@JsonProperty("content")
	private String contentText;

	/**
	 * 评论者
	 */
	@JsonIgnore
	private UserInfoMini userInfo;

	/**
	 * 被回复的用户
	 */
	@JsonProperty("to_user")
	private UserInfoMini toUserInfo;

	/**
	 * 评论时间
	 */
	@JsonProperty("timestamp")
	private long time;

	/**
	 * Only the numeric grade and city ids come from JSON. The readable names are kept separately
	 * in gradeName and cityName.
	 */
	@JsonProperty("grade_id")
	private int gradeId;

	@JsonProperty("city_id")
	private int cityId;

	/**
	 * Jackson skips gradeName and cityName in both directions, so both stay null until
	 * setGradeName or setCityName is called.
	 */
	@JsonIgnore
	private String gradeName;

	@JsonIgnore
	private String cityName;

	/**
	 * 是否为系统消息
	 */
	@JsonProperty("from_system")
	private boolean systemMessage;

	public String getId() {
		return id;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public UserInfoMini getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoMini userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfoMini getToUserInfo() {
		return toUserInfo;
	}

	public long getTime() {
		return time;
	}

	public int getGradeId() {
		return gradeId;
	}

	public int getCityId() {
		return cityId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public boolean isSystemMessage() {
		return systemMessage;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, and equals treats two null ids as equal.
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
		// This uses getClass rather than instanceof, so an instance of a subclass never equals a
		// plain comment, even with the same id.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		KnowledgeShareComment other = (KnowledgeShareComment) obj;
		// Two comments that both have a null id are equal. For example, two comments built locally
		// without an id would collapse into one HashSet entry.
		return id == null ? other.id == null : id.equals(other.id);
	}
}
