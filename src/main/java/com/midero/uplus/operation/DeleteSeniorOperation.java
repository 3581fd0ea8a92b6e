/*
 * Adds no behavior; it uses DeleteBookOperation's confirm-then-delete flow unchanged.
 */
package com.midero.uplus.operation;

import android.content.Context;

/**
 * 删除高中教材操作
 */
public class DeleteSeniorOperation extends DeleteBookOperation {

	public DeleteSeniorOperation(Context context) {
		super(context);
	}
	
}
