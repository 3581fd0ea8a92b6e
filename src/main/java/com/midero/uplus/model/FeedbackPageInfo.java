/*
 * Holds three paging values, each kept as a string rather than a number, with no parsing or
 * checks.
 */
package com.midero.uplus.model;

public class FeedbackPageInfo {
	private String _APP_RESULT_COUNT;
	private String _APP_P_NO;
	private String _APP_P_ROW_SIZE;

	public String get_APP_P_NO() {
		return _APP_P_NO;
	}

	public void set_APP_P_NO(String _APP_P_NO) {
		this._APP_P_NO = _APP_P_NO;
	}

	public String get_APP_RESULT_COUNT() {
		return _APP_RESULT_COUNT;
	}

	public void set_APP_RESULT_COUNT(String _APP_RESULT_COUNT) {
		this._APP_RESULT_COUNT = _APP_RESULT_COUNT;
	}

	public String get_APP_P_ROW_SIZE() {
		return _APP_P_ROW_SIZE;
	}

	public void set_APP_P_ROW_SIZE(String _APP_P_ROW_SIZE) {
		this._APP_P_ROW_SIZE = _APP_P_ROW_SIZE;
	}
}
