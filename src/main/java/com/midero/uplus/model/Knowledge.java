/*
 * Content for one knowledge card. Fields tagged @MTValue carry the template key their value fills,
 * such as knowledge_tip or show_prac_btn, while name and resList carry no tag. Only id, name and
 * tip have getters. Content, illustration, resList and showPracBtn can only be set here.
 */
package com.midero.uplus.model;

import com.midero.uplus.webview.minitemplate.MTValue;

import java.util.List;

/**
 * 知识点卡片内容，填入 knowledge.html
 */
public class Knowledge {
	@MTValue(name = "knowledge_id")
	private String id;
	private String name;
	// 提示
	@MTValue(name = "knowledge_tip")
	private String tip;
	@MTValue(name = "knowledge_content")
	private String content;
	// 图解
	@MTValue(name = "knowledge_img")
	private String illustration;
	// 知识点的资源文件
	private List<String> resList;
	// 是否显示练习按钮
	@MTValue(name = "show_prac_btn")
	private boolean showPracBtn;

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

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIllustration(String illustration) {
		this.illustration = illustration;
	}

	public void setResList(List<String> resList) {
		this.resList = resList;
	}

	public void setShowPracBtn(boolean showPracBtn) {
		this.showPracBtn = showPracBtn;
	}
}
