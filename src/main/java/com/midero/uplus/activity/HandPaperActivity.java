/*
 * Confirmation screen shown before handing in a test paper. It receives the problem set and three
 * problem lists as serializable extras, says whether every problem has an answer, and embeds a
 * TopicNumFragment listing problem numbers. Tapping a number returns GO_TO_PROBLEM with its type
 * and index to the caller; handing in returns FINISH_ACTIVITY and opens
 * MockExaminationResultActivity with the same data; continue and back just close.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.widget.TopicNumFragment;

import java.io.Serializable;
import java.util.List;

public class HandPaperActivity extends BaseActivity implements
		TopicNumFragment.OnTopicNumClickListener {
	private ProblemSet problemSet;
	private List<Problem> multiChoiceProblemList;
	private List<Problem> shortAnswerProblemList;
	private List<Problem> longAnswerProblemList;

	private TextView tittleTextView;
	private View back_ll;
	private View continueButton;
	private View handPaperButton;
	private TextView infoTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handpaper_ll);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// All four keys must be present, and the lists non-null, because initView reads the name
		// and isListAllAnswered iterates each list.
		problemSet = (ProblemSet) bundle.getSerializable("problemSet");
		multiChoiceProblemList = (List<Problem>) bundle
				.getSerializable("multiChoiceProblemList");
		shortAnswerProblemList = (List<Problem>) bundle
				.getSerializable("shortAnswerProblemList");
		longAnswerProblemList = (List<Problem>) bundle
				.getSerializable("longAnswerProblemList");
		initView();
		setViewsColor();

	}

	private void initView() {
		tittleTextView = (TextView) findViewById(R.id.tittle_text);
		tittleTextView.setText(problemSet.getName());
		back_ll = findViewById(R.id.back_ll);
		continueButton = findViewById(R.id.test_continue_btn);
		handPaperButton = findViewById(R.id.handpaper_btn);
		back_ll.setOnClickListener(this);
		handPaperButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);

		infoTextView = (TextView) findViewById(R.id.hand_paper_info);
		// The message depends only on whether any problem is still in the empty answer state.
		if (isAllAnswered()) {
			infoTextView.setText(getResources().getString(R.string.answered_all));
		} else {
			infoTextView
					.setText(getResources().getString(R.string.no_answered_all));
		}

		addTopicNumFragment();
	}

	private void setViewsColor() {

	}

	private boolean isAllAnswered() {
		// Short-circuits, stopping at the first list that has an unanswered problem.
		return isListAllAnswered(multiChoiceProblemList)
				&& isListAllAnswered(shortAnswerProblemList)
				&& isListAllAnswered(longAnswerProblemList);
	}

	private boolean isListAllAnswered(List<Problem> problemList) {
		for (Problem problem : problemList) {
			// Any state other than ANSWER_EMTPY counts as answered, and an empty list counts as
			// fully answered.
			if (problem.getAnswerSate() == Constant.ANSWER_EMTPY) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 添加题号展示碎片
	 */
	private void addTopicNumFragment() {
		TopicNumFragment frag = new TopicNumFragment();
		frag.setType(TopicNumFragment.DEFAULT_TYPE);
		frag.setMultiChoiceProblemList(multiChoiceProblemList);
		frag.setShortAnswerProblemList(shortAnswerProblemList);
		frag.setLongAnswerProblemList(longAnswerProblemList);
		frag.setOnTopicNumClickListener(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace rather than add keeps a single fragment in the container.
		ft.replace(R.id.problem_number_ll, frag);
		ft.commit();
	}

	@Override
	public void onTopicNumClick(int type, int index) {
		Intent data = new Intent();
		// The type and index come unchanged from the fragment so the caller can jump to that
		// problem.
		data.putExtra("type", type);
		data.putExtra("index", index);
		// 跳转到指定题目
		setResult(ShowExaminationDetailActivity.GO_TO_PROBLEM, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Closes without setting a result, so the caller gets the default RESULT_CANCELED and
		// keeps the test open.
		if (v == continueButton) {
			finish();
		} else if (v == handPaperButton) {
			// 交卷
			setResult(ShowExaminationDetailActivity.FINISH_ACTIVITY);
			finish();
			
			Intent intent = new Intent(this,
					MockExaminationResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("problemSet", problemSet);
			// The casts work because these lists came from getSerializable.
			bundle.putSerializable("multiChoiceProblemList",
					(Serializable) multiChoiceProblemList);
			bundle.putSerializable("shortAnswerProblemList",
					(Serializable) shortAnswerProblemList);
			bundle.putSerializable("longAnswerProblemList",
					(Serializable) longAnswerProblemList);
			// Tells the result screen which mode to show.
			bundle.putInt(MockExaminationResultActivity.SHOW_TYPE, MockExaminationResultActivity.ANSWER_TYPE);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if ( v == back_ll){
			finish();
		}
	}

}
