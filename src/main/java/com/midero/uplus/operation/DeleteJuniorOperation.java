/*
 * Adds no behavior; the confirm-then-delete flow comes from DeleteBookOperation.
 */
package com.midero.uplus.operation;

import android.content.Context;

/**
 * 删除初中教材操作
 */
public class DeleteJuniorOperation extends DeleteBookOperation {

	public DeleteJuniorOperation(Context context) {
		super(context);
	}
	
}
