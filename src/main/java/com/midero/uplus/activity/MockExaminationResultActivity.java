/*
 * Shows the outcome of a submitted mock exam paper. When the showType extra is ANSWER_TYPE it
 * first scores the answers in the background behind an animation; otherwise it shows the score
 * stored on the problem set and fetches rank statistics at once. Both background tasks report
 * through handleMessage: the scoring message carries the score plus the rank fields, so one
 * message fills both the score and the rank panel, while the rank message only updates the rank
 * panel. The rank panel switches between four states (loading, data, failure, no school) through
 * the show methods, and onDestroy always sets a refresh flag on RealExamPaperActivity.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.asynctask.AwardPointAsyncTask;
import com.midero.uplus.asynctask.QueryRankAsyncTask;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.TopicNumFragment;
import com.midero.uplus.widget.TriangleView;

import java.util.ArrayList;
import java.util.List;

public class MockExaminationResultActivity extends BaseActivity implements TopicNumFragment.OnTopicNumClickListener {

    /**
     * Values for type: onCreate scores the answers only for ANSWER_TYPE, and any other value, such
     * as ANSWER_RESULT, shows the problem set's stored score directly.
     */
    public static final int ANSWER_TYPE = 0;
    public static final int ANSWER_RESULT = 1;

    /**
     * Intent extra key for the display mode; when it is absent onCreate falls back to ANSWER_TYPE.
     */
    public static final String SHOW_TYPE = "showType";

    /**
     * Keys read from the task result bundles in dealRankInfoResult; the average, count and
     * percentage are read as strings, not numbers.
     */
    public static final String RESULT = "result";
    public static final String AVERAGE_SCORE = "averageScore";
    public static final String COUNT = "rankCount";
    public static final String OVER_PERCENT = "overPercent";

    /**
     * Request code for the school settings screen; onActivityResult re-queries the rank whenever
     * this code comes back, whatever the result code.
     */
    public static final int REQUEST_CODE = 0x112;

    /**
     * Result codes stored under RESULT. The three failure codes all end in the same error panel,
     * NO_SCHOOL shows the prompt to set a school, and a bundle without RESULT is treated as
     * OTHER_FALSE.
     */
    public static final int NETWORK_FLASE = 0;
    public static final int NETWORK_CONNECT_FLASE = 1;
    public static final int OTHER_FALSE = 2;
    public static final int SUCCESS = 3;
    public static final int NO_SCHOOL = 4;

    /**
     * 为0时先批分，否则直接显示结果
     */
    private int type = ANSWER_TYPE;

    private View backButtonView;

    // 提交成功之后的相关界面
    private ViewGroup resultView;
    private ViewGroup panfenView;
    private Button backDirBtn;
    private Button checkAnalyseButton;
    private ProblemSet problemSet;
    private List<Problem> multiChoiceProblemList;
    private List<Problem> shortAnswerProblemList;
    private List<Problem> longAnswerProblemList;
    // 显示日期的时间
    private TextView calendarTextview;

    private TextView tittleTextView;
    private TextView averageTextView;
    private TextView countTextView;
    private TextView overPercentTextView;
    private TriangleView triangleView;

    private View loadingRankView;
    private View errorInfoView;
    private ImageView errorImgView;

    private View refreshView;
    private View noShoolView;

    private View setSchoolBtn;

    // 开始批分动画
    private ImageView panfenImgAnim;

    /**
     * At most one rank query is kept; startToGetRankInfo cancels the previous one before starting
     * another.
     */
    private QueryRankAsyncTask queryRankAsyncTask;

    /**
     * At most one scoring task is kept; startToAwardPoint cancels the previous one before starting
     * another.
     */
    private AwardPointAsyncTask panfenAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mock_examination_result);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras must hold all four keys: the three lists are passed to the topic number
        // fragment and, on the scoring path, handed to addAll, which throws on a null list.
        problemSet = (ProblemSet) bundle.getSerializable("problemSet");
        multiChoiceProblemList = (List<Problem>) bundle.getSerializable("multiChoiceProblemList");
        shortAnswerProblemList = (List<Problem>) bundle.getSerializable("shortAnswerProblemList");
        longAnswerProblemList = (List<Problem>) bundle.getSerializable("longAnswerProblemList");
        type = bundle.getInt(SHOW_TYPE, ANSWER_TYPE);
        // initView runs before the branch below because both paths show or hide the views it looks
        // up.
        initView();
        // 表示是如果第一次提交试卷来到此的话，显示批分动画
        if (type == ANSWER_TYPE) {
            startToAwardPoint();
        } else {
            // 直接显示结果
            showResultView(problemSet.getScore());
            // 直接开始获取排名数据
            startToGetRankInfo();
        }
        setViewsColor();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged in onStart, so the page event fires again each time the screen returns to the
        // front, for example after the school settings screen closes.
        DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_EXAM_RESULT, "page_exam_result",
                "");
    }

    private void setViewsColor() {
    }

    private void startToAwardPoint() {
        // The lists are joined in the order multiple choice, short answer, long answer so the
        // scoring task receives every problem in one list.
        List<Problem> problemList = new ArrayList<Problem>();
        problemList.addAll(multiChoiceProblemList);
        problemList.addAll(shortAnswerProblemList);
        problemList.addAll(longAnswerProblemList);
        if (panfenAsyncTask != null) {
            panfenAsyncTask.cancel(true);
            panfenAsyncTask = null;
        }
        panfenAsyncTask = new AwardPointAsyncTask(this, problemSet, problemList, handler);
        panfenAsyncTask.execute();
        // The scoring panel appears as soon as the task starts; handleMessage later replaces it
        // with the result panel through showResultView.
        showPanfenView();
    }

    private void initView() {
        // The fragment is added first and gets the same three lists; taps on its numbers come back
        // through onTopicNumClick.
        addTopicNumFragment();
        panfenView = (ViewGroup) findViewById(R.id.panfen_ll);
        resultView = (ViewGroup) findViewById(R.id.result_ll);
        backDirBtn = (Button) findViewById(R.id.back_dir_btn);
        checkAnalyseButton = (Button) findViewById(R.id.check_analyse_button);
        backButtonView = findViewById(R.id.back_ll);
        calendarTextview = (TextView) findViewById(R.id.calendar_textview);
        tittleTextView = (TextView) findViewById(R.id.tittle_text);
        averageTextView = (TextView) findViewById(R.id.average);
        countTextView = (TextView) findViewById(R.id.count);
        overPercentTextView = (TextView) findViewById(R.id.over_percent);
        triangleView = (TriangleView) findViewById(R.id.triangleView);
        errorInfoView = findViewById(R.id.net_false_info_ll);
        loadingRankView = findViewById(R.id.loading_info_ll);
        refreshView = findViewById(R.id.refresh);
        errorImgView = (ImageView) findViewById(R.id.net_error_img);
        noShoolView = findViewById(R.id.no_school_info_ll);
        setSchoolBtn = findViewById(R.id.set_school);
        // All five clickable views share onClick, which tells them apart by comparing the view
        // reference.
        setSchoolBtn.setOnClickListener(this);
        backButtonView.setOnClickListener(this);
        backDirBtn.setOnClickListener(this);
        checkAnalyseButton.setOnClickListener(this);
        refreshView.setOnClickListener(this);

        panfenImgAnim = (ImageView) findViewById(R.id.panfen_anim);
    }

    /**
     * 添加试题编号相关的Fragment
     */
    private void addTopicNumFragment() {
        TopicNumFragment frag = new TopicNumFragment();
        frag.setType(TopicNumFragment.RESULT_TYPE);
        frag.setMultiChoiceProblemList(multiChoiceProblemList);
        frag.setShortAnswerProblemList(shortAnswerProblemList);
        frag.setLongAnswerProblemList(longAnswerProblemList);
        frag.setOnTopicNumClickListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.problem_number_ll, frag);
        ft.commit();
    }

    private void showResultView(int score) {
        resultView.setVisibility(View.VISIBLE);
        panfenView.setVisibility(View.GONE);
        // The date shown is the current date at the moment the result is displayed.
        calendarTextview.setText(getResources().getString(R.string.calender) + UplusUtils.getCurrentDate());
        tittleTextView.setText(problemSet.getName());
        ((TextView) findViewById(R.id.mock_exam_result_score_text)).setText(score + "分");
    }

    private void showPanfenView() {
        resultView.setVisibility(View.GONE);
        panfenView.setVisibility(View.VISIBLE);
        panfenImgAnim.setImageResource(R.drawable.momo_image_anim);
        // Starting the frame animation is posted to the view's queue so it runs after the image
        // has been attached and laid out rather than during onCreate.
        panfenImgAnim.post(new Runnable() {
            @Override
            public void run() {
                // The cast relies on momo_image_anim being a frame animation drawable.
                AnimationDrawable flashAnim = (AnimationDrawable) panfenImgAnim.getDrawable();
                flashAnim.start();
            }
        });
    }

    private void startToGetRankInfo() {
        if (queryRankAsyncTask != null) {
            queryRankAsyncTask.cancel(true);
            queryRankAsyncTask = null;
        }
        queryRankAsyncTask = new QueryRankAsyncTask(this, handler, this.problemSet);
        queryRankAsyncTask.execute();
        // The loading state is shown right away and stays until the QueryRankAsyncTask.WHAT
        // message arrives or the user retries.
        showLoadingRankInfoView();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The scoring result bundle holds "score" plus the same rank keys as a rank query, so it
        // updates the score and the rank panel together.
        if (msg.what == AwardPointAsyncTask.WHAT) {
            Bundle bundle = msg.getData();
            int score = bundle.getInt("score");
            showResultView(score);
            dealRankInfoResult(bundle);
        } else if (msg.what == QueryRankAsyncTask.WHAT) {
            dealRankInfoResult(msg.getData());
        }
    }

    private void dealRankInfoResult(Bundle bundle) {
        // A RESULT value outside the five known codes matches no branch and leaves the rank panel
        // as it was.
        int resultFlag = bundle.getInt(RESULT, OTHER_FALSE);
        if (resultFlag == SUCCESS) {
            String averageStr = bundle.getString(AVERAGE_SCORE);
            String count = bundle.getString(COUNT);
            String overPercent = bundle.getString(OVER_PERCENT);
            doQueryInfoSuccess(averageStr, count, overPercent);
        } else if (resultFlag == NO_SCHOOL) {
            showNoSchoolInfoView();
        } else if (resultFlag == NETWORK_FLASE) {
            doQueryInfoFalse();
        } else if (resultFlag == NETWORK_CONNECT_FLASE) {
            doQueryInfoFalse();
        } else if (resultFlag == OTHER_FALSE) {
            doQueryInfoFalse();
        }
    }

    private void doQueryInfoSuccess(String averageStr, String count, String overPercent) {
        // Empty or null strings become "0" so parseFloat receives a number. For example
        // overPercent "0.856" gives the triangle 0.856 and the text (int) 85.6 = 85, shown as
        // "85%"; the cast truncates rather than rounds.
        averageStr = TextUtils.isEmpty(averageStr) ? "0" : averageStr;
        count = TextUtils.isEmpty(count) ? "0" : count;
        overPercent = TextUtils.isEmpty(overPercent) ? "0" : overPercent;
        triangleView.setPercent(Float.parseFloat(overPercent));
        overPercent = ((int) (Float.parseFloat(overPercent) * 100f) + "%");
        showHaveRankInfoView();
        averageTextView.setText(getString(R.string.mock_average_result, averageStr));
        countTextView.setText(getString(R.string.mock_part_in_exam, count));
        overPercentTextView.setText(getString(R.string.mock_over_percent, overPercent));
        // The triangle only draws its data once hasData is set; invalidate forces the redraw with
        // the new percent.
        triangleView.setHasData(true);
        triangleView.invalidate();
    }

    private void doQueryInfoFalse() {
        showLoadingFlaseRankInfoView();
    }

    /**
     * The data state shows the three text rows and the triangle and hides the error image and all
     * three message rows.
     */
    private void showHaveRankInfoView() {
        countTextView.setVisibility(View.VISIBLE);
        overPercentTextView.setVisibility(View.VISIBLE);
        averageTextView.setVisibility(View.VISIBLE);
        errorImgView.setVisibility(View.GONE);
        triangleView.setVisibility(View.VISIBLE);
        errorInfoView.setVisibility(View.GONE);
        loadingRankView.setVisibility(View.GONE);
        noShoolView.setVisibility(View.GONE);
    }

    /**
     * Starts from the shared no-data state, which shows the error image, then swaps its image for
     * the no-school picture and leaves only the no-school row visible.
     */
    private void showNoSchoolInfoView() {
        showNoRankInfoView();
        errorImgView.setImageResource(R.drawable.no_school);
        noShoolView.setVisibility(View.VISIBLE);
        errorInfoView.setVisibility(View.GONE);
        loadingRankView.setVisibility(View.GONE);
    }

    /**
     * Loading and failure share the network error image and differ only in whether the loading row
     * or the error row with the refresh button is visible.
     */
    private void showLoadingRankInfoView() {
        showNoRankInfoView();
        errorImgView.setImageResource(R.drawable.network_exception);
        loadingRankView.setVisibility(View.VISIBLE);
        errorInfoView.setVisibility(View.GONE);
    }

    private void showLoadingFlaseRankInfoView() {
        showNoRankInfoView();
        errorImgView.setImageResource(R.drawable.network_exception);
        errorInfoView.setVisibility(View.VISIBLE);
        loadingRankView.setVisibility(View.GONE);
    }

    private void showNoRankInfoView() {
        countTextView.setVisibility(View.GONE);
        overPercentTextView.setVisibility(View.GONE);
        averageTextView.setVisibility(View.GONE);
        errorImgView.setVisibility(View.VISIBLE);
        triangleView.setVisibility(View.GONE);
        noShoolView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // finish only schedules the destroy, so the detail screen is still started after it;
        // onDestroy then sets the list screen's refresh flag.
        if (v == checkAnalyseButton) {
            finish();
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_RESULT_EXPLAIN,
                    "click_exam_result_explain", "");
            toShowExaminationDetailActivity(ShowExaminationDetailActivity.ANALYSE_TYPE, 0);
        } else if (v == backDirBtn) {
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_RESULT_BACK_BTN,
                    "click_exam_result_back_btn", "");
            // Both back buttons set the refresh flag on both list screens before closing.
            RealExamPaperActivity.need_refresh = true;
            SyncExerciseAct.need_refresh = true;
            finish();
        } else if (v == backButtonView) {
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_RESULT_BACK,
                    "click_exam_result_back", "");
            RealExamPaperActivity.need_refresh = true;
            SyncExerciseAct.need_refresh = true;
            finish();
        } else if (v == refreshView) {
            // Retrying only re-runs the rank query; the score already shown is kept.
            startToGetRankInfo();
        } else if (v == setSchoolBtn) {
            toSetSchoolActivity();
        }
    }

    private void toSetSchoolActivity() {
        Intent intent = new Intent(this, PersonalInfoActivity.class);
        this.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            startToGetRankInfo();
        }
    }

    private void toShowExaminationDetailActivity(int type, int index) {
        Intent intent = new Intent(this, ShowExaminationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ShowExaminationDetailActivity.SHOW_TYPE, type);
        // The start index is written into the shared problemSet before it is serialized, so the
        // detail screen opens at that problem; the analysis button passes 0.
        problemSet.setLastAnswerIndex(index);
        bundle.putSerializable("problemSet", problemSet);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onTopicNumClick(int type, int index) {
        // Tapping a topic number closes this screen and opens the analysis at the tapped index.
        finish();
        DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_RESULT_EXPLAIN_SN,
                "click_exam_result_explain_sn", "");
        toShowExaminationDetailActivity(ShowExaminationDetailActivity.ANALYSE_TYPE, index);
    }

    @Override
    protected void onDestroy() {
        // Pending task results are dropped from the handler so they are not handled after this
        // screen is destroyed.
        handler.removeMessages(AwardPointAsyncTask.WHAT);
        handler.removeMessages(QueryRankAsyncTask.WHAT);
        RealExamPaperActivity.need_refresh = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key logs and finishes, since repeats have a nonzero
        // repeat count; the event is still passed to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            RealExamPaperActivity.need_refresh = true;
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_RESULT_BACK_KEY,
                    "click_exam_result_back_key", "");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
