/*
 * Lists the past real papers and mock tests for one chosen area in an always-expanded list, with
 * an add-papers prompt when both are empty. The area comes from PreferStore, falls back to the
 * first known area, and can be changed through SpurtPopWindow, which saves the choice. Tapping a
 * paper opens ShowExaminationDetailActivity straight away when its content is already present, or
 * first runs LoadProblemAsyncTask, whose result comes back through handleMessage. The haveHit flag
 * blocks repeated taps while a paper is being opened, and the static need_refresh flag asks
 * onResume to reload everything.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.midero.uplus.R;
import com.midero.uplus.adapter.PastExamListAdapter;
import com.midero.uplus.asynctask.LoadProblemAsyncTask;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.SpurtPopWindow;

import java.util.List;

public class RealExamPaperActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,SpurtPopWindow.SpurtPopListener{
	private View backView;
	private CheckedTextView paperTextView;
	private ExpandableListView listView;
	private List<ProblemSet> realExamList;
	private List<ProblemSet> mockExamList;
	private List<String> areaList;
	private String paperPostfixStr;
	private PastExamListAdapter examListAdapter;
	private QueryProblemSetBusiness problemSetQuery = new QueryProblemSetBusiness();
	private CheckedTextView titleTextArrow;
	private LinearLayout nopaperTip;
	private String currentArea;
	private ProblemSet problemSet;
	private LoadProblemAsyncTask loadProblemAsyncTask;
	//防止重复点击试卷，加载结束或回到页面时重置
    private boolean haveHit = false;
    //为true时在onResume中刷新页面数据
	public static boolean need_refresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.past_exam_layout);
		// initData must run before initView, because the adapter and title are built from the
		// lists and area it fills in.
		initData();
		initView();
		showOrHideEmptyTips();
	}
	
	private void initData(){
		areaList = problemSetQuery.getAreas();
		PreferStore ps = new PreferStore(this);
		currentArea = ps.getLastRealExamInfo();
		// The saved area is kept only if it is still among the known areas; for example a saved
		// area missing from a list of A and B becomes A. With no areas at all the saved value is
		// kept.
		if((TextUtils.isEmpty(currentArea) || !areaList.contains(currentArea)) && !areaList.isEmpty()) {
			currentArea = areaList.get(0);
		}
		queryProblemSetsByArea(currentArea);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen, such as from the detail screen, re-enables taps that haveHit
		// was blocking.
		haveHit = false;
		if(need_refresh){
			refreshData();
			need_refresh = false;
		}
	}
	
	private void refreshData(){
		areaList = problemSetQuery.getAreas();
		if((TextUtils.isEmpty(currentArea) || !areaList.contains(currentArea)) && !areaList.isEmpty()) {
			currentArea = areaList.get(0);
		}
		// With no area the title asks the user to add papers; otherwise it shows the area followed
		// by the real-exam suffix.
		paperTextView.setText(currentArea==null?getString(R.string.add_paper_info):currentArea+paperPostfixStr);
		queryProblemSetsByArea(currentArea);
		showOrHideEmptyTips();
		updateListView();
	}
	
	private void showOrHideEmptyTips(){
		// Nothing changes until both lists have been queried.
		if(realExamList==null || mockExamList==null){return;}
		if(realExamList.isEmpty() && mockExamList.isEmpty()){
			findViewById(R.id.no_paper_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.exam_listview).setVisibility(View.GONE);
			// When both lists are empty the list is hidden, the prompt shown, and the title
			// replaced with the add-papers text whatever area is selected.
			paperTextView.setText(getString(R.string.add_paper_info));
		}else{
			findViewById(R.id.no_paper_ll).setVisibility(View.GONE);
			findViewById(R.id.exam_listview).setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(){
		paperTextView = (CheckedTextView)findViewById(R.id.title_text);
		titleTextArrow = (CheckedTextView) findViewById(R.id.title_text_arrow);
		nopaperTip = (LinearLayout)findViewById(R.id.no_paper_tip);
		paperPostfixStr = getResources().getString(R.string.real_past_exam);
		paperTextView.setText(currentArea==null?getString(R.string.add_paper_info):currentArea+paperPostfixStr);
		paperTextView.setOnClickListener(this);
		backView = findViewById(R.id.back_view);
		listView = (ExpandableListView)findViewById(R.id.exam_listview);
		examListAdapter = new PastExamListAdapter(this, realExamList,mockExamList);
		listView.setAdapter(examListAdapter);
		listView.setOnChildClickListener(this);
		nopaperTip.setOnClickListener(this);
		backView.setOnClickListener(this);
		setExpandListView();
	}
	
	private void setExpandListView() {
		if(listView == null){
			return;
		}
		// Every group is expanded and group clicks are consumed by the listener below, so the user
		// cannot collapse a group; it runs again after each update because the adapter may then
		// hold different groups.
		for (int i = 0; i < examListAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}
	
	private void updateListView(){
		examListAdapter.setExamList(realExamList, mockExamList);
		examListAdapter.notifyDataSetChanged();
		setExpandListView();
	}
	
	private void queryProblemSetsByArea(String area){
		realExamList = problemSetQuery.getRealExamProblemSetsByArea(area,PackageCategoryType.REAL_PAPER_PACKAGE);//历年真题
		mockExamList = problemSetQuery.getRealExamProblemSetsByArea(area,PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE);//模拟测试
	}
	
	private void doProblemSetClick(ProblemSet problemSet){
		if(haveHit){return;}
		haveHit = true;
		this.problemSet = problemSet;
		// A paper whose state is not NODE_EMPTY and that passes checkProblemSet opens at once;
		// otherwise it is loaded first. In the immediate case haveHit stays set until onResume.
		if (problemSet.getState() != UPlusNodeState.NODE_EMPTY && problemSetQuery.checkProblemSet(problemSet)==true) {
			loadProblemSuccess();
		} else {
			startToLoadProblem(problemSet);
		}
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_EXAM_SPRINT_PAPER, "click_exam_sprint_paper", "");
	}
	
	private void startToLoadProblem(ProblemSet problemSet){
		// Each refusal clears haveHit, since no result message will arrive to clear it.
		if (!UserDirHelper.ExistSDCard()) {
			haveHit = false;
			UplusUtils.showToast(this, getString(R.string.no_sd_card),Gravity.CENTER);
		} else if (UserDirHelper.getSDFreeMBSize() < Constant.SD_MIX_FREE_SIZE) {
			haveHit = false;
			UplusUtils.showToast(this,getString(R.string.sd_card_small),Gravity.CENTER);
		} else {
			// A previous load still running is cancelled, so only the newest task is kept.
			cancelLoadProblem();
			loadProblemAsyncTask = new LoadProblemAsyncTask(this, handler, problemSet);
			loadProblemAsyncTask.execute();
		}
	}
	
	private void cancelLoadProblem(){
		if(loadProblemAsyncTask!=null){
			loadProblemAsyncTask.cancel(true);
			loadProblemAsyncTask = null;
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case LoadProblemAsyncTask.WHAT:// 加载试题完成
			dealLoadProblemResult(msg.getData());
			// Cleared after every load result, success or failure, so the user can tap again.
			haveHit = false;
			break;
		}
	}
	
	private void dealLoadProblemResult(Bundle bundle){
		if (bundle == null) {
			loadProblemFalse();
		}
		boolean loadSuccess = bundle.getBoolean(LoadProblemAsyncTask.LOAD_RESULT, false);
		if (loadSuccess) {
			loadProblemSuccess();
		} else {
			loadProblemFalse();
		}
	}
	
	private void loadProblemSuccess() {
		toShowExamDetailActivity();
	}
	
	private void toShowExamDetailActivity(){
		Intent intent = new Intent(this,ShowExaminationDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("problemSet", problemSet);
		// Answered papers open in analysis mode and anything else opens for answering; it reads
		// the problemSet field stored by doProblemSetClick.
		if (problemSet.getState() == UPlusNodeState.NODE_ANSWERED) {
			bundle.putInt(ShowExaminationDetailActivity.SHOW_TYPE, ShowExaminationDetailActivity.ANALYSE_TYPE);
		} else {
			bundle.putInt(ShowExaminationDetailActivity.SHOW_TYPE, ShowExaminationDetailActivity.EXAMINATION_TYPE);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void loadProblemFalse() {
		UplusUtils.showToast(this,getString(R.string.data_loaded_failed),Gravity.CENTER);
	}
	
	@Override
	public void onClick(View v) {
		if(v == paperTextView){
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SPRINT_DROPDOWN, "c_sprint_dropdown", "");
			showSpurtPopWindow();
		}else if(v == nopaperTip){
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SPRINT_ADD_HINT, "c_sprint_add_hint", "");
			toMoreResourceActivity(MoreResourceActivity.PAST_EXAM_TYPE);
		}else if(v == backView){
			onBackPressed();
		}
	}
	
	private void showSpurtPopWindow(){
		// Areas are queried again each time the dropdown opens, so it reflects areas added since
		// the screen was created.
		areaList = problemSetQuery.getAreas();
		if(areaList!=null){
		 	SpurtPopWindow popWindow = getDifferentHeightPopWindow();
		 	if(popWindow!=null){
		 		popWindow.setmListener(this);
		 		popWindow.showAsDropDown(paperTextView);			
		 	}
			// The arrow stays checked while the dropdown is shown; the dismiss listener unchecks
			// it.
			titleTextArrow.setChecked(true);
		}
	}
	
	private SpurtPopWindow getDifferentHeightPopWindow() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.spurt_list_layout, null);
		SpurtPopWindow popWindow = new SpurtPopWindow(popView, this,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, areaList);
		popWindow.setCurrentArea(currentArea);
		// 设置popwindow消失消失监听事件，便于箭头图标的状态显示
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				titleTextArrow.setChecked(false);
			}
		});
		return popWindow;
	}
	
	private void toMoreResourceActivity(int type){
		Intent intent = new Intent(this, MoreResourceActivity.class);
		intent.putExtra(MoreResourceActivity.MORE_TYPE, type);
		startActivity(intent);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if(!(examListAdapter==null)){
			Object obj = examListAdapter.getChild(groupPosition, childPosition);
			if(obj instanceof ProblemSet){
				ProblemSet problemSet = (ProblemSet) obj;
				doProblemSetClick(problemSet);
			}
		}
		// Returning false leaves the click unconsumed, so the list's default handling still runs.
		return false;
	}
	
	@Override
	public void onItemSelected(String areaPaperStr, String area) {
		paperTextView.setText(areaPaperStr);
		currentArea= area;
		PreferStore ps = new PreferStore(this);
		// Saving the area makes initData restore it the next time this screen is created.
		ps.saveLastRealExamInfo(area);
		// This replaces the text set from areaPaperStr above with the area plus suffix, or an
		// empty title when no area is given.
		paperTextView.setText(currentArea==null?"":currentArea+paperPostfixStr);
		queryProblemSetsByArea(currentArea);
		updateListView();
	}
	
	
}
