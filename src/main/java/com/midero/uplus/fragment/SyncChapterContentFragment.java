/*
 * Shows one chapter's sections in an ExpandableListView, with a header that splits the chapter
 * name and shows a practiced count, and a footer that is either a chapter cache control or an
 * empty spacer. Section clicks load a problem set, through GetProblemsOperation or, for word
 * chapters, GetEnglishWordsTask, and then open ProblemDetailShowAct. Exam point clicks open
 * KnowledgeCardsAct. setChapter and setCurrentPackage must be called before the view is created,
 * because initView and isYYDC read them. Caching runs from the footer listener to
 * GetProblemIdsTask, whose result comes back through the handler, then to ChapterCacheManager,
 * whose listener updates the cached CacheInfo and the footer.
 */
package com.midero.uplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.KnowledgeCardsAct;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.adapter.SyncTestContentAdapter;
import com.midero.uplus.asynctask.GetEnglishWordsTask;
import com.midero.uplus.asynctask.GetProblemIdsTask;
import com.midero.uplus.asynctask.ProblemsDownloadTask;
import com.midero.uplus.business.CacheInfoBusiness;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.SyncExerciseManager;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.CacheInfo;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.service.ChapterCacheManager;
import com.midero.uplus.service.SyncTestManager;
import com.midero.uplus.utils.ListViewUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CacheChapterViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 章节内容显示
 */
