/*
 * Adds an exercise book chosen by phase type and subject id, set through the setters before
 * operation runs; both default to 0. addBook takes the candidate packages for that pair and uses
 * the first one's id. It reports NO_BOOK when there is no id and BOOK_EXISTED when the package is
 * already present. Otherwise it passes the id to the shared download path in AddBookOperation.
 */
package com.midero.uplus.operation;

import android.content.Context;
import android.text.TextUtils;

import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.widget.SeniorBookWheelDialog;

import java.util.List;

public class AddEnglishOperation extends AddBookOperation {
	private SeniorBookWheelDialog bookWheelDialog;
	/**
	 * Inputs read by addBook; they must be set before operation is called.
	 */
	private int phaseType;
	private int subjectId;

	public AddEnglishOperation(Context context) {
		super(context);
	}

	@Override
	protected void addBook() {
		toGetBookEntity(phaseType,subjectId);
	}

	/**
	 * 显示选择教材界面
	 */
	private void showChoiceBookDialog() {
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
				AddEnglishOperation.super.onCancel();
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
	
	/**
	 * 根据书包phaseType，subjectId获取packageId ， 并开始下载
	 * 
	 * @param phaseType
	 * @param subjectId
	 */
	private void toGetBookEntity(int phaseType, int subjectId) {
		QueryPackageBusiness queryPackageBusiness = new QueryPackageBusiness();
		List<UPlusNode> exerciseList = queryPackageBusiness.getExercisePackageIdFromCommon(
				phaseType, subjectId);
		LogUtil.d(TAG, "toGetBookEntity exerciseList:" + exerciseList);
		String packageId = null ;
		// Only the first entry is used; a list of three nodes yields the id at index 0. A null or
		// empty list leaves packageId null, which leads to NO_BOOK below.
		if(exerciseList != null && exerciseList.size()>0){
			packageId = exerciseList.get(0).getId();
		}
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

	public int getPhaseType() {
		return phaseType;
	}

	public void setPhaseType(int phaseType) {
		this.phaseType = phaseType;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	
	

}
