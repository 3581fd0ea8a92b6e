/*
 * Shows the result of a knowledge practice round: which exam points were cleared, meaning their
 * problems were answered correctly, plus a status line and buttons to share a screenshot,
 * continue, or view analysis. Problems, problem set and chapter id come from the intent or, after
 * recreation, from saved state, while practice type and progress come from SyncTestManager's
 * static state, which is saved and restored with them. onCreate computes the cleared names, binds
 * views, then picks one of three result layouts. Continuing either goes back when the current type
 * is fully practiced or fetches the next problems and opens ProblemDetailShowAct.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.share.ShareHandler;
import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.service.SyncTestManager;
import com.midero.uplus.widget.ShareDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KnowledgePracticeResultAct extends BaseActivity {
    private View backView;
    private View shareView;
    private List<Problem> problemList;
    /**
     * One point name per correctly answered problem; getClearNum is this list's size.
     */
    private List<String> clearNames = new ArrayList<String>();
    private ProblemSet problemSet;
    private View rootView;
    private Button continuView;
    private ImageView resultImg;
    private TextView resetNumText;
    private TextView clearNumText;
    private LinearLayout clearLayout;
    private View lookAnalyseView;
    private ShareHandler shareHandler;
    private String chapterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_knolwedge_practice_result);
        initData(savedInstanceState);
        initView();
        updateView();
    }

    private void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Saved state wins over the intent; SyncTestManager is restored too, since updateView
        // reads its progress.
        if (savedInstanceState != null) {
            problemList = (List<Problem>) savedInstanceState.getSerializable("problemList");
            problemSet = (ProblemSet) savedInstanceState.getSerializable("problemSet");
            chapterId = savedInstanceState.getString("chapterId");
            SyncTestManager.initInstanceState(savedInstanceState);
        } else {
            problemList = (List<Problem>) intent.getSerializableExtra("problemList");
            problemSet = (ProblemSet) intent.getSerializableExtra("problemSet");
            chapterId = intent.getStringExtra("chapterId");
        }
        // Runs after both branches, so new and restored screens derive the list the same way.
        setClearExamPoints();
    }

    private void setClearExamPoints() {
        clearNames.clear();
        for (Problem problem : problemList) {
            if (problem.getAnswerSate() == Constant.ANSWER_CORRECT) {
                // The point's name comes from SyncTestManager's lookup by problem id.
                ExamPointInfo knowInfo = SyncTestManager.getKnowledgeByProblemId(problem.getId());
                clearNames.add(knowInfo.getExamPoint());
            }
        }
    }

    private void initView() {
        rootView = (View) findViewById(R.id.root_view);
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(this);
        shareView = findViewById(R.id.share_btn);
        shareView.setOnClickListener(this);
        resultImg = (ImageView) findViewById(R.id.result_img);
        resetNumText = (TextView) findViewById(R.id.reset_num);
        clearNumText = (TextView) findViewById(R.id.clear_num_text);
        clearLayout = (LinearLayout) findViewById(R.id.clear_layout);
        continuView = (Button) findViewById(R.id.continu_clear_knowledge);
        continuView.setOnClickListener(this);
        lookAnalyseView = findViewById(R.id.knowledge_look_analyse);
        lookAnalyseView.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those initData reads back; SyncTestManager writes its state into the same
        // bundle.
        outState.putSerializable("problemList", (Serializable) problemList);
        outState.putSerializable("problemSet", problemSet);
        outState.putString("chapterId", chapterId);
        SyncTestManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private void updateView() {
        // Three cases: nothing cleared; some cleared and the current type fully practiced; or some
        // cleared with practice left.
        if (clearNames.isEmpty()) {
            updateNoClearView();
        } else {
            if (SyncTestManager.isCurrentTypeAllPracticed()) {
                updateAllClearView();
            } else {
                updateClearSomeView();
            }
        }
        // Shown in every case; an empty list leaves the layout empty.
        showClearExamPoints(clearNames);
        // In the fully practiced case the button offers rest, and the analytics event fires each
        // time updateView runs.
        if (SyncTestManager.isCurrentTypeAllPracticed()) {
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_ERASED_ALL_WEAK, "e_erased_all_weak", "");
            continuView.setText(getString(R.string.rest_str));
        } else {
            continuView.setText(getString(R.string.continue_clear));
        }
    }

    private void updateNoClearView() {
        clearNumText.setText(getString(R.string.no_clear_weak));
        clearNumText.setTextColor(getResources().getColor(R.color.text_color3));
        resultImg.setImageResource(R.drawable.momo_knowledge_no_clear);
        int resetCount = SyncTestManager.getCurrentTypeResetCount();
        // Example: a reset count of 3 is inserted as the text "3" into the string resource.
        resetNumText.setText(getString(R.string.knowledge_practice_result, "" + resetCount));
    }

    private void updateClearSomeView() {
        clearNumText.setText(getString(R.string.clear_num, "" + getClearNum()));
        clearNumText.setTextColor(getResources().getColor(R.color.text_color1));
        resultImg.setImageResource(R.drawable.momo_knowledge_clear);
        int resetCount = SyncTestManager.getCurrentTypeResetCount();
        resetNumText.setText(getString(R.string.knowledge_practice_result, "" + resetCount));
    }

    private void updateAllClearView() {
        clearNumText.setText(getString(R.string.clear_num, "" + getClearNum()));
        clearNumText.setTextColor(getResources().getColor(R.color.text_color1));
        resultImg.setImageResource(R.drawable.momo_knowledge_clear);
        String resultStr;
        // Normal and Bad types get their own message; any other type gets the general one.
        if (SyncTestManager.practiceType == SyncTestManager.PRACTICE_TYPE.Normal) {
            resultStr = getString(R.string.normal_clear_all);
        } else if (SyncTestManager.practiceType == SyncTestManager.PRACTICE_TYPE.Bad) {
            resultStr = getString(R.string.bad_clear_all);
        } else {
            resultStr = getString(R.string.all_clear_all);
        }
        resetNumText.setText(resultStr);
    }

    private int getClearNum() {
        return clearNames.size();
    }

    private void doShare() {
        if (shareHandler == null) {
            // Created once, so the request type is fixed at the first share.
            shareHandler = new ShareHandler(getShareRequestType());
        }
        shareHandler.doShare(this, ShareDialog.PIC_TYPE, getBundle());
    }

    private String getShareRequestType() {
        // Builds a dotted key from a fixed prefix, a phase segment (junior for JUNIOR_TYPE, senior
        // for any other phase) and a fixed suffix.
        String requestType = "com.midero.share";
        if (problemSet.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
            requestType = requestType + ".junior";
        } else {
            requestType = requestType + ".senior";
        }
        return requestType + ".knowledge_analyse_result";
    }

    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("tittle", getShareTittle());
        bundle.putString("content", getShareDescription());
        // Null when rootView is missing; the bitmap is put in the bundle as is.
        Bitmap bitmap = viewToBitmap();
        bundle.putParcelable("imageObj", bitmap);
        bundle.putString("targetUrl", "http://www.share-site.example/");
        bundle.putString("wxTargetUrl", "http://www.share-site.example/");
        return bundle;
    }

    private String getShareTittle() {
        return getString(R.string.share_tittle);
    }

    private Bitmap viewToBitmap() {
        Bitmap bitmap = null;
        if (rootView != null) {
            // Enabling and building the drawing cache makes getDrawingCache return the view's
            // current rendering; the cache stays enabled afterwards.
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            bitmap = rootView.getDrawingCache();
        }
        return bitmap;
    }

    private String getShareDescription() {
        return getString(R.string.knowledge_analyse_share_description);
    }

    private void showClearExamPoints(List<String> clearNames) {
        // Cleared first so repeated calls don't append the names twice.
        clearLayout.removeAllViews();
        for (String name : clearNames) {
            clearLayout.addView(getBaseClearView(name));
        }
    }

    private View getBaseClearView(String pointString) {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Padding is in raw pixels; the text size uses pixel units because the dimension resource
        // is already scaled for density.
        textView.setPadding(0, 5, 0, 10);
        textView.setText(pointString);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        textView.setTextColor(getResources().getColor(R.color.text_color3));
        textView.getPaint().setColor(getResources().getColor(R.color.text_color2));
        // Strikes through each name to show the point as cleared.
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private GetProblemsOperation getProblemsOperation;

    private void startToGetProblems() {
        if (getProblemsOperation == null) {
            // Created once with the set's study phase; the listener is replaced on each call.
            getProblemsOperation = new GetProblemsOperation(KnowledgePracticeResultAct.this, null, problemSet.getStudyPhase(), GetProblemsOperation.GET_KNOWLEDGE_PROBLEMS);
        }
        getProblemsOperation.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {

            @Override
            public void onStartGetProblems() {

            }

            @Override
            public void getProblemsSucess(ProblemSet problemSet) {
                // This screen is finished before the next problems open, so going back skips this
                // result.
                finish();
                toProblemDetailShowAct(problemSet, false);
            }

            @Override
            public void getProblemsFalse() {

            }
        });
        // Asks for the ids SyncTestManager picks for the next round; start and failure callbacks
        // do nothing.
        getProblemsOperation.operation(SyncTestManager.getNextPracticeTopIds());
    }

    private void toProblemDetailShowAct(ProblemSet problemSet, boolean testAgain) {
        // Opens the detail screen in knowledge-analysis mode with the set, the testAgain flag and
        // the chapter id.
        Intent intent = new Intent(this, ProblemDetailShowAct.class);
        intent.putExtra("problemSet", problemSet);
        intent.putExtra("testAgain", testAgain);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("type", ProblemDetailShowAct.KNOWLEDGE_ANALYSE);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backView) {
            onBackPressed();
        } else if (v == shareView) {
            doShare();
        } else if (v == continuView) {
            // A fully practiced type logs the rest event and goes back; otherwise the continue
            // event is logged and the next problems are fetched.
            if (SyncTestManager.isCurrentTypeAllPracticed()) {
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_ERASE_WEAK_RESULT_REST, "c_erase_weak_result_rest", "");
                onBackPressed();
            } else {
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_ERASE_WEAK_RESULT_CONTINUE, "c_erase_weak_result_continue", "");
                startToGetProblems();
            }
        } else if (v == lookAnalyseView) {
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_ERASE_WEAK_RESULT_EXPLAIN, "c_erase_weak_result_explain", "");
            // Opens analysis of this round's set, then closes this screen.
            toProblemDetailShowAct(problemSet, false);
            finish();
        }
    }
}
