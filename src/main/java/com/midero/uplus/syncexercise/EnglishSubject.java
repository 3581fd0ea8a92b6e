/*
 * Supplies English add and delete operations to SubjectType: adding uses an AddEnglishOperation
 * tagged with this subject's id and the chosen phase, while deleting uses the plain
 * DeleteBookOperation.
 */
package com.midero.uplus.syncexercise;

import android.content.Context;

import com.midero.uplus.operation.AddBookOperation;
import com.midero.uplus.operation.AddEnglishOperation;
import com.midero.uplus.operation.DeleteBookOperation;

/**
 * 英语
 */
public class EnglishSubject extends SubjectType {
	/** 英语学科id **/
	private static final int SUBJECT_ID = 104;
	private int phaseType;

	public EnglishSubject(Context context) {
		super(context);
	}

	public void setPhaseType(int phaseType) {
		this.phaseType = phaseType;
	}

	@Override
	protected AddBookOperation getAddBookOperation() {
		// phaseType is read here, when addBook runs, so setPhaseType must be called first; if it
		// is never set it stays 0.
		AddEnglishOperation operation = new AddEnglishOperation(mContext);
		operation.setPhaseType(phaseType);
		operation.setSubjectId(SUBJECT_ID);
		return operation;
	}

	@Override
	protected DeleteBookOperation getDeleteBookOperation() {
		return new DeleteBookOperation(mContext);
	}
}
