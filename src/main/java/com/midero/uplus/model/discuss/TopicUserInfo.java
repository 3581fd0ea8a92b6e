/*
 * Describes a user shown in a discussion, deserialized by Jackson with unknown JSON keys ignored.
 */
package com.midero.uplus.model.discuss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 讨论中的用户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicUserInfo implements Serializable {
	private static final long serialVersionUID = 5830561994735420136L;

	@JsonProperty("id")
	private String id;
	@JsonProperty("name")
	private String name;
	// 头像地址（相对路径）
	@JsonProperty("profile_img")
	private String profileImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Read-only in code; Jackson fills the field from profile_img, and the value is a relative
	 * path rather than a full address.
	 */
	public String getProfileImg() {
		return profileImg;
	}
}
