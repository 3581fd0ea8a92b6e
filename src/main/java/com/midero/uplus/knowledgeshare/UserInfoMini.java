/*
 * User summary mapped by Jackson, where the JSON keys id, name and logo bind to accountId,
 * userName and logoUrl, and unknown keys are skipped. Only logoUrl has a setter, so the id and
 * name have no setter to change them.
 */
package com.midero.uplus.knowledgeshare;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 知识共享中的用户信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoMini implements Serializable {
	private static final long serialVersionUID = -3186508027716335842L;

	@JsonProperty("id")
	private String accountId;

	@JsonProperty("name")
	private String userName;

	/**
	 * 头像地址
	 */
	@JsonProperty("logo")
	private String logoUrl;

	public String getAccountId() {
		return accountId;
	}

	public String getUserName() {
		return userName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
