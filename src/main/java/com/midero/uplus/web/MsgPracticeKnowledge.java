/*
 * Carries one string read from the JSON key knowledage_id through Jackson's JsonProperty mapping.
 * It has a getter, a setter and a toString that prints the value.
 */
package com.midero.uplus.web;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MsgPracticeKnowledge {
	/**
	 * The annotation value must match the incoming key exactly, spelling included, or the field
	 * stays null after parsing.
	 */
	@JsonProperty("knowledage_id")
	private String knowledageId;

	/**
	 * 获取 knowledageId
	 */
	public String getKnowledageId() {
		return knowledageId;
	}

	/**
	 * 设置 knowledageId
	 */
	public void setKnowledageId(String knowledageId) {
		this.knowledageId = knowledageId;
	}

	@Override
	public String toString() {
		return "MsgPracticeKnowledge [knowledageId=" + knowledageId + "]";
	}

}