public class SyncChapterContentFragment extends BaseFragment implements SyncTestContentAdapter.SyncTestContentClickListener,ISelected
		{
	/**
	 * Passed to GetProblemIdsTask.setType when a chapter cache starts; it is static and not final,
	 * so any code can change it for every instance.
	 */
	public static int LOAD_CHAPTER = 1;

	/**
	 * Starts as an empty package so initView can read a subject id before a package is set;
	 * setCurrentPackage may replace it with null, which only getCurrentPackageVersion guards
	 * against.
	 */
	private ProblemPackage currentPackage = new ProblemPackage();
	/**
	 * Updated together with currentPhaseType, and only when setCurrentPackage receives a non-null
	 * package.
	 */
	private String currentPkgId;
	private UPlusNode chapter;
	private TextView indexText;
	private TextView chapterNameText;
	private TextView numText;
	private ExpandableListView expandableListView;
	private SyncTestContentAdapter contentAdapter;
	private int practicedNum = 0;
	private int currentPhaseType = Constant.PhaseType.JUNIOR_TYPE;
	private QueryProblemSetBusiness queryProblemSetBusiness = new QueryProblemSetBusiness();
	private GetProblemsOperation getProblemsOperation;
	private GetEnglishWordsTask getEnglishWordsTask;
	/**
	 * When false, the touch listener consumes list touches, click handlers return early and the
	 * scroll bar is hidden.
	 */
	private boolean isSelected = true;

	/** 是否有cache控制栏，不同课程不同界面风格 **/
	private boolean hasCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView serial:"+serial);
		LogUtil.i(TAG, "onCreateView savedInstanceState:"+savedInstanceState);
		// Word chapters get the plain spacer footer instead of the cache control; this depends on
		// the chapter already being set.
		if (isYYDC()) {
			hasCache = false;
		} else {
			hasCache = true;
		}
		View view = inflater.inflate(R.layout.sync_chapter_content_fragment, container, false);
		initView(view);
		initListener();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.i(TAG, "onSaveInstanceState outState:"+outState);
	}

	/**
	 * Returning true suppresses the default expand or collapse. For math, only sections of type 3
	 * open problems, and other groups expand normally. For every other subject each group click is
	 * consumed.
	 */
	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			boolean handle = false;
			UPlusNode section = getSection(groupPosition);
			if (currentPackage.getSubjectId() == Constant.SubjectId.MATH) {
				if (section.getSectionType()==3) {
					onProblemSetClick(groupPosition);
					handle = true;
				}
			} else {
				if (isYYDC()) {
					onYYDCClicked(section);
				} else {
					onProblemSetClick(groupPosition);
				}
				handle = true;
			}
			return handle;
		}

	};
	private void initView(View view) {
		expandableListView = (ExpandableListView) view.findViewById(R.id.section_list);
		expandableListView.setGroupIndicator(null);
		expandableListView.setDivider(null);
		// getChapter never returns null and always has a child list, so the adapter gets a list
		// even when no chapter was set.
		UPlusNode chapter = getChapter();
		List<UPlusNode> childNodes = chapter.getChildNodes();
		contentAdapter = new SyncTestContentAdapter(getActivity(), childNodes, SettingManager.getInstance()
				.getDifficultyType());
		contentAdapter.setYydc(isYYDC());
		contentAdapter.setListener(this);
		contentAdapter.setSubjectId(currentPackage.getSubjectId());
		// mCacheHeight is the footer height, and setListViewHeight adds it to the height of the
		// rows.
		if (hasCache) {
			cacheChapterViewHolder = new CacheChapterViewHolder(mActivity);
			cacheChapterViewHolder.setCacheViewListener(cacheListener);
			mCacheHeight = (int) getResources().getDimension(R.dimen.sync_cache_item_height);
			mListMask = view.findViewById(R.id.list_mask);
			// The footer is added before setAdapter, which older Android releases require for
			// footer views.
			expandableListView.addFooterView(cacheChapterViewHolder.mainView, null, false);
			updateFootView();
		} else {
			mCacheHeight = (int) getResources().getDimension(R.dimen.sync_list_foot_empty_height);
			View footView = LayoutInflater.from(mActivity).inflate(R.layout.sync_list_foot_view, null);
			expandableListView.addFooterView(footView, null, false);
		}

		setVerticalScrollBarEnabled(isSelected);
		expandableListView.setAdapter(contentAdapter);

		// Math chapters start fully expanded so their sub-rows show; other subjects start
		// collapsed.
		if (currentPackage.getSubjectId() == Constant.SubjectId.MATH) {
			expandContentAllView(true);
		} else {
			expandContentAllView(false);
		}
		expandableListView.setOnGroupClickListener(mOnGroupClickListener);

		// Measured only after the adapter is set and the groups are expanded, and measured again
		// on each expand or collapse, because the row height changes.
		setListViewHeight();

		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				setListViewHeight();
			}
		});

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				setListViewHeight();
			}
		});
		getChapterView(view, chapter);

		expandableListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns true, consuming the touch, whenever this page is not the selected one.
				return !isCurSelected();
			}
		});
	}

	private int mCacheHeight;
	private int mListHeight;
	private int mMaskHeight=0;
	private View mListMask;

	/**
	 * The layout height is the measured rows plus the footer height; for example, 600 px of rows
	 * and an 80 px footer give 680.
	 */
	private void setListViewHeight() {
		int height = ListViewUtility.getListViewHeightBasedOnChildren(expandableListView);
		ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
		params.height = mCacheHeight + height;
		mListHeight = height;
	}

	private void setMaskHeight(int maskHeight) {
		mMaskHeight = maskHeight;

	}

	private void initListener() {

	}

	/**
	 * Called from onResume, so it needs numText and contentAdapter from onCreateView; it pulls
	 * medals and practiced section ids from the SyncExerciseManager singleton.
	 */
	public void refreshView() {
		updatePracticeNumView();
		Map<String, Integer[]> medalMap = SyncExerciseManager.getInstance().getMedalMap();
		List<String> sectionIds = SyncExerciseManager.getInstance().getSectionIds();
		Log.d(TAG, "");
		contentAdapter.setMedalMap(medalMap);
		contentAdapter.setPracticedSectionIds(sectionIds);
		contentAdapter.notifyDataSetChanged();
	}

	private String getCurrentPackageVersion() {
		return currentPackage == null ? "" : currentPackage.getPackageVersion();
	}

	/**
	 * Replaces a missing chapter or child list with empty ones and stores them in the field, so
	 * later callers share the same node.
	 */
	private UPlusNode getChapter() {
		if (chapter == null) {
			LogUtil.i(TAG, "chapter == null");
			chapter = new UPlusNode();
		}
		if (chapter.getChildNodes() == null) {
			LogUtil.i(TAG, "chapter.getChildNodes() == null");
			List<UPlusNode> childNodes = new ArrayList<UPlusNode>();
			chapter.setChildNodes(childNodes);
		}
		return chapter;
	}

	public void setChapter(UPlusNode chapter) {
		this.chapter = chapter;
	}

	private void expandContentAllView(boolean b) {
		for (int i = 0; i < contentAdapter.getGroupCount(); i++) {

			if (b) {
				expandableListView.expandGroup(i);
			} else {
				expandableListView.collapseGroup(i);
			}
		}
	}

	/**
	 * 点击小节
	 * 
	 * @param position
	 */
	@Override
	public void onProblemSetClick(int position) {
		// Logs an event chosen by the current difficulty. It publishes the package version through
		// the static SyncTestManager field, then reuses one GetProblemsOperation. Phase and
		// package are set again on each click because setCurrentPackage may have changed them. The
		// listener is replaced every time, so only the latest click opens a screen.
		if (isCurSelected()) {

			if (SettingManager.getInstance().getDifficultyType() == Constant.DifficultyType.BASIC_TYPE) {

				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXER_BASIC_PRACTICE, "c_exer_basic_practice", "");
			} else {

				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXER_ADVANCE_PRACTICE, "c_exer_advance_practice", "");
			}
			SyncTestManager.currentPackageVersion = getCurrentPackageVersion();

			final String sectionId = getSectionId(position);
			if (getProblemsOperation == null) {
				getProblemsOperation = new GetProblemsOperation(mActivity, currentPkgId, currentPhaseType, GetProblemsOperation.GET_SECTIONS_PROBLEMS);
			}
			getProblemsOperation.setPhaseType(currentPhaseType);
			getProblemsOperation.setPackageId(currentPkgId);
			getProblemsOperation.loadNew(false);
			getProblemsOperation.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {

				@Override
				public void onStartGetProblems() {

				}

				@Override
				public void getProblemsSucess(ProblemSet problemSet) {
					LogUtil.d(TAG, "getProblemsSucess problemSet:" + problemSet);
					if (problemSet != null) {
						toProblemDetailShowAct(problemSet);
					}
				}

				@Override
				public void getProblemsFalse() {
				}
			});
			getProblemsOperation.operation(sectionId);
		}

	}

	/**
	 * 点击知识点
	 * 
	 * @param position
	 */
	@Override
	public void onExamPointClick(int position) {
		// Shows a toast instead of opening the cards when the section has no exam points.
		if (isCurSelected()) {
			UPlusNode section = getSection(position);
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_KNOWLEDGE_CARD, "c_exercise_knowledge_card", "");
			if (section != null) {
				List<ExamPointInfo> examPointInfos = section.getExamPoints();
				if (examPointInfos == null || examPointInfos.isEmpty()) {
					UplusUtils.showToast(mActivity, getString(R.string.no_examPoint), Gravity.CENTER);
				} else {
					toExamPointAct(section);
				}
			}
		}
	}

	/**
	 * 点击英语单词小节
	 * 
	 * @param section
	 */

	private void onYYDCClicked(UPlusNode section) {

		if (section != null) {
			final String sectionId = section.getId();
			final String sectionName = section.getName();
			showProgressDialog(getString(R.string.data_loading));

			// Cancels an earlier word task so that only the latest click reports back.
			if (getEnglishWordsTask != null && !getEnglishWordsTask.isCancelled()) {
				getEnglishWordsTask.cancel(true);
				getEnglishWordsTask = null;
			}
			getEnglishWordsTask = new GetEnglishWordsTask();
			getEnglishWordsTask.setTaskParams(sectionId,
					EnglishWordManager.getInstance().getCurrentWordType());
			getEnglishWordsTask.setCallback(new GetEnglishWordsTask.OnGetEnglishWordsCallback() {

				@Override
				public void onSuccess(ProblemSet problemSet) {
					// isAdded guards getString and dialog work when the result arrives after the
					// fragment has been detached.
					if (isAdded()) {
						problemSet.setName(sectionName);
						dismissProgressDialog();
						toProblemDetailShowAct(problemSet);
					}
				}

				@Override
				public void onError() {
					if (isAdded()) {
						dismissProgressDialog();
						showToast(getString(R.string.data_loaded_failed));
					}

				}
			});
			getEnglishWordsTask.execute();

		}
	}

	private void toExamPointAct(UPlusNode section) {
		Intent intent = new Intent(mActivity, KnowledgeCardsAct.class);
		// The cast needs getExamPoints to return an ArrayList at run time; any other List type
		// throws ClassCastException here.
		intent.putExtra("examPoints", (ArrayList<ExamPointInfo>) section.getExamPoints());
		LogUtil.d(TAG, "examPointInfos:" + section.getExamPoints());
		intent.putExtra(KnowledgeCardsAct.SYNC_PACKAGE_ID, currentPkgId);
		intent.putExtra(KnowledgeCardsAct.SYNC_SECTION_ID, section.getId());
		startActivity(intent);

	}

	/**
	 * Clamps an index past the end to the last section; for example, 5 sections and position 7
	 * give index 4. Negative positions are not clamped. Returns null when the chapter has no
	 * sections.
	 */
	private String getSectionId(int position) {
		String id = null;
		UPlusNode chapter = getChapter();
		if (chapter != null && chapter.getChildNodes() != null && !chapter.getChildNodes().isEmpty()) {
			if (position >= chapter.getChildNodes().size()) {
				position = chapter.getChildNodes().size() - 1;
			}
			UPlusNode node = chapter.getChildNodes().get(position);
			id = node.getId();
		}
		return id;
	}

	/**
	 * Same clamping as getSectionId, but returns the node itself, or null for an empty chapter.
	 */
	private UPlusNode getSection(int position) {
		UPlusNode node = null;
		UPlusNode chapter = getChapter();
		if (chapter != null && chapter.getChildNodes() != null && !chapter.getChildNodes().isEmpty()) {
			if (position >= chapter.getChildNodes().size()) {
				position = chapter.getChildNodes().size() - 1;
			}
			node = chapter.getChildNodes().get(position);
		}
		return node;
	}

	private void toProblemDetailShowAct(ProblemSet problemSet) {
		// Results that arrive while the fragment is paused are dropped instead of starting an
		// activity.
		if (isResumed()) {
			Intent intent = new Intent(mActivity, ProblemDetailShowAct.class);
			intent.putExtra(ProblemDetailShowAct.PROBLEM_SET, problemSet);
			intent.putExtra("testAgain", false);
			intent.putExtra("chapterId", getCurrentChapterId());
			this.startActivity(intent);
		}
	}

	/**
	 * getChapter never returns null, so this returns the chapter node's id, which is null for the
	 * empty node getChapter creates.
	 */
	private String getCurrentChapterId() {
		String id = "";
		UPlusNode chapter = getChapter();
		if (chapter == null) {
			return id;
		}
		id = chapter.getId();
		return id;
	}

	private View getChapterView(View v, UPlusNode node) {
		indexText = (TextView) v.findViewById(R.id.chapter_index);
		chapterNameText = (TextView) v.findViewById(R.id.chapter_name);
		numText = (TextView) v.findViewById(R.id.num_text);

		String[] tittleArr = getContentStrArr(node.getName());
		indexText.setText(tittleArr[0]);
		chapterNameText.setText(tittleArr[1]);
		return v;
	}

	/**
	 * Splits at the first space into index and name; for example, "第一章 有理数" gives ["第一章", "有理数"].
	 * A name with no space, or an empty name, gives two empty strings.
	 */
	private String[] getContentStrArr(String contentStr) {
		String[] resultStrArr;
		if (TextUtils.isEmpty(contentStr)) {
			resultStrArr = new String[] { "", "" };
		} else {
			resultStrArr = new String[] { "", "" };
			int index = contentStr.indexOf(" ");
			if (index >= 0) {
				resultStrArr[0] = contentStr.substring(0, index);
				resultStrArr[1] = contentStr.substring(index + 1);
			}
		}
		return resultStrArr;
	}

	/**
	 * Word chapters show the count of right words from EnglishWordManager. Other chapters query
	 * the practice count by chapter, package and current difficulty, using a local query object
	 * instead of the field.
	 */
	private void updatePracticeNumView() {
		if (isYYDC()) {
			practicedNum = EnglishWordManager.getInstance().getRightWordCount();
			numText.setText(mActivity.getString(R.string.practiced_word_str, "" + practicedNum));
		} else {
			QueryProblemSetBusiness queryProblemSetBusiness = new QueryProblemSetBusiness();
			practicedNum = queryProblemSetBusiness.getChapterPracticeNum(getCurrentChapterId(), currentPackage.getId(),
					SettingManager.getInstance().getDifficultyType());
			numText.setText(mActivity.getString(R.string.practiced_str, "" + practicedNum));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView();
	}

	public ProblemPackage getCurrentPackage() {
		return currentPackage;
	}

	/**
	 * A null package is stored as is but leaves currentPkgId and currentPhaseType at their old
	 * values.
	 */
	public void setCurrentPackage(ProblemPackage currentPackage) {
		if (currentPackage != null) {
			this.currentPkgId = currentPackage.getId();
			this.currentPhaseType = currentPackage.getStudyPhase();
		}
		this.currentPackage = currentPackage;
	}

	/***************************** cache related ******************************************/
	private CacheChapterViewHolder cacheChapterViewHolder;
	private CacheInfoBusiness cacheInfoBusiness = new CacheInfoBusiness();
	/**
	 * Callbacks from the ChapterCacheManager singleton. Each one records the state and progress
	 * for the matching id and difficulty: 1 on progress, 3 on success, 2 on failure through
	 * doCacheChapterFalse. The footer is touched only when the event is for the shown chapter at
	 * the current difficulty.
	 */
	private ProblemsDownloadTask.ProblemDownloadListener chapterDownloadListener = new ProblemsDownloadTask.ProblemDownloadListener() {

		@Override
		public void updateProgress(String id, int difficultyType, int size) {
			updateChapterCacheInfo(id, difficultyType, size, 1);
			if (getCurrentChapterId().equals(id) && SettingManager.getInstance().getDifficultyType() == difficultyType) {
				cacheChapterViewHolder.onCacheStateChanged(1, size);
				LogUtil.d("CACHE", "progressBar");
			}
		}

		@Override
		public void downloadSuccess(String id, int difficultyType) {
			updateChapterCacheInfo(id, difficultyType, 100, 3);
			ChapterCacheManager.getInstance().doDownloadProblemsSuccess(id, difficultyType);
			if (getCurrentChapterId().equals(id) && SettingManager.getInstance().getDifficultyType() == difficultyType) {
				cacheChapterViewHolder.onCacheStateChanged(3);
				LogUtil.d("CACHE", "success");
			}
		}

		@Override
		public void downloadFalse(String id, int difficultyType, int size) {
			doCacheChapterFalse(id, difficultyType, size);
		}

	};

	/**
	 * Entries are only ever put at key 0, by getCurrentChapterCacheInfo, so this holds at most one
	 * CacheInfo.
	 */
	private SparseArray<CacheInfo> cacheInfoArray = new SparseArray<CacheInfo>();
	/**
	 * Start and continue both set state 1 with progress 0 and request ids only for sections
	 * without a stored problem set. Pause sets state 4 and keeps the progress by passing -1.
	 * Cancel sets state 0 with progress 0.
	 */
	private CacheChapterViewHolder.CacheViewListener cacheListener = new CacheChapterViewHolder.CacheViewListener() {

		@Override
		public void startCacheView() {
			LogUtil.d("wlh", ": start");
			changeCurrentCacheState(1, 0);
			startToGetChapterProblmeIds(getAllSectionIds());
		}

		@Override
		public void cancelCacheView() {

			LogUtil.d("wlh", ": cancel");
			changeCurrentCacheState(0, 0);
			cancelCacheChapter();
		}

		@Override
		public void pauseViewOnclick() {
			LogUtil.d("wlh", ": pause");
			changeCurrentCacheState(4, -1);
			stopCacheChapter();
		}

		@Override
		public void continueViewOnClick() {
			LogUtil.d("wlh", ": continue");
			changeCurrentCacheState(1, 0);
			startToGetChapterProblmeIds(getAllSectionIds());
		}
	};

	private void updateFootView() {
		CacheInfo info = getCurrentChapterCacheInfo();
		if (info == null) {
			cacheChapterViewHolder.onCacheStateChanged(0);
		} else {
			LogUtil.i("wlh", "info : " + info.getId() + "   " + info.getState() + "   " + info.getProgress());
			cacheChapterViewHolder.onCacheStateChanged(info);
		}
	}

	/**
	 * Before a task starts, it checks for an SD card and for at least Constant.SD_MIX_FREE_SIZE of
	 * free MB; if either check fails, it resets the state and footer to 0. The task reports
	 * through the handler, not a callback.
	 */
	private void startToGetChapterProblmeIds(String... sectionIds) {
		if (!UserDirHelper.ExistSDCard()) {
			UplusUtils.showToast(mActivity, getString(R.string.no_sd_card), Gravity.CENTER);
			changeCurrentCacheState(0, 0);
			cacheChapterViewHolder.onCacheStateChanged(0, 0);
		} else if (UserDirHelper.getSDFreeMBSize() < Constant.SD_MIX_FREE_SIZE) {
			UplusUtils.showToast(mActivity, getString(R.string.sd_card_small), Gravity.CENTER);
			changeCurrentCacheState(0, 0);
			cacheChapterViewHolder.onCacheStateChanged(0, 0);
		} else {
			GetProblemIdsTask getProblemIdsTask = new GetProblemIdsTask(handler, currentPhaseType, GetProblemIdsTask.QUERY_SECTION);
			getProblemIdsTask.setType(LOAD_CHAPTER);
			getProblemIdsTask.setPackageId(currentPkgId);
			getProblemIdsTask.setChapterId(getCurrentChapterId());
			getProblemIdsTask.setPackageVersion(getCurrentPackageVersion());
			getProblemIdsTask.execute(sectionIds);
		}
	}

	/**
	 * Records state 2 with the given progress, tells the manager, and updates the footer only for
	 * the shown chapter and difficulty.
	 */
	private void doCacheChapterFalse(String id, int difficultyType, int size) {
		updateChapterCacheInfo(id, difficultyType, size, 2);
		ChapterCacheManager.getInstance().doDownloadProblemsFalse(id, difficultyType, size);
		if (getCurrentChapterId().equals(id) && SettingManager.getInstance().getDifficultyType() == difficultyType) {
			cacheChapterViewHolder.onCacheStateChanged(2, size);
			LogUtil.d("CACHE", "failed");
		}
	}

	/**
	 * Updates only the first entry matching both id and difficulty; with no match nothing is
	 * stored. chapterId must be non-null.
	 */
	private void updateChapterCacheInfo(String chapterId, int difficultyType, int progressSize, int state) {
		CacheInfo cacheInfo;
		for (int i = 0; i < cacheInfoArray.size(); i++) {
			cacheInfo = cacheInfoArray.valueAt(i);
			if (cacheInfo != null && chapterId.equals(cacheInfo.getId())
					&& difficultyType == cacheInfo.getDifficultyType()) {
				cacheInfo.setState(state);
				cacheInfo.setProgress(progressSize);
				break;
			}
		}
	}

	/**
	 * Empties the local entry and the manager's cache together.
	 */
	private void clearChapterCacheInfo() {
		if (cacheInfoArray != null) {
			cacheInfoArray.clear();
		}
		ChapterCacheManager.getInstance().clearCache();
	}

	/**
	 * A progressSize of -1 changes only the state and keeps the current progress.
	 */
	private void changeCurrentCacheState(int state, int progressSize) {
		CacheInfo info = getCurrentChapterCacheInfo();
		if (info != null) {
			info.setState(state);
			if (progressSize != -1) {
				info.setProgress(progressSize);
			}
		}
	}

	private CacheInfo getCurrentChapterCacheInfo() {
		return getChapterCacheInfoByPosition(0);
	}

	/**
	 * Looks up the local array first, then the stored record for the current chapter and
	 * difficulty, and last a new record with state 0 and progress 0. The result is kept at that
	 * position, so later calls return it even after the difficulty changes.
	 */
	private CacheInfo getChapterCacheInfoByPosition(int position) {
		CacheInfo info = cacheInfoArray.get(position);
		if (info == null) {
			String chapterId = getCurrentChapterId();
			info = cacheInfoBusiness.getCacheInfoById(getCurrentChapterId(), SettingManager.getInstance()
					.getDifficultyType());
			if (info == null) {
				info = new CacheInfo();
				info.setDifficultyType(SettingManager.getInstance().getDifficultyType());
				info.setState(0);
				info.setId(chapterId);
				info.setProgress(0);
			}
			cacheInfoArray.put(position, info);
		}
		return info;

	}

	/**
	 * Handles only GetProblemIdsTask.WHAT messages, on the thread that created the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GetProblemIdsTask.WHAT) {
				dealLoadProblemIdsResult(msg.getData());
			}
		}
	};

	/**
	 * A result for the shown chapter whose state is no longer 1 (paused or canceled meanwhile) is
	 * dropped, and only the dialog closes. Otherwise success starts the download and failure
	 * records state 2 with progress 0.
	 */
	private void dealLoadProblemIdsResult(Bundle bundle) {
		if (bundle == null) {
			loadProblemsFalse();
		}
		boolean loadSuccess = bundle.getBoolean("result", false);
		String chapterId = bundle.getString("chapterId");
		int difficultyType = bundle.getInt("difficultyType");
		CacheInfo cacheInfo = getCurrentChapterCacheInfo();
		if (getCurrentChapterId().equals(chapterId) && cacheInfo.getState() != 1) {
			dismissProgressDialog();
		} else if (loadSuccess) {
			loadProblemIdsSuccess(chapterId, difficultyType);
		} else {
			doCacheChapterFalse(chapterId, difficultyType, 0);
		}
	}

	private void loadProblemsFalse() {
		dismissProgressDialog();
		UplusUtils.showToast(mActivity, getString(R.string.get_problems_failed), Gravity.CENTER);
	}

	private void loadProblemIdsSuccess(String chapterId, int difficultyType) {
		// Gathers the ids from each section's locally stored problem set at the given difficulty;
		// sections with no stored set add nothing.
		startCacheChapter(chapterId, difficultyType, getAllProblemIds(chapterId, difficultyType));
		dismissProgressDialog();
	}

	private List<String> getAllProblemIds(String chapterId, int difficultyType) {
		UPlusNode chapter = getChapter();
		List<String> problemIds = new ArrayList<String>();
		if (chapter != null && chapter.getChildNodes() != null) {
			for (UPlusNode node : chapter.getChildNodes()) {
				ProblemSet problemSet = queryProblemSetBusiness.getSyncProblemSetBySectionId(node.getId(),
						difficultyType);
				if (problemSet != null && problemSet.getProblemIds() != null) {
					problemIds.addAll(Arrays.asList(problemSet.getProblemIds()));
				}
			}
		}
		return problemIds;
	}

	private void startCacheChapter(String chapterId, int difficultyType, List<String> problemIds) {
		// The listener is set before the download starts so that early progress reaches this
		// fragment; the singleton keeps a reference to it.
		ChapterCacheManager.getInstance().setListener(chapterDownloadListener);
		ChapterCacheManager.getInstance().startDownloadProblems(chapterId, difficultyType, problemIds);
	}

	private void stopCacheChapter() {
		ChapterCacheManager.getInstance().stopDownloadTask(getCurrentChapterId(),
				SettingManager.getInstance().getDifficultyType());

	}

	private void cancelCacheChapter() {
		ChapterCacheManager.getInstance().cancelDownloadTask(getCurrentChapterId(),
				SettingManager.getInstance().getDifficultyType());
	}

	/**
	 * Leaves out sections that already have a stored problem set for this package, chapter and
	 * difficulty; for example, with sections A, B and C and a stored set for A, it returns [B, C].
	 * Returns null when the chapter has no sections.
	 */
	private String[] getAllSectionIds() {
		UPlusNode chapter = getChapter();
		String[] ss = null;
		if (chapter != null && chapter.getChildNodes() != null && !chapter.getChildNodes().isEmpty()) {

			List<String> haveInfoSectionIds = queryProblemSetBusiness.getAllHaveProblemSetSectionIds(
					currentPkgId, getCurrentChapterId(), SettingManager.getInstance().getDifficultyType());
			List<String> sectionIds = new ArrayList<String>();
			for (int i = 0; i < chapter.getChildNodes().size(); i++) {
				String sectionId = chapter.getChildNodes().get(i).getId();
				if (haveInfoSectionIds == null || !haveInfoSectionIds.contains(sectionId)) {
					sectionIds.add(sectionId);
				}
			}
			ss = sectionIds.toArray(new String[sectionIds.size()]);
		}
		return ss;
	}

	/** cache related end **/

	private boolean isYYDC() {
		// True only for a chapter of type SECTION_TYPE_WORD; a chapter that has not been set
		// counts as false.
		return chapter != null && chapter.getSectionType() == UPlusNode.SECTION_TYPE_WORD;
	}

	@Override
	public boolean isCurSelected() {
		return isSelected;
	}

	/**
	 * Called by the pager host; it also toggles the scroll bar, which is a no-op until the list
	 * exists.
	 */
	@Override
	public void setCurSelected(boolean isSelected) {
		this.isSelected = isSelected;
		setVerticalScrollBarEnabled(isSelected);
	}

	private void setVerticalScrollBarEnabled(boolean b) {
		if (expandableListView != null)
			expandableListView.setVerticalScrollBarEnabled(b);

	}

	/**
	 * Only logged in this fragment.
	 */
	private int serial=0;
	
	public void setSerial(int serial) {
		LogUtil.i(TAG, "setSerial serial:"+serial);
		this.serial = serial;
	}
	
	
}
