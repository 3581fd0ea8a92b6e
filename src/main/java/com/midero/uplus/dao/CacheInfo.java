/*
 * Plain data holder for a chapter's cache entry (id, description, progress, state and difficulty
 * type), with getters and setters and no logic.
 */
package com.midero.uplus.dao;

/**
 * 章节缓存信息
 */
public class CacheInfo {
	private String id;
	private String description;
	// 缓存进度
	private int progress;
	/**
	 * Its values are assigned by callers; this class gives them no meaning.
	 */
	private int state;
	private int difficultyType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDifficultyType() {
		return difficultyType;
	}

	public void setDifficultyType(int difficultyType) {
		this.difficultyType = difficultyType;
	}
}
