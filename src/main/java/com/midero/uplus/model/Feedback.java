/*
 * Pairs a list of feedback records with its paging info. Both fields stay null until they are set.
 */
package com.midero.uplus.model;

import java.util.List;

public class Feedback {
	private List<FeedbackRecord> record;
	private FeedbackPageInfo pageInfo;

	public List<FeedbackRecord> getRecord() {
		return record;
	}

	public void setRecord(List<FeedbackRecord> record) {
		this.record = record;
	}

	public FeedbackPageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(FeedbackPageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
