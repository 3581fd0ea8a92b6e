/*
 * Lists the problem sets passed in by another screen and opens the chosen one for answering or
 * review. initData takes the list and title only when the showType extra equals "more"; otherwise
 * the list is empty and the title blank. A tap opens the detail screen at once when the set is not
 * empty and passes the business check, otherwise it loads the set with LoadProblemAsyncTask, whose
 * result arrives in handleMessage. Success opens ShowExaminationDetailActivity and closes this
 * list; failure shows a toast and keeps the list open.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.ExaminationListAdapter;
import com.midero.uplus.asynctask.LoadProblemAsyncTask;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreExaminationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TYPE = "showType";
    public static final String MORE = "more";
    public static final String PACKAGE_NAME = "packageName";
    public static final String PROBLEM_SET_LIST = "problemSetList";
    public static final String PAPER_LIST = "paperList";
    public static final String AREA_PAPER_INFO = "areaPaperInfo";
    private String titleName = "";
    private int problemSetNum = 0;
    private View backButtonView;
    // 标题名
    private TextView tittleView;
    // 试卷数
    private TextView countView;
    private ListView listView;

    private ExaminationListAdapter examinationListAdapter;
    private List<ProblemSet> problemSetList;
    /**
     * The most recently tapped set; toShowExamDetailActivity reads it after an asynchronous load,
     * so a second tap during loading changes which set is opened.
     */
    private ProblemSet problemSet;

    private LoadProblemAsyncTask loadProblemAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_examination);
        initData();
        initView();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString(TYPE);
        if (MORE.equals(type)) {
            problemSetList = (List<ProblemSet>) bundle.getSerializable(PROBLEM_SET_LIST);
            titleName = bundle.getString(PACKAGE_NAME);
        }
        // Null values are replaced so the title and count always have something to show; with no
        // list extra the count reads 0.
        titleName = (titleName == null ? "" : titleName);
        problemSetList = (problemSetList == null ? new ArrayList<ProblemSet>() : problemSetList);
        problemSetNum = problemSetList.size();
        examinationListAdapter = new ExaminationListAdapter(this, problemSetList);
    }

    private void initView() {
        backButtonView = findViewById(R.id.back_ll);
        backButtonView.setOnClickListener(this);
        tittleView = (TextView) findViewById(R.id.tittle_text);
        tittleView.setText(titleName);
        countView = (TextView) findViewById(R.id.count_view);
        countView.setText(getString(R.string.problemset_num, problemSetNum));
        listView = (ListView) findViewById(R.id.more_examination_listview);
        listView.setOnItemClickListener(this);
        listView.setAdapter(examinationListAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == backButtonView) {
            finish();
        }
    }

    /**
     * 如果已经加载过试题，不用再加载，直接跳到显示界面； 否则，现加载试卷信息，然后再跳转到显示界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        problemSet = problemSetList.get(position);
        // The short circuit means checkProblemSet only runs for sets whose state is not
        // NODE_EMPTY; an empty set always goes through the loader.
        if (problemSet.getState() != UPlusNodeState.NODE_EMPTY && (new QueryProblemSetBusiness()).checkProblemSet(problemSet)) {
            loadProblemSuccess();
        } else {
            startToLoadProblem(problemSet);
        }
        // Analytics are logged after the navigation choice; category types other than these three
        // log nothing.
        switch (problemSet.getCategoryType()) {
            case PackageCategoryType.UNIT_EXAMINATION_PACKAGE:
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_CHAPTER_PAPER,
                        "click_exam_chapter_paper", "");
                break;
            case PackageCategoryType.TERM_EXAMINATION_PACKAGE:
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_TERM_PAPER,
                        "click_exam_term_paper", "");
                break;
            case PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE:
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_SPRINT_PAPER,
                        "click_exam_sprint_paper", "");
                break;
        }
    }

    private void startToLoadProblem(ProblemSet problemSet) {
        // Any earlier load is cancelled so only the task for the latest tap stays referenced.
        cancelLoadProblem();
        loadProblemAsyncTask = new LoadProblemAsyncTask(this, handler, problemSet);
        loadProblemAsyncTask.execute();
    }

    private void cancelLoadProblem() {
        if (loadProblemAsyncTask != null) {
            loadProblemAsyncTask.cancel(true);
            loadProblemAsyncTask = null;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == LoadProblemAsyncTask.WHAT) {
            dealLoadProblemResult(msg.getData());
        }
    }

    private void dealLoadProblemResult(Bundle bundle) {
        if (bundle == null) {
            loadProblemFalse();
        }
        // A bundle without LOAD_RESULT counts as a failure and shows the toast.
        boolean loadSuccess = bundle.getBoolean(LoadProblemAsyncTask.LOAD_RESULT, false);
        if (loadSuccess) {
            loadProblemSuccess();
        } else {
            loadProblemFalse();
        }
    }

    private void loadProblemSuccess() {
        // The detail screen is started before finish, so this list leaves the back stack and back
        // returns to the screen that opened it.
        toShowExamDetailActivity();
        finish();
    }

    private void toShowExamDetailActivity() {
        Intent intent = new Intent(this, ShowExaminationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("problemSet", problemSet);
        // Answered sets open in analysis mode; every other state opens in exam mode for answering.
        if (problemSet.getState() == UPlusNodeState.NODE_ANSWERED) {
            bundle.putInt(ShowExaminationDetailActivity.SHOW_TYPE, ShowExaminationDetailActivity.ANALYSE_TYPE);
        } else {
            bundle.putInt(ShowExaminationDetailActivity.SHOW_TYPE, ShowExaminationDetailActivity.EXAMINATION_TYPE);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadProblemFalse() {
        // The list stays open after the toast, so the user can tap the same set to try loading
        // again.
        UplusUtils.showToast(this, getString(R.string.data_loaded_failed), Gravity.CENTER);
    }
}
