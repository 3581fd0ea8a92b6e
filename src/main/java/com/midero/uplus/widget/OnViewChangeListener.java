/*
 * One callback, OnViewChange, taking a single int argument.
 */
package com.midero.uplus.widget;

/** 题目查看时下面翻动的监听 */
public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
