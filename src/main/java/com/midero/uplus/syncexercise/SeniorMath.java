/*
 * Supplies SubjectType with the senior-math pair of operations, so addBook and delBook on this
 * instance run AddSeniorOperation and DeleteSeniorOperation, each newly built on every call.
 */
package com.midero.uplus.syncexercise;

import android.content.Context;

import com.midero.uplus.operation.AddBookOperation;
import com.midero.uplus.operation.AddSeniorOperation;
import com.midero.uplus.operation.DeleteBookOperation;
import com.midero.uplus.operation.DeleteSeniorOperation;

/**
 * 高中数学
 */
public class SeniorMath extends SubjectType {

	public SeniorMath(Context context) {
		super(context);
	}

	@Override
	protected AddBookOperation getAddBookOperation() {
		return new AddSeniorOperation(mContext);
	}

	@Override
	protected DeleteBookOperation getDeleteBookOperation() {
		return new DeleteSeniorOperation(mContext);
	}
}
