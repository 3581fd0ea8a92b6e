/*
 * Adds a junior book through a chain of dialogs: publisher, then grade, then difficulty only when
 * isFirstAdd is true. The chosen publisher and two grade values are kept in fields for the final
 * lookup. The lookup finds the package id for those choices and the sync special book name, checks
 * whether it is already present, and starts the download. Cancelling any dialog reports onCancel
 * to the listener. Dialogs are created once and reused, and each showing installs a fresh
 * callback.
 */
package com.midero.uplus.operation;

import android.content.Context;
import android.text.TextUtils;

import com.midero.uplus.R;
import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.widget.DifficultyChoiceDialog;
import com.midero.uplus.widget.GradeWheelDialog;
import com.midero.uplus.widget.PublisherWheelDialog;

public class AddJuniorOperation extends AddBookOperation {

	private DifficultyChoiceDialog difficultyChoiceDialog;
	private PublisherWheelDialog publisherWheelDialog;
	private GradeWheelDialog gradeWheelDialog;
	private String selectedPublisher;
	/**
	 * Filled by the grade dialog's callback and read by toGetBookEntity.
	 */
	private String selectGrade1;
	private String selectGrade2;
	private int currentDifficultyType;

	/**
	 * This flag lasts only if addBook is called directly; operation replaces it from its first
	 * argument, or with false when there is none.
	 */
	public AddJuniorOperation(Context context, boolean isFirstAdd) {
		this(context);
		this.isFirstAdd =  isFirstAdd;
	}

	public AddJuniorOperation(Context context) {
		super(context);
	}

	
	@Override
	public void addBook() {
		showPublisherChoiceDialog();
	}
	
	private void showPublisherChoiceDialog(){
		if (publisherWheelDialog == null) {
			publisherWheelDialog = new PublisherWheelDialog(getContext());
		}
		publisherWheelDialog.setCallBack(new PublisherWheelDialog.PublisherSelectCallBack() {
			
			@Override
			public void onPubulisherSelect(String publisher) {
				selectedPublisher = publisher;
				showGradeChoiceDialog();
			}
			
			@Override
			public void onCancel() {
				AddJuniorOperation.super.onCancel();
			}
		});
		publisherWheelDialog.showDialog();
		
	}
	
	private void showGradeChoiceDialog(){
		if(gradeWheelDialog==null){
			gradeWheelDialog = new GradeWheelDialog(getContext());
		}
		// Hands the publisher chosen in the previous step to the grade dialog before it is shown.
		gradeWheelDialog.setPublisherName(selectedPublisher);
		gradeWheelDialog.setGradeSelectCallBack(new GradeWheelDialog.GradeSelectCallBack() {
			
			@Override
			public void onGradeSelect(String grade1, String grade2) {
				selectGrade1 = grade1;
				selectGrade2 = grade2;
				// A first add asks for difficulty before the lookup; later adds go straight to the
				// lookup.
				if(isFirstAdd){
					showDifficultyChoiceDialog();
				}else{
					toGetBookEntity();
				}
			}
			
			@Override
			public void onCancel() {
				AddJuniorOperation.super.onCancel();
			}
		});
		gradeWheelDialog.showDialog();
	}

	/**
	 * 选择教材难度
	 */
	private void showDifficultyChoiceDialog() {
		if (difficultyChoiceDialog == null) {
			difficultyChoiceDialog = new DifficultyChoiceDialog(getContext());
		}
		difficultyChoiceDialog.setDifficultySelectCallBack(new DifficultyChoiceDialog.DifficultySelectCallBack() {
			@Override
			public void onDifficultySelect(int type) {
				// The difficulty is saved to SettingManager before the lookup, so it stays saved
				// even if the book is missing or already present.
				changeDifficulty(type);
				toGetBookEntity();
			}

			@Override
			public void onCancel() {
				AddJuniorOperation.super.onCancel();
			}
		});
		difficultyChoiceDialog.showDialog();
	}

	/**
	 * 开始下载
	 */
	private void toGetBookEntity() {
		QueryPackageBusiness queryPackageBusiness = getQueryPackageBusiness();
		String selectPackageId = queryPackageBusiness
				.getPackageIdByInfoFromCommon(selectedPublisher, selectGrade1,
						selectGrade2, getString(R.string.sync_special_book_name));
		if (TextUtils.isEmpty(selectPackageId)) {
			onNoBookError();
		} else {
			if (queryPackageBusiness.isPackageExcise(selectPackageId)) {
				onBookExisted();
			} else {
				toDownloadBook(selectPackageId);
			}
		}
	}

	/**
	 * 修改教材难度
	 * 
	 * @param difficultyType
	 */
	private void changeDifficulty(int difficultyType) {
		currentDifficultyType = difficultyType;
		SettingManager.getInstance().setDifficultyType(currentDifficultyType);

	}
}
