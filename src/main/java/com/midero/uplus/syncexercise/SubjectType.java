/*
 * Chooses the add and delete book operations per subject: each subclass returns a fresh operation
 * from its two factory methods, and addBook or delBook wires the caller's listener into it and
 * starts it. The subclass decides which concrete operation runs; these two methods fix the order
 * of the steps.
 */
package com.midero.uplus.syncexercise;

import android.content.Context;

import com.midero.uplus.operation.AddBookOperation;
import com.midero.uplus.operation.DeleteBookOperation;

/**
 * 学科类型：按学科和学段选择添加、删除教材的操作
 */
public abstract class SubjectType {

	protected Context mContext;

	public SubjectType(Context context) {
		this.mContext = context;
	}

	/**
	 * 添加教材的操作
	 */
	protected abstract AddBookOperation getAddBookOperation();

	/**
	 * 删除教材的操作
	 */
	protected abstract DeleteBookOperation getDeleteBookOperation();

	/**
	 * 添加教材
	 * 
	 * @param listener
	 * @param isFirstAdd 是否是第一次添加
	 */
	public void addBook(AddBookOperation.OnAddBookListener listener, boolean isFirstAdd) {
		AddBookOperation operation = getAddBookOperation();
		// The listener is attached before operation() starts so that any result the operation
		// reports reaches the caller.
		operation.setOnOperationListener(listener);
		operation.operation(isFirstAdd);
	}

	/**
	 * 删除教材
	 * 
	 * @param listener
	 * @param packageId
	 */
	public void delBook(DeleteBookOperation.OnDelBookListener listener, String packageId) {
		DeleteBookOperation operation = getDeleteBookOperation();
		operation.setOnOperationListener(listener);
		operation.operation(packageId);
	}
}
