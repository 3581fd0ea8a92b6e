/*
 * Shows the stored analysis of a single problem whose id comes from the intent extra "problemId",
 * with a slide-up knowledge card for any knowledge point the user taps. onCreate runs initData,
 * then three gates in order: a null problem, an unsupported type (toast), and a missing entity
 * file (long toast); each one finishes the activity. Only when all three pass does initView add
 * the analysis fragment for the problem. The knowledgeCardFragment field holds the one card
 * instance: the first tap creates it, and later taps or a close click only show or hide it.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midero.uplus.R;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.ProblemEntityJsonDao;
import com.midero.uplus.fragment.problem.BaseProblemFrag;
import com.midero.uplus.fragment.problem.ProblemConetntFragment;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.service.ProblemShowManager;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.webview.ProblemShowView;
import com.midero.uplus.widget.knowledgecard.KnowledgeCardFragment;

import java.io.File;

/**
 * 展示问题
 */
public class ShowProblemActivity extends BaseActivity {
    private TextView tittleText;
    private View backClickView;
    private Problem problem;
    /**
     * Only these four types can be shown; any other type makes onCreate toast and finish before
     * the manager is built.
     */
    private final int supportProblmeTypes[] = new int[]{Constant.ProblemType.READING_COMPREHENSION_TYPE,
            Constant.ProblemType.LONG_ANSWER_TYPE, Constant.ProblemType.CLOZE_TEST_TYPE, Constant.ProblemType.SINGLE_CHOICE_TYPE};
    private ProblemShowManager problemShowManager;
    private KnowledgeCardFragment knowledgeCardFragment;
    /**
     * Attached in initView, and only when the first fragment is a ProblemConetntFragment; it
     * passes the tapped knowledge id to the card.
     */
    private ProblemShowView.OnKnowledgeClickListener knowledgeClickListener = new ProblemShowView.OnKnowledgeClickListener() {
        @Override
        public void onKnowledgeClick(String knowledgeId) {
            showKnowledgeFragment(knowledgeId);
        }
    };

    /**
     * Registered on the card when it is created, so its close action hides the card instead of
     * removing it, keeping the instance for reuse.
     */
    private KnowledgeCardFragment.OnKnowledgeCardFragListener knowledgeCardListener = new KnowledgeCardFragment.OnKnowledgeCardFragListener() {


        @Override
        public void onCloseFragClick() {
            hideKnowledgeFragment();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem_show_layout);
        initData();
        if (problem == null) {
            this.finish();
        } else if (!supportType(problem.getProblemType())) {
            UplusUtils.showToast(this, getString(R.string.nonsupport_problemtype), Gravity.CENTER);
            this.finish();
        } else {
            // The favorite flag is set up before the problem goes to the manager, so the fragment
            // built later can reflect it.
            ProblemManager.getInstance().initIsFavorteProblem(problem);
            problemShowManager = new ProblemShowManager(this);
            problemShowManager.addProblem(problem);
            // Existence of the entity file on disk decides this; without it initView never runs.
            if (!problemEntityExists()) {
                UplusUtils.showToast(this, getString(R.string.lose_problem), Gravity.CENTER, Toast.LENGTH_LONG);
                this.finish();
            } else {
                initView();
            }
        }
    }

    private void initData() {
        String problemId = getIntent().getStringExtra("problemId");
        QueryProblemBusiness queryProblemBusiness = new QueryProblemBusiness();
        // The query comes first; when it returns null, a bare Problem is built from the JSON
        // entity file, with the entity's knowledge ids stored as exam point ids.
        this.problem = queryProblemBusiness.getProblemByOnlyId(problemId);
        if (problem == null) {
            problem = new Problem();
            ProblemEntityJsonDao problemJsonDao = new ProblemEntityJsonDao(UserDirHelper.getProblemEntityFile(problemId));
            ProblemEntity entity = problemJsonDao.getProblemEntity();
            problem.setId(problemId);
            problem.setProblemType(entity.getProblemType());
            problem.setExamPointIds(entity.getKnowledgeIds());

        }
    }

    private boolean supportType(int problemType) {
        boolean supported = false;
        // Linear scan that stops at the first match; for example, with SINGLE_CHOICE_TYPE it
        // matches the fourth entry and returns true.
        for (int type : supportProblmeTypes) {
            if (type == problemType) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    private void initView() {
        tittleText = (TextView) findViewById(R.id.tittle_text);
        tittleText.setText(getString(R.string.study_tittle));
        backClickView = findViewById(R.id.back_view);
        backClickView.setOnClickListener(this);

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Index 0 is the only problem added in onCreate; it is requested in analysis mode with the
        // three flags false as they stand.
        BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(0, ProblemShowView.ANALYSE_TYPE, false, false, false);
        if (frag instanceof ProblemConetntFragment) {
            ProblemConetntFragment contetntFragment = (ProblemConetntFragment) frag;
            contetntFragment.setOnKnowledgeClickListener(knowledgeClickListener);
        }
        // The discussion view is turned off on every fragment kind, whether or not the knowledge
        // listener was set.
        frag.showDiscussView(false);
        ft.replace(R.id.problem_content, frag);
        // Allowing state loss lets the commit go through even after the activity state is saved,
        // though the change may then be lost when the state is restored.
        ft.commitAllowingStateLoss();

    }

    private boolean problemEntityExists() {
        boolean result = false;
        File file = UserDirHelper.getProblemEntityFile(problem.getId());
        if (file.exists()) {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backClickView) {
            this.finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showKnowledgeFragment(String knowledgeId) {
        // The first call builds and adds the card; later calls reuse it, set the new id and show
        // it again with the same slide animation.
        if (knowledgeCardFragment == null) {
            addKnowledgeFragment(knowledgeId);
        } else {
            knowledgeCardFragment.setKnowledgeId(knowledgeId);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction().
                    setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            ft.show(knowledgeCardFragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void hideKnowledgeFragment() {
        // Does nothing if no knowledge point has been tapped yet.
        if (knowledgeCardFragment != null) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(knowledgeCardFragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void addKnowledgeFragment(String knowledgeId) {
        knowledgeCardFragment = new KnowledgeCardFragment();
        knowledgeCardFragment.setFragListener(knowledgeCardListener);
        // The user id is read from preferences only once, when the card is first created.
        String userId = new PreferStore(AppContext.context).getCurrentUserId();
        knowledgeCardFragment.setUserId(userId);
        knowledgeCardFragment.setKnowledgeId(knowledgeId);
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().
                setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        // The card goes into its own knowledge_view container, so the problem fragment in
        // problem_content stays in place.
        ft.replace(R.id.knowledge_view, knowledgeCardFragment);
        ft.commitAllowingStateLoss();
    }


}
