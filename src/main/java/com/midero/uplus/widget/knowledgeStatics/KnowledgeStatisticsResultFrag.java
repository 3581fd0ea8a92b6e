/*
 * Shows the outcome of a knowledge-point statistics run: a loading header while counting, then a
 * ring chart over an expandable list of good, normal and bad points. The host calls startStatics,
 * pushes running totals through onStatistical, hands over the final lists with setInfos and ends
 * with doStaticsSuccess. The three lists feed the list adapter, the ring chart and the saved
 * instance state. Header views exist only after onCreateView, so most methods check for null or
 * isAdded first. Counts from SyncTestManager and the chart segments are written to a per-phase,
 * per-subject file, and header buttons forward clicks to the KnowledgeStatisticsListener.
 */
package com.midero.uplus.widget.knowledgeStatics;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.service.SyncTestManager;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeStatisticsResultFrag extends Fragment implements View.OnClickListener {
	private ExpandableListView resultListView;
	private KnowledgeAnalyseListAdapter listAdapter;
	private View headView;
	private View footView;
	private TextView numText;//未手动练习知识点数量
	private TextView numText1;//练习知识点总数
	private TextView handNumText;//已手动练习知识点数量
	private View redoView;//重做按钮
	private View redoView1;//重做按钮
	private View noHandInfoView;//未手动练习知识点信息项
	private View handInfoView;//已手动练习知识点信息项
	private View practiceView;//同步练习按钮
	private View allHandInfoView;//完成所有练习信息项

	private LoopView loopView;
	private List<ExamPointInfo> goodPointInfos = new ArrayList<ExamPointInfo>();
	private List<ExamPointInfo> normalPointInfos = new ArrayList<ExamPointInfo>();
	private List<ExamPointInfo> badPointInfos = new ArrayList<ExamPointInfo>();
	/**
	 * Outlives the view: onCreateView reads it to decide whether to rebuild the loading state or
	 * the finished state.
	 */
	private boolean isLoading = false;
	
	private View resultInfoLayout;
	private View loadingLayout;
	private ImageView loadingCircle;
	private TextView loadingInfoView;
	private ImageView loadingIcon;
	private KnowledgeStatisticsListener listener;
	private KnowledgeAnalyseListAdapter.KnowledgePracticeListener practiceListener;
	/**
	 * Set when a run succeeds and written to the result file as "time".
	 */
	private long staticsTime;
	/**
	 * Segments last computed by refreshLoopView; saveInfoToFile writes whatever is held here.
	 */
	private List<LoopModel> loopModels;
	private int currentPhaseType = Constant.PhaseType.JUNIOR_TYPE;
	private int subjectId;
	
	public void setPhaseType(int phaseType){
		this.currentPhaseType = phaseType;
	}
	
	public void setSubjectId(int subjectId){
		this.subjectId = subjectId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs at creation and overwrites any subject id passed in earlier through setSubjectId.
		this.subjectId = SettingManager.getInstance().getSubjectId();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys are read back in onCreateView when the view is rebuilt.
		outState.putSerializable("goodInfos", (Serializable)goodPointInfos);
		outState.putSerializable("normalInfos", (Serializable)normalPointInfos);
		outState.putSerializable("badInfos", (Serializable)badPointInfos);
		super.onSaveInstanceState(outState);
	}

	public void doStaticsSuccess() {
		isLoading = false;
		staticsTime = System.currentTimeMillis();
		// loadingLayout is null until onCreateView has run, so before then only the state changes;
		// onCreateView calls this again when isLoading is false.
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			resultInfoLayout.setVisibility(View.VISIBLE);
			updatePracticeBtn();
			loadingInfoView.setVisibility(View.GONE);
			loadingCircle.clearAnimation();
			loadingIcon.clearAnimation();
			((AnimationDrawable) loadingIcon.getDrawable()).stop();
			// Every group starts collapsed once results are shown.
			expandList(false);
			saveInfoToFile();
		}
	}
	
	private void expandList(final boolean expand) {
		if(listAdapter != null && resultListView != null){
			// Posted to the list's message queue, so the group count is read when the runnable
			// executes, after the pending adapter change.
			resultListView.post(new Runnable() {
				
				@Override
				public void run() {
					for (int i = 0; i < listAdapter.getGroupCount(); i++) {
						if(expand){
							resultListView.expandGroup(i);
						}else{
							resultListView.collapseGroup(i);
						}
					}
				}
			});
		}
	}

	public void startStatics() {
		isLoading = true;
		// Emptying the lists clears the list on screen while the new counts arrive.
		goodPointInfos.clear();
		normalPointInfos.clear();
		badPointInfos.clear();
		refreshList();
		// Header views are touched only while attached; otherwise only the cleared lists and the
		// flag change.
		if (isAdded()) {
			loadingLayout.setVisibility(View.VISIBLE);
			resultInfoLayout.setVisibility(View.GONE);
			practiceView.setVisibility(View.GONE);
			allHandInfoView.setVisibility(View.GONE);
			loadingInfoView.setVisibility(View.VISIBLE);
			loadingInfoView.setText(getFragString(R.string.analyse_loading_info, "0"));
			footView.setVisibility(View.GONE);
			// Deferred through post so the rotation and frame animation start from the view's
			// message queue.
			loadingCircle.post(new Runnable() {

				@Override
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
					anim.setInterpolator(new LinearInterpolator());
					loadingCircle.startAnimation(anim);
					((AnimationDrawable) loadingIcon.getDrawable()).start();
				}
				
			});
		}
	}
	
	/**
	 * Falls back to an empty string when detached, because getString needs the host's resources.
	 */
	private String getFragString(int resId, Object... vars){
		if(isAdded()){
			return getString(resId, vars);
		}
		return "";
	}
	
	/**
	 * Progress callback: the loading text shows the running total, e.g. 3, 2 and 1 gives "6".
	 */
	public void onStatistical(int goodNum, int normalNum, int badNum) {
		if(listAdapter != null){
			listAdapter.setNum(goodNum, normalNum, badNum);
			listAdapter .notifyDataSetChanged();
			loadingInfoView.setText(getFragString(R.string.analyse_loading_info, "" + (goodNum + normalNum + badNum)));
		}
	}
	
	/**
	 * Kept so that onCreateView can pass it to an adapter created later.
	 */
	public void setPracticeListener(KnowledgeAnalyseListAdapter.KnowledgePracticeListener practiceListener){
		this.practiceListener = practiceListener;
		if (listAdapter != null) {
			listAdapter.setKnowledgePracticeListener(practiceListener);
		}
	}
	
	public void setKnowledgeStatisticsListener(KnowledgeStatisticsListener listener){
		this.listener = listener;
	}

	/**
	 * The lists are taken by reference, and the screen is redrawn only when attached.
	 */
	public void setInfos(List<ExamPointInfo> goodInfos, List<ExamPointInfo> normalInfos, List<ExamPointInfo> badInfos) {
		goodPointInfos = goodInfos;
		normalPointInfos = normalInfos;
		badPointInfos = badInfos;
		refreshView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-reads the SyncTestManager counts into the header and rewrites the result
		// file.
		refreshList();
		updateLoopCenterInfo();
		updatePracticeBtn();
		saveInfoToFile();
	}
	
	private void refreshView(){
		if(isAdded()){
			refreshList();
			refreshLoopView();
			updatePracticeBtn();
			updateLoopCenterInfo();
			refreshFootView();
		}
	}

	/**
	 * 刷新尾部显示
	 */
	private void refreshFootView() {
		// The footer is shown only for three or fewer points in total, e.g. 2 + 1 + 0 = 3 shows it
		// and 4 hides it.
		if((goodPointInfos.size() + badPointInfos.size() + normalPointInfos.size()) <= 3){
			footView.setVisibility(View.VISIBLE);
		}else{
			footView.setVisibility(View.GONE);
		}
	}

	private void updateLoopCenterInfo() {
		if (handInfoView != null) {
			// With nothing practiced by hand, only the block with the bad count is shown;
			// otherwise the second block shows both the bad and the practiced counts.
			if (SyncTestManager.getPracticedCount() == 0) {
				handInfoView.setVisibility(View.GONE);
				noHandInfoView.setVisibility(View.VISIBLE);
				numText.setText("" + SyncTestManager.getBadCount());
			} else {
				handInfoView.setVisibility(View.VISIBLE);
				noHandInfoView.setVisibility(View.GONE);
				numText1.setText("" + SyncTestManager.getBadCount());
				handNumText.setText("" + SyncTestManager.getPracticedCount());
			}
		}
	}

	private void updatePracticeBtn() {
		if (allHandInfoView != null) {
			// Both the practice button and the "all done" note stay hidden during a run.
			if(isLoading){
				allHandInfoView.setVisibility(View.GONE);
				practiceView.setVisibility(View.GONE);
			}else{
				// A reset count of zero shows the "all done" note in place of the practice button.
				if (SyncTestManager.getResetKnowledgeCount() == 0) {
					allHandInfoView.setVisibility(View.VISIBLE);
					practiceView.setVisibility(View.GONE);
				} else {
					allHandInfoView.setVisibility(View.GONE);
					practiceView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void refreshList() {
		if(listAdapter != null){
			listAdapter.setInfos(goodPointInfos, normalPointInfos, badPointInfos);
			listAdapter.notifyDataSetChanged();
		}
	}

	private void refreshLoopView() {
		if (loopView != null) {
			loopModels = getLoopModels();
			loopView.setLoopModels(loopModels);
		}
	}

	/**
	 * Integer division drops fractions, so the leftover goes to bad if there are any bad points,
	 * else to normal, else to good, and the segments always add up to 100. For example, counts of
	 * 1, 1 and 1 give good 33, normal 33 and bad 34, and counts of 2, 1 and 0 give good 66 and
	 * normal 34.
	 */
	private List<LoopModel> getLoopModels() {
		List<LoopModel> loopModels = new ArrayList<LoopModel>();
		int goodInfoNum = getListSize(goodPointInfos);
		int normalInfoNum = getListSize(normalPointInfos);
		int badInfoNum = getListSize(badPointInfos);
		int totalInfoNum = goodInfoNum + normalInfoNum + badInfoNum;
		// An empty result is drawn as one full ring in the good color.
		if (totalInfoNum == 0) {
			LoopModel model = new LoopModel();
			model.percent = 100;
			model.color = getResources().getColor(R.color.good_loop_color);
			loopModels.add(model);
		} else {
			LoopModel model = null;
			int goodPercent = goodInfoNum * 100 / totalInfoNum;
			int normalPercent = normalInfoNum * 100 / totalInfoNum;
			int resetPercent = 100 - goodPercent - normalPercent;
			int badPercent = 0;
			if (badInfoNum > 0) {
				badPercent = resetPercent;
			} else if (normalPercent > 0) {
				normalPercent += resetPercent;
			} else{
				goodPercent += resetPercent;
			}
			// Segments are added in the order good, bad, normal, which is the clockwise order
			// LoopView draws them in, and zero-percent segments are skipped.
			if (goodPercent > 0) {
				model = createNewModel(goodPercent, getResources().getColor(R.color.good_loop_color));
				loopModels.add(model);
			}
			if (badPercent > 0) {
				model = createNewModel(badPercent, getResources().getColor(R.color.bad_loop_color));
				loopModels.add(model);
			}
			if (normalPercent > 0) {
				model = createNewModel(normalPercent, getResources().getColor(R.color.normal_loop_color));
				loopModels.add(model);
			}
		}
		return loopModels;
	}

	private LoopModel createNewModel(int percent, int color) {
		LoopModel model = new LoopModel();
		model.percent = percent;
		model.color = color;
		return model;
	}

	private int getListSize(List<ExamPointInfo> objectList) {
		return objectList == null ? 0 : objectList.size();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params are set by hand.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.knowledge_statics_result, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Restored lists replace the current ones before the adapter is filled.
		if(savedInstanceState != null){
			goodPointInfos = (List<ExamPointInfo>)savedInstanceState.getSerializable("goodInfos");
			normalPointInfos = (List<ExamPointInfo>)savedInstanceState.getSerializable("normalInfos");
			badPointInfos = (List<ExamPointInfo>)savedInstanceState.getSerializable("badInfos");
		}
		headView = inflater.inflate(R.layout.knowledge_analyse_list_head_view, null);
		footView = inflater.inflate(R.layout.knowledge_statistic_result_foot, null);
		numText = (TextView) (headView.findViewById(R.id.num_text));
		numText1 = (TextView) (headView.findViewById(R.id.num_text1));
		handNumText = (TextView) headView.findViewById(R.id.hand_num);
		redoView = headView.findViewById(R.id.redo_btn);
		redoView.setOnClickListener(this);
		redoView1 = headView.findViewById(R.id.redo_btn1);
		redoView1.setOnClickListener(this);
		noHandInfoView = headView.findViewById(R.id.no_hand_info_ll);
		handInfoView = headView.findViewById(R.id.hand_info_ll);
		practiceView = headView.findViewById(R.id.practice_view);
		allHandInfoView = headView.findViewById(R.id.all_hand_info_text);
		practiceView.setOnClickListener(this);
		resultInfoLayout = headView.findViewById(R.id.result_info_layout);
		loadingLayout = headView.findViewById(R.id.loading_layout);
		loadingCircle = (ImageView) headView.findViewById(R.id.loading_circle);
		loadingIcon = (ImageView) headView.findViewById(R.id.loading_icon);
		loadingInfoView = (TextView) headView.findViewById(R.id.loading_info);
		loopView = (LoopView) headView.findViewById(R.id.loop_view);
		loopView.setPercentSize(getResources().getDimensionPixelSize(R.dimen.small_text_size));
		resultListView = (ExpandableListView) view.findViewById(R.id.list_view);
		listAdapter = new KnowledgeAnalyseListAdapter(getActivity());
		listAdapter.setKnowledgePracticeListener(practiceListener);
		// The header and footer are not selectable and carry no data.
		resultListView.addHeaderView(headView, null, false);
		resultListView.addFooterView(footView, null, false);
		resultListView.setAdapter(listAdapter);
		resultListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The listener runs before the list toggles the group, and returning false lets
				// the toggle happen, so the event is logged when an expanded group is about to
				// collapse.
				if(parent.isGroupExpanded(groupPosition)){
					doDataCollection(groupPosition);
				}
				return false;
			}
		});
		// Fills the views from the current lists, then puts the header in whichever phase
		// isLoading records.
		refreshView();
		if(isLoading){
			startStatics();
		}else{
			doStaticsSuccess();
		}
		return view;
	}

	/*
	 * [方法功能说明] 
	 * @根据分组打点
	 */
	private void doDataCollection(int groupPosition) {
		// Positions 1 to 3 log the bad, weak and good events; any other position logs nothing.
		switch(groupPosition){
		case 1:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_BAD_FOLD, "c_diagnose_bad_fold", "");
			break;
		case 2:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_WEAK_FOLD, "c_diagnose_weak_fold", "");
			break;
		case 3:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_DIAGNOSE_GOOD_FOLD, "c_diagnose_good_fold", "");
			break;
		default:
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private void saveInfoToFile() {
		// staticsTime, loopModels, noHandNum, practiceNum
		Map<String, Object> map = new HashMap<String, Object>();
		// Any earlier file for this phase and subject is removed before the map is written.
		File file = UserDirHelper.getKnowledgeStaticsResultFile(currentPhaseType, subjectId);
		if(file.exists()){
			file.delete();
		}
		map.put("time", staticsTime);
		map.put("loopModels", loopModels);
		map.put("noHandNum", SyncTestManager.getBadCount());
		map.put("practiceNum", SyncTestManager.getPracticedCount());
		UplusUtils.saveMapToFile(map, file);
		
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until a listener is set, and both redo buttons trigger the same
		// restart.
		if(listener != null){
			if(v == redoView || v == redoView1
					){
				listener.onRestartStatistics();
			}else if(v == practiceView){
				listener.onPracticeAll();
			}
		}
		
	}
}
