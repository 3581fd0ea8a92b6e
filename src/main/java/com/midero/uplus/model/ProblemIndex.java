/*
 * Serializable answer choice that holds its display text and whether it is a correct answer. The
 * fixed serialVersionUID keeps stored forms readable as long as the field set stays compatible.
 */
package com.midero.uplus.model;

import java.io.Serializable;

/**
 * 试题选项
 */
public class ProblemIndex implements Serializable {
	private static final long serialVersionUID = -2385017352606114731L;
	private String content;
	// 是否为正确答案
	private boolean modelAnswer;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isModelAnswer() {
		return modelAnswer;
	}

	public void setModelAnswer(boolean modelAnswer) {
		this.modelAnswer = modelAnswer;
	}
}
