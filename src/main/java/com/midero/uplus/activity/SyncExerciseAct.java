/*
 * Shows the synchronized-exercise screen: a pager with one page for each chapter of the current
 * problem package, plus an optional unit-test page, a row of page tags, a book-title dropdown, a
 * difficulty selector and an operation banner. refreshData pulls the current package id, package
 * and package list from SyncExerciseManager and recomputes settings, then refreshView rebuilds the
 * fragments, adapter and tags. Book add, delete and select, difficulty changes, finished downloads
 * and EventBus phase, subject and add-book events all lead back into refreshData. The banner
 * lookup runs on a background thread and posts DOWNLOAD_OPERATION so that handleMessage redraws it
 * on the main thread. EventBus registration is tied to onResume and onPause.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.midero.uplus.R;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.OperationActionManager;
import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.SyncExerciseManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.event.AddBookEvent;
import com.midero.uplus.event.PhaseChangeEvent;
import com.midero.uplus.event.SubjectChangeEvent;
import com.midero.uplus.fragment.ISelected;
import com.midero.uplus.fragment.ListFragmentPagerAdapter;
import com.midero.uplus.fragment.SyncChapterContentFragment;
import com.midero.uplus.fragment.SyncUnitTestFragment;
import com.midero.uplus.fragment.TipFragment;
import com.midero.uplus.model.OperationAction;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.operation.AddBookOperation;
import com.midero.uplus.operation.DeleteBookOperation;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.syncexercise.EnglishSubject;
import com.midero.uplus.syncexercise.JuniorMath;
import com.midero.uplus.syncexercise.SeniorMath;
import com.midero.uplus.syncexercise.SubjectType;
import com.midero.uplus.update.VersionManager;
import com.midero.uplus.utils.ActivityUtils;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.NetFileHolder;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.BaseItemSelectPopWindow;
import com.midero.uplus.widget.BaseItemSelectedListener;
import com.midero.uplus.widget.BookshelfPanelWindow;
import com.midero.uplus.widget.PopWinListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SyncExerciseAct extends BaseActivity {
	public static int LOAD_CHAPTER = 1;
	public static final int LOAD_PROBLEMSET = 0;
	/**
	 * Static counter shared by every instance of this activity and never reset, so chapter
	 * fragments keep getting larger serials across refreshes.
	 */
	private static int serial = 0;
	private View difficultyBtn;
	private ImageView difficultyImg;
	private View mViewPagerContainer;
	private View mTitleLayout;
	private CheckedTextView bookTextView;
	protected ViewPager mViewPager;
	private BookshelfPanelWindow bookPopWindow;
	private BaseItemSelectPopWindow difficultySelectedWindow;
	/** 设置数据 */
	private int currentDifficultyType;
	// 课本
	private ProblemPackage currentPackage;
	// 同步测试和单元测试是通过不同的包的，所以要分别定义
	private ProblemPackage termPackage;
	private ProblemPackage unitPackage;
	/**
	 * Id of the book on screen; refreshData takes it from the manager but prefers the loaded
	 * package's own id. It is matched against list entries and downloaded file names, and used for
	 * the operation lookup and the English word manager.
	 */
	private String currentPkgId;

	private TipFragment mNoPaperTipFragment;
	private TipFragment mAddBookFailedTipFragment;
	private Drawable bookTitleDrawableRight;
	private ListFragmentPagerAdapter mPagerAdapter;
	/**
	 * Page index restored after each rebuild; reset to 0 when the package changes and forced back
	 * to 0 by setSelectedFragment when it is past the last page.
	 */
	private int mSelectFragmentPosition;
	/**
	 * Set from outside this class; onResume reloads chapter data once when it is true and then
	 * clears it.
	 */
	public static boolean need_refresh = false;
	public static boolean need_location = false;
	private List<UPlusNode> exercisePkgsList;
	// 底部tags布局
	private List<ImageView> tagList;
	private ViewGroup tagsLayout;
	/**
	 * Message code sent by the background thread in checkOperation and handled in handleMessage.
	 */
	private final int DOWNLOAD_OPERATION = 4097;
	private ImageView operationImgView;
	/**
	 * False while a background operation check is pending and true once handleOperation has drawn
	 * the banner.
	 */
	private boolean hasCheckOperation;
	private SubjectType subjectType;
	/**
	 * Read from settings at construction; checkSubjectIdChange compares it with the live setting
	 * and overwrites it.
	 */
	private int mSubjectId = SettingManager.getInstance().getSubjectId();
	private TipFragment mTipFragment;
	/**
	 * Index in exercisePkgsList of the current book, passed to the bookshelf panel as the
	 * highlighted entry.
	 */
	private int bookSelectedPosition = 0;
	/**
	 * True only on a fresh start; onResume reads it once for the first-add prompt and then clears
	 * it.
	 */
	private boolean needShowChoiceDialog = true;
	// 是否是首次添加课本
	private boolean firstAddBook = false;
	// 记录切换前的阶段id
	private int currentPhaseType = Constant.PhaseType.JUNIOR_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragments the framework restored after recreation are removed before the layout is set,
		// so only the pages and tips built by this activity stay attached.
		removeAllFragments();
		setContentView(R.layout.sync_test_main_layout);
		// Called before initView so subject type and difficulty exist before any view reads them;
		// refreshData calls it again once currentPkgId is known, which the English word manager
		// needs.
		updateSettingData();
		initView();
		SyncExerciseManager.getInstance()
				.setFileDownlaodCallback(fileDownlaodCallback);
		refreshData(false);
		// 因为在onResume中会根据needShowChoiceDialog的值来判断是否首次添加课本，所以在此恢复保存的值
		if (savedInstanceState != null) {
			needShowChoiceDialog = savedInstanceState.getBoolean(
					"needShowChouiceDialog", true);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActivityUtils.initTabActivityMenuBtn(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Always stores false, so a recreated activity does not repeat the first-add prompt in
		// onResume; the key must match the one read in onCreate.
		outState.putBoolean("needShowChouiceDialog", false);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_EXERCISE,
				"page_exercise", "");
	}

	/**
	 * 从文件中获取数据刷新。
	 */
	private void refreshData(boolean isPackageChange) {

		// Copies the manager's current id, package and list into fields, then updates settings so
		// English uses the new id, recomputes the selected book, and rebuilds the view last so it
		// sees all updated fields.
		SyncExerciseManager mSyncTestManager = SyncExerciseManager
				.getInstance();
		LogUtil.i(TAG, "refreshData");
		mSyncTestManager.refreshData(true);
		currentPkgId = mSyncTestManager.getCurrentPkgId();
		currentPackage = mSyncTestManager.getCurrentPackage();
		if (currentPackage != null) {
			currentPkgId = currentPackage.getId();
		}
		exercisePkgsList = mSyncTestManager.getExercisePkgsList();
		updateSettingData();
		setSelectedPosition();
		// On a package change the banner is checked for the new book and the pager goes back to
		// page 0; otherwise the current page is kept, as after a difficulty change.
		if (isPackageChange) {
			checkOperation();
			// 刷新默认顶到第一页去
			mSelectFragmentPosition = 0;
		}
		refreshView();
	}

	/**
	 * 初始化应用设置数据
	 */
	private void updateSettingData() {
		UserInfo mUserInfo = UserInfoManager.getInstance()
				.getCurrentUserInfo();
		// Without a logged-in user, phase, subject type and difficulty keep their previous values.
		if (mUserInfo != null) {
			currentPhaseType = mUserInfo.getStudyPhase();
			subjectType = getSubjectType();
			currentDifficultyType = SettingManager.getInstance()
					.getDifficultyType();
			if (subjectType instanceof EnglishSubject) {
				EnglishWordManager.getInstance().setPackageId(currentPkgId);
			}
		}
	}

	/**
	 * Chooses the subject handler: math with the junior phase gives JuniorMath, math with any
	 * other phase gives SeniorMath, and any non-math subject id gives EnglishSubject with the
	 * phase set. Each call builds a new instance.
	 */
	public SubjectType getSubjectType() {
		SubjectType subjectType;
		if (mSubjectId == Constant.SubjectId.MATH) {
			if (currentPhaseType == Constant.PhaseType.JUNIOR_TYPE) {
				subjectType = new JuniorMath(this);
			} else {
				subjectType = new SeniorMath(this);
			}
		} else {
			subjectType = new EnglishSubject(this);
			((EnglishSubject) subjectType).setPhaseType(currentPhaseType);
		}
		return subjectType;
	}

	/**
	 * 当没有习题集的时候显示底部提示。
	 */
	private void showOrHideEmptyTips() {

		// A non-empty list removes the current tip. An empty list sets the add-book text and shows
		// the no-book tip; refreshView runs this after updateBookTitle, so this text replaces the
		// package name.
		if (exercisePkgsList != null && !exercisePkgsList.isEmpty()) {
			if (mTipFragment != null) {
				removeTipFragment(mTipFragment);
			}
		} else {
			bookTextView.setText(getString(R.string.add_book_info));
			mTipFragment = getNoPaperTipFragment();
			replaceTipFragment(mTipFragment);
		}
	}

	private void replaceTipFragment(Fragment newFragment) {
		// The isAdded check keeps the same instance from being added twice.
		// commitAllowingStateLoss lets callbacks that arrive after the state was saved, such as an
		// add-book error, still change the tip without throwing.
		if (!newFragment.isAdded()) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.tip_content, newFragment);
			ft.commitAllowingStateLoss();
		}
	}

	private void removeTipFragment(Fragment newFragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(newFragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 没有书本时显示的内容。
	 */
	private TipFragment getNoPaperTipFragment() {
		// Built once and cached. Tapping its lower text starts a non-first add-book flow.
		if (mNoPaperTipFragment == null) {
			TipFragment mNoPaperTipFragment = new TipFragment();
			mNoPaperTipFragment.setImgId(R.drawable.momo_256_surprise);
			mNoPaperTipFragment.setTextUp(getString(R.string.no_book));
			mNoPaperTipFragment.setTextDown(getString(R.string.no_paper_description));
			mNoPaperTipFragment.setBgColor(getResources().getColor(R.color.sync_exercise_bg));
			mNoPaperTipFragment.setTextDownOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_ADD_HINT,
							"c_exercise_add_hint", "");
					toDoAddBook(false);
				}
			});
			this.mNoPaperTipFragment = mNoPaperTipFragment;
		}
		return mNoPaperTipFragment;
	}

	private TipFragment getAddBookFailedTipFragment() {
		// Shown only when adding a book fails while there is no current book; built once and
		// cached, and its lower text retries adding.
		if (mAddBookFailedTipFragment == null) {
			TipFragment mAddBookFailedTipFragment = new TipFragment();
			mAddBookFailedTipFragment.setImgId(R.drawable.momo_256_surprise);
			mAddBookFailedTipFragment.setTextUp(getString(R.string.add_book_failed_desc_up));
			mAddBookFailedTipFragment.setTextDown(getString(R.string.add_book_failed_desc_down));
			mAddBookFailedTipFragment.setBgColor(getResources().getColor(R.color.sync_exercise_bg));
			mAddBookFailedTipFragment.setTextDownOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_ADD_HINT,
							"c_exercise_add_hint", "");
					toDoAddBook(false);
				}
			});
			this.mAddBookFailedTipFragment = mAddBookFailedTipFragment;
		}
		return mAddBookFailedTipFragment;
	}

	/**
	 * Selecting a page updates both the tag highlight and the fragment selection flags; scrolling
	 * invalidates the container so it redraws while pages move.
	 */
	protected ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			LogUtil.d(TAG, "onPageSelected position = " + position);
			refreshTags(position);
			setSelectedFragment(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (mViewPagerContainer != null) {
				mViewPagerContainer.invalidate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	// 保存子fragment以便设置
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private void initView() {
		difficultyImg = (ImageView) findViewById(R.id.difficulty_btn);
		difficultyBtn = difficultyImg;
		difficultyBtn.setOnClickListener(this);
		bookTextView = (CheckedTextView) findViewById(R.id.book_text);
		bookTextView.setOnClickListener(this);
		operationImgView = (ImageView) findViewById(R.id.operation_img);
		tagsLayout = (ViewGroup) findViewById(R.id.tags);
		mViewPagerContainer = findViewById(R.id.viewPager_container);
		mTitleLayout = findViewById(R.id.title_layout);

		// The first adapter wraps an empty list; refreshView replaces it with one built on the new
		// fragment list.
		mPagerAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// Keeps up to three pages on each side of the current one alive, so nearby chapters are
		// not rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mPagerAdapter);
		int interval = (int) getResources().getDimension(R.dimen.general_content_left_margin_small);
		mViewPager.setPageMargin(interval);
		// 容器上的触摸事件交给ViewPager处理
		mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwarding touches lets swipes on the container, outside the pager's own bounds,
				// still turn pages.
				return mViewPager.dispatchTouchEvent(event);
			}
		});
		// Index 2 of the compound drawables is the right-hand one; it is cached so updateBookTitle
		// can put it back after hiding it for non-math subjects.
		bookTitleDrawableRight = bookTextView.getCompoundDrawables()[2];

	}

	/**
	 * 设置当前选择的fragment
	 */
	private void setSelectedFragment(int selectedPosition) {

		// Does nothing on an empty list. A stale index falls back to 0: with 3 pages and a stored
		// position of 4, page 0 is marked selected. Every page fragment must implement ISelected.
		if (UplusUtils.isEmpty(mFragments)) {
			return;
		}
		if (selectedPosition >= mFragments.size()) {
			selectedPosition = 0;
		}
		for (int i = 0; i < mFragments.size(); i++) {
			boolean selected = (i == selectedPosition);
			((ISelected) mFragments.get(i)).setCurSelected(selected);
		}
		mSelectFragmentPosition = selectedPosition;
	}

	/**
	 * 返回递增的序号
	 */
	private int getSerial() {
		// Post-increment returns the current value before advancing: the first call gives 0, the
		// next 1.
		return serial++;
	}

	/**
	 * Rebuilds everything shown: title, difficulty button and tips first, then one chapter
	 * fragment for each child node of the manager's current package, plus a unit-test page when
	 * the manager has one. For example, 4 chapters and a unit test give 5 pages and 5 tags, the
	 * last one with the unit icon.
	 */
	private void refreshView() {
		updateBookTitle();
		updateDifficultyBtn();
		showOrHideEmptyTips();
		mPagerAdapter.removeAllPager();
		mFragments.clear();
		mFragments = new ArrayList<Fragment>();
		SyncExerciseManager mSyncTestManager = SyncExerciseManager
				.getInstance();
		// Reads the package from the manager again instead of using the field, so the pages always
		// match the manager's state.
		ProblemPackage currentPackage = mSyncTestManager.getCurrentPackage();
		if (currentPackage != null) {
			List<? extends UPlusNode> chapters = currentPackage.getChildNodes();
			if (chapters != null) {
				for (UPlusNode chapter : chapters) {
					SyncChapterContentFragment contentFragment = new SyncChapterContentFragment();
					contentFragment.setChapter(chapter);
					contentFragment.setCurrentPackage(currentPackage);
					contentFragment.setSerial(getSerial());
					mFragments.add(contentFragment);
				}
			}
			if (mSyncTestManager.hasUnitTest()) {
				SyncUnitTestFragment contentFragment = new SyncUnitTestFragment();
				contentFragment.setTermPackage(mSyncTestManager
						.getTermPackage());
				contentFragment.setUnitPackage(mSyncTestManager
						.getUnitPackage());
				contentFragment.setCurrentDifficultyType(SettingManager
						.getInstance().getDifficultyType());
				mFragments.add(contentFragment);
			}
		}
		// A new adapter is installed so the pager drops every page of the previous package.
		mPagerAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mPagerAdapter);
		createTags(mFragments.size(), mSyncTestManager.hasUnitTest());
		// The selection flags are set directly rather than through the page listener, because
		// setting the same current item again does not report a page change.
		setSelectedFragment(mSelectFragmentPosition);
		mViewPager.setCurrentItem(mSelectFragmentPosition);
		if (mViewPagerContainer != null) {
			mViewPagerContainer.invalidate();
		}
		LogUtil.i(TAG, "mSelectFragmentPosition:" + mSelectFragmentPosition);
		LogUtil.i(TAG, "mFragments.size():" + mFragments.size());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		LogUtil.i(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/** 设置标题栏的显示 */
	private void updateBookTitle() {
		// Math titles are clickable and show the dropdown arrow; any other subject disables the
		// title and removes the arrow. The text is always the package's display name.
		if (mSubjectId == Constant.SubjectId.MATH) {
			// 设置同步测试的课本信息
			bookTextView.setEnabled(true);
			bookTextView.setCompoundDrawables(null, null, bookTitleDrawableRight, null);
		} else {
			bookTextView.setEnabled(false);
			bookTextView.setCompoundDrawables(null, null, null, null);
		}
		bookTextView.setText(QueryPackageBusiness.getPackageShowName(currentPackage));
	}

	/** 设置难度的 */
	private void updateDifficultyBtn() {
		// INVISIBLE keeps the button's layout space for non-math subjects. Basic difficulty gets
		// its own icon, and any other value shows the hard icon.
		if (mSubjectId == Constant.SubjectId.MATH) {
			difficultyBtn.setVisibility(View.VISIBLE);
		} else {
			difficultyBtn.setVisibility(View.INVISIBLE);
		}
		if (currentDifficultyType == Constant.DifficultyType.BASIC_TYPE) {
			difficultyImg.setImageResource(R.drawable.icon_base_difficulty_selector);
		} else {
			difficultyImg.setImageResource(R.drawable.icon_hard_difficulty_selector);
		}
	}

	private void toDelBook(final ProblemPackage problemPackage) {
		// A null package is ignored. On success the bookshelf closes and the data reloads,
		// counting as a package change only when the deleted id equals currentPkgId; errors and
		// cancel are ignored.
		if (problemPackage != null) {
			subjectType.delBook(new DeleteBookOperation.OnDelBookListener() {
				
				@Override
				public void onSuccess(String packageId) {
					if (bookPopWindow != null) {
						bookPopWindow.dismiss();
					}
					doDelBookSuccess(packageId.equals(currentPkgId));
				}
				
				@Override
				public void onError(int errorNo, String errorStr) {

				}
				
				@Override
				public void onCancel() {

				}
			}, problemPackage.getId());
		}

	}

	private void doDelBookSuccess(boolean isCurrentPackage) {
		Log.d(TAG, "doDelBookSuccess isCurrentPackage = " + isCurrentPackage);
		refreshData(isCurrentPackage);
	}

	private void addBookSuccess(String packageId) {
		setSelectedPosition();
		// Saving the new id as the last used book before refreshData(true) makes the manager load
		// it as the current package.
		SyncExerciseManager.getInstance().saveLastSyncExamInfo(packageId);
		refreshData(true);

	}

	private void setSelectedPosition() {
		// Casts each entry to ProblemPackage. If currentPkgId is not found, bookSelectedPosition
		// keeps its old value.
		if (exercisePkgsList != null && !exercisePkgsList.isEmpty()) {
			for (int i = 0; i < exercisePkgsList.size(); i++) {
				ProblemPackage pkg = (ProblemPackage) exercisePkgsList.get(i);
				if (pkg.getId().equals(currentPkgId)) {
					bookSelectedPosition = i;
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == difficultyBtn) {
			// 显示难度界面
			showChoiceDifficultyWindow();
		} else if (v == bookTextView) {
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.C_EXERCISE_DROPDOWN,
					"c_exercise_dropdown", "");
			showBookshelfWindow(mTitleLayout);
		}

	}

	/**
	 * 选择习题类型。
	 */
	private void showChoiceDifficultyWindow() {
		if (difficultySelectedWindow == null) {
			difficultySelectedWindow = new BaseItemSelectPopWindow(this,
					getString(R.string.choice_difficulty),
					getString(R.string.elementary_problem),
					getString(R.string.scholar_problem));
			difficultySelectedWindow
					.setOnItemSelecteListener(new BaseItemSelectedListener() {

						@Override
						public void onItemSelected(View parent, int position) {
							// Position 0 maps to basic and any other position to hard, the reverse
							// of getPositionByType.
							if (position == 0) {
								changeDifficulty(Constant.DifficultyType.BASIC_TYPE);
							} else {
								changeDifficulty(Constant.DifficultyType.HARD_TYPE);
							}

						}

					});
		}
		// The window is built once; each time it opens, the item for the current difficulty is
		// marked.
		difficultySelectedWindow.showAsDropDown(difficultyBtn);
		difficultySelectedWindow.setSelected(getPositionByType());
	}

	private int getPositionByType() {
		int position = 0;
		if (currentDifficultyType == Constant.DifficultyType.BASIC_TYPE) {
			position = 0;
		} else {
			position = 1;
		}
		return position;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == DOWNLOAD_OPERATION) {
			updateOperationView();
		}
	}

	private void changeDifficulty(int difficulty) {
		// Stores the setting, then refreshData(false) reads it back through updateSettingData and
		// keeps the current page. The log shows the value from before the refresh.
		SettingManager.getInstance().setDifficultyType(difficulty);
		Log.d(TAG, "changeDifficulty currentDifficultyType = " + currentDifficultyType);
		refreshData(false);
	}

	@Override
	public void onBackPressed() {
		// Back presses are passed on to the parent activity that hosts this one.
		getParent().onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// The menu key also opens the difficulty window; false is returned in every case.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 展示选择难度窗口
			showChoiceDifficultyWindow();
		}
		return false;
	}

	private void showBookshelfWindow(View parentVeiw) {
		// The panel is built once with its listener. Choosing a book saves it as the last used and
		// refreshes as a package change, delete goes through toDelBook, and add closes the panel
		// first. Closing the panel unchecks the title.
		if (bookPopWindow == null) {
			bookPopWindow = new BookshelfPanelWindow(this, exercisePkgsList, new PopWinListener() {

				@Override
				public void onAddClick() {
					bookPopWindow.dismiss();
					toDoAddBook(false);
				}

				@Override
				public void onItemDelete(Object data, int position) {
					if (data instanceof ProblemPackage) {
						ProblemPackage pkg = (ProblemPackage) data;
						toDelBook(pkg);
					}
				}

				@Override
				public void onDismiss() {
					LogUtil.d(TAG, "onDismiss");
					bookPopWindow.dismiss();
				}

				@Override
				public void onItemSelected(Object data, int position) {
					if (data instanceof ProblemPackage) {
						ProblemPackage pkg = (ProblemPackage) data;
						bookSelectedPosition = position;
						SyncExerciseManager.getInstance().saveLastSyncExamInfo(pkg.getId());
						refreshData(true);
					}
				}

				@Override
				public void onItemSelected(Object obj1, Object obj2, Object obj3) {}

			}, 0);
			bookPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					bookTextView.setChecked(false);
				}
			});
		}
		bookPopWindow.setData(exercisePkgsList);
		// Recomputed before each show so the panel highlights the book now current.
		bookSelectedPosition = getSelcetedPosition();
		bookPopWindow.showPanelWindow(parentVeiw, bookSelectedPosition, 0);
		bookTextView.setChecked(true);
	}

	/**
	 * 引导用户去添加书
	 */
	private void toDoAddBook(boolean isFirstAdd) {
		// The add-book flow is skipped while the sliding-menu flag is set. On error a toast is
		// shown, and the failure tip appears only when there is no current book.
		if(!PreferStoreManager.getInstance().isShowSliddingMenu()){
			subjectType.addBook(new AddBookOperation.OnAddBookListener() {
				
				@Override
				public void onSuccess(String packageId) {
					LogUtil.i(TAG, "toDoAddBook onSuccess packageId = " + packageId);
					addBookSuccess(packageId);
				}
				
				@Override
				public void onError(int errorNo, String errorStr) {
					UplusUtils.showToast(SyncExerciseAct.this, errorStr, Gravity.CENTER);
					LogUtil.i(TAG, "toDoAddBook onError = " + errorStr);
					// 只有当前没有书的时候
					if (currentPackage == null) {
						mTipFragment = getAddBookFailedTipFragment();
						replaceTipFragment(mTipFragment);
					}
				}
				
				@Override
				public void onCancel() {
					LogUtil.i(TAG, "toDoAddBook onCancel");
				}
			}, isFirstAdd);
			
		}
	}

	private int getSelcetedPosition() {
		// Returns -1 when the list is null or empty, or when the current package is not in it.
		// With books but no current package it returns 0 and also makes the first entry
		// currentPackage.
		int position = -1;
		if (exercisePkgsList != null && !exercisePkgsList.isEmpty()) {
			if (currentPackage != null) {
				for (int i = 0; i < exercisePkgsList.size(); i++) {
					UPlusNode node = exercisePkgsList.get(i);
					if (node.getId().equals(currentPackage.getId())) {
						position = i;
						break;
					}
				}
			} else {
				// 默认选择第一个
				position = 0;
				currentPackage = (ProblemPackage) exercisePkgsList.get(0);
			}

		}
		return position;
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// 没有课本且不需要强制更新时，需要首次添加课本
		if (needShowChoiceDialog && currentPackage == null) {
			if (!new VersionManager(this).needForceUpdate()) {
				firstAddBook = true;
			}
		}
		// Cleared so later resumes never re-arm the first-add prompt.
		needShowChoiceDialog = false;
		// Both checks run before the if, so both stored ids are updated even when the phase has
		// already changed.
		boolean isPhaseTypeChange = checkPhaseIdChange();
		boolean isSubjectIdChange = checkSubjectIdChange();

		if (isPhaseTypeChange || isSubjectIdChange) {// 阶段或学科变化立即刷新数据
			refreshData(true);
		} else {
			// Without a phase or subject change, chapter data is reloaded only when another screen
			// set need_refresh.
			if (need_refresh) {
				SyncExerciseManager.getInstance().initChapterData();
				need_refresh = false;
			}
		}
		// 阶段变更时，或者学科改变时或者首次没有添加课本时
		if (isPhaseTypeChange || isSubjectIdChange || firstAddBook) {
			// addBook prompts only when the database holds no books, so this may do nothing.
			addBook();
		}
		firstAddBook = false;
		// The banner is rechecked on every resume.
		checkOperation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the registration in onResume, so events are handled only while this screen is in
		// the foreground.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDataChanged() {
		// Tells the parent to update its settings badge; the parent must be a MainActivity.
		super.onDataChanged();
		((MainActivity) getParent()).updateSettingNewInfoTag();
	}

	/**
	 * 更新运营图示
	 */
	private void updateOperationView() {
		// Uses an empty account id when no user is logged in. A missing cached action hides the
		// banner.
		String accountId = "";
		UserInfo userInfo = UserInfoManager.getInstance()
				.getCurrentUserInfo();
		if (userInfo != null) {
			accountId = userInfo.getAccountId();
		}
		String packageId = currentPkgId;
		OperationAction operationAction = OperationActionManager.getInstance()
				.getOperationAction(accountId, packageId);
		handleOperation(operationAction);

	}

	/**
	 * 检查活动
	 */
	private void checkOperation() {
		LogUtil.i(TAG, "checkOperation");
		UserInfo userInfo = UserInfoManager.getInstance()
				.getCurrentUserInfo();
		final String userId = userInfo.getAccountId();
		final String packageId = currentPkgId;
		// Copied into finals so the background thread uses the user, id and package from the
		// moment of this call.
		final ProblemPackage curPackage = currentPackage;
		OperationAction operationAction = OperationActionManager.getInstance()
				.getOperationAction(userId, packageId);
		// A cached action is shown at once. The server is asked only when none is cached or it
		// needs an update; afterwards updateOperationView reads the cache again for the
		// then-current id. An exception is only printed, no message is sent and the banner stays
		// as it was.
		if (operationAction != null) {
			handleOperation(operationAction);
		}
		if (operationAction == null || operationAction.needUpdate()) {
			Runnable checkOperationRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						OperationActionManager
								.getInstance().getAvailableActivity(userId,
										curPackage);
						handler.sendEmptyMessage(DOWNLOAD_OPERATION);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(checkOperationRunnable).start();
			hasCheckOperation = false;
		}
	}

	private void handleOperation(OperationAction operationAction) {
		LogUtil.i(TAG, "handleOperation OperationAction:" + operationAction);
		Bitmap banner = null;
		String linkAddress = null;
		if (operationAction != null) {
			banner = operationAction.getBannerImg();
			linkAddress = operationAction.getLinkAddress();
		}

		if (banner != null) {
			operationImgView.setVisibility(View.VISIBLE);
			// Scales the banner to the screen width while keeping its aspect ratio, with integer
			// division: a 360x100 banner on a 720-pixel-wide screen gets height 200.
			final int showHeight = (UplusConfig.SCREEN_WIDTH * banner.getHeight())
					/ banner.getWidth();
			LogUtil.i(TAG, "banner getWidth = " + banner.getWidth());
			LogUtil.i(TAG, "banner getHeight = " + banner.getHeight());
			LogUtil.i(TAG, "banner show height = " + showHeight);
			operationImgView.getLayoutParams().height = showHeight;
			operationImgView.setImageBitmap(banner);
			final OperationAction fOperationAction = operationAction;
			View.OnClickListener opertaionListener = null;
			// The banner is clickable only when a link exists; otherwise the listener is cleared
			// to null.
			if (!TextUtils.isEmpty(linkAddress)) {
				opertaionListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SyncExerciseAct.this,
								OperationActionAct.class);
						intent.putExtra(
								"PARAMS_OPERATION_ACTION_KEY",
								fOperationAction.getKey());
						startActivity(intent);
					}
				};
			}
			operationImgView.setOnClickListener(opertaionListener);
		} else {
			operationImgView.setVisibility(View.GONE);
		}
		hasCheckOperation = true;
	}

	public void refreshTags(int selectPosition) {
		if (tagList != null && !tagList.isEmpty()) {
			// An index past the end is clamped to the last tag: with 3 tags, index 5 selects tag
			// 2.
			if (selectPosition >= tagList.size()) {
				selectPosition = tagList.size() - 1;
			}
			for (int i = 0; i < tagList.size(); i++) {
				if (selectPosition == i) {
					tagList.get(i).setSelected(true);
				} else {
					tagList.get(i).setSelected(false);
				}
			}
		}
	}

	// 根据size创建tags
	private void createTags(int size, boolean hasUnitTest) {
		if (tagList == null) {
			tagList = new ArrayList<ImageView>();
		} else {
			tagList.clear();
		}
		tagsLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView tagIcon = null;
			// When there is a unit test, the last tag gets the unit icon. Only the first tag
			// starts highlighted.
			if (hasUnitTest && i == size - 1) {
				tagIcon = getUnitTagView((i == 0) ? true : false);
			} else {
				tagIcon = getTagView((i == 0) ? true : false);
			}
			tagsLayout.addView(tagIcon);
			tagList.add(tagIcon);
		}
	}

	/**
	 * 章节的标识
	 */
	private ImageView getTagView(boolean hilite) {
		ImageView tagImageView = getTagBaseImageView();
		tagImageView.setImageResource(R.drawable.chapter_tag_selector);
		tagImageView.setSelected(hilite);
		return tagImageView;
	}

	/**
	 * 单元测试的标识
	 */
	private ImageView getUnitTagView(boolean hilite) {
		ImageView tagImageView = getTagBaseImageView();
		tagImageView.setImageResource(R.drawable.unit_tag_selector);
		tagImageView.setSelected(hilite);
		return tagImageView;
	}

	private ImageView getTagBaseImageView() {
		ImageView tagImageView = new ImageView(this);
		ViewGroup.LayoutParams pms = new ViewGroup.LayoutParams(
				UplusUtils.dip2px(this, 15.0F), UplusUtils.dip2px(this, 15.0F));
		tagImageView.setLayoutParams(pms);
		tagImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		tagImageView.setPadding(6, 6, 6, 6);
		return tagImageView;
	}

	/** 当前课本的文件下载完成后刷新数据 */
	private NetFileHolder.FileDownlaodCallback fileDownlaodCallback = new NetFileHolder.FileDownlaodCallback() {

		@Override
		public void fileUpdateSuccess(String fileName) {
			LogUtil.i(TAG, "fileUpdateSuccess fileName:" + fileName);
			// Refreshes only when the finished file is this book's data file: for id "abc" that is
			// "abc.json". Failed downloads are ignored.
			if ((currentPkgId + ".json").equals(fileName)) {
				refreshData(true);
			}
		}

		@Override
		public void fileUpdateFalse(String fileName) {
		}

	};

	public void onEventMainThread(PhaseChangeEvent pce) {
		LogUtil.i(TAG, "onEvent PhaseChangeEvent");
		boolean isChange = checkPhaseIdChange();
		// Reloads and may prompt for a book only when the phase differs from the stored one.
		if (isChange) {
			refreshData(true);
			addBook();
		}
	}

	private boolean checkPhaseIdChange() {
		boolean isChange = false;
		UserInfo userInfo = UserInfoManager.getInstance()
				.getCurrentUserInfo();
		// Overwrites the stored phase as a side effect, so a second call with no new change
		// returns false.
		int phaseId = userInfo.getStudyPhase();
		isChange = (currentPhaseType != phaseId);
		currentPhaseType = phaseId;
		return isChange;
	}

	/**
	 * 检查并添加书本
	 */
	private void addBook() {
		// Reads the list from the database instead of the cached field; a new subject handler is
		// built so the add-book flow uses the current subject and phase.
		List<UPlusNode> exercisePkgsList = SyncExerciseManager
				.getInstance().getExercisePkgsListFromDB();
		if (exercisePkgsList == null || exercisePkgsList.size() == 0) {

			subjectType = getSubjectType();
			toDoAddBook(true);
		}
	}

	public void onEventMainThread(SubjectChangeEvent sce) {
		LogUtil.i(TAG, "onEvent SubjectChangeEvent");
		boolean isChange = checkSubjectIdChange();
		// Same pattern as the phase event: reload and possibly prompt only on a real subject
		// change.
		if (isChange) {
			refreshData(true);
			addBook();
		}

	}

	private boolean checkSubjectIdChange() {
		int subjectId = SettingManager.getInstance().getSubjectId();
		// Overwrites the stored subject id, so only the first caller after a change sees true.
		boolean isChange = (mSubjectId != subjectId);
		mSubjectId = subjectId;
		return isChange;
	}

	public void onEventMainThread(AddBookEvent abe) {
		LogUtil.i(TAG, "onEvent AddBookEvent");
		// Prompts only when the database has no books.
		addBook();
	}

	/**
	 * 移除所有fragment
	 */
	private void removeAllFragments() {
		FragmentManager mFm = getSupportFragmentManager();
		List<Fragment> fragments = mFm.getFragments();
		LogUtil.i(TAG, "removeAllFragments fragments.size()=" + UplusUtils.getListSize(fragments));
		if (!UplusUtils.isEmpty(fragments)) {
			// Removes all existing fragments in one transaction; nothing is committed when there
			// are none.
			FragmentTransaction transaction = mFm.beginTransaction();
			for (Fragment fragment : fragments) {
				transaction.remove(fragment);
			}
			transaction.commitAllowingStateLoss();
		}
	}

}
