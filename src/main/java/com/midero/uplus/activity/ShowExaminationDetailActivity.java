/*
 * Runs one timed exam paper, or its answer review, one problem per screen, and saves progress when
 * the user leaves. The problem set and a mode flag come from the launching intent. The problems
 * are loaded, sorted by type for the answer sheet, and shown through fragments that
 * ProblemShowManager supplies by index. The currentIndex field, the mode in type and the countdown
 * timers are shared by navigation, dialogs, timer callbacks and commitData, so each exit path
 * saves the answers or the review position for whichever mode is active at that moment. Reaching
 * the last problem leads to the hand-in screen (exam) or the result screen (review).
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.share.ShareHandler;
import com.midero.uplus.R;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.business.CommentMsgBusiness;
import com.midero.uplus.business.CommitDataBusiness;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.TipManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.fragment.problem.BaseProblemFrag;
import com.midero.uplus.fragment.problem.ProblemConetntFragment;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemFeedback;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.operation.FeedBackOperation;
import com.midero.uplus.service.ProblemShowManager;
import com.midero.uplus.utils.ProblemResultHandler;
import com.midero.uplus.utils.UplusCountDownTimer;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.webview.ProblemShowView;
import com.midero.uplus.widget.AnswerSheetPopupWindow;
import com.midero.uplus.widget.CommonDialog;
import com.midero.uplus.widget.OnDialogButtonClickListener;
import com.midero.uplus.widget.ProblemMenuPopWindow;
import com.midero.uplus.widget.ShareDialog;
import com.midero.uplus.widget.blackboard.BlackBoardFragment;
import com.midero.uplus.widget.knowledgecard.KnowledgeCardFragment;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 讲试卷试题显示在屏幕上,答题，交卷，答案解析显示
 */
