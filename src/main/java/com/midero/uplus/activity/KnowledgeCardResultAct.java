/*
 * Shows the outcome of a finished problem set: it counts correctly answered problems, draws
 * numbered flag rows that mark each problem right or wrong, and picks a result text by subject and
 * problem-set kind. State comes from the launching Intent, or from the saved Bundle on recreation,
 * and onSaveInstanceState writes the same keys back. onCreate must load data before setCorrectNum
 * and initView, because the flag rows and result text read problemList, problemSet and correctNum.
 * The buttons lead back, to a shared snapshot, to more problems, to the analysis or to a redo. The
 * type field decides whether more problems are fetched by section or by knowledge-card relation
 * ids, and which share request type is used.
 */
package com.midero.uplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.share.ShareHandler;
import com.midero.uplus.R;
import com.midero.uplus.asynctask.GetEnglishWordsTask;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.service.SyncTestManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ClassmateRankFragment;
import com.midero.uplus.widget.ShareDialog;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class KnowledgeCardResultAct extends BaseActivity {
	private TextView tittleTextView;
	private View backBtn;
	private ImageView medalImg;
	private ImageView shareBtn;
	private View layoutView;
	private View testAgainBtn;
	private View doNextBtn;
	private View lookAnalysis;
	private TextView resultInfo;
	private LinearLayout itemFlagParent;

	private LayoutInflater layoutInflater;

	private View syncOperationView;
	private List<Problem> problemList;
	private ProblemSet problemSet;
	private String chapterId;
	private int showType = ANSWER_TYPE;
	private ShareHandler shareHandler;

	public static final int ANSWER_TYPE = 0;
	public static final int ANSWER_RESULT_TYPE = 1;
	public static final String INTENT_DATA_TYPE = "type";

	public static final String SHOW_TYPE = "showType";
	/**
	 * ProblemDetailShowAct.SYNC_PRACTICE selects the section fetch and the ".sync_result" share
	 * type. Any other value selects the knowledge-card fetch and ".knowledge_card_result". It
	 * defaults to SYNC_PRACTICE when no value was passed.
	 */
	private int type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knolwedge_card_result_activity);
		// Raises the static needRefresh flag of ClassmateRankFragment each time this screen is
		// created, including recreation from saved state.
		ClassmateRankFragment.needRefresh = true;
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// On recreation the saved Bundle takes priority over the Intent; its keys match the ones
		// written in onSaveInstanceState.
		if (savedInstanceState != null) {
			initData(savedInstanceState);
		} else {
			initData();
		}
		// Must run before initView, since the English-words result text reads correctNum.
		setCorrectNum();
		initView();
		setViewsColor();

	}

	private void initData(Bundle savedInstanceState) {
		problemList = (List<Problem>) savedInstanceState
				.getSerializable("problemList");
		problemSet = (ProblemSet) savedInstanceState.getSerializable("problemSet");
		showType = savedInstanceState.getInt(SHOW_TYPE, ANSWER_TYPE);
		chapterId = savedInstanceState.getString("chapterId");
		type = savedInstanceState.getInt(INTENT_DATA_TYPE, ProblemDetailShowAct.SYNC_PRACTICE);
		// SyncTestManager restores its own entries from the same Bundle it wrote into during
		// onSaveInstanceState, so its state comes back together with this screen's.
		SyncTestManager.initInstanceState(savedInstanceState);
	}

	private void initData() {
		Intent intent = getIntent();
		showType = intent.getIntExtra(SHOW_TYPE, ANSWER_TYPE);
		problemList = (List<Problem>) intent.getSerializableExtra("problemList");

		problemSet = (ProblemSet) intent.getSerializableExtra("problemSet");

		chapterId = intent.getStringExtra("chapterId");
		type = getIntent().getIntExtra(INTENT_DATA_TYPE, ProblemDetailShowAct.SYNC_PRACTICE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// putSerializable needs a Serializable value, so the list must be a serializable
		// implementation such as ArrayList, or this cast throws ClassCastException.
		outState.putSerializable("problemList", (Serializable) problemList);
		outState.putSerializable("problemSet", problemSet);
		outState.putInt(SHOW_TYPE, showType);
		outState.putString("chapterId", chapterId);
		outState.putInt(INTENT_DATA_TYPE, type);
		SyncTestManager.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_EXERCISE_RESULT, "page_exercise_result", "");

	}

	private void setCorrectNum() {
		// Reset first so a repeated call recounts instead of adding up. A null list leaves the
		// count at 0; states correct, wrong, correct give 2.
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
	 * Read from SettingManager in initView.
	 */
	private int difficultyType = 0;
	/**
	 * Set in initView from UplusUtils.getExamMedalType and read by the share description methods.
	 */
	private int medalType = Constant.MedalType.NO_MEDAL;
	private int correctNum = 0;

	/**
	 * Each clickable view registers this activity as its listener, and onClick dispatches on the
	 * view. The medal type is computed before the flag rows and the result text are built.
	 */
	private void initView() {
		layoutView = findViewById(R.id.layout_view);
		tittleTextView = (TextView) findViewById(R.id.title_txt);
		backBtn = findViewById(R.id.back_view);
		resultInfo = (TextView) findViewById(R.id.result_info);

		doNextBtn = findViewById(R.id.do_next);
		doNextBtn.setOnClickListener(this);

		testAgainBtn = findViewById(R.id.restart_btn);
		testAgainBtn.setOnClickListener(this);

		itemFlagParent = (LinearLayout) findViewById(R.id.problem_num_flag);

		backBtn.setOnClickListener(this);

		lookAnalysis = findViewById(R.id.look_over_analysis);
		lookAnalysis.setOnClickListener(this);

		shareBtn = (ImageView) findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(this);
		difficultyType = SettingManager.getInstance().getDifficultyType();
		medalType = UplusUtils.getExamMedalType(problemSet);
		syncOperationView = findViewById(R.id.sync_operations);
		medalImg = (ImageView) findViewById(R.id.medal_img);
		initProblemNumFlag();

		initSyncPracticeView();
	}

	private void setViewsColor() {
	}

	private void initSyncPracticeView() {
		syncOperationView.setVisibility(View.VISIBLE);
		resultInfo.setVisibility(View.VISIBLE);

		// A null problemSet gives an empty title instead of a crash at this step.
		tittleTextView.setText(problemSet == null ? "" : problemSet.getName());
		setResultInfo();
	}

	private void setResultInfo() {
		// The math subject is tested first, so under math even an English-words set shows the
		// plain score text. Outside math, a words set gets the tiered text and any other set gets
		// the styled score.
		if (SettingManager.getInstance().getSubjectId() == Constant.SubjectId.MATH) {
			setSyncPracticeResultInfo();
		} else if (problemSet.isEnglishWordsProblemset()) {
			setEnglishWordResultInfo();
		} else {
			setEnglishResultInfo();
		}
	}

	private void setEnglishWordResultInfo() {
		String resultInfoString = "";
		// Treats the full mark as the problem count. For example, fullMark 10 and correctNum 7
		// give wrongCount 3, the bronze text with "7". A negative count, where correctNum exceeds
		// fullMark, falls to the default text.
		int wrongCount = (problemSet.getFullMark() - correctNum);
		switch (wrongCount) {
		case 0:
			resultInfoString = getString(R.string.english_gold_result);
			break;
		case 1:
		case 2:
			resultInfoString = getString(R.string.english_silver_result, ""
					+ correctNum);
			break;
		case 3:
		case 4:
			resultInfoString = getString(R.string.english_bronze_result, ""
					+ correctNum);
			break;
		default:
			resultInfoString = getString(R.string.english_cheer_result);
		}
		resultInfo.setText(resultInfoString);
	}

	private void setEnglishResultInfo() {

		String resInfoString = getString(R.string.english_corrent_info,
				problemSet.getScore());
		// The span covers the fixed range 5 to 6, so the formatted string must be at least six
		// characters long or setSpan throws. TextAppearanceSpan reads the size 50 as pixels.
		SpannableString spannableString = new SpannableString(resInfoString);

		// Large black text for the character at index 5
		spannableString.setSpan(
				new TextAppearanceSpan(null, Typeface.NORMAL, 50, ColorStateList
						.valueOf(Color.BLACK),
						ColorStateList.valueOf(Color.BLACK)), 5, 6,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		resultInfo.setText(spannableString);

	}

	private void setSyncPracticeResultInfo() {
		// The math result is just the set's score formatted into correct_info, with no styling.
		String correctInfo = getString(R.string.correct_info,
				problemSet.getScore());
		resultInfo.setText(correctInfo);
	}

	private void initProblemNumFlag() {
		// Unlike setCorrectNum, this needs a non-null problemList.
		int size = problemList.size();
		int parentLayoutNum = size / 5;
		LinearLayout parent;
		int mod = size % 5;
		if (mod > 0) {
			parentLayoutNum++;
		}

		// One row per five problems, the last row holds the remainder
		for (int i = 0; i < parentLayoutNum; i++) {
			if (i == parentLayoutNum - 1 && mod > 0) {
				parent = initProblemNumFlag(i * 5, i * 5 + mod - 1);
			} else {
				parent = initProblemNumFlag(i * 5, i * 5 + 4);
			}
			itemFlagParent.addView(parent);
		}

	}

	/**
	 * Builds one centred horizontal row holding buttons for problem indices start to end
	 * inclusive, labelled from 1.
	 */
	private LinearLayout initProblemNumFlag(int start, int end) {
		int size = getResources().getDimensionPixelSize(
				R.dimen.sync_item_num_flag_big_size);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size,
				size, 0f);
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(parentParam);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// The padding is raw pixels, while the margins below convert 3 dp through dip2px.
		linearLayout.setPadding(0, 10, 0, 10);
		Button itemBtn;
		int textSize = getResources().getDimensionPixelSize(
				R.dimen.general_text_size_small);
		for (int i = start; i <= end; i++) {
			itemBtn = (Button) layoutInflater.inflate(
					R.layout.single_problem_item_flag, null);
			linearLayout.addView(itemBtn);
			if (i == 0) {
				param.setMargins(0, 0, UplusUtils.dip2px(this, 3), 0);
			} else {
				param.setMargins(UplusUtils.dip2px(this, 3), 0,
						UplusUtils.dip2px(this, 3), 0);
			}

			itemBtn.setText("" + (i + 1));
			itemBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			itemBtn.setLayoutParams(param);
			Problem problem = problemList.get(i);
			// Any state other than ANSWER_CORRECT, unanswered included, gets the error background
			// and text colour from the static maps in ProblemDetailShowAct.
			if (problem.getAnswerSate() == Constant.ANSWER_CORRECT) {
				itemBtn.setBackgroundResource(ProblemDetailShowAct.itemBgMap
						.get(ProblemDetailShowAct.CORRECT));
				itemBtn.setTextColor(ProblemDetailShowAct.colorMap
						.get(ProblemDetailShowAct.CORRECT));
			} else {
				itemBtn.setBackgroundResource(ProblemDetailShowAct.itemBgMap
						.get(ProblemDetailShowAct.ERROR));
				itemBtn.setTextColor(ProblemDetailShowAct.colorMap
						.get(ProblemDetailShowAct.ERROR));
			}
		}
		return linearLayout;
	}


	/**
	 * Packs the title, a text from UplusUtils, a bitmap snapshot of the result layout and the
	 * target links. ShareHandler receives this bundle on each share.
	 */
	private Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("tittle", getShareTittle());
		bundle.putString("content", UplusUtils.getShareProblemStr(this));
		Bitmap bitmap = viewToBitmap();
		bundle.putParcelable("imageObj", bitmap);
		bundle.putString(
				"targetUrl",
				"http://www.demo-portal.example/");
		bundle.putString("wxTargetUrl", "http://www.demo-portal.example/");
		return bundle;
	}

	private String getShareTittle() {

		return getString(R.string.share_tittle);
	}

	private String getNoMedalDescription() {
		// One of three consecutive string resources, picked at random
		return getString(R.string.share_no_medal_des0 + new Random().nextInt(3));
	}

	/**
	 * Snapshots layoutView through its drawing cache. It returns null when layoutView has not been
	 * found, for example before initView.
	 */
	private Bitmap viewToBitmap() {
		Bitmap bitmap = null;
		if (layoutView != null) {
			layoutView.setDrawingCacheEnabled(true);
			layoutView.buildDrawingCache();
			bitmap = layoutView.getDrawingCache();
		}
		return bitmap;
	}

	/**
	 * English-words sets use the medal-group texts; any other set uses per-medal texts.
	 */
	private String getShareDescription() {
		String description = "";
		if (problemSet.isEnglishWordsProblemset()) {
			description = getEnglishWordShareDescription();
		} else {
			description = getNormalProblemShareDescription();
		}
		return description;
	}

	private String getEnglishWordShareDescription() {
		String description = "";
		// Each description group consists of three consecutive string resources
		int randomNo = new Random().nextInt(3);
		// All three medals share the gold group. With no medal, zero correct answers pick the zero
		// group, and the break inside the if leaves the switch before the no-medal group.
		switch (medalType) {
		case Constant.MedalType.GOLD_MEDAL:
		case Constant.MedalType.SILVER_MEDAL:
		case Constant.MedalType.BRONZE_MEDAL:
			description = getString(R.string.share_english_gold_des0 + randomNo);
			break;

		default:
			if (correctNum == 0) {
				description = getString(R.string.share_english_zero_des0 + randomNo);
				break;
			}
			description = getString(R.string.share_english_no_medal_des0 + randomNo);
		}
		return description;
	}

	/**
	 * Each medal maps to one fixed string; a set without a medal gets a random no-medal text.
	 */
	private String getNormalProblemShareDescription() {
		String description = "";
		switch (medalType) {
		case Constant.MedalType.GOLD_MEDAL:
			description = getString(R.string.share_gold_des);
			break;
		case Constant.MedalType.SILVER_MEDAL:
			description = getString(R.string.share_silver_des);
			break;
		case Constant.MedalType.BRONZE_MEDAL:
			description = getString(R.string.share_bronze_des);
			break;
		default:
			description = getNoMedalDescription();
		}
		return description;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_view) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXERCISE_RESULT_BACK,
					"click_exercise_result_back", "");
			// Sets SyncExerciseAct's static refresh and location flags before closing, the same as
			// the hardware back key does.
			SyncExerciseAct.need_refresh = true;
			SyncExerciseAct.need_location = true;
			finish();
		} else if (v.getId() == R.id.share_btn) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_RESULT_SHARE,
					"c_exercise_result_share", "");
			showShareDialog();
		} else if (v.getId() == R.id.do_next) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_RESULT_MORE,
					"c_exercise_result_more", "");
			toGetProblems();

		} else if (v.getId() == R.id.look_over_analysis) {
			// finish only requests closing, so the code below still runs and the next activity
			// starts from this context.
			finish();
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXERCISE_RESULT_EXPLAIN,
					"click_exercise_result_explain", "");
			toProblemDetailShowAct(problemSet, false);

		} else if (v == testAgainBtn) {
			finish();
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXERCISE_REDO,
					"click_exercise_redo", "");
			toProblemDetailShowAct(problemSet, true);
		}

	}

	private void showShareDialog() {
		// The handler is created only once, so its request type is fixed at the first share. The
		// bundle, and with it the snapshot, is rebuilt on every share.
		if (shareHandler == null) {
			shareHandler = new ShareHandler(getShareRequestType());
		}
		shareHandler.doShare(this, ShareDialog.PIC_TYPE, getBundle());
	}

	/**
	 * Example: a junior phase with SYNC_PRACTICE gives "com.midero.share.junior.sync_result". Any
	 * phase that is not junior counts as senior.
	 */
	private String getShareRequestType() {
		String requestType = "com.midero.share";
		if (problemSet.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
			requestType += ".junior";
		} else {
			requestType += ".senior";
		}
		if (type == ProblemDetailShowAct.SYNC_PRACTICE) {
			requestType += ".sync_result";
		} else {
			requestType += ".knowledge_card_result";
		}
		LogUtil.d(TAG, "requestType:" + requestType);
		return requestType;
	}

	/**
	 * Created on the first request and reused afterwards, so its listener and settings are
	 * configured only once.
	 */
	private GetProblemsOperation getProblemsOperation;

	private void toGetProblems() {
		if (type == ProblemDetailShowAct.SYNC_PRACTICE) {
			toGetSyncExerciseProblems();
		} else {
			toGetKnowledgeCardProblems();
		}
	}

	/**
	 * Sets the section to the set's parent id and passes the relation ids as the request
	 * arguments.
	 */
	private void toGetKnowledgeCardProblems() {
		if (getProblemsOperation == null) {
			getProblemsOperation = new GetProblemsOperation(this,problemSet.getPackageId(),
					problemSet.getStudyPhase(), GetProblemsOperation.GET_KNOWLEDGE_PROBLEMS);
			getProblemsOperation.setSectionId(problemSet.getParentId());
			getProblemsOperation
					.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {

						@Override
						public void onStartGetProblems() {

						}

						@Override
						public void getProblemsSucess(ProblemSet problemSet) {
							// The callback's problemSet parameter shadows the field, so the newly
							// fetched set is opened, not the current one. The start and failure
							// callbacks do nothing, which leaves this screen open.
							finish();
							toProblemDetailShowAct(problemSet, false);
						}

						@Override
						public void getProblemsFalse() {

						}
					});
			getProblemsOperation
					.setKnowledgeType(GetProblemsOperation.KNOWLEDGE_CARD);
		}
		List<String> relationIds = problemSet.getRelationIds();
		// relationIds must be non-null; toArray passes them as an Object[].
		getProblemsOperation.operation(relationIds.toArray());
	}

	/**
	 * Fetches the sections' problems for the set's parent id. On success it closes this screen and
	 * opens the fetched set.
	 */
	private void toGetSyncExerciseProblems() {
		if (getProblemsOperation == null) {
			getProblemsOperation = new GetProblemsOperation(this, problemSet.getPackageId(),
					problemSet.getStudyPhase(), GetProblemsOperation.GET_SECTIONS_PROBLEMS);
			getProblemsOperation
					.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {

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

	private void toProblemDetailShowAct(ProblemSet problemSet, boolean testAgain) {
		Intent intent = new Intent(this, ProblemDetailShowAct.class);
		intent.putExtra("problemSet", problemSet);
		// testAgain is true only from the redo button; the analysis and next-set paths pass false.
		intent.putExtra("testAgain", testAgain);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra(INTENT_DATA_TYPE, type);
		startActivity(intent);
	}

	private GetEnglishWordsTask getEnglishWordsTask;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The repeat-count check makes a held key act only once. super still receives the event,
		// so normal key handling follows.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			SyncExerciseAct.need_refresh = true;
			SyncExerciseAct.need_location = true;
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXERCISE_RESULT_BACK_KEY,
					"click_exercise_result_back_key", "");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Runs on every exit path, including finish calls from the navigation buttons, so the
		// refresh flag is always set.
		SyncExerciseAct.need_refresh = true;
		super.onDestroy();
	}

}
