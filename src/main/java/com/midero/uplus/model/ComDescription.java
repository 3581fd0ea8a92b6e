/*
 * Commodity description mapped by Jackson: an id, a description text, and a list of item strings
 * under childrenNodes, with unknown keys ignored. If the childrenNodes key is missing, the list
 * stays null rather than empty, so code that iterates it has to allow for null.
 */
package com.midero.uplus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 商品描述
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComDescription {
	@JsonProperty("descriptionId")
	private String descriptionId;
	@JsonProperty("description")
	private String description;
	// 描述的条目
	@JsonProperty("childrenNodes")
	private List<String> childrenNodes;

	public String getDescriptionId() {
		return descriptionId;
	}

	public void setDescriptionId(String descriptionId) {
		this.descriptionId = descriptionId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getChildrenNodes() {
		return childrenNodes;
	}

	public void setChildrenNodes(List<String> childrenNodes) {
		this.childrenNodes = childrenNodes;
	}
}
