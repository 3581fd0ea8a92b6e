/*
 * Shows the problems of a set passed in the launching intent one at a time, each in a fragment
 * from ProblemShowManager, and lets the user page through them, jump by answer sheet, draw drafts,
 * open knowledge cards, share, report feedback, favour or delete. onCreate reads the set, keeps
 * only its Problem children in problemList and builds the show manager from that list;
 * currentIndex then picks which fragment showProblem swaps into the content area. On every start a
 * worker thread fetches reply counts for all problem ids and posts a message so the visible
 * fragment's count updates in handleMessage. Deleting the last remaining problem switches to the
 * empty-state view.
 */
package com.midero.uplus.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.midero.uplus.business.TipManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.fragment.ErrorProblemFragment;
import com.midero.uplus.fragment.problem.BaseProblemFrag;
import com.midero.uplus.fragment.problem.ProblemConetntFragment;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.ErrorProblemSet;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemFeedback;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.operation.FeedBackOperation;
import com.midero.uplus.service.ProblemShowManager;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.webview.ProblemShowView;
import com.midero.uplus.widget.BaseItemSelectedListener;
import com.midero.uplus.widget.ClozeOrReadAnswerSheetWindow;
import com.midero.uplus.widget.ProblemMenuPopWindow;
import com.midero.uplus.widget.ShareDialog;
import com.midero.uplus.widget.blackboard.BlackBoardFragment;
import com.midero.uplus.widget.knowledgecard.KnowledgeCardFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ErrorTopicDetailAct extends BaseActivity implements View.OnClickListener,
		ProblemMenuPopWindow.OnMenuItemClickCallBack, BlackBoardFragment.BlackBoardListener {
	/**
	 * Intent extra key for the serialized ErrorProblemSet read in initData.
	 */
	public static final String ERROR_TOPIC_SET = "errorTopicSet";
	/**
	 * Intent extra key for the set type; when it matches PROBLEM_SET_TYPE_FAVORITE, deletion
	 * removes a favourite instead of a failed record and the empty state uses favourite texts.
	 */
	public static final String PROBLEM_SET_TYPE_KEY = "PROBLEM_SET_TYPE_KEY";
	private View backView, problemContentView, tittleLayout, borderView, infoLayout;
	private View errorTopicView, noErrorTopicView;
	private TextView noErrorTextUp, noErrorTextDown, currentNumTextView;
	private ImageView noTopicTipImg;
	private ImageView draftBtn, menuBtn;
	private BlackBoardFragment blackFrag;
	private ClozeOrReadAnswerSheetWindow clozeOrReadAnswerSheetWindow;
	private KnowledgeCardFragment knowledgeCardFragment;
	private List<Problem> problemList = new ArrayList<Problem>();
	private ProblemShowManager problemShowManager;
	private ErrorProblemSet errorProblemSet;
	private ShareHandler shareHandler;
	private Thread getCommentNumThread;
	private FeedBackOperation feedBackOperation;
	/**
	 * Message id the comment-count thread sends through handler once counts are stored in
	 * problemShowManager.
	 */
	private final int GET_NUM_SUCCESS_MSG = 17;
	/**
	 * Zero-based position into problemList of the shown problem; every navigation, share, feedback
	 * and draft lookup keys off this value.
	 */
	private int currentIndex = 0;
	private SparseArray<SoftReference<Bitmap>> catchDrawArray = new SparseArray<>();// 存放所有草稿缓存数据
	/**
	 * True while the blackboard fragment is on screen, so the back key closes it instead of
	 * finishing.
	 */
	private boolean draftShow = false;
	private int topicType = ProblemManager.PROBLEM_SET_TYPE_ERROR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default is -1 when the extra is absent, which matches neither set type checked
		// later, so such a launch is handled as an error set.
		topicType = getIntent().getIntExtra(PROBLEM_SET_TYPE_KEY, -1);
		setContentView(R.layout.topic_detail_activity);
		// initData must run before initView, because initView reads errorProblemSet to decide
		// whether the counter is clickable.
		initData();
		initView();
		// 展示第一题
		if (problemList == null || problemList.isEmpty()) {
			showNoErrorTopicView();
		} else {
			showErrorTopicView();
			// Zero gives the first problem no slide animation; currentIndex is still 0 here.
			showProblem(0);

		}

		setViewsColor();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, so counts refresh after returning to the activity; the method itself
		// skips when offline or when a fetch is still running.
		startGetCommentNumThread();
	}

	private void initView() {
		noErrorTextUp = (TextView) findViewById(R.id.no_topic_text_up);
		noErrorTextDown = (TextView) findViewById(R.id.no_topic_text_down);
		noTopicTipImg = (ImageView) findViewById(R.id.no_topic_img);
		problemContentView = findViewById(R.id.problem_content);
		tittleLayout = findViewById(R.id.tittle_layout);
		borderView = findViewById(R.id.border_view);
		infoLayout = findViewById(R.id.info_layout);
		infoLayout.setVisibility(View.GONE);
		backView = findViewById(R.id.back_ll);
		backView.setOnClickListener(this);
		errorTopicView = findViewById(R.id.error_topic_view);
		noErrorTopicView = findViewById(R.id.no_error_topic_ll);
		currentNumTextView = (TextView) findViewById(R.id.answer_paper_text);
		// Only sets of type 3 or 2 get a tappable counter that opens the answer sheet; for other
		// types the arrow drawable is cleared and the counter stops taking clicks.
		if (errorProblemSet.getProblemSetType() == 3
				|| errorProblemSet.getProblemSetType() == 2) {
			currentNumTextView.setOnClickListener(this);
		} else {
			currentNumTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			currentNumTextView.setClickable(false);
		}

		draftBtn = (ImageView) findViewById(R.id.draft_btn);
		draftBtn.setOnClickListener(this);
		menuBtn = (ImageView) findViewById(R.id.menu_btn);
		menuBtn.setOnClickListener(this);
		// Favourite sets get their own empty-state texts and image and the normal menu; every
		// other type gets the error-set menu of the shared popup.
		if (topicType == ProblemManager.PROBLEM_SET_TYPE_FAVORITE) {
			noErrorTextUp.setText(R.string.no_favorite_topic_description_up_detail);
			noErrorTextDown.setText(R.string.no_favorite_topic_description_down_detail);
			noTopicTipImg.setImageResource(R.drawable.momo_256);
			ProblemMenuPopWindow.getInstance(this).showNormalMenu();
		} else {
			ProblemMenuPopWindow.getInstance(this).showErrorProblemSetMenu();
		}
	}

	private void setViewsColor() {

	}

	private void initData() {
		errorProblemSet = (ErrorProblemSet) getIntent().getSerializableExtra(ERROR_TOPIC_SET);
		getProblemList(errorProblemSet);
		// Marks which loaded problems are favourites before the show manager is built, so the menu
		// can read that state later.
		ProblemManager.getInstance().initIsFavorteProblem(problemList);
		problemShowManager = new ProblemShowManager(this, problemList, null);
	}

	/**
	 * Keeps only the Problem instances among the set's child nodes, in order; a null set or a null
	 * child list leaves problemList as the empty list it starts with.
	 */
	private void getProblemList(ErrorProblemSet errorProblemSet) {
		if (errorProblemSet == null) {
			return;
		}
		List<UPlusNode> temp = errorProblemSet.getChildNodes();
		if (temp != null) {
			problemList = new ArrayList<Problem>();
			for (UPlusNode node : temp) {
				if (node instanceof Problem) {
					Problem problem = (Problem) node;
					problemList.add(problem);
				}
			}
		}
	}

	private void showErrorTopicView() {
		errorTopicView.setVisibility(View.VISIBLE);
		noErrorTopicView.setVisibility(View.GONE);
	}

	private void showNoErrorTopicView() {
		errorTopicView.setVisibility(View.GONE);
		noErrorTopicView.setVisibility(View.VISIBLE);
		// The counter shows 0/0 so it does not keep the last index after the final problem is
		// deleted.
		currentNumTextView.setText("0/0");
	}

	private void startGetCommentNumThread() {
		if (!NetworkStatus.getInstance(this).isNetWorkEnable()) {
			return;
		}
		// An alive thread means a fetch is in progress, so a second one is not started.
		if (getCommentNumThread != null && getCommentNumThread.isAlive()) {
			return;
		}
		getCommentNumThread = new Thread() {
			@Override
			public void run() {
				Map<String, Object> resultMap = new CommentMsgBusiness()
						.getReplyNum(getProblemIds());
				// Counts are read from the num_map entry; when it is missing nothing is stored and
				// no message is sent, so fragments keep their earlier counts.
				Object numObj = resultMap.get("num_map");
				if (numObj != null) {
					problemShowManager.setCommentNumMap((Map) numObj);
					// The UI update is posted through handler so the fragment is touched in
					// handleMessage, not on this worker thread.
					handler.sendEmptyMessage(GET_NUM_SUCCESS_MSG);
				}

			}

		};

		getCommentNumThread.start();
	}

	/**
	 * Builds the id array in problemList order, so position i in the result matches index i in the
	 * show manager; an empty or null list gives a zero-length array.
	 */
	private String[] getProblemIds() {
		String[] problemIds = new String[0];
		if (problemList != null && !problemList.isEmpty()) {
			problemIds = new String[problemList.size()];
			for (int i = 0; i < problemList.size(); i++) {
				problemIds[i] = problemList.get(i).getId();
			}
		}

		return problemIds;
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case GET_NUM_SUCCESS_MSG:
			// Only the current problem's fragment is refreshed here; other fragments get their
			// count from the map when showProblem next displays them.
			BaseProblemFrag baseProblemFrag = problemShowManager.getProblemFragOfIndex(currentIndex);
			if (baseProblemFrag != null) {
				baseProblemFrag.setCommentNum(UplusUtils.getNumStr(problemShowManager
						.getCommentNumOfIndex(currentIndex), 4));
			}
			break;
		}
	}

	private void stopGetCommentNumThread() {
		if (getCommentNumThread != null && getCommentNumThread.isAlive()) {
			// interrupt only signals the running fetch; it does not wait for the thread to end.
			getCommentNumThread.interrupt();
		}
	}

	/**
	 * animType 1 slides the new problem in from the right (moving forward), -1 slides it in from
	 * the left (moving back), and any other value, such as 0, uses no custom animation.
	 */
	private void showProblem(int animType) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(currentIndex);
		frag.setCommentNum(UplusUtils.getNumStr(
				problemShowManager.getCommentNumOfIndex(currentIndex), 4));
		if (frag instanceof ProblemConetntFragment) {
			((ProblemConetntFragment) frag).setOnKnowledgeClickListener(knowledgeClickListener);
			// The fragment instance is reused from the show manager, so its view may still sit in
			// an earlier container; clearing that parent detaches it before the replace below
			// re-adds it.
			ViewGroup p = (ViewGroup) frag.getView().getParent(); // 先从旧的父布局中移除
			if (p != null) {
				p.removeAllViewsInLayout();
			}

		}

		frag.setScrollProblemCallback(new BaseProblemFrag.OnScrollProblemCallback() {
			@Override
			public void showPreProblem() {
				ErrorTopicDetailAct.this.showPreProblem();
			}

			@Override
			public void showNextProblem() {
				ErrorTopicDetailAct.this.showNextProblem();
			}

		});
		frag.setCurSelected(true);
		// setIndex is one-based, so index 0 is shown as problem 1.
		frag.setIndex(currentIndex + 1);
		if (animType == 1) {
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		} else if (animType == -1) {
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		}

		// For example, currentIndex 2 in a list of 5 shows 3/5.
		currentNumTextView.setText((currentIndex + 1) + "/" + problemList.size());
		ft.replace(R.id.problem_content, frag);
		// Allowing state loss lets the swap go through even when it runs after the activity's
		// state was saved.
		ft.commitAllowingStateLoss();
		frag.onThemeTypeChanged();
	}

	private void showPreProblem() {
		// At the first problem a backward swipe does nothing.
		if (currentIndex > 0) {
			currentIndex = currentIndex - 1;
			showProblem(-1);
		}
	}

	private void showNextProblem() {
		// At the last problem a forward swipe does nothing.
		if (currentIndex < problemList.size() - 1) {
			currentIndex = currentIndex + 1;
			showProblem(1);
		}
	}

	private void showProblemByPosition(int position) {
		// The same position or one outside the list is ignored; otherwise the slide direction
		// follows the jump, so going from 1 to 4 uses animType 1.
		if (position != currentIndex && position >= 0 && position < problemList.size()) {
			int animType = position > currentIndex ? 1 : -1;
			currentIndex = position;
			showProblem(animType);
		}
	}

	// 删除错题or 收藏题
	private boolean deleteCurrentProblem() {
		// Returns true only when the list is empty after the removal, which tells onDeleteClick to
		// switch to the empty-state view.
		boolean isEmpty = false;
		if (currentIndex >= 0 && currentIndex < problemList.size()) {
			Problem problem = problemList.get(currentIndex);
			if (topicType == ProblemManager.PROBLEM_SET_TYPE_FAVORITE) {
				ProblemManager.getInstance().deleteProblemFavorite(problem);
			} else {
				CommitDataBusiness commitDataBusiness = new CommitDataBusiness();
				commitDataBusiness.removeProblemFailedRecord(problem);
			}

			problemShowManager.remove(currentIndex);
			problemShowManager.setProblemList(problemList);
			// Tells the launching screen that the set changed so it can refresh its list.
			setResult(ErrorProblemFragment.RESULT_CODE_UPDATE);

		}
		if (problemList.isEmpty()) {
			isEmpty = true;
		} else {
			String promptStr = getResources().getString(R.string.delete_pre_str);
			UplusUtils.showToast(this, promptStr, Gravity.CENTER);
			// When the deleted problem was the last one the index is pulled back: deleting index 2
			// of 3 leaves 2 items, so currentIndex becomes 1 and is shown without animation;
			// deleting index 0 keeps index 0, which now holds the former second problem, and
			// slides it in from the right.
			if (currentIndex >= problemShowManager.getProblemListSize()) {
				currentIndex = problemShowManager.getProblemListSize() - 1;
				showProblem(0);
			} else {
				showProblem(1);
			}
		}

		return isEmpty;
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == draftBtn) {
			// 草稿btn
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SCRATCH, "c_scratch", "");
			showDraftFragment();
		} else if (v == menuBtn) {
			ProblemMenuPopWindow menuPopWindow = ProblemMenuPopWindow.getInstance(this);
			// The popup is a shared instance, so the callback and favourite flag are set again
			// before every show to reflect this activity and the current problem.
			menuPopWindow.setCallBack(this);
			Problem problem = getCurrentProblem();
			boolean isFaovr = ProblemManager.getInstance().isFavor(problem);
			menuPopWindow.setFavor(isFaovr);
			menuPopWindow.showAsDropDown(menuBtn);
		} else if (v == currentNumTextView) {
			showClozeOrReadAnswerSheet();
		}
	}

	private void showClozeOrReadAnswerSheet() {
		// The answer sheet window is created once and reused; its problems and highlighted
		// position are refreshed on each show.
		if (clozeOrReadAnswerSheetWindow == null) {
			clozeOrReadAnswerSheetWindow = new ClozeOrReadAnswerSheetWindow(this);
			clozeOrReadAnswerSheetWindow.setOnItemClickListener(new BaseItemSelectedListener() {
				@Override
				public void onItemSelected(View view, int position) {
					clozeOrReadAnswerSheetWindow.dismiss();
					showProblemByPosition(position);
				}

			});
		}
		clozeOrReadAnswerSheetWindow.setProblems(problemList);
		clozeOrReadAnswerSheetWindow.setCurrentProblemPosition(currentIndex);
		clozeOrReadAnswerSheetWindow.showAsDropDown(currentNumTextView);
	}

	// 显示草稿screen
	private void showDraftFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A new blackboard is created each time and seeded with the draft bitmap cached for the
		// current problem, if one is still held.
		blackFrag = new BlackBoardFragment();
		blackFrag.setBlackBoardListener(this);
		blackFrag.setCatchDraw(getCurrentDraftDraw());
		ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		ft.replace(R.id.draft_view, blackFrag);
		ft.commitAllowingStateLoss();
		draftShow = true;
	}

	private Bitmap getCurrentDraftDraw() {
		// Soft references let the system reclaim draft bitmaps under memory pressure, so this
		// returns null when the problem has no draft or its bitmap was reclaimed.
		SoftReference<Bitmap> bitmapRef = catchDrawArray.get(currentIndex, null);
		return bitmapRef != null ? bitmapRef.get() : null;
	}

	/**
	 * Re-reads colours and icons from the theme now active, so it must run after setTheme.
	 */
	private void updateViewTheme() {
		findViewById(R.id.root_view).setBackgroundColor(getColorFromTheme(R.attr.bgColor));
		findViewById(R.id.tittle_layout)
				.setBackgroundColor(getColorFromTheme(R.attr.titleBgColor));

		draftBtn.setImageResource(getResIdFromTheme(R.attr.icon_green_draft));
		menuBtn.setImageResource(getResIdFromTheme(R.attr.icon_green_menu));

		((ImageView) findViewById(R.id.back_ll)).setImageResource(getResIdFromTheme(R.attr.icon_green_back_arrow));
		currentNumTextView.setTextColor(getColorFromTheme(R.attr.green_text_color));
		int drawableRes = getResIdFromTheme(R.attr.icon_arrow_bottom_green);
		currentNumTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
				.getDrawable(drawableRes), null);
	}

	@Override
	public void closeBlackBoard() {
		if (blackFrag != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
			ft.remove(blackFrag);
			// The earlier bitmap for this index is recycled before the fragment's current drawing
			// is stored in its place, keeping one cached draft per problem index.
			Bitmap bitmap = getCurrentDraftDraw();
			if (bitmap != null) {
				bitmap.recycle();
			}

			catchDrawArray.put(currentIndex, new SoftReference<Bitmap>(blackFrag.getCatchDraw()));
			ft.commitAllowingStateLoss();
			draftShow = false;
		}

	}

	@Override
	protected void onDestroy() {
		stopGetCommentNumThread();
		ProblemMenuPopWindow.release(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (draftShow) {
				closeBlackBoard();
			} else {
				finish();
			}
		}
		// Every back key event is reported as handled, so the default back behaviour never runs
		// alongside the logic above.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void showShareDialog() {
		// 分享题目
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SHARE_IN_QUESTION, "c_share_in_question", "");
		if (shareHandler == null) {
			shareHandler = new ShareHandler(getShareRequestType());
		}
		shareHandler.doShare(this, ShareDialog.PROBLEM_TYPE, getShareBundle());
	}

	/**
	 * For a junior-phase set this builds com.midero.share.junior.error_problem; any other phase
	 * gets the senior form.
	 */
	private String getShareRequestType() {
		String requestType = "com.midero.share";
		if (errorProblemSet.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
			requestType += ".junior";
		} else {
			requestType += ".senior";
		}
		requestType += ".error_problem";
		return requestType;
	}

	private Bundle getShareBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("tittle", UplusUtils.getShareProblemStr(this));
		bundle.putString("content", "");
		Bitmap shareIconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_share_icon);
		bundle.putParcelable("imageObj", shareIconBitmap);
		// Two links are built for the same problem id, differing only in the boolean passed to
		// getShareProblemUrl, one stored under targetUrl and one under wxTargetUrl.
		bundle.putString("targetUrl",
				UplusUtils.getShareProblemUrl(problemShowManager.getProblemIdOfIndex(currentIndex), false));
		bundle.putString("wxTargetUrl",
				UplusUtils.getShareProblemUrl(problemShowManager.getProblemIdOfIndex(currentIndex), true));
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
		// The theme type is switched first so getThemeId returns the new theme before it is
		// applied and the views are recoloured.
		BgThemeManager.getInstance().changeType();
		setTheme(BgThemeManager.getInstance().getThemeId());
		updateViewTheme();
		BaseProblemFrag baseProblemFrag = problemShowManager.getProblemFragOfIndex(currentIndex);
		if (baseProblemFrag != null) {
			baseProblemFrag.onThemeTypeChanged();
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
		// Toggles the current problem's favourite state; with an empty list getCurrentProblem
		// yields null.
		ProblemManager.getInstance().reverseProblemFavorStatus(problem);
	}

	// 删除错题
	@Override
	public void onDeleteClick() {
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_WRONG_DELETE, "click_wrong_delete", "");
		boolean isEmpty = deleteCurrentProblem();
		// 如果为空，显示无题界面
		if (isEmpty) {
			showNoErrorTopicView();
		}
	}

	private void doFeedBack() {
		Problem problem = getCurrentProblem();
		// Nothing is sent when there is no current problem, for example after every problem was
		// deleted.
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
		String title = "";
		// The title is the topic_num string formatted with the one-based problem number.
		title += getString(R.string.topic_num, (currentIndex + 1));
		return title;
	}

	private Problem getCurrentProblem() {
		Problem problem = null;
		// Returns null when currentIndex is outside the list, which includes an empty list.
		if (currentIndex >= 0 && currentIndex < problemList.size()) {
			problem = problemList.get(currentIndex);
		}

		return problem;
	}

	/**
	 * Passed to each ProblemConetntFragment in showProblem so tapping a knowledge point opens its
	 * card.
	 */
	private ProblemShowView.OnKnowledgeClickListener knowledgeClickListener = new ProblemShowView.OnKnowledgeClickListener() {
		@Override
		public void onKnowledgeClick(String knowledgeId) {
			showKnowledgeFragment(knowledgeId);
		}
	};

	private KnowledgeCardFragment.OnKnowledgeCardFragListener knowledgeCardListener = new KnowledgeCardFragment.OnKnowledgeCardFragListener() {
		@Override
		public void onCloseFragClick() {
			hideKnowledgeFragment();
		}
	};

	/**
	 * The card fragment is added on first use and then only shown with a new id, so one instance
	 * serves every knowledge point.
	 */
	private void showKnowledgeFragment(String knowledgeId) {
		if (knowledgeCardFragment == null) {
			addKnowledgeFragment(knowledgeId);
		} else {
			knowledgeCardFragment.setKnowledgeId(knowledgeId);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
			ft.show(knowledgeCardFragment);
			ft.commitAllowingStateLoss();
		}
	}

	private void addKnowledgeFragment(String knowledgeId) {
		knowledgeCardFragment = new KnowledgeCardFragment();
		knowledgeCardFragment.setFragListener(knowledgeCardListener);
		knowledgeCardFragment.setUserId(new PreferStore(AppContext.context).getCurrentUserId());
		knowledgeCardFragment.setKnowledgeId(knowledgeId);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		ft.replace(R.id.knowledge_view, knowledgeCardFragment);
		ft.commitAllowingStateLoss();
	}

	private void hideKnowledgeFragment() {
		if (knowledgeCardFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The card is hidden, not removed, so showKnowledgeFragment can show the same instance
			// again.
			ft.hide(knowledgeCardFragment);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Runs each time the window gains focus, with the menu button as the anchor for the
			// favourite tip.
			TipManager.getInstance().showFavorTip(menuBtn);
		}
	}
}
