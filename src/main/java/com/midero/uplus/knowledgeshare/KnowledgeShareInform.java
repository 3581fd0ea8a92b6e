/*
 * Plain holder for a report against a topic: the topic id, a numeric report type and a free-text
 * description. All are set through setters, and the class has no Jackson annotations.
 */
package com.midero.uplus.knowledgeshare;

/**
 * 举报信息
 */
public class KnowledgeShareInform {

	/**
	 * 被举报的话题id
	 */
	private String topicId;

	/**
	 * 举报类型
	 */
	private int type;

	/**
	 * 举报说明
	 */
	private String desc;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
