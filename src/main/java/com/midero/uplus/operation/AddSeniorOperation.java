package com.midero.uplus.operation;

import android.content.Context;
import android.text.TextUtils;

import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.widget.SeniorBookWheelDialog;

public class AddSeniorOperation extends AddBookOperation {
	private SeniorBookWheelDialog bookWheelDialog;

	public AddSeniorOperation(Context context) {
		super(context);
	}

	@Override
	protected void addBook() {
		showChoiceBookDialog();
	}

	/**
	 * 显示选择教材界面
	 */
	private void showChoiceBookDialog() {
		// The dialog is built once, but the callback is set again on every showing so it always
		// calls this operation.
		if(bookWheelDialog== null){
			bookWheelDialog = new SeniorBookWheelDialog(getContext());
		}
		bookWheelDialog.setCallBack(new SeniorBookWheelDialog.OnSeniorBookAddCallBack() {

			@Override
			public void onSuccess(String publisher, String type) {
				toGetBookEntity(publisher, type);
			}

			@Override
			public void onCancel() {
				AddSeniorOperation.super.onCancel();
			}
		});
		bookWheelDialog.showDialog();
	}

	/**
	 * 根据教材出版社，教材类型获取packageId ， 并开始下载
	 * 
	 * @param publisehr
	 * @param type
	 */
	private void toGetBookEntity(String publisehr, String type) {
		QueryPackageBusiness queryPackageBusiness = new QueryPackageBusiness();
		String packageId = queryPackageBusiness.getSeniorPackageIdFromCommon(
				publisehr, type);
		// An empty or null id means no such book exists.
		if (TextUtils.isEmpty(packageId)) {
			onNoBookError();
		} else {
			if (queryPackageBusiness.isPackageExcise(packageId)) {
				onBookExisted();
			} else {
				toDownloadBook(packageId);
			}
		}

	}

}
