/*
 * Shows one problem in analysis mode. It looks the problem up by the id from the launching intent,
 * wraps it in a ProblemShowManager, and places the manager's first fragment in
 * R.id.problem_content. When the query finds nothing, it builds a minimal Problem from the stored
 * entity JSON. If the entity file for that id is missing, the activity shows a toast and closes. A
 * knowledge card fragment in R.id.knowledge_view is created on first use, then shown and hidden
 * with a slide animation and reused.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.ProblemEntityJsonDao;
import com.midero.uplus.fragment.problem.BaseProblemFrag;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.service.ProblemShowManager;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.webview.ProblemShowView;
import com.midero.uplus.widget.knowledgecard.KnowledgeCardFragment;

import java.io.File;

public class TestProblemActivity extends BaseActivity {
	private TextView tittleText;
	private View backClickView;
	private KnowledgeCardFragment knowledgeCardFragment;
	private Problem problem;
	private ProblemShowManager problemShowManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test_problem_show);
		// initData must run first, because problemEntityExists reads the id from the problem that
		// initData builds.
		initData();
		if(!problemEntityExists()){
			UplusUtils.showToast(this,getString(R.string.lose_problem),Gravity.CENTER);
			// finish() does not end onCreate, so initView stays in the else branch and no views
			// are set up for an activity that is closing.
			finish();
		}else{
			initView();
		}
	}

	private void initData(){
		String problemId = getIntent().getStringExtra("problemId");
		problem = new QueryProblemBusiness().getProblemByOnlyId(problemId);
		// The fallback copies only the id, problem type and knowledge ids from the entity file
		// into a fresh Problem.
		if(problem == null){
			problem = new Problem();
			ProblemEntityJsonDao jsonDao = new ProblemEntityJsonDao(UserDirHelper.getProblemEntityFile(problemId));
			ProblemEntity entity = jsonDao.getProblemEntity();
			problem.setId(problemId);
			problem.setProblemType(entity.getProblemType());
			problem.setExamPointIds(entity.getKnowledgeIds());
		}
		problemShowManager = new ProblemShowManager(this);
		// The problem is added as the manager's only entry, so index 0 in initView refers to it.
		problemShowManager.addProblem(problem);
	}
	
	private void initView(){
		tittleText = (TextView)findViewById(R.id.tittle_text);
		backClickView = findViewById(R.id.back_view);
		backClickView.setOnClickListener(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		BaseProblemFrag frag = problemShowManager.getProblemFragOfIndex(0, ProblemShowView.ANALYSE_TYPE,false);
		ft.replace(R.id.problem_content, frag);
		// The fragment is committed even if instance state has already been saved; in that case it
		// may be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}
	
	private boolean problemEntityExists(){
		File file = UserDirHelper.getProblemEntityFile(problem.getId());
		return file.exists();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==backClickView){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Closing the card hides it instead of removing it, so showKnowledgeFragment can show the same
	 * instance again later.
	 */
	private KnowledgeCardFragment.OnKnowledgeCardFragListener knowledgeCardListener = new KnowledgeCardFragment.OnKnowledgeCardFragListener() {
		
		@Override
		public void onCloseFragClick() {
			hideKnowledgeFragment();
		}
	};
	private ProblemShowView.OnKnowledgeClickListener knowledgeClickListener = new ProblemShowView.OnKnowledgeClickListener() {
		
		@Override
		public void onKnowledgeClick(String knowledgeId) {
			showKnowledgeFragment(knowledgeId);
		}
	};
	
	private void showKnowledgeFragment(String knowledgeId){
		// The first request builds and inserts the card. Later requests only change its knowledge
		// id and show the existing instance with the slide-in animation.
		if(knowledgeCardFragment == null){
			addKnowledgeFragment(knowledgeId);
		}else{
			knowledgeCardFragment.setKnowledgeId(knowledgeId);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
			ft.show(knowledgeCardFragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	private void hideKnowledgeFragment(){
		if(knowledgeCardFragment!=null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(knowledgeCardFragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	private void addKnowledgeFragment(String knowledgeId){
		knowledgeCardFragment = new KnowledgeCardFragment();
		knowledgeCardFragment.setFragListener(knowledgeCardListener);
		// The current user id is read from preferences once, when the card is first created.
		knowledgeCardFragment.setUserId(new PreferStore(AppContext.context).getCurrentUserId());
		knowledgeCardFragment.setKnowledgeId(knowledgeId);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		ft.replace(R.id.knowledge_view, knowledgeCardFragment); 
		ft.commitAllowingStateLoss();
	}
	
	
}
