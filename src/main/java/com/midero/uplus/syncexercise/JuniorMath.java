/*
 * Supplies SubjectType with the junior-math pair of operations, so addBook and delBook on this
 * instance run AddJuniorOperation and DeleteJuniorOperation, each newly built on every call.
 */
package com.midero.uplus.syncexercise;

import android.content.Context;

import com.midero.uplus.operation.AddBookOperation;
import com.midero.uplus.operation.AddJuniorOperation;
import com.midero.uplus.operation.DeleteBookOperation;
import com.midero.uplus.operation.DeleteJuniorOperation;

/**
 * 初中数学
 */
public class JuniorMath extends SubjectType {

	public JuniorMath(Context context) {
		super(context);
	}

	@Override
	protected AddBookOperation getAddBookOperation() {
		return new AddJuniorOperation(mContext);
	}

	@Override
	protected DeleteBookOperation getDeleteBookOperation() {
		return new DeleteJuniorOperation(mContext);
	}
}
