/*
 * Shows a fragment's unit-test and term-test problem sets in a fully expanded list, and opens the
 * tapped set in ShowExaminationDetailActivity. Taps and touches are ignored unless the host has
 * marked this page selected through setCurSelected. A tapped set opens at once if checkProblemSet
 * accepts it. Otherwise LoadProblemAsyncTask fetches it and reports back through handler, which
 * either opens the detail screen or shows a failure toast. unitPackage and termPackage must be set
 * before onCreateView, because initView hands them to the adapter only once.
 */
package com.midero.uplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.ShowExaminationDetailActivity;
import com.midero.uplus.adapter.UnitTestContentAdapter;
import com.midero.uplus.asynctask.LoadProblemAsyncTask;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.utils.ListViewUtility;
import com.midero.uplus.utils.UplusUtils;

public class SyncUnitTestFragment extends BaseFragment implements ISelected {
	private ExpandableListView expandableListView;
	private TextView indexText;
	private TextView chapterNameText;
	private TextView numText;
	/**
	 * Gates both list touches and item hits. It starts false, so a freshly created page ignores
	 * input until the host selects it.
	 */
	private boolean isSelected;
	private UnitTestContentAdapter unitContentAdapter;
	private UPlusNode chapter;
	private int currentPhaseType = Constant.PhaseType.JUNIOR_TYPE;
	private String currentPkgId;
	private ProblemPackage currentPackage;
	private int currentDifficultyType;
	private ProblemPackage unitPackage;
	private ProblemPackage termPackage;
	private GetProblemsOperation getProblemsOperation;
	/**
	 * Only one load runs at a time. startToLoadUnitProblemSet cancels any earlier task before
	 * starting a new one.
	 */
	private LoadProblemAsyncTask loadUnitProblemTask;
	/**
	 * Holds the most recently tapped set. toUnitProblemDetailAct reads this field rather than a
	 * parameter, so a finished load opens whichever set was tapped last.
	 */
	private ProblemSet problemSet;
	private QueryProblemSetBusiness queryProblemSetBusiness = new QueryProblemSetBusiness();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sync_chapter_content_fragment, container, false);
		initView(view);
		initListener();
		return view;
	}

	private void initView(View view) {
		expandableListView = (ExpandableListView) view.findViewById(R.id.section_list);
		expandableListView.setGroupIndicator(null);
		expandableListView.setDivider(null);
		View footView = LayoutInflater.from(mActivity).inflate(R.layout.sync_list_foot_view, null);
		expandableListView.addFooterView(footView,null,false);
		expandableListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		unitContentAdapter = new UnitTestContentAdapter(mActivity);
		unitContentAdapter.setOnItemHitListener(new UnitTestContentAdapter.OnUnitTestItemClickListener() {

			@Override
			public void onHit(ProblemSet problemSet) {
				if(isCurSelected()){
					doUnitItemHit(problemSet);
				}
			}
		});
		// The setters below only assign fields, so packages set after the view is built never
		// reach the adapter.
		unitContentAdapter.setPackage(unitPackage, termPackage);
		
		expandableListView.setAdapter(unitContentAdapter);
		// The expand listener is not registered yet, so the list height is computed once
		// explicitly right after.
		expandContentAllView(true);
		// Height is recomputed from the child rows after every expand and collapse, so the list's
		// size follows the number of visible rows.
		ListViewUtility.setListViewHeightBasedOnChildren(expandableListView);
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				ListViewUtility.setListViewHeightBasedOnChildren(expandableListView);
			}
		});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				ListViewUtility.setListViewHeightBasedOnChildren(expandableListView);
			}
		});
		
		// Fills the fixed header texts; the node argument is not read.
		getChapterView(view , null);
		
		// Block touches on the list while this page is not the selected one
		expandableListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the list neither scrolls nor clicks while
				// this page is not selected.
				return !isCurSelected();
			}
		});
		
	}

	
	private void initListener() {
		
	}

	public UPlusNode getChapter() {
		return chapter;
	}

	public void setChapter(UPlusNode chapter) {
		this.chapter = chapter;
	}

	/**
	 * Applies the same action to every group index from 0 to getGroupCount() - 1; with no groups
	 * it does nothing.
	 */
	private void expandContentAllView(boolean isExpand) {
		for (int i = 0; i < unitContentAdapter.getGroupCount(); i++) {
			if (isExpand) {
				expandableListView.expandGroup(i);
			} else {
				expandableListView.collapseGroup(i);
			}
		}
	}

	@SuppressWarnings("unused")
	private View getChapterView(View v , UPlusNode node) {
		indexText = (TextView) v.findViewById(R.id.chapter_index);
		chapterNameText = (TextView) v.findViewById(R.id.chapter_name);
		numText = (TextView) v.findViewById(R.id.num_text);
		indexText.setText(R.string.unit_test);
		indexText.setTextColor(getResources().getColor(R.color.text_color_red));
		chapterNameText.setText(R.string.unit_info_str);
		numText.setVisibility(View.GONE);
		return v;
	}

	@Override
	public boolean isCurSelected() {
		return this.isSelected;
	}

	@Override
	public void setCurSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the adapter's current data each time the fragment resumes.
		unitContentAdapter.notifyDataSetChanged();
	}


	public ProblemPackage getCurrentPackage() {
		return currentPackage;
	}


	public void setCurrentPackage(ProblemPackage currentPackage) {
		this.currentPackage = currentPackage;
	}


	public int getCurrentDifficultyType() {
		return currentDifficultyType;
	}


	public void setCurrentDifficultyType(int currentDifficultyType) {
		this.currentDifficultyType = currentDifficultyType;
	}


	/**
	 * @return the unitPackage
	 */
	public ProblemPackage getUnitPackage() {
		return unitPackage;
	}


	/**
	 * @param unitPackage the unitPackage to set
	 */
	public void setUnitPackage(ProblemPackage unitPackage) {
		this.unitPackage = unitPackage;
	}


	/**
	 * @return the termPackage
	 */
	public ProblemPackage getTermPackage() {
		return termPackage;
	}


	/**
	 * @param termPackage the termPackage to set
	 */
	public void setTermPackage(ProblemPackage termPackage) {
		this.termPackage = termPackage;
	}
	
	private boolean hasUnitTest(){
		return unitPackage != null || termPackage != null;
	}
	
	
	/**
	 * A null set is ignored. A NODE_EMPTY set is always loaded. Any other state opens directly
	 * when checkProblemSet returns true, and is loaded otherwise.
	 */
	private void doUnitItemHit(ProblemSet pset){
		if(pset != null){
			problemSet = pset;
			if(problemSet.getState() != UPlusNodeState.NODE_EMPTY ){
				if(queryProblemSetBusiness.checkProblemSet(problemSet)){
					toUnitProblemDetailAct();
				}else{
					startToLoadUnitProblemSet(problemSet);
				}
			}else{
				startToLoadUnitProblemSet(problemSet);
			}
		}
	}
	
	private void toUnitProblemDetailAct(){
		// If the fragment is not resumed, for example when a load finishes after the user left, no
		// activity is started and the result is dropped.
		if(isResumed()){
			Intent intent = new Intent(mActivity,ShowExaminationDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ShowExaminationDetailActivity.PROBLEM_SET, problemSet);
			// An answered set opens in analysis mode. Every other state opens in examination mode.
			if(problemSet.getState() == UPlusNodeState.NODE_ANSWERED){
				bundle.putInt(ShowExaminationDetailActivity.SHOW_TYPE,ShowExaminationDetailActivity.ANALYSE_TYPE);
			}else{
				bundle.putInt(ShowExaminationDetailActivity.SHOW_TYPE,ShowExaminationDetailActivity.EXAMINATION_TYPE);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	private void startToLoadUnitProblemSet(ProblemSet pset){
		if(loadUnitProblemTask != null) {
			// Cancelling with true may interrupt the running task, so its result should not arrive
			// after the new task's.
			loadUnitProblemTask.cancel(true);
			loadUnitProblemTask = null;
		}
		loadUnitProblemTask = new LoadProblemAsyncTask(mActivity, handler, pset);
		loadUnitProblemTask.execute();
	}
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * fragment. Messages with any other what value are ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// result message posted by LoadProblemAsyncTask
			case LoadProblemAsyncTask.WHAT:
				Bundle bundle = msg.getData();
				dealLoadUnitProblemSetSuccess(bundle);
				break;

			default:
				break;
			}
		}
		
	};
	
	private void dealLoadUnitProblemSetSuccess(Bundle bundle){
		// A null bundle and a bundle lacking LOAD_RESULT, which defaults to false, are both
		// treated as a failed load.
		if(bundle == null){
			loadProblemsFalse();
			return;
		}
		boolean loadResult = bundle.getBoolean(LoadProblemAsyncTask.LOAD_RESULT , false);
		if(loadResult){
			loadUnitProblemSetSuccess();
		}else{
			loadProblemsFalse();
		}
	}
	private void loadUnitProblemSetSuccess(){
		toUnitProblemDetailAct();
	}
	private void loadProblemsFalse(){
		// Closes the progress dialog, then shows a centered toast with the failure text.
		dismissProgressDialog();
		UplusUtils.showToast(mActivity,mActivity.getString(R.string.get_problems_failed), Gravity.CENTER);
	}
}
