/*
 * Shows the result screen for a finished sync practice set. It rebuilds the problem list and
 * problem set from the launching Intent or from saved state, then works out the correct count, the
 * medal type and whether the set is cloze or reading, and builds a numbered grid of green or
 * orange circles, a medal or cheer animation and a result sentence. For a gold medal it also shows
 * a weekly honor value, fetched by an async task that reports back through handleMessage and is
 * cached per problem set. Clicks lead to sharing a screenshot, fetching the next set, viewing the
 * analysis, redoing the set or going back, while animHandler replays the medal animation until the
 * activity is destroyed.
 */
package com.midero.uplus.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.midero.share.ShareHandler;
import com.midero.uplus.R;
import com.midero.uplus.asynctask.GetEnglishWordsTask;
import com.midero.uplus.asynctask.GetGoldNumAsyncTask;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.service.SyncTestManager;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.utils.bitmap.UplusAnimationDrawable;
import com.midero.uplus.widget.ClassmateRankFragment;
import com.midero.uplus.widget.ShareDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 同步练习测试结果界面
 */
public class SyncTestResultShowAct extends BaseActivity{
	/**
	 * The same key is used for the Intent extra and the saved Bundle. ANSWER_TYPE plays the
	 * animations and fetches the honor value over the network, while ANSWER_RESULT_TYPE shows
	 * still images and the cached value.
	 */
	public static final String SHOW_TYPE = "showType";
	public static final int ANSWER_TYPE = 0;// 答题
	public static final int ANSWER_RESULT_TYPE = 1;// 答题结果
	private int showType = ANSWER_TYPE;
	private View backBtn;
	private TextView tittleTextView;
	private ImageView shareBtn;
	private View layoutView;//保存图片布局view
	private ImageView medalImg;
	private ImageView cheerAnimImg;
	private ShareHandler shareHandler;
	private ProblemSet problemSet;
	private List<Problem> problemList;
	private int difficultyType = Constant.DifficultyType.BASIC_TYPE;// 0:基础 1：进阶
	private GetProblemsOperation getProblemsOperation;
	private TextView resultInfo;
	private Button doNextBtn;
	private View lookAnalysis;
	private int medalType = Constant.MedalType.NO_MEDAL;// 0:无奖牌 1：金奖 2：银奖 3：铜奖
	/**
	 * Stays -1 until a fetch succeeds; a successful value is capped at 500 before it is shown and
	 * cached.
	 */
	private int goldNum = -1;
	private TextView honorText;// 荣誉模块
	private String chapterId;// 章节id
	private int correctNum = 0;//正确数量
	private int problemCount;
	/**
	 * Only filled for cloze or reading sets; keys are grid positions and values are JSON strings
	 * whose "result" field holds the per-item outcome.
	 */
	private HashMap<Integer, String> resultMap;// 结果map
	private boolean isClozeOrRead = false;// 是否为完型填空或者阅读
	private GridView itemFlagGrid;
	private View progressBarView;
	private View refreshBtn;
	private GetGoldNumAsyncTask getGoldNumAsyncTask;
	private GetEnglishWordsTask getEnglishWordsTask;
	private View testAgainBtn;
	private View honorTips;//本周荣耀提示文字view
	private View syncOperationView;
	private LayoutInflater layoutInflater;
	/**
	 * Drives itemFlagGrid. The count is problemCount from the Intent, not the list size, so
	 * outside cloze or reading mode problemList must hold at least problemCount entries.
	 */
	private BaseAdapter itemFlagAdapter = new BaseAdapter() {

		public int getCount() {
			return problemCount;
		}

		public Object getItem(int position) {
			return null;
		}

		// In cloze or reading mode it parses the JSON stored under the position and reads
		// "result"; a missing or empty entry or a parse failure leaves -1. Otherwise it returns
		// the problem's own answer state.
		private int getItemProblemStat(int position) {
			int result = -1;
			if (isClozeOrRead) {
				String content = resultMap.get(position);
				if (!TextUtils.isEmpty(content)) {
					try {
						JsonNode jsonNode = JsonUtility.getObjectMapper().readTree(content);
						result = JsonUtility.jsonNodeToInt(jsonNode.get("result"));// 0:错误
						// 1:正确
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Problem problem = problemList.get(position);
				result = problem.getAnswerSate();
			}
			return result;
		}

		public long getItemId(int position) {
			return position;
		}

		// A new TextView is built on each call and convertView is not reused. Only ANSWER_CORRECT
		// is green, so wrong, unset and unparseable items all show orange, labelled from 1
		// (position 0 shows "1").
		public View getView(int position, View convertView, ViewGroup parent) {
			int res = getItemProblemStat(position);
			TextView itemflag = new TextView(SyncTestResultShowAct.this);
			int dp = UplusUtils.dip2px(SyncTestResultShowAct.this, 26);
			itemflag.setLayoutParams(new AbsListView.LayoutParams(dp, dp));
			itemflag.setText(position + 1 + "");
			itemflag.setClickable(false);
			itemflag.setGravity(Gravity.CENTER);
			itemflag.setTextColor(Color.WHITE);
			if (res == Constant.ANSWER_CORRECT) {
				itemflag.setBackgroundResource(R.drawable.circle_green);
			} else {
				itemflag.setBackgroundResource(R.drawable.circle_orange);
			}
			return itemflag;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_test_result_show_layout);
		// Static flag that marks the classmate ranking for reloading the next time it is shown.
		ClassmateRankFragment.needRefresh = true;
		layoutInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// 初始化数据
		if (savedInstanceState != null) {
			initData(savedInstanceState);
		} else {
			initData();
		}
		// 题目类型
		Problem problem = problemList.get(0);
		isClozeOrRead = (problem.getProblemType() == Constant.ProblemType.CLOZE_TEST_TYPE) || (problem.getProblemType() == Constant.ProblemType.READING_COMPREHENSION_TYPE);// 是否为完型填空或者阅读
		if (isClozeOrRead) {
			try {
				// The first problem's answer content holds the per-item results for the whole
				// passage; on IOException the trace is printed and resultMap stays unset.
				resultMap = JsonUtility.readValue(problem.getAnswerContent(), new TypeReference<HashMap<Integer, String>>() {
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Medal type and correct count are computed before initView because the result text and
		// share text read them.
		difficultyType = SettingManager.getInstance().getDifficultyType();// 0:基础
		// 1:进阶
		medalType = UplusUtils.getExamMedalType(problemSet);
		setCorrectNum();
		// 初始化view
		initView();
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData(Bundle savedInstanceState) {
		// 获取问题集
		problemList = (List<Problem>) savedInstanceState.getSerializable("problemList");
		problemSet = (ProblemSet) savedInstanceState.getSerializable("problemSet");
		showType = savedInstanceState.getInt(SHOW_TYPE, ANSWER_TYPE);
		chapterId = savedInstanceState.getString("chapterId");
		problemCount = savedInstanceState.getInt("problemCount");

		// Paired with SyncTestManager.onSaveInstanceState below, which writes into the same
		// bundle.
		SyncTestManager.initInstanceState(savedInstanceState);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		showType = intent.getIntExtra(SHOW_TYPE, ANSWER_TYPE);
		problemList = (List<Problem>) intent.getSerializableExtra("problemList");
		problemSet = (ProblemSet) intent.getSerializableExtra("problemSet");
		chapterId = intent.getStringExtra("chapterId");
		// A missing extra gives 0, which leaves the grid empty.
		problemCount = intent.getIntExtra("problemCount", 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match the ones read back in initData(Bundle).
		outState.putSerializable("problemList", (Serializable) problemList);
		outState.putSerializable("problemSet", problemSet);
		outState.putInt(SHOW_TYPE, showType);
		outState.putString("chapterId", chapterId);
		outState.putInt("problemCount", problemCount);
		SyncTestManager.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_EXERCISE_RESULT, "page_exercise_result", "");
	}

	/**
	 * Counts only problemList entries marked ANSWER_CORRECT; resultMap items are not counted.
	 */
	private void setCorrectNum() {
		correctNum = 0;
		if (problemList != null) {
			for (Problem problem : problemList) {
				if (problem.getAnswerSate() == Constant.ANSWER_CORRECT) {
					correctNum++;
				}
			}
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		layoutView = findViewById(R.id.layout_view);
		tittleTextView = (TextView) findViewById(R.id.title_txt);
		backBtn = findViewById(R.id.back_view);
		medalImg = (ImageView) findViewById(R.id.medal_img);
		cheerAnimImg = (ImageView) findViewById(R.id.bronze_anim_img);
		resultInfo = (TextView) findViewById(R.id.result_info);
		doNextBtn = (Button) findViewById(R.id.do_next);
		doNextBtn.setOnClickListener(this);
		testAgainBtn = findViewById(R.id.restart_btn);
		testAgainBtn.setOnClickListener(this);
		itemFlagGrid = (GridView) findViewById(R.id.problem_num_flag_grid);
		backBtn.setOnClickListener(SyncTestResultShowAct.this);
		lookAnalysis = findViewById(R.id.look_over_analysis);
		lookAnalysis.setOnClickListener(SyncTestResultShowAct.this);
		shareBtn = (ImageView) findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(SyncTestResultShowAct.this);
		syncOperationView = findViewById(R.id.sync_operations);
		refreshBtn = findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(SyncTestResultShowAct.this);
		progressBarView = findViewById(R.id.progress_bar);
		honorTips = findViewById(R.id.honor_tips);
		honorText = (TextView) findViewById(R.id.honor_text);
		if (isClozeOrRead) {
			// 完型填空或阅读时使用对应的按钮文字
			doNextBtn.setText(R.string.do_next_cloze_or_read);
		}
		// The adapter is attached before initItemFlag, which sizes the grid from the adapter's
		// count.
		itemFlagGrid.setAdapter(itemFlagAdapter);
		initItemFlag();
		initSyncPracticeView();
	}

	/**
	 * Rows of five: for 12 problems, 12/5 = 2 with remainder 2, so 3 rows and a height of 3×26dp +
	 * 2×10dp = 98dp, converted to pixels.
	 */
	private void initItemFlag() {
		int rowNum = itemFlagAdapter.getCount() / 5;
		int reset = itemFlagAdapter.getCount() % 5;
		if (reset != 0) {
			rowNum++;
		}
		int height = rowNum * UplusUtils.dip2px(SyncTestResultShowAct.this, 26) + (rowNum - 1) * UplusUtils.dip2px(SyncTestResultShowAct.this, 10);
		if (problemCount <= 5) {
			// With five or fewer items all sit in one centered row; for 3 items the width is
			// 3×(26dp + 2×5dp) + 80dp, about 188dp.
			int width = problemCount * (UplusUtils.dip2px(SyncTestResultShowAct.this, 26) + (problemCount - 1) * UplusUtils.dip2px(SyncTestResultShowAct.this, 5)) + UplusUtils.dip2px(SyncTestResultShowAct.this, 80);
			itemFlagGrid.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			((LinearLayout.LayoutParams) itemFlagGrid.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
			itemFlagGrid.setNumColumns(problemCount);
		} else {
			itemFlagGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			itemFlagGrid.setNumColumns(GridView.AUTO_FIT);
		}
	}

	/**
	 * 显示同步练习
	 */
	private void initSyncPracticeView() {
		syncOperationView.setVisibility(View.VISIBLE);
		resultInfo.setVisibility(View.VISIBLE);
		tittleTextView.setText(getTitleName());
		// Only a gold medal shows the honor area; every other medal type hides it.
		if (medalType == Constant.MedalType.GOLD_MEDAL) {
			dealGoldNum();
		} else {
			honorTips.setVisibility(View.GONE);
		}
		initSyncPracticeMedalImg();
		setResultInfo();
	}

	private String getTitleName() {
		String titleText = "";
		Problem problem = problemList.get(0);
		if (problem.getProblemType() == Constant.ProblemType.CLOZE_TEST_TYPE) {
			titleText = getString(R.string.english_cloze);
		} else if (problem.getProblemType() == Constant.ProblemType.READING_COMPREHENSION_TYPE) {
			titleText = getString(R.string.english_read);
		} else {
			titleText = problemSet == null ? "" : problemSet.getName();
		}
		return titleText;
	}

	/**
	 * 查询周荣耀值
	 */
	private void dealGoldNum() {
		// A fresh answer fetches from the network; a revisit reads the value cached by
		// dealGetGoldNumBundle.
		if (showType == ANSWER_TYPE) {
			honorTips.setVisibility(View.VISIBLE);
			showGoldNumLoading();
			startToGetGoldNum();
		} else {
			showLocalGoldNum();
		}
	}

	/**
	 * 显示本地缓存的荣耀值
	 */
	private void showLocalGoldNum() {
		int num = UplusUtils.getSyncExerciseResult(problemSet.getId());
		// A negative cached value means nothing has been stored for this set, so the honor tips
		// are hidden.
		if (num < 0) {
			honorTips.setVisibility(View.GONE);
		} else {
			honorTips.setVisibility(View.VISIBLE);
			showGoldNumSuccess(num);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// GetGoldNumAsyncTask posts its outcome to the activity handler with this what code; the
		// base class handles the message first.
		if (msg.what == GetGoldNumAsyncTask.WHAT) {
			Bundle bundle = msg.getData();
			dealGetGoldNumBundle(bundle);
		}
	}

	/**
	 * A null bundle and all three failure codes show the retry state, and a missing RESULT key
	 * counts as OTHER_FALSE. On success a value of 730 becomes 500, is cached under the set id for
	 * later revisits and is displayed.
	 */
	private void dealGetGoldNumBundle(Bundle bundle) {
		if (bundle == null) {
			showGoldNumFalse();
		} else {
			int result = bundle.getInt(GetGoldNumAsyncTask.RESULT, GetGoldNumAsyncTask.OTHER_FALSE);
			if (result == GetGoldNumAsyncTask.SUCCESS) {
				goldNum = bundle.getInt(GetGoldNumAsyncTask.GOLD_NUM);
				if (goldNum > 500) {
					goldNum = 500;
				}
				UplusUtils.saveSyncExerciseResult(problemSet.getId(), goldNum);
				showGoldNumSuccess(goldNum);
			} else if (result == GetGoldNumAsyncTask.NETWORK_FLASE) {
				showGoldNumFalse();
			} else if (result == GetGoldNumAsyncTask.NETWORK_CONNECT_FLASE) {
				showGoldNumFalse();
			} else if (result == GetGoldNumAsyncTask.OTHER_FALSE) {
				showGoldNumFalse();
			}
		}
	}

	/**
	 * 开始获取周荣耀值
	 */
	private void startToGetGoldNum() {
		// Reached from dealGoldNum and from the refresh button; any earlier task is cancelled
		// before a new one starts.
		if (getGoldNumAsyncTask != null) {
			getGoldNumAsyncTask.cancel(true);
			getGoldNumAsyncTask = null;
		}
		getGoldNumAsyncTask = new GetGoldNumAsyncTask(this, handler, problemSet);
		getGoldNumAsyncTask.execute();
		showGoldNumLoading();
	}

	/**
	 * The loading, success and failure methods switch between the progress bar, refresh button and
	 * share button. On success sharing appears only when UplusConfig.needShare is set, and the
	 * parameter shadows the field.
	 */
	private void showGoldNumSuccess(int goldNum) {
		if (UplusConfig.needShare) {
			shareBtn.setVisibility(View.VISIBLE);
		} else {
			shareBtn.setVisibility(View.GONE);
		}
		progressBarView.setVisibility(View.GONE);
		refreshBtn.setVisibility(View.GONE);
		honorText.setText(getResources().getString(
				R.string.gold_num_info, getCurrentUserName(), goldNum));
	}
	
	/**
	 * 获取当前用户名称
	 * @return
	 */
	private String getCurrentUserName(){
		// Reads the current user id from preferences and looks up the user; if there is no record,
		// an empty name goes into the honor text.
		PreferStore ps = new PreferStore(this);
		String userId = ps.getCurrentUserId();
		UserBusiness userBusiness = new UserBusiness(this);
		UserInfo user = userBusiness.getUserInfo(userId);
		if(user == null){
			return "";
		}
		return user.getUserName();
	}

	private void showGoldNumFalse() {
		shareBtn.setVisibility(View.GONE);
		progressBarView.setVisibility(View.GONE);
		refreshBtn.setVisibility(View.VISIBLE);
		honorText.setText(getResources().getString(R.string.get_num_error));
	}

	private void showGoldNumLoading() {
		shareBtn.setVisibility(View.GONE);
		progressBarView.setVisibility(View.VISIBLE);
		refreshBtn.setVisibility(View.GONE);
		honorText.setText(getResources().getString(R.string.get_num_loading));
	}

	/**
	 * 初始化同步练习奖牌图片
	 */
	private void initSyncPracticeMedalImg() {
		// The cheer image is hidden first. The three medal cases load an animation drawable and
		// fall through to showAnim, while the default loads the cheer frames and returns early,
		// reaching showAnim through showCheerAnim.
		cheerAnimImg.setVisibility(View.GONE);
		switch (medalType) {
		case Constant.MedalType.GOLD_MEDAL:
			medalImg.setImageResource(R.drawable.gold_medal_anim);
			break;
		case Constant.MedalType.SILVER_MEDAL:
			medalImg.setImageResource(R.drawable.sliver_medal_anim);
			break;
		case Constant.MedalType.BRONZE_MEDAL:
			medalImg.setImageResource(R.drawable.bronze_medal_anim);
			break;
		default:
			medalImg.setImageResource(R.drawable.cheer_other_anim);
			cheerAnimImg.setImageResource(R.drawable.cheer_anim);
			showCheerAnim();
			return;
		}
		// The cast requires each medal resource to be an AnimationDrawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) medalImg.getDrawable();
		showAnim(animationDrawable);
	}

	/**
	 * 播放奖牌动画
	 * 
	 * @param animationDrawable
	 */
	private void showAnim(AnimationDrawable animationDrawable) {
		// A revisit jumps to the last frame to show a still medal. A fresh answer starts the
		// animHandler loop, and isFirstAnim makes the second run follow the first without delay.
		if (showType == ANSWER_RESULT_TYPE) {
			animationDrawable.selectDrawable(animationDrawable.getNumberOfFrames() - 1);
		} else {
			isFirstAnim = true;
			animHandler.sendEmptyMessage(17);
		}
	}

	/**
	 * 显示加油动画
	 */
	private void showCheerAnim() {
		// A revisit hides the medal slot and shows the cheer image still. A fresh answer loops the
		// medal-slot frames and posts the cheer start so it runs once the view is laid out.
		if (showType == ANSWER_RESULT_TYPE) {
			medalImg.setVisibility(View.GONE);
			cheerAnimImg.setVisibility(View.VISIBLE);
		} else {
			cheerAnimImg.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) medalImg.getDrawable();
			showAnim(animationDrawable);
			cheerAnimImg.post(new Runnable() {
				@Override
				public void run() {
					AnimationDrawable cheerAnimationDrawable = (AnimationDrawable) cheerAnimImg.getDrawable();
					cheerAnimationDrawable.start();
				}
			});
		}
	}

	private void setResultInfo() {
		// Math shows text based on difficulty; other subjects split into word sets and general
		// English sets.
		int subjectId = SettingManager.getInstance().getSubjectId();
		if (subjectId == Constant.SubjectId.MATH) {
			setSyncPracticeResultInfo();
		} else {
			if (problemSet.isEnglishWordsProblemset()) {
				setEnglishWordResultInfo();
			} else {
				setEnglishResultInfo();
			}
		}
	}
	
	/**
	 * 设置英语单词练习题结果显示
	 */
	private void setEnglishWordResultInfo() {
		// For a full mark of 10 and 8 correct, offCount is 2, which gives the silver text with
		// "8". 0 gives gold, 1–2 silver, 3–4 bronze, and anything else, including negative values,
		// gives the cheer text.
		int offCount = problemSet.getFullMark() - correctNum;
		String resultInfoText = null;
		switch (offCount) {
		case 0:
			resultInfoText = getString(R.string.english_gold_result);
			break;
		case 1:
		case 2:
			resultInfoText = getString(R.string.english_silver_result, correctNum + "");
			break;
		case 3:
		case 4:
			resultInfoText = getString(R.string.english_bronze_result, correctNum + "");
			break;
		default:
			resultInfoText = getString(R.string.english_cheer_result);
			break;
		}
		resultInfo.setText(resultInfoText);
	}

	/**
	 * 设置英语同步结果显示文字
	 */
	private void setEnglishResultInfo() {
		String resultInfoText = null;
		resultInfoText = getString(R.string.english_corrent_info, problemSet.getScore());
		resultInfo.setText(resultInfoText);
	}

	/**
	 * 设置练习结果显示文字
	 */
	private void setSyncPracticeResultInfo() {
		String resultInfoText = null;
		// A difficulty other than basic or hard leaves the text null, so the TextView shows
		// nothing.
		switch (difficultyType) {
		case Constant.DifficultyType.BASIC_TYPE:
			resultInfoText = getString(R.string.basic_correct_info, problemSet.getScore());
			break;
		case Constant.DifficultyType.HARD_TYPE:
			resultInfoText = getString(R.string.hard_correct_info, problemSet.getScore());
			break;
		default:
			break;
		}
		resultInfo.setText(resultInfoText);
	}

	/**
	 * 返回分享图片bundle
	 * 
	 * @return
	 */
	private Bundle getBundle() {
		// Built when the share button is clicked, so the image is a screenshot of layoutView as it
		// looks at that moment.
		Bundle bundle = new Bundle();
		bundle.putString("tittle", getShareTittle());
		bundle.putString("content", getShareDescription());
		Bitmap bitmap = viewToBitmap();
		bundle.putParcelable("imageObj", bitmap);
		bundle.putString("targetUrl", "http://www.share-site.example/");
		bundle.putString("wxTargetUrl", "http://www.share-site.example/");
		return bundle;
	}

	/**
	 * 获取分享标题
	 * 
	 * @return
	 */
	private String getShareTittle() {
		return getString(R.string.share_tittle);
	}

	/**
	 * 获取无奖牌的分享描述
	 * 
	 * @return
	 */
	private String getNoMedalDescription() {
		// Adds 0–2 to the base resource id, so the three no-medal description strings must have
		// consecutive ids.
		int num = new Random().nextInt(3);// 0-2
		return getString(R.string.share_no_medal_des0 + num);
	}

	/**
	 * 将学习信息界面转为图片
	 * 
	 * @return bitmap
	 */
	private Bitmap viewToBitmap() {
		// Turns on and builds the view's drawing cache and returns that cached bitmap; it returns
		// null when layoutView was not found.
		Bitmap bitmap = null;
		if (layoutView != null) {
			layoutView.setDrawingCacheEnabled(true);
			layoutView.buildDrawingCache();
			bitmap = layoutView.getDrawingCache();
		}
		return bitmap;
	}

	/**
	 * 获取分享描述
	 * 
	 * @return
	 */
	private String getShareDescription() {
		String description = null;
		if (problemSet.isEnglishWordsProblemset()) {
			description = getEnglishWordShareDescription();
		} else {
			description = getNormalProblemShareDescription();
		}
		return description;
	}
	
	/**
	 * 获取英语单词的分享描述文字
	 * @return
	 */
	private String getEnglishWordShareDescription(){
		String description = null;
		// Every medal type shares one description group. Without a medal, zero correct answers
		// pick the zero-score group and other counts pick the no-medal group, each offset by the
		// same random 0–2 and relying on consecutive ids.
		int index = new Random().nextInt(3);// 0-2
		switch (medalType) {
		case Constant.MedalType.GOLD_MEDAL:
		case Constant.MedalType.SILVER_MEDAL:
		case Constant.MedalType.BRONZE_MEDAL:
			description = getString(R.string.share_english_gold_des0 + index);// 有奖牌
			break;
		default:
			if (correctNum == 0) {
				description = getString(R.string.share_english_zero_des0 + index);// 零分
			} else {// 无奖
				description = getString(R.string.share_english_no_medal_des0 + index);
			}
			break;
		}
		return description;
	}
	
	/**
	 * 获取一般题目的分享描述文字
	 * @return
	 */
	private String getNormalProblemShareDescription(){
		String description = null;
		switch (medalType) {
		case Constant.MedalType.GOLD_MEDAL:
			description = getString(R.string.share_gold_des);// 金奖
			break;
		case Constant.MedalType.SILVER_MEDAL:
			description = getString(R.string.share_silver_des);// 银奖
			break;
		case Constant.MedalType.BRONZE_MEDAL:
			description = getString(R.string.share_bronze_des);// 铜奖
			break;
		default:// 无奖
			description = getNoMedalDescription();
			break;
		}
		return description;
	}

	@Override
	public void onClick(View v) {
		// The first four branches compare ids; refresh and redo compare the view itself.
		int id = v.getId();
		if (id == R.id.back_view) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXERCISE_RESULT_BACK, "click_exercise_result_back", "");
			// Static flags on SyncExerciseAct tell it to reload and to scroll to its position when
			// it shows again.
			SyncExerciseAct.need_refresh = true;
			SyncExerciseAct.need_location = true;
			finish();
		} else if (id == R.id.share_btn) {// 分享截图
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_RESULT_SHARE, "c_exercise_result_share", "");
			showShareDialog();
		} else if (id == R.id.do_next) {// 继续做题
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_RESULT_MORE, "c_exercise_result_more", "");
			// Word sets fetch their next page through GetEnglishWordsTask, and other sets through
			// GetProblemsOperation.
			if (problemSet.isEnglishWordsProblemset()) {// 英语单词获取下一页牌牌
				getNewYYDCProblems();
			} else {
				toGetProblems();
			}
		} else if (id == R.id.look_over_analysis) {
			// The result screen finishes before the next screen opens, so it leaves the back
			// stack. Analysis opens the same set with testAgain false, and redo opens it with
			// testAgain true.
			finish();
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXERCISE_RESULT_EXPLAIN, "click_exercise_result_explain", "");
			toProblemDetailShowAct(problemSet, false);
		} else if (v == refreshBtn) {// 刷新获取荣耀值
			startToGetGoldNum();
		} else if (v == testAgainBtn) {// 再测一套
			finish();
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXERCISE_REDO, "click_exercise_redo", "");
			toProblemDetailShowAct(problemSet, true);
		}
	}

	/**
	 * 分享
	 */
	private void showShareDialog() {
		// Created once, with a request type that depends on the study phase.
		if (shareHandler == null) {
			shareHandler = new ShareHandler(getShareRequestType());
		}
		shareHandler.doShare(this, ShareDialog.PIC_TYPE, getBundle());
	}

	/**
	 * 获取分享类型请求码
	 * 
	 * @return
	 */
	private String getShareRequestType() {
		// A junior set builds "com.midero.share.junior.sync_result"; any other phase uses
		// ".senior".
		String requestType = "com.midero.share";
		if (problemSet.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
			requestType += ".junior";
		} else {
			requestType += ".senior";
		}
		requestType += ".sync_result";
		return requestType;
	}

	private void toGetProblems() {
		// The operation and its listener are created once and reused on later clicks. Success
		// finishes this screen and opens the returned set, whose parameter shadows the field;
		// start and failure do nothing, so the screen stays.
		if (getProblemsOperation == null) {
			getProblemsOperation = new GetProblemsOperation(this, problemSet.getPackageId(), problemSet.getStudyPhase(), GetProblemsOperation.GET_SECTIONS_PROBLEMS);
			getProblemsOperation.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {
				@Override
				public void onStartGetProblems() {
				}

				@Override
				public void getProblemsSucess(ProblemSet problemSet) {
					finish();
					toProblemDetailShowAct(problemSet, false);
				}

				@Override
				public void getProblemsFalse() {
				}
			});
		}
		getProblemsOperation.operation(problemSet.getParentId());
	}
	
	/**
	 * 获取英语题目
	 */
	private void getNewYYDCProblems() {
		// The progress dialog comes first, and any running earlier task is cancelled. On success
		// the new set keeps the old name, replaces the field and opens as a retest; on error the
		// dialog closes and a toast shows while the screen stays.
		showProgressDialog(getString(R.string.data_loading));
		if (getEnglishWordsTask != null && !getEnglishWordsTask.isCancelled()) {
			getEnglishWordsTask.cancel(true);
			getEnglishWordsTask = null;
		}
		getEnglishWordsTask = new GetEnglishWordsTask();
		getEnglishWordsTask.setTaskParams(problemSet.getParentId(), EnglishWordManager.getInstance().getCurrentWordType());
		getEnglishWordsTask.setCallback(new GetEnglishWordsTask.OnGetEnglishWordsCallback() {

			@Override
			public void onSuccess(ProblemSet ps) {
				ps.setName(problemSet.getName());
				problemSet = ps;
				dismissProgressDialog();
				finish();
				toProblemDetailShowAct(ps, true);
			}

			@Override
			public void onError() {
				dismissProgressDialog();
				UplusUtils.showToast(SyncTestResultShowAct.this, getString(R.string.data_loaded_failed), Gravity.CENTER);
			}
		});
		getEnglishWordsTask.execute();
	}

	/**
	 * ProblemDetailShowAct reads these extras, with type SYNC_PRACTICE marking the sync practice
	 * flow.
	 */
	private void toProblemDetailShowAct(ProblemSet problemSet, boolean testAgain) {
		Intent intent = new Intent(this, ProblemDetailShowAct.class);
		intent.putExtra("problemSet", problemSet);
		intent.putExtra("testAgain", testAgain);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("type", ProblemDetailShowAct.SYNC_PRACTICE);
		startActivity(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, with repeat count 0, records the event, sets the refresh
		// flags and finishes; super is still called for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			SyncExerciseAct.need_refresh = true;
			SyncExerciseAct.need_location = true;
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXERCISE_RESULT_BACK_KEY, "click_exercise_result_back_key", "");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		SyncExerciseAct.need_refresh = true;
		// destroyed stops onAnimationEnd from rescheduling, and clearing the queued messages ends
		// the replay loop.
		destroyed = true;
		animHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * isFirstAnim makes the first replay follow at once; after that each replay waits 2000 ms
	 * after the previous run ends.
	 */
	private boolean isFirstAnim = false;
	private boolean destroyed = false;
	/**
	 * Each message wraps the medal's current drawable in a new UplusAnimationDrawable and starts
	 * it, and its end callback sends the next message. The handler ignores msg.what, and 17 is the
	 * only code ever sent.
	 */
	private Handler animHandler = new Handler() {

		public void handleMessage(Message msg) {
			UplusAnimationDrawable mAnimationDrawable = new UplusAnimationDrawable((AnimationDrawable) medalImg.getDrawable(), SyncTestResultShowAct.this.medalImg) {
				@Override
				protected void onAnimationEnd() {
					if (destroyed) {
						return;
					}
					if (isFirstAnim) {
						isFirstAnim = false;
						animHandler.sendEmptyMessage(17);
					} else {
						animHandler.sendEmptyMessageDelayed(17, 2000);
					}
				}
			};
			mAnimationDrawable.start();
		}
	};
}
