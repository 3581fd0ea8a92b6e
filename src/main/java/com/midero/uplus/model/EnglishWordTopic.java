/*
 * Plain holder for one English word question: an id, a title, a list of choice strings, the index
 * of the correct choice in that list, and an EnglishWord. The class does not check that
 * answerIndex falls inside problemChoices.
 */
package com.midero.uplus.model;

import java.util.List;

/**
 * 英语单词题
 */
public class EnglishWordTopic {
	private String id;
	private String title;
	// 正确选项的序号
	private int answerIndex;
	private List<String> problemChoices;
	private EnglishWord word;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAnswerIndex() {
		return answerIndex;
	}

	public void setAnswerIndex(int answerIndex) {
		this.answerIndex = answerIndex;
	}

	public List<String> getProblemChoices() {
		return problemChoices;
	}

	public void setProblemChoices(List<String> problemChoices) {
		this.problemChoices = problemChoices;
	}

	public EnglishWord getWord() {
		return word;
	}

	public void setWord(EnglishWord word) {
		this.word = word;
	}
}
