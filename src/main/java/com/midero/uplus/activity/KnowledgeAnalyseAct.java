/*
 * Runs a knowledge-point analysis over a chosen time range and swaps a start fragment and a result
 * fragment inside R.id.main_view. The range type is persisted through PreferStore. Analysis
 * results live in static fields of SyncTestManager, so they outlive both fragments. Pressing the
 * start button checks that problems have been answered, shows the result fragment, then starts a
 * KnowledgeStaticsTask, whose listener callbacks push progress and final lists to that fragment.
 * The practice callbacks fetch problems for the chosen knowledge ids and open
 * ProblemDetailShowAct. The EventBus subscription exists only between onResume and onPause, and
 * the public static flags are read in onResume and cleared here.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.midero.uplus.R;
import com.midero.uplus.asynctask.KnowledgeStaticsTask;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.event.SubjectChangeEvent;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.service.SyncTestManager;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.ActivityUtils;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.BaseItemSelectPopWindow;
import com.midero.uplus.widget.BaseItemSelectedListener;
import com.midero.uplus.widget.knowledgeStatics.KnowledgeAnalyseListAdapter;
import com.midero.uplus.widget.knowledgeStatics.KnowledgeStatisticsBaseFrag;
import com.midero.uplus.widget.knowledgeStatics.KnowledgeStatisticsListener;
import com.midero.uplus.widget.knowledgeStatics.KnowledgeStatisticsResultFrag;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeAnalyseAct extends BaseActivity {

	private ImageView changeStaticsTypeView;
	private PreferStore ps;
	private KnowledgeStatisticsBaseFrag baseFrag;
	private KnowledgeStatisticsResultFrag resultFrag;
	private View menuBtn;
	private KnowledgeStaticsTask staticsTask;
	private GetProblemsOperation getProblemsOperation;
	/**
	 * Animation codes for setCustomAnimations; NO_ANIM matches no case there, so the transaction
	 * keeps the default transition.
	 */
	private final  int NO_ANIM = -1;
	private final  int RIGHT_IN_LEFT_OUT = 1;
	private final int LEFT_IN_RIGHT_OUT = 0;
	/**
	 * Cleared in onPause and after a refresh in onResume, so one setting affects at most the next
	 * resume.
	 */
	public static boolean fromTabSelected = false;//从其他导航切换到此页时(考虑各种因素才要刷新页面)
	QueryProblemBusiness problemBusiness = new QueryProblemBusiness();
	private BaseItemSelectPopWindow changeAnalyseTypePopWindow;
	private View analyseRangeTip;

	/**
	 * Saved in onSaveInstanceState and restored in initDataByInstanceState, so a recreated screen
	 * can go straight back to the result fragment.
	 */
	private boolean haveStatics = false;//是否已经进行过分析
	/**
	 * Loaded from PreferStore in initData; mapped to a day offset by getRollDay and to a popup row
	 * by getPositionByType.
	 */
	private int analsyType = Constant.Knowledge_Analyse_Type.WEEK;//分析范围: 0 近7天, 1 近30天, 2 全部
	/**
	 * Set in startKnowledgeStatics and cleared in onStatisticsSuccess; while true, tab-driven
	 * refreshes are skipped and progress is forwarded to the result fragment.
	 */
	private boolean isAnalyse = false;//是否正在分析
	public static boolean phaseTypeChanged = false; //PHASE_TYPE是否设置变化了
	/** 年级 */
	private int phaseType = Constant.PhaseType.JUNIOR_TYPE;
	/**
	 * Subject id captured when the activity is built; checkSubjectIdChange compares against it and
	 * overwrites it, so each change is reported once.
	 */
	private int mSubjectId = SettingManager.getInstance().getSubjectId();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_analyse_layout);
		// Order matters: initData loads analsyType, phaseType and haveStatics, and initView finds
		// the icon view, before showKnowledgeTypeView and showInitFrag read them.
		initData(savedInstanceState);
		initView();
		showKnowledgeTypeView();
		showInitFrag();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActivityUtils.initTabActivityMenuBtn(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key must match the one read in initDataByInstanceState.
		outState.putBoolean("haveStatics", haveStatics);
		SyncTestManager.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with unregister in onPause, so onEventMainThread only fires while
		// this screen is resumed.
		EventBus.getDefault().register(this);
		// Computed before setAnalaseRangeTipStatus because checkSubjectIdChange updates
		// mSubjectId, which the tip visibility reads.
		boolean needRefresh = shouldRefreshBaseFrag();
		LogUtil.d(TAG,"needRefresh = "+needRefresh);
		setAnalaseRangeTipStatus();
		if(needRefresh){
		    // The phase is re-read before showBaseFrag so the fragment receives the new value.
		    if (phaseTypeChanged) {
				setPhaseType();
				phaseTypeChanged = false;
			}
			showBaseFrag(NO_ANIM);
			fromTabSelected = false;
		}
	}

	private void setPhaseType(){
		UserInfo info = UserInfoManager.getInstance().getCurrentUserInfo();
		if (info != null) {
			phaseType = info.getStudyPhase();
		}
	}
	
	/**
	 * Checks in order: subject changed, phase flag set, then entry from another tab while no
	 * analysis is running and getResetKnowledgeCount is 0. For example, same subject, no phase
	 * change, fromTabSelected true, isAnalyse false and count 0 gives true; the same with count 3
	 * gives false.
	 */
	private boolean shouldRefreshBaseFrag() {
		boolean needRefresh = checkSubjectIdChange();
		if (!needRefresh) {
			needRefresh = phaseTypeChanged;
		}
		if (!needRefresh) {
			if (!isAnalyse && fromTabSelected 
					&& SyncTestManager.getResetKnowledgeCount() == 0) {
				needRefresh = true;
			}
		}

		LogUtil.i(TAG,"isAnalyse:"+isAnalyse);
		LogUtil.i(TAG, "phaseTypeChanged:" + phaseTypeChanged);
		LogUtil.i(TAG,"fromTabSelected:"+fromTabSelected);
		LogUtil.i(TAG, "SyncTestManager.getResetKnowledgeCount():" + SyncTestManager.getResetKnowledgeCount());
		LogUtil.i(TAG,"needRefresh:"+needRefresh);
		return needRefresh;
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		fromTabSelected = false;
	}

	private void initData(Bundle savedInstanceState) {
		ps = new PreferStore(this);
		analsyType = ps.getKnowledgeAnalyseType();
		setPhaseType();
		// Only on recreation; on a fresh start haveStatics stays false and the base fragment is
		// shown.
		if (savedInstanceState != null) {
			initDataByInstanceState(savedInstanceState);
		}
	}

	private void initView() {
		changeStaticsTypeView = (ImageView) findViewById(R.id.change_statics_type_view);
		changeStaticsTypeView.setOnClickListener(this);
		analyseRangeTip = findViewById(R.id.analyse_range_tip);
	}

	/**
	 * The result fragment is shown only when an analysis already ran and getResetKnowledgeCount is
	 * nonzero; otherwise the base fragment is shown.
	 */
	private void showInitFrag(){
		if (haveStatics && SyncTestManager.getResetKnowledgeCount() != 0) {
			showResultFrag(NO_ANIM);
		} else {
			showBaseFrag(NO_ANIM);
		}
	}
	
	/**
	 * Casts the parent to MainActivity, so this activity must be hosted inside one.
	 */
	@Override
	protected void onDataChanged() {
		super.onDataChanged();
		((MainActivity)getParent()).updateSettingNewInfoTag();
	}
	
	private void initDataByInstanceState(Bundle savedInstanceState) {
		haveStatics = savedInstanceState.getBoolean("haveStatics", false);
		SyncTestManager.initInstanceState(savedInstanceState);
	}

	/**
	 * Logs a range event each time it runs, which means on creation and after every popup choice;
	 * an unmatched type keeps the week icon.
	 */
	private void showKnowledgeTypeView() {
		int iconId = R.drawable.icon_knowledge_week_selector;
		switch (analsyType) {
		case Constant.Knowledge_Analyse_Type.WEEK:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_RANGE_7,"c_diagnose_range_7","");
			iconId = R.drawable.icon_knowledge_week_selector;
			break;
		case Constant.Knowledge_Analyse_Type.MONTH:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_RANGE_30,"c_diagnose_range_30","");
			iconId = R.drawable.icon_knowledge_month_selector;
			break;
		case Constant.Knowledge_Analyse_Type.ALL:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_RANGE_ALL,"c_diagnose_range_all","");
			iconId = R.drawable.icon_knowledge_all_selector;
			break;
		}
		changeStaticsTypeView.setImageResource(iconId);
	}
	
	/**
	 * Any running task is cancelled first so only one task reports to the shared listener; the new
	 * task takes the range offset and the current phase.
	 */
	private void startKnowledgeStatics() {
		isAnalyse = true;
		if(staticsTask!=null){
			staticsTask.cancel(true);
			staticsTask = null;
		}
		staticsTask = new KnowledgeStaticsTask(getRollDay(),phaseType);
		staticsTask.setStatisticsListener(statisticsListener);
		staticsTask.execute();
	}

	/**
	 * Turns the range into a day offset: WEEK gives -7, MONTH gives -30, ALL gives 0, and an
	 * unknown type falls back to -7.
	 */
	private int getRollDay() {
		int rollDay = -7;
		switch (analsyType) {
		case Constant.Knowledge_Analyse_Type.WEEK:
			rollDay = -7;
			break;
		case Constant.Knowledge_Analyse_Type.MONTH:
			rollDay = -30;
			break;
		case Constant.Knowledge_Analyse_Type.ALL:
			rollDay = 0;
			break;
		}
		return rollDay;
	}

	private void cancelKnowledgeStatics() {
		if (staticsTask != null) {
			staticsTask.cancel(true);
			staticsTask = null;
		}
	}

	/**
	 * Shared by both fragments: the base fragment triggers staticsBtnClick, the task reports
	 * progress and success, and the result fragment uses the cancel, restart and practice
	 * callbacks.
	 */
	private KnowledgeStatisticsListener statisticsListener = new KnowledgeStatisticsListener() {
		@Override
		public void onStatisticsSuccess( List<ExamPointInfo> goodPointInfos,
				List<ExamPointInfo> normalPointInfos, List<ExamPointInfo> badPointInfos) {
			haveStatics = true;

			// Weak points exist when any point is normal or bad; for example 0 normal and 2 bad
			// gives 2 > 0 and logs the event.
			if (normalPointInfos.size() + badPointInfos.size() > 0) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_DIAGNORE_HAS_WEAK,"e_diagnore_has_weak", "");
			}
			
			// The casts require the task to pass ArrayList instances; any other List type throws
			// ClassCastException here.
			SyncTestManager.goodPointInfos = (ArrayList<ExamPointInfo>) goodPointInfos;
			SyncTestManager.normalPointInfos = (ArrayList<ExamPointInfo>) normalPointInfos;
			SyncTestManager.badPointInfos = (ArrayList<ExamPointInfo>) badPointInfos;
			doStatisticsSuccess();
			isAnalyse = false;
		}

		@Override
		public void onProgressUpdate(String sizeStr, int goodNum,
				int normalNum, int badNum) {
			// Progress is dropped until the result fragment exists and after isAnalyse is cleared.
			if (resultFrag != null && isAnalyse) {
				resultFrag.onStatistical(goodNum, normalNum, badNum);
			}
		}

		@Override
		public void staticsBtnClick() {
			// Whether the saved result file exists only decides which analytics event is logged;
			// both branches continue the same way.
			File file = UserDirHelper.getKnowledgeStaticsResultFile(phaseType,SettingManager.getInstance().getSubjectId());
			if(file.exists()){
				//再次诊断
				DataCollectionHelper.onEvent( DataCollectionEventIdRelation.C_DIAGNOSE_REDO_BTN,"c_diagnose_redo_btn", "");
			}else{
				//立即诊断
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_NOW,"c_diagnose_now","");
			}
			// With zero answered problems for the phase a toast is shown and no task starts.
			if (problemBusiness.getAnsweredProblemCount(phaseType) <= 0) {
				UplusUtils.showToast(KnowledgeAnalyseAct.this, getNoPracticeInfo(), Gravity.CENTER);
			}else {
				// The result fragment is created and shown first so it can enter its running state
				// and receive progress from the task.
				showResultFrag(NO_ANIM);
				if (resultFrag != null) {
					resultFrag.startStatics();
				}
				startKnowledgeStatics();
			}
		}

		@Override
		public void cancelStaticsBtnClick() {
			// Returns to the start fragment, sliding it in from the left, and stops the task.
			showBaseFrag(LEFT_IN_RIGHT_OUT);
			cancelKnowledgeStatics();
		}

		@Override
		public void onRestartStatistics() {
			if (resultFrag != null) {
				resultFrag.startStatics();
			}
			DataCollectionHelper.onEvent( DataCollectionEventIdRelation.C_DIAGNOSE_REDO_LINK,"c_diagnose_redo_link", "");
			startKnowledgeStatics();
		}
		
		@Override
		public void onPracticeAll() {
			DataCollectionHelper.onEvent( DataCollectionEventIdRelation.C_DIAGNOSE_ERASE_WEAK,"c_diagnose_erase_weak", "");
			SyncTestManager.practiceType = SyncTestManager.PRACTICE_TYPE.All;
			doPractice(SyncTestManager.getAllNotHandleIds());//所有的知识点
		}
	};

	/**
	 * The result lists are handed to the fragment from SyncTestManager; if the result fragment was
	 * never created they remain only there.
	 */
	private void doStatisticsSuccess() {
		SyncTestManager.clearKnowledgeInfos();
		if(resultFrag!=null){
			resultFrag.setInfos(SyncTestManager.goodPointInfos, SyncTestManager.normalPointInfos, SyncTestManager.badPointInfos);
			resultFrag.doStaticsSuccess();
		}
	}

	/**
	 * The fragment instance is reused, and its listener and phase are reapplied on each show.
	 * commitAllowingStateLoss lets the swap run even after state was saved, for example from an
	 * event, without IllegalStateException, but the swap may be lost on restore.
	 */
	private void showBaseFrag(int animType) {
		if (baseFrag == null) {
			baseFrag = new KnowledgeStatisticsBaseFrag();
		}
		baseFrag.setKnowledgeStaticsListener(statisticsListener);
		baseFrag.setPhaseType(phaseType);
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		setCustomAnimations(tran, animType);
		tran.replace(R.id.main_view, baseFrag);
		tran.commitAllowingStateLoss();
	}

	/**
	 * Listeners are attached once at creation; the lists, phase and subject id are refreshed on
	 * every show.
	 */
	private void showResultFrag(int animType) {
		if (resultFrag == null) {
			resultFrag = new KnowledgeStatisticsResultFrag();
			resultFrag.setPracticeListener(practiceListener);
			resultFrag.setKnowledgeStatisticsListener(statisticsListener);
		}
		resultFrag.setInfos(SyncTestManager.goodPointInfos, SyncTestManager.normalPointInfos, SyncTestManager.badPointInfos);
		resultFrag.setPhaseType(phaseType);
		resultFrag.setSubjectId(SettingManager.getInstance().getSubjectId());
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		setCustomAnimations(tran, animType);
		tran.replace(R.id.main_view, resultFrag);
		tran.commitAllowingStateLoss();
	}

	private void setCustomAnimations(FragmentTransaction tran, int animType) {
		switch (animType) {
		case LEFT_IN_RIGHT_OUT:
			tran.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		case RIGHT_IN_LEFT_OUT:
			tran.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		}
	}

	/**
	 * The operation is built once and reused; the phase and the listener are replaced on every
	 * call. The start and failure callbacks do nothing, and a null problem set is ignored.
	 */
	private void startToGetProblems(String...knowledgeIds){
		if (getProblemsOperation == null) {
			getProblemsOperation = new GetProblemsOperation(this,null, phaseType,
					GetProblemsOperation.GET_KNOWLEDGE_PROBLEMS);
		}
		getProblemsOperation.setPhaseType(phaseType);
		getProblemsOperation
				.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {
					@Override
					public void onStartGetProblems() {
					}

					@Override
					public void getProblemsSucess(ProblemSet problemSet) {
						if (problemSet != null) {
							toProblemDetailShowAct(problemSet);
						}
					}

					@Override
					public void getProblemsFalse() {
					}

				});
		getProblemsOperation.operation(knowledgeIds);
	}

	private void toProblemDetailShowAct(ProblemSet problemSet) {
		Intent intent = new Intent(this,ProblemDetailShowAct.class);
		intent.putExtra("problemSet", problemSet);
		intent.putExtra("testAgain", false);
		// Marks the detail screen as opened from knowledge analysis, not as a retest.
		intent.putExtra("type", ProblemDetailShowAct.KNOWLEDGE_ANALYSE);
		startActivity(intent);
	}

	private KnowledgeAnalyseListAdapter.KnowledgePracticeListener practiceListener = new KnowledgeAnalyseListAdapter.KnowledgePracticeListener() {
		@Override
		public void onNormalPractice() {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_WEAK_PRACTICE, "c_diagnose_weak_practice", "");
			SyncTestManager.practiceType = SyncTestManager.PRACTICE_TYPE.Normal;
			doPractice(SyncTestManager.getNextPracticeTopIds());
		}

		@Override
		public void onBadPractice() {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_BAD_PRACTICE, "c_diagnose_bad_practice", "");
			SyncTestManager.practiceType = SyncTestManager.PRACTICE_TYPE.Bad;
			doPractice(SyncTestManager.getNextPracticeTopIds());
		}
	};

	/**
	 * A null or empty id array means nothing is left to practise, so a toast is shown instead of a
	 * request.
	 */
	private void doPractice(String[] ids) {
		if (ids == null || ids.length == 0)  {
			UplusUtils.showToast(this, getString(R.string.all_prcatice), Gravity.CENTER);
		} else {
			startToGetProblems(ids);
		}
	}

	/**
	 * The popup is created lazily. Choosing a row persists the type and updates the icon but does
	 * not rerun the analysis; the highlighted row is set after showing.
	 */
	private void showChangeAnalyseView() {
		if (changeAnalyseTypePopWindow == null) {
			changeAnalyseTypePopWindow = new BaseItemSelectPopWindow(this, getString(R.string.change_analyse_type_tag),
					getResources().getStringArray(R.array.knowledge_analyse_types));
			changeAnalyseTypePopWindow.setOnItemSelecteListener(new BaseItemSelectedListener() {

				@Override
				public void onItemSelected(View v, int position) {
					analsyType = getTypeByPosition(position);
					ps.setKnowledgeAnalyseType(analsyType);
					showKnowledgeTypeView();
				}
			});
		}
		changeAnalyseTypePopWindow.showAsDropDown(changeStaticsTypeView);
		changeAnalyseTypePopWindow.setSelected(getPositionByType());
	}

	/**
	 * Inverse of getTypeByPosition: MONTH gives row 1, and an unknown type gives row 0.
	 */
	private int getPositionByType() {
		int position = 0;
		switch (analsyType) {
		case Constant.Knowledge_Analyse_Type.WEEK:
			position = 0;
			break;
		case Constant.Knowledge_Analyse_Type.MONTH:
			position = 1;
			break;
		case Constant.Knowledge_Analyse_Type.ALL:
			position = 2;
			break;
		}
		return position;
	}

	/**
	 * Row 1 gives MONTH; a row outside 0 to 2 falls back to WEEK.
	 */
	private int getTypeByPosition(int position) {
		int type = Constant.Knowledge_Analyse_Type.WEEK;
		switch (position) {
		case 0:
			type = Constant.Knowledge_Analyse_Type.WEEK;
			break;
		case 1:
			type = Constant.Knowledge_Analyse_Type.MONTH;
			break;
		case 2:
			type = Constant.Knowledge_Analyse_Type.ALL;
			break;
		}
		return type;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == changeStaticsTypeView) {
			showChangeAnalyseView();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is delegated to the hosting parent activity instead of finishing this child.
		getParent().onBackPressed();
	}
	
	private String getNoPracticeInfo() {
		// 104: 英语
		return SettingManager.getInstance().getSubjectId() == Constant.SubjectId.ENGLISH ?
				getString(R.string.english_knowledge_no_practice) : 
				getString(R.string.knowledge_no_practice);
	}
	
	/**
	 * Because mSubjectId is overwritten, only the first of onResume and the subject event to
	 * notice a change returns true; the second sees no change.
	 */
	private boolean checkSubjectIdChange() {
		boolean result = false;
		int subjectId = SettingManager.getInstance().getSubjectId();
		if (mSubjectId != subjectId) {
			mSubjectId = subjectId;
			result = true;
		}
		return result;
	}
	
	/**
	 * Called on the main thread by greenrobot EventBus; it refreshes the start fragment only if
	 * the subject really differs.
	 */
	public void onEventMainThread(SubjectChangeEvent event) {
		LogUtil.i(TAG,"onEvent SubjectChangeEvent");
		boolean needRefresh = checkSubjectIdChange();
		LogUtil.d(TAG,"needRefresh = "+needRefresh);
		if(needRefresh){
			showBaseFrag(NO_ANIM);
		}
	}
	
	/**
	 * The tip is shown only for the English subject and follows mSubjectId as last updated by
	 * checkSubjectIdChange.
	 */
	private void setAnalaseRangeTipStatus() {
		if (mSubjectId == Constant.SubjectId.ENGLISH) {
			analyseRangeTip.setVisibility(View.VISIBLE);
		} else {
			analyseRangeTip.setVisibility(View.GONE);
		}
	}
}