public class ShowExaminationDetailActivity extends BaseActivity implements
		UplusCountDownTimer.OnCountDownTimerListener,
		AnswerSheetPopupWindow.OnItemChangeListener, OnDialogButtonClickListener,
		ProblemMenuPopWindow.OnMenuItemClickCallBack, BlackBoardFragment.BlackBoardListener {
	private String LogTag = "ShowExaminationDetailActivity";

	private View problemContentView;
	public static final String MULTI_CHOICE_PROBLEM_LIST = "multiChoiceProblemList";
	public static final String SHORT_ANSWER_PROBLEM_LIST = "shortAnswerProblemList";
	public static final String LONG_ANSWER_PROBLEM_LIST = "longAnswerProblemList";
	public static final String PROBLEM_SET = "problemSet";
	/**
	 * Value for Message.what when the background comment-count fetch succeeds. It shares the value
	 * 17 with REQUEST_CODE and FINISH_ACTIVITY, but message codes, request codes and result codes
	 * are never compared with each other.
	 */
	private final int GET_NUM_SUCCESS_MSG = 17;
	private final int REQUEST_CODE = 17;// 交卷跳转RequestCode＝17
	/**
	 * Result code from HandPaperActivity meaning the paper was handed in. onActivityResult then
	 * switches this screen to review mode and closes it.
	 */
	public static final int FINISH_ACTIVITY = 17;
	public static final int GO_TO_PROBLEM = 18;// 交卷activity跳转calss


	/**
	 * current showType may is EXAMINATION_TYPE or ANALYSE_TYPE
	 */
	public static final String SHOW_TYPE = "showType";
	/**
	 * Read from the SHOW_TYPE extra. EXAMINATION_TYPE runs the timers and saves answers;
	 * ANALYSE_TYPE shows results and saves only the review position.
	 */
	public static final int EXAMINATION_TYPE = 0;
	public static final int ANALYSE_TYPE = 1;

	/**
	 * current display ProblemSet
	 */
	private ProblemSet problemSet;

	/**
	 * 头部显示 ,答题时间和答案解析的题号显示
	 * */
	private ImageView timeImgView;
	private TextView answerTimeText = null;

	/**
	 * 剩余时间和删除按钮显示
	 */
	private TextView timeText;

	private TextView answerPaperText;// 答案标题

	/**
	 * query problem business
	 */
	private QueryProblemBusiness queryProblemBusiness;
	/**
	 * current active problemList
	 */
	private List<Problem> problemList;
	/**
	 * Zero-based position in problemList. It starts at the set's last answered index, so a
	 * reopened paper resumes where it stopped.
	 */
	private int currentIndex = 0;// 当前显示的quesion index
	private AnswerSheetPopupWindow answerSheetPopupWindow;// 答题卡显示popupwindow
	private List<Problem> multiChoiceProblemList;// 选择题列表
	private List<Problem> shortAnswerProblemList;// 填空题列表
	private List<Problem> longAnswerProblemList;// 解答题列表
	private ProblemShowManager problemShowManager;// menage problem show with
													// index
	private int remainTime = 120 * 60 * 1000;// remainTime_Timer(milliseconds)

	/**
	 * Tick period in milliseconds for all three timers.
	 */
	private final int timerInterval = 1000;// time tick
	private CommonDialog examBackDialog;
	private CommonDialog examParseDialog;
	/**
	 * Lifetime of the short timers in milliseconds. At 5000 ms the header hint hides after five
	 * seconds, and the overtime timer adds 5000 / 1000 = 5 s to its total.
	 */
	private final int timerTextMiss = 5000;// 提示文字5秒后隐藏

	// count down timer
	private UplusCountDownTimer countDownTimer;
	/**
	 * Counts upward after the normal countdown runs out. When it finishes, the whole time header
	 * is hidden.
	 */
	private UplusCountDownTimer timeOutCountDownTimer;// 超出目标时间的计时timer
	private UplusCountDownTimer cancelCountDownTimer;

	// loads the comment numbers of the analysed problems
	private Thread getCommentNumThread;

	/**
	 * current show type
	 */
	private int type;

	/**
	 * 试题页Menu View
	 */
	private View backView;// 返回键
	private ImageView draftBtn;// 草稿按钮
	private ImageView menuBtn;// 设置按钮

	/**
	 * Writes answers, spent time and review position back to storage.
	 */
	private CommitDataBusiness dataBusiness = new CommitDataBusiness();

	/**
	 * 草稿数据缓存
	 */
	private SparseArray<SoftReference<Bitmap>> catchDrawArray = new SparseArray<SoftReference<Bitmap>>();

	/**
	 * The scratch board currently on screen. Its drawing is cached per problem index when it
	 * closes.
	 */
	private BlackBoardFragment blackFrag;

	/**
	 * True while the scratch board is open, so the back key closes the board first instead of
	 * leaving the exam.
	 */
	private boolean draftShow = false;

	/**
	 * 答题完成回调
	 */
	private ProblemShowView.OnUserAnsweredListener userAnsweredListener = new ProblemShowView.OnUserAnsweredListener() {
		// Receives the JSON result of the shown problem. It counts one more attempt, copies the
		// parsed result into the problem and moves on; on the last problem, moving on leads to the
		// hand-in or result screen.
		@Override
		public void onUserAnswered(String problemJsonStr) {
			// 显示下一题目
			Problem problem = problemShowManager
					.getProblemOfIndex(currentIndex);
			problem.setRepeatCount(problem.getRepeatCount() + 1);
			ProblemResultHandler.fetchResultFromStr(problem, problemJsonStr);
			showNextProblem();
		}
	};

	/**
	 * 横向滑动切换试题
	 */
	private BaseProblemFrag.OnScrollProblemCallback onScrollProblemCallback = new BaseProblemFrag.OnScrollProblemCallback() {

		// Swipe toward the previous problem. Nothing happens at index 0.
		@Override
		public void showPreProblem() {
			ShowExaminationDetailActivity.this.showPreProblem();
		}

		@Override
		public void showNextProblem() {
			ShowExaminationDetailActivity.this.showNextProblem();
		}
	};

	/**
	 * 知识点点击回调
	 */
	private ProblemShowView.OnKnowledgeClickListener knowledgeClickListener = new ProblemShowView.OnKnowledgeClickListener() {

		@Override
		public void onKnowledgeClick(String knowledgeId) {
			showKnowledgeFragment(knowledgeId);
		}
	};

	/**
	 * 知识点关闭按钮回调
	 */
	private KnowledgeCardFragment.OnKnowledgeCardFragListener knowledgeCardListener = new KnowledgeCardFragment.OnKnowledgeCardFragListener() {

		@Override
		public void onCloseFragClick() {
			hideKnowledgeFragment();
		}
	};
	private ShareHandler shareHandler;
	private FeedBackOperation feedBackOperation;
	private KnowledgeCardFragment knowledgeCardFragment;

	/**
	 * initData must run before initView, because showTimeView reads type and remainTime. With no
	 * problems there is nothing to show, so the screen shows a toast and closes. Otherwise the
	 * first problem appears with no slide animation (animType 0).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examination_detail_layout);
		initData();
		initView();
		if (problemList != null && !problemList.isEmpty()) {
			showProblem(0);
		} else {
			UplusUtils.showToast(this,
					getString(R.string.no_problemset),
					Gravity.CENTER);
			finish();
		}
	}

	/**
	 * Runs on every start, so in review mode the comment counts are fetched again each time the
	 * screen comes back.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (type == ANALYSE_TYPE) {
			startGetCommentNumThread();
		}
		DataCollectionHelper.beginProblemSet(problemSet);
	}

	/**
	 * Saves progress every time the screen leaves the foreground, so answers and spent time are
	 * stored even if the process ends later.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		commitData();
	}

	private void initView() {
		problemContentView = findViewById(R.id.problem_content);
		timeImgView = (ImageView) findViewById(R.id.time_img);
		answerTimeText = (TextView) findViewById(R.id.answertime_or_errornum);
		timeText = (TextView) findViewById(R.id.time_or_delete);
		timeText.setTextColor(getResources().getColor(R.color.text_color3));
		answerPaperText = (TextView) findViewById(R.id.title_text);
		answerPaperText.setOnClickListener(this);
		backView = findViewById(R.id.back_view);
		backView.setOnClickListener(this);
		draftBtn = (ImageView) findViewById(R.id.draft_btn);
		draftBtn.setOnClickListener(this);
		menuBtn = (ImageView) findViewById(R.id.menu_btn);
		menuBtn.setOnClickListener(this);
		// Called after the views are bound. The timer callbacks write into answerTimeText and
		// timeText.
		showTimeView();
		initMenuIcons();
	}
	
	/**
	 * Re-reads the colours and icons for the current theme from theme attributes. Call it after
	 * setTheme, so views created with the old theme match the new one.
	 */
	private void updateViewTheme(){
		findViewById(R.id.root_view).setBackgroundColor(getColorFromTheme(R.attr.bgColor));
		findViewById(R.id.title_layout).setBackgroundColor(getColorFromTheme(R.attr.titleBgColor));
		draftBtn.setImageResource(getResIdFromTheme(R.attr.icon_green_draft));
		menuBtn.setImageResource(getResIdFromTheme(R.attr.icon_green_menu));
		((ImageView)findViewById(R.id.back_view)).setImageResource(getResIdFromTheme(R.attr.icon_green_back_arrow));
		answerPaperText.setTextColor(getColorFromTheme(R.attr.green_text_color));
		int resId = getResIdFromTheme(R.attr.icon_arrow_bottom_green);
		answerPaperText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(resId), null);
	}

	/**
	 * show headerView time
	 */
	private void showTimeView() {
		// In exam mode the header shows a hint that a five-second timer hides, and the main count
		// starts from remainTime. In review mode the header is hidden and any running timers are
		// stopped.
		if (type == EXAMINATION_TYPE) {
			answerTimeText.setVisibility(View.VISIBLE);
			timeImgView.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			cancelCountDownTimer = new UplusCountDownTimer(timerTextMiss,
					timerInterval);
			cancelCountDownTimer.setOnCountDownTimerListener(this);
			cancelCountDownTimer.start();
			createCountDownTimer();
		} else {
			answerTimeText.setVisibility(View.GONE);
			timeText.setVisibility(View.GONE);
			cancelCountDownTimer(cancelCountDownTimer);
			cancelCountDownTimer(countDownTimer);
		}
	}

	/**
	 * Null-tolerant cancel, because a timer may never have been created in this mode.
	 */
	private void cancelCountDownTimer(CountDownTimer countDownTimer) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * init data
	 */
	private void initData() {
		// Defaults to exam mode when the extra is absent.
		type = getIntent().getExtras().getInt(SHOW_TYPE, EXAMINATION_TYPE);
		queryProblemBusiness = new QueryProblemBusiness();
		problemSet = (ProblemSet) getIntent().getExtras().getSerializable(
				PROBLEM_SET);
		// Remaining time in milliseconds is the limit in minutes times 60, minus the spent
		// seconds, times 1000. Example: a 120-minute limit with 300 s spent gives (7200 - 300) *
		// 1000 = 6,900,000 ms.
		currentIndex = problemSet.getLastAnswerIndex();
		remainTime = (problemSet.getLimiteTime() * 60 - problemSet
				.getSpendTime()) * 1000;
		// The list must be loaded before the favour lookup and before ProblemShowManager, which
		// both receive it.
		queryProblemList();
		ProblemManager.getInstance().initIsFavorteProblem(problemList);
		problemShowManager = new ProblemShowManager(this, problemList, problemSet);
	}

	/**
	 * 获取问题
	 */
	private void queryProblemList() {
		// Sorts each problem into one of the three answer-sheet sections by its type. A problem of
		// any other type stays only in problemList and has no place on the answer sheet.
		problemList = queryProblemBusiness.getProblems(problemSet);
		multiChoiceProblemList = new ArrayList<Problem>();
		shortAnswerProblemList = new ArrayList<Problem>();
		longAnswerProblemList = new ArrayList<Problem>();
		for (Problem problem : problemList) {
			switch (problem.getProblemType()) {
			case Constant.ProblemType.SINGLE_CHOICE_TYPE:
				multiChoiceProblemList.add(problem);
				break;
			case Constant.ProblemType.SHORT_ANSWER_TYPE:
				shortAnswerProblemList.add(problem);
				break;
			case Constant.ProblemType.LONG_ANSWER_TYPE:
				longAnswerProblemList.add(problem);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * get analyse problem comment and replay num
	 */
	private void startGetCommentNumThread() {
		// Runs only with a network connection, and starts no second fetch while one is still
		// running. The thread stores the count map in problemShowManager and then posts
		// GET_NUM_SUCCESS_MSG, so handleMessage can update the visible fragment.
		if (NetworkStatus.getInstance(this).isNetWorkEnable()) {
			if (getCommentNumThread == null
					|| !getCommentNumThread.isAlive()) {
				getCommentNumThread = new Thread() {
					public void run() {
						CommentMsgBusiness business = new CommentMsgBusiness();
						Map<String, Object> resultMap = business
								.getReplyNum(problemSet.getProblemIds());
						// The reply is keyed by num_map. When that entry is absent, nothing is
						// stored and no message is sent, so the counts stay as they were.
						Object obj = resultMap.get("num_map");
						if (obj != null) {
							problemShowManager
									.setCommentNumMap((Map<String, Integer>) obj);
							handler.sendEmptyMessage(GET_NUM_SUCCESS_MSG);
						}
					}

				};
				getCommentNumThread.start();
			}

		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case GET_NUM_SUCCESS_MSG:
			BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(
					currentIndex, type, false);
			if (frag != null) {
				frag.setCommentNum(UplusUtils
						.getNumStr(problemShowManager
								.getCommentNumOfIndex(currentIndex),
								4));
			}
			break;
		}
	}
	
	/**
	 * Returns an empty id when the list is gone or the index is past its end.
	 */
	private String getCurrentProblemId() {
		return problemList != null && currentIndex < problemList.size() ? problemList
				.get(currentIndex).getId() : "";
	}

	/**
	 * stop get comment thread
	 */
	private void stopGetCommentNumThread() {
		if (getCommentNumThread != null && getCommentNumThread.isAlive()) {
			getCommentNumThread.interrupt();
		}
	}

	/**
	 * show problem in current index
	 * 
	 * @param animType
	 */
	private void showProblem(int animType) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DataCollectionHelper.showProblem(currentIndex);
		boolean showCommentHelp = false;
		PreferStore ps = PreferStoreManager.getInstance().getPreferStore();
		// The comment help is shown in review mode while the first-review preference is still set.
		// The preference is cleared only when shouldShowCommentHelp also agrees, so otherwise the
		// help may appear again next time.
		if (ps.isFirstToAnalyse() && type == ANALYSE_TYPE) {
			showCommentHelp = true;
		}
		if (showCommentHelp && PreferStoreManager.getInstance().shouldShowCommentHelp()) {
			ps.saveFirstToAnalyse(false);
		}
		// Fragments come from problemShowManager by index, so the same fragment can be shown
		// again. Its listeners, index and selected state are set again before each display.
		ProblemConetntFragment frag = (ProblemConetntFragment) problemShowManager
				.getProblemFragOfIndex(currentIndex, type, false, showCommentHelp);
		frag.setCommentNum(UplusUtils.getNumStr(
				problemShowManager.getCommentNumOfIndex(currentIndex),
				4));
		frag.setScrollProblemCallback(onScrollProblemCallback);
		frag.setOnUserAnsweredListener(userAnsweredListener);
		frag.setCurSelected(true);
		frag.setIndex(currentIndex + 1);
		frag.setOnKnowledgeClickListener(knowledgeClickListener);
		// Detaches the reused fragment's view from any previous container before the replace, so
		// the view is not attached to two parents.
		ViewGroup p = (ViewGroup) frag.getView().getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}

		if (animType == 1) {
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		} else if (animType == -1) {
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		// Header counter is one-based. Index 2 in a 20-problem paper shows 3/20.
		answerPaperText.setText((currentIndex + 1) + "/" + problemList.size());
		
		ft.replace(R.id.problem_content, frag);
		// Allowing state loss lets the problem switch even after the activity state has been
		// saved.
		ft.commitAllowingStateLoss();
		
		// The theme is applied after the replace, so the fragment view follows the current day or
		// night mode.
		if (BgThemeManager.getInstance().isNightType()) {
			frag.getView().setNightType();
		} else {
			frag.getView().setNormalType();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == answerPaperText) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_ANSWER_SHEET,"click_exam_answer_sheet", "");
			if (answerSheetPopupWindow == null) {
				answerSheetPopupWindow = new AnswerSheetPopupWindow(this,
						new int[] { multiChoiceProblemList.size(),
								shortAnswerProblemList.size(),
								longAnswerProblemList.size() });
				answerSheetPopupWindow.setOnItemChangeListener(this);
			}
			answerSheetPopupWindow.showPopupWindow(v,
					(type != EXAMINATION_TYPE ? AnswerSheetPopupWindow.ANSWER_RESULT_SHEET : AnswerSheetPopupWindow.ANSWER_SHEET), problemSet,
					multiChoiceProblemList, shortAnswerProblemList,
					longAnswerProblemList, currentIndex);
		} else if(v == backView){
			// In exam mode the user must confirm through the back dialog. In review mode the
			// position is saved and the screen closes at once.
			if (type == EXAMINATION_TYPE) {
				// 考试状态退出
				showBackDialog();
			} else {
				// 其他状态退出
				// commit data
				commitData();
				SyncExerciseAct.need_refresh = true;
				finish();
			}
		} else if(v == draftBtn){
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SCRATCH,"c_scratch", "");
			showDraftFragment();
		}else if(v == menuBtn){
			// The menu popup is obtained by getInstance for this activity, and each time it opens
			// its favour state is set from the problem shown now.
			ProblemMenuPopWindow menuPopWindow = ProblemMenuPopWindow.getInstance(this);	
			menuPopWindow.setCallBack(this);
			// handle favor statuc
			Problem problem = getCurrentProblem();
			boolean isFaovr = ProblemManager.getInstance().isFavor(problem);
			menuPopWindow.setFavor(isFaovr);
			menuPopWindow.showAsDropDown(menuBtn);
		}
	}

	/**
	 * 显示草稿
	 */
	private void showDraftFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		blackFrag = new BlackBoardFragment();
		blackFrag.setBlackBoardListener(this);
		blackFrag.setCatchDraw(getCurrentDraftDraw());
		ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		ft.replace(R.id.draft_view, blackFrag);
		ft.commitAllowingStateLoss();
		draftShow = true;
	}

	/**
	 * 获取当前页面的草稿图片
	 * 
	 * @return
	 */
	private Bitmap getCurrentDraftDraw() {
		// A SoftReference may already have been cleared by the garbage collector, so null means
		// either no drawing for this index or a drawing that was reclaimed.
		SoftReference<Bitmap> bitmapRef = catchDrawArray.get(currentIndex, null);
		return bitmapRef != null ? bitmapRef.get() : null;
	}

	@Override
	public void closeBlackBoard() {
		if (blackFrag != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_bottom_in,
					R.anim.slide_bottom_out);
			ft.remove(blackFrag);
			Bitmap bitmap = getCurrentDraftDraw();
			if (bitmap != null) {
				bitmap.recycle();
			}
			catchDrawArray.put(currentIndex,
					new SoftReference<Bitmap>(blackFrag.getCatchDraw()));
			ft.commitAllowingStateLoss();
			draftShow = false;
		}
	}

	/**
	 * 当前选中列表更新回调
	 */
	@Override
	public void onItemSelected(int type, int selectedIndex) {
		// The slide direction follows the jump direction. Selecting the problem already shown does
		// nothing.
		if (selectedIndex > currentIndex) {
			currentIndex = selectedIndex;
			showProblem(1);
		} else if (selectedIndex < currentIndex) {
			currentIndex = selectedIndex;
			showProblem(-1);
		}
	}

	/**
	 * 点击交卷按钮时
	 */
	@Override
	public void onHandPaper() {
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_SHEET_COMMIT,"click_exam_sheet_commit", "");
		toHandPaperActivity();
	}

	/**
	 * go to hand paper activity
	 */
	public void toHandPaperActivity() {
		// The spent time is saved into problemSet first, so the hand-in screen receives the
		// current value inside the bundle.
		updateProblemSetSpendTime();
		Intent intent = new Intent(this, HandPaperActivity.class);
		Bundle bundle = getBundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * go to mock exam result activity
	 */
	public void toResultActivity() {
		// This screen closes before the result screen starts, so back from the results does not
		// return here.
		finish();
		Intent intent = new Intent(this, MockExaminationResultActivity.class);
		Bundle bundle = getBundle();
		bundle.putInt(SHOW_TYPE, MockExaminationResultActivity.ANSWER_RESULT);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * get exam data bundle
	 * 
	 * @return
	 */
	public Bundle getBundle() {
		// The problem set and the three section lists are passed as Serializable extras. The
		// result and hand-in screens rebuild the answer sheet from them.
		Bundle bundle = new Bundle();
		bundle.putSerializable(PROBLEM_SET, problemSet);
		bundle.putSerializable(MULTI_CHOICE_PROBLEM_LIST,
				(Serializable) multiChoiceProblemList);
		bundle.putSerializable(SHORT_ANSWER_PROBLEM_LIST,
				(Serializable) shortAnswerProblemList);
		bundle.putSerializable(LONG_ANSWER_PROBLEM_LIST,
				(Serializable) longAnswerProblemList);
		return bundle;
	}

	/**
	 * 点击暂停按钮, 弹出parse dialog
	 */
	@Override
	public void onParseClicked() {
		// Pausing stores the elapsed and remaining time and drops the countdown. While it is null,
		// updateProblemSetSpendTime keeps the stored value, and onDialogDismiss later restarts the
		// countdown from remainTime.
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_SHEET_PAUSE,"click_exam_sheet_pause", "");
		if (countDownTimer != null) {
			problemSet.setSpendTime(countDownTimer.getSpendTime());
			remainTime = countDownTimer.getTimeInt();
			countDownTimer.cancel();
		}
		countDownTimer = null;
		if (examParseDialog == null) {
			examParseDialog = new CommonDialog(
					this,
					UplusUtils.getTextView(getResources().getString(R.string.test_parse_info), this),
					new String[] {
							getResources().getString(R.string.exit_exam),
							getResources().getString(R.string.continue_test) },
					1);
			examParseDialog.setOnDialogButtonClickListener(this);
		}
		examParseDialog.showDialog();
	}

	/**
	 * do test again
	 */
	@Override
	public void onTestAgain() {
		testAgain();
	}

	private void testAgain() {
		// The answers are cleared, the mode returns to exam, and the clock restarts from the full
		// limit: a 120-minute limit gives 120 * 60 * 1000 = 7,200,000 ms. The fragment cache is
		// cleared first, so no stale answered view is reused.
		if (problemList != null && !problemList.isEmpty()) {
			currentIndex = 0;
		}
		problemShowManager.clearAllCache();
		if (problemList != null && !problemList.isEmpty()) {
			for (Problem problem : problemList) {
				problem.setAnswerContent("");
				problem.setAnswerSate(Constant.ANSWER_EMTPY);
			}
			type = EXAMINATION_TYPE;
			initMenuIcons();
			problemSet.setSpendTime(0);
			remainTime = (problemSet.getLimiteTime() * 60 - problemSet
					.getSpendTime()) * 1000;
			showTimeView();
			showProblem(0);
		}
	}
	
	private void initMenuIcons() {
		ProblemMenuPopWindow.getInstance(this).showNormalMenu();
	}

	@Override
	public void onCountDownTimerFinish(Object obj) {
		if (countDownTimer == obj) {
			answerTimeText.setVisibility(View.VISIBLE);
			answerTimeText.setText(getResources().getString(
					R.string.exam_timeout)
					);
			answerTimeText.setTextColor(getResources()
					.getColor(R.color.red_color));
			timeText.setTextColor(getResources().getColor(R.color.red_color));
			problemSet.setSpendTime(problemSet.getLimiteTime());
			createTimeOutCountDownTimer();
		} else if (cancelCountDownTimer == obj) {
			answerTimeText.setVisibility(View.GONE);
		} else if (timeOutCountDownTimer == obj) {
			answerTimeText.setVisibility(View.GONE);
			timeImgView.setVisibility(View.GONE);
			timeText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 创建超出目标时间的计时timer
	 */
	public void createTimeOutCountDownTimer() {
		// Any earlier overtime timer is cancelled first, so two never tick at once.
		if (timeOutCountDownTimer != null) {
			timeOutCountDownTimer.cancel();
			timeOutCountDownTimer = null;
		}
		timeOutCountDownTimer = new UplusCountDownTimer(timerTextMiss,
				timerInterval, UplusCountDownTimer.UP);
		timeOutCountDownTimer.setOnCountDownTimerListener(this);
		// The total is the limit in seconds plus the hint duration. A 120-minute limit gives 7200
		// + 5 = 7205.
		timeOutCountDownTimer.setTotalTime(problemSet.getLimiteTime() * 60
				+ timerTextMiss / 1000);
		timeOutCountDownTimer.start();
	}

	/**
	 * 正常count down
	 */
	private void createCountDownTimer() {
		// Replaces any running countdown so only one drives timeText. It starts from remainTime,
		// which onParseClicked and testAgain update before this is called.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		countDownTimer = new UplusCountDownTimer(remainTime, timerInterval,
				UplusCountDownTimer.UP);
		countDownTimer.setTotalTime(problemSet.getLimiteTime() * 60);
		countDownTimer.setOnCountDownTimerListener(this);
		countDownTimer.start();
	}

	@Override
	public void onTick(String timeStr, Object obj) {
		if (timeText != null) {
			if (obj == countDownTimer) {
				timeText.setText(timeStr);
			} else if (obj == timeOutCountDownTimer) {
				timeText.setText(timeStr);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The problem lists are emptied and dropped here, so nothing may reach them after
		// destruction.
		super.onDestroy();
		ProblemMenuPopWindow.release(this);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		examBackDialog = null;
		examParseDialog = null;
		problemList.clear();
		problemList = null;
		multiChoiceProblemList.clear();
		multiChoiceProblemList = null;
		shortAnswerProblemList.clear();
		shortAnswerProblemList = null;
		longAnswerProblemList.clear();
		longAnswerProblemList = null;
		problemShowManager.destroy();
		stopGetCommentNumThread();
	}

	/**
	 * The dialog is built once and reused. Its left button exits with a save, and its right button
	 * only dismisses.
	 */
	private void showBackDialog() {
		if (examBackDialog == null) {
			examBackDialog = new CommonDialog(
					this,
					UplusUtils.getTextView(getResources().getString(R.string.exit_test), this),
					new String[] {
							getResources().getString(R.string.dialog_exit),
							getResources().getString(R.string.continue_test) },
					1);
			examBackDialog.setOnDialogButtonClickListener(this);
		}
		examBackDialog.showDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press closes the scratch board if it is open. Otherwise exam mode asks for
		// confirmation, and review mode saves and closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(draftShow){
				closeBlackBoard();
			}else if (type == EXAMINATION_TYPE) {
				// 考试状态退出
				showBackDialog();
			} else {
				// 其他状态退出
				// commit data
				commitData();
				SyncExerciseAct.need_refresh = true;
				RealExamPaperActivity.need_refresh = true;
				finish();
			}
		}
		// True is returned for every back key event, repeats included, so the default back
		// handling never finishes the activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 试题滑动回调 向后
	 */
	private void showPreProblem() {
		if (currentIndex > 0) {
			currentIndex--;
			showProblem(-1);
		}
	}

	/**
	 * 试题滑动 向前
	 */
	private void showNextProblem() {
		// Swipe past the last problem leaves the paper. Exam mode goes to hand-in, and review mode
		// goes to the results.
		if (currentIndex == problemList.size() - 1) {
			if (type == EXAMINATION_TYPE) {
				toHandPaperActivity();
			} else {
				toResultActivity();
			}
		} else {
			currentIndex++;
			showProblem(1);
		}
	}

	/**
	 * 处理交卷activity回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == FINISH_ACTIVITY) {
				// 已交卷，退出时只保存解析位置，不覆盖交卷结果
				type = ANALYSE_TYPE;
				currentIndex = 0;
				finish();
			} else if (resultCode == GO_TO_PROBLEM) {
				// The hand-in screen sends back a problem index, and the jump uses the same slide
				// rules as the answer sheet.
				int type = data.getIntExtra("type", 0);
				int index = data.getIntExtra("index", 0);
				onItemSelected(type, index);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 对话框回调
	 */
	@Override
	public void onLeftButtonClick(Object obj) {
		// The left button is exit in both dialogs. It saves, logs the exit event for the paper's
		// category and closes the screen.
		if (obj == examParseDialog) {
			if (examParseDialog != null) {
				examParseDialog.dismiss();
			}
			// commit data
			commitData();
			SyncExerciseAct.need_refresh = true;
			RealExamPaperActivity.need_refresh = true;
			addBaiduStat();
			finish();
		} else if (obj == examBackDialog) {
			// commit data
			commitData();
			if (examBackDialog != null) {
				examBackDialog.dismiss();
			}
			SyncExerciseAct.need_refresh = true;
			addBaiduStat();
			finish();
		}
	}

	/**
	 * 添加百度数据统计
	 */
	private void addBaiduStat() {
		// Logs one exit event for unit, term and entrance papers. Other categories and a null set
		// log nothing.
		if (problemSet != null) {
			switch (problemSet.getCategoryType()) {
			case PackageCategoryType.UNIT_EXAMINATION_PACKAGE:
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_CHAPTER_PAPER_EXIT,"click_exam_chapter_paper_exit", "");
				break;
			case PackageCategoryType.TERM_EXAMINATION_PACKAGE:
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_TERM_PAPER_EXIT,"click_exam_term_paper_exit", "");
				break;
			case PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE:
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_SPRINT_PAPER_EXIT,"click_exam_sprint_paper_exit", "");
				break;
			default:
				break;
			}
		}
	}

	private void commitData() {
		// Picks what to save from the current mode, then marks both list screens for refresh.
		if (type == EXAMINATION_TYPE) {
			commitExaminationData();
		} else {
			commitAnalyseData();
		}
		SyncExerciseAct.need_refresh = true;
		RealExamPaperActivity.need_refresh = true;
	}

	private void commitExaminationData() {
		// Marks the set as in progress and saves the answers together with the position and
		// elapsed time, so the paper can be resumed.
		problemSet.setState(UPlusNodeState.NODE_ANSWERING);
		problemSet.setLastAnswerIndex(currentIndex);
		updateProblemSetSpendTime();
		dataBusiness.SaveProblemSetAnswerResult(problemSet, problemList, true,
				false);
	}

	private void commitAnalyseData() {
		problemSet.setLastAnswerIndex(currentIndex);
		dataBusiness.updateProlbemSetReviewPos(problemSet);
	}

	private void updateProblemSetSpendTime() {
		// set spend time
		if (countDownTimer != null) {
			problemSet.setSpendTime(countDownTimer.getSpendTime());
		}
	}

	@Override
	public void onRightButtonClick(Object obj) {
		if (obj == examParseDialog) {
			if (examParseDialog != null) {
				examParseDialog.dismiss();
			}
		} else if (obj == examBackDialog) {
			if (examBackDialog != null) {
				examBackDialog.dismiss();
			}
		}
	}

	@Override
	public void onDialogDismiss(Object obj) {
		if (obj == examParseDialog) {
			createCountDownTimer();
		} else if (obj == examBackDialog) {

		}
	}
	
	private void showShareDialog() {
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SHARE_IN_QUESTION,"c_share_in_question", "");
		if (shareHandler == null) {
			shareHandler = new ShareHandler(getShareRequestType());
		}
		shareHandler.doShare(this, ShareDialog.PROBLEM_TYPE, getShareBundle());
	}
	
	private String getShareRequestType() {
		// The request type is built from the study phase. A junior set gives
		// com.midero.share.junior.exam_problem, and any other phase gives the senior form.
		String requestType = "com.midero.share";
		if (problemSet.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
			requestType += ".junior";
		} else {
			requestType += ".senior";
		}
		requestType += ".exam_problem";
		return requestType;
	}
	
	private Bundle getShareBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("tittle", UplusUtils.getShareProblemStr(this));
        bundle.putString("content", "");
        bundle.putParcelable("imageObj", BitmapFactory.decodeResource(getResources(), R.drawable.app_share_icon));
        // Two share links point to the current problem id, one for each value of the boolean flag.
        bundle.putString("targetUrl", UplusUtils.getShareProblemUrl(getCurrentProblemId(), false));
        bundle.putString("wxTargetUrl", UplusUtils.getShareProblemUrl(getCurrentProblemId(), true));
        return bundle;
	}

	@Override
	public void onShareClick() {
		showShareDialog();
	}

	@Override
	public void onRedoClcik() {
	}

	@Override
	public void onEnglishWordChangeTypeClick() {
	}

	@Override
	public void onBgTypeChangedClick() {
		// The theme is toggled, then applied to the activity and its views, and finally the shown
		// fragment is told to redraw.
		BgThemeManager.getInstance().changeType();
		setTheme(BgThemeManager.getInstance().getThemeId());
		updateViewTheme();
		BaseProblemFrag fra = problemShowManager.getProblemFragOfIndex(currentIndex);
		if (fra != null) {
			fra.onThemeTypeChanged();
		}
	}

	@Override
	public void onDoNextClick() {
	}

	@Override
	public void onCommitErrorClick() {
		doFeedBack();
	}

	@Override
	public void onFavorClick() {
		Problem problem = getCurrentProblem();
		ProblemManager.getInstance().reverseProblemFavorStatus(problem);
	}

	@Override
	public void onDeleteClick() {
	}
	
	private void doFeedBack() {
		// Nothing is sent when no problem is at the current index. The operation object is created
		// once and reused.
		Problem problem = getCurrentProblem();
		if (problem != null) {
			if (feedBackOperation == null) {
				feedBackOperation = new FeedBackOperation(this);
			}
			ProblemFeedback problemFeedback = new ProblemFeedback();
			problemFeedback.setType(Constant.FeedBackType.PROBLEM_TYPE);
			problemFeedback.setProblemId(problem.getId());
			problemFeedback.setTitle(getFeedBackTitle());
			feedBackOperation.operation(problemFeedback);
		}
	}
	
	
	private String getFeedBackTitle() {
		String name = "";
		if (problemSet.getName() != null) {
			name += problemSet.getName();
		}
		// The paper name, if any, is followed by the one-based problem number. A null name leaves
		// only the number text.
		return name + getString(R.string.topic_num, currentIndex + 1);
	}

	private Problem getCurrentProblem() {
		// Returns null instead of failing when the index is outside the list.
		return currentIndex >= 0 && currentIndex < problemList.size() ? problemList
				.get(currentIndex) : null;
	}

	/**
	 * 显示knowledge Fragment
	 * 
	 * @param knowledgeId
	 */
	private void showKnowledgeFragment(String knowledgeId) {
		// The first request adds the card. Later requests reuse it, because hideKnowledgeFragment
		// only hides it, and so it can be shown again with a new id.
		if (knowledgeCardFragment == null) {
			addKnowledgeFragment(knowledgeId);
		} else {
			knowledgeCardFragment.setKnowledgeId(knowledgeId);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction().setCustomAnimations(
							R.anim.slide_bottom_in, R.anim.slide_bottom_out);
			ft.show(knowledgeCardFragment);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 添加Fragment
	 */
	private void addKnowledgeFragment(String knowledgeId) {
		knowledgeCardFragment = new KnowledgeCardFragment();
		knowledgeCardFragment.setFragListener(knowledgeCardListener);
		// The card is given the current user id from preferences.
		knowledgeCardFragment.setUserId(new PreferStore(AppContext.context).getCurrentUserId());
		knowledgeCardFragment.setKnowledgeId(knowledgeId);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction().setCustomAnimations(
						R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		ft.replace(R.id.knowledge_view, knowledgeCardFragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 隐藏knowledge Fragment
	 */
	private void hideKnowledgeFragment() {
		if (knowledgeCardFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.hide(knowledgeCardFragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window regains focus, the favour tip is requested anchored to the menu
		// button.
		if (hasFocus) {
			TipManager.getInstance().showFavorTip(menuBtn);
		}
	}
}
