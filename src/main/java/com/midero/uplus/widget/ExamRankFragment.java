/*
 * Shows the user's exam ranking: a triangle gauge, the result of the latest answered problem set,
 * the share of students beaten at the user's own school, and a bar chart for each of two target
 * schools. onCreateView binds the views, loads preferences, the business helpers, the latest
 * answered problem set and the user record, then paints from local data. onStart and the
 * pull-to-refresh header both lead to updateAllView, which repaints locally and starts one
 * ExamRankTask. That task fills examNumMap or resultList on a background thread and hands a result
 * tag back to executeResutl on the UI thread, which completes the header and repaints.
 */
package com.midero.uplus.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.midero.uplus.R;
import com.midero.uplus.activity.CapabilityAnalysisAct;
import com.midero.uplus.activity.PersonalInfoActivity;
import com.midero.uplus.business.CapabilityAnalysisBusiness;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.utils.UplusUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the header refresh listener so that a pull gesture on refreshView calls
 * onHeaderRefresh, which runs the same path as refreshAllView minus the explicit headerRefreshing
 * call.
 */
public class ExamRankFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView refreshView;
	private TriangleView triangleView;
	private LinearLayout triangelLayout;
	private LinearLayout examInfoLayout;
	private LinearLayout examResultLayout;
	private LinearLayout noSetSchoolLayout;
	private LinearLayout schoolLayout;
	private LinearLayout startTestLayout;
	private View startTestBtn;
	/**
	 * Created in initData; supplies the current user id and stores the last successful refresh
	 * time shown in the header.
	 */
	private PreferStore preferStore;
	private LinearLayout noExamInfoLayout;
	private TextView noTest;
	private TextView overPercent;
	private TextView studentCount1;
	private TextView studentCount2;
	private TextView schoolAverage;
	private TextView setSchoolInfo;
	private TextView examDate;
	private TextView examResult;
	private TextView examName;
	private TextView examRankRecord;
	/**
	 * Three message pools picked by getInfoByPercent: arr1 for percents below 40, arr2 for 40 to
	 * 89, arr3 for 90 and above.
	 */
	private String[] objectInfoArr1;
	private String[] objectInfoArr2;
	private String[] objectInfoArr3;
	/**
	 * Thresholds are whole percents, compared against the value after convertPercent has
	 * multiplied the fraction by 100.
	 */
	private static final int LOW_PERCENT_THRESHOLD = 40;
	private static final int HIGH_PERCENT_THRESHOLD = 90;
	private TextView firstSchool;
	private TextView firstStudentNum;
	private TextView firstAverage;
	private TextView firstBarChartText;
	private TextView firstBarChartFlagText;
	private TextView firstGoOn;
	private TextView firstSchoolPercent;
	private TextView firstPercentLabel;
	private TextView firstVeryGoodText;
	private TextView firstSelectNum;
	private TextView secondSetObjSchool;
	private TextView firstSetObjSchool;
	private LinearLayout firstPercentLayout;
	private LinearLayout firstResultLayout;
	private LinearLayout firstSchoolLayout;
	private LinearLayout secondSchoolLayout; 
	private LinearLayout secondPercentLayout;
	private LinearLayout secondResultLayout;
	private LinearLayout firstStatusLayout;
	private LinearLayout firstNoSetInfoLayout;
	private TextView secondSchool;
	private TextView secondStudentNum;
	private TextView secondAverage;
	private TextView secondBarChartText;
	private TextView secondBarChartFlagText;
	private TextView secondGoOn;
	private TextView secondSchoolPercent;
	private TextView secondPercentLabel;
	private TextView secondVeryGoodText;
	private TextView secondSelectNum;
	private LinearLayout secondStatusLayout;
	private LinearLayout secondNoSetInfoLayout;

	/**
	 * Gauge fill used when no test has been answered, as a fraction where 1 is full.
	 */
	private static final float DEFAULT_PERCENT = 0.6f;
	/**
	 * Height in dip of the triangle area, converted to pixels in initView.
	 */
	private static final int VIEW_HEIGHT = 150;
	private CapabilityAnalysisBusiness business;
	private UserInfo userInfo;
	private ProblemSet problemSet;
	/**
	 * At most one task is live: startToQueryRank cancels the previous one before starting a new
	 * one.
	 */
	private ExamRankTask examRankTask;
	public static boolean needRefresh = false;
	
	/**
	 * Tags returned by queryResult and dispatched by executeResutl with equals, so only these
	 * three values are handled.
	 */
	private final static String NETWORK_EXCEPTION = "network_exception";
	private final static String JSON_EXCEPTION = "json_exception";
	private final static String SUCCESS = "success";
	/**
	 * Written by the background thread for QUERY_NUM and read on the UI thread in executeResutl.
	 */
	private  Map<String, Object> examNumMap;
	/**
	 * Holds at most one map, the mock exam rank, written for QUERY_RANK.
	 */
	private List<Map<String,Object>> resultList;
	/**
	 * Task type values; the same value chooses the query in queryResult and the rendering in
	 * executeResutl.
	 */
	private final int QUERY_RANK = 0;
	private final int QUERY_NUM = 1;
	private QueryProblemSetBusiness problemSetQuery = new QueryProblemSetBusiness();
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here because onCreate runs before onCreateView, and initView already needs the
		// activity for dip2px.
		mActivity = getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts a network refresh each time the fragment starts; refreshAllView does nothing
		// until onCreateView has set refreshView.
		refreshAllView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.exam_rank, container, false);
		initView(view);
		// Must follow initView, since initData writes the last update time into refreshView.
		initData();
		// First paint uses only local data; a null problemSet means no problem set has been
		// answered yet.
		if (problemSet == null) {
			showNoTestView(null);
		} else {
			showLocalExamInfo();
		}
		return view;
	}

	private void initView(View view) {
		triangelLayout = (LinearLayout) view.findViewById(R.id.triangle_layout);
		ViewGroup.LayoutParams params = triangelLayout.getLayoutParams();
		// Converts the fixed 150 dip height into pixels for this screen before applying it.
		params.height = UplusUtils.dip2px(mActivity, VIEW_HEIGHT);

		triangelLayout.setLayoutParams(params);

		refreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		examInfoLayout = (LinearLayout) view.findViewById(R.id.exam_info_layout);
		noExamInfoLayout = (LinearLayout) view
				.findViewById(R.id.no_exam_info_layout);
		examResultLayout = (LinearLayout) view
				.findViewById(R.id.exam_result_layout);
		noSetSchoolLayout = (LinearLayout) view
				.findViewById(R.id.no_set_school_info_layout);
		schoolLayout = (LinearLayout) view.findViewById(R.id.school_layout);
		startTestLayout = (LinearLayout) view.findViewById(R.id.start_test_layout);

		startTestBtn = view.findViewById(R.id.start_test_btn);
		firstPercentLayout = (LinearLayout) view
				.findViewById(R.id.first_percent_layout);
		firstResultLayout = (LinearLayout) view.findViewById(R.id.result_layout1);
		firstSchoolLayout = (LinearLayout) view
				.findViewById(R.id.first_school_layout);
		firstStatusLayout = (LinearLayout) view
				.findViewById(R.id.status_flag_layout1);
		firstNoSetInfoLayout = (LinearLayout) view
				.findViewById(R.id.no_set_layout1);
		secondSchoolLayout = (LinearLayout) view
				.findViewById(R.id.second_school_layout);
		secondPercentLayout = (LinearLayout) view
				.findViewById(R.id.second_percent_layout);
		secondResultLayout = (LinearLayout) view.findViewById(R.id.result_layout2);
		schoolAverage= (TextView)view.findViewById(R.id.school_average);
		examDate = (TextView)view.findViewById(R.id.exam_date);
		examResult= (TextView)view.findViewById(R.id.exam_result);
		examName= (TextView)view.findViewById(R.id.exam_name);
		secondStatusLayout = (LinearLayout) view
				.findViewById(R.id.status_flag_layout2);
		secondNoSetInfoLayout = (LinearLayout) view
				.findViewById(R.id.no_set_layout2);
		examRankRecord = (TextView) view.findViewById(R.id.exam_rank_text);
		noTest = (TextView) view.findViewById(R.id.no_test);
		overPercent = (TextView) view.findViewById(R.id.over_percent);
		studentCount1 = (TextView) view.findViewById(R.id.student_num);
		studentCount2 = (TextView) view.findViewById(R.id.count);
		setSchoolInfo = (TextView) view.findViewById(R.id.set_school_info_now);
		firstSetObjSchool = (TextView) view.findViewById(R.id.set_now1);
		firstSchool = (TextView) view.findViewById(R.id.school_name1);
		firstSchoolPercent = (TextView) view.findViewById(R.id.first_percent_text);
		firstPercentLabel = (TextView) view.findViewById(R.id.first_percent_label);
		firstVeryGoodText = (TextView) view.findViewById(R.id.first_very_good_text);
		firstBarChartText = (TextView) view.findViewById(R.id.first_bar_chart_view);
		firstBarChartFlagText = (TextView) view
				.findViewById(R.id.first_bar_chart_flag);
		firstStudentNum = (TextView) view.findViewById(R.id.firstschool_student_num);
		firstAverage = (TextView) view.findViewById(R.id.firstschool_average);
		firstGoOn = (TextView) view.findViewById(R.id.first_go_on);
		firstSelectNum = (TextView) view.findViewById(R.id.part_exam_num1);

		secondSetObjSchool = (TextView) view.findViewById(R.id.set_now2);
		secondSchool = (TextView) view.findViewById(R.id.school_name2);
		secondSchoolPercent = (TextView) view
				.findViewById(R.id.second_percent_text);
		secondPercentLabel = (TextView) view.findViewById(R.id.second_percent_label);
		secondVeryGoodText = (TextView) view
				.findViewById(R.id.second_very_good_text);
		secondBarChartText = (TextView) view.findViewById(R.id.second_bar_chart_view);
		secondBarChartFlagText = (TextView) view
				.findViewById(R.id.second_bar_chart_flag);
		secondStudentNum = (TextView) view.findViewById(R.id.secondschool_student_num);
		secondAverage = (TextView) view.findViewById(R.id.secondschool_average);
		secondGoOn = (TextView) view.findViewById(R.id.second_go_on);
		secondSelectNum = (TextView) view.findViewById(R.id.part_exam_num2);
		triangleView = (TriangleView) view.findViewById(R.id.triangleView);
		// All five clickable views share one listener that dispatches on the view id.
		examRankRecord.setOnClickListener(listener);
		firstSetObjSchool.setOnClickListener(listener);
		secondSetObjSchool.setOnClickListener(listener);
		setSchoolInfo.setOnClickListener(listener);
		startTestBtn.setOnClickListener(listener);
	}

	private void initData() {
		preferStore = new PreferStore(mActivity);
		// Null when no refresh has succeeded yet, in which case the header receives null and the
		// label prefix is not added.
		String updateTime = preferStore.getExamRankUpdateTime();
		if (updateTime != null) {
			updateTime = mActivity.getString(R.string.refresh_time_info)
					+ updateTime;
		}
		refreshView.setLastUpdated(updateTime);	
			
		business = new CapabilityAnalysisBusiness(mActivity);
		objectInfoArr1 = mActivity.getResources().getStringArray(
				R.array.object_percent_info1_arr);
		objectInfoArr2 = mActivity.getResources().getStringArray(
				R.array.object_percent_info2_arr);
		objectInfoArr3 = mActivity.getResources().getStringArray(
				R.array.object_percent_info3_arr);
		// Loaded here so onCreateView can choose between the no-test view and the cached rank
		// view.
		problemSet = problemSetQuery.getLatestAnsweredProblemSet();
		getUserInfo();
	}

	private void getUserInfo() {
		String userId = preferStore.getCurrentUserId();
		// Re-read from the DAO on every updateAllView, so school choices stored since the last
		// refresh change which branches the show methods take.
		userInfo = DaoManager.getInstance().getUserDao().getUserInfo(userId);
	}

	/**
	 * Shows the header's refreshing state and then reloads local data and starts the network
	 * query.
	 */
	public void refreshAllView(){
		if (refreshView != null) {
			refreshView.headerRefreshing();
			updateAllView();
		}
	}
	
	/**
	 * cancel(true) interrupts the running task; for a cancelled AsyncTask onCancelled runs instead
	 * of onPostExecute, so executeResutl is skipped and the header has to be closed here.
	 */
	public void cancelRefresh(){
		if(examRankTask != null){
			examRankTask.cancel(true);
			examRankTask = null;
		}	
		if(refreshView != null){
			refreshView.onHeaderRefreshComplete();
		}
	}
	
	/**
	 * With no answered set only the participant count is fetched; otherwise the cached rank is
	 * painted first and the fresh rank is fetched to replace it.
	 */
	private void updateAllView() {
		problemSet = problemSetQuery.getLatestAnsweredProblemSet();
		getUserInfo();
		if (problemSet == null) {
			showNoTestView(null);
			startToQueryRank(QUERY_NUM);
		} else {
			showLocalExamInfo();
			startToQueryRank(QUERY_RANK);
		}
	}


	// 联网请求最新的数据
	private void startToQueryRank(int type) {
		// Cancelling first means only the latest task can reach executeResutl; an interrupt during
		// the padding sleep is caught and printed in queryResult.
		if (examRankTask != null) {
			examRankTask.cancel(true);
			examRankTask = null;
		}
		examRankTask = new ExamRankTask(type);
		examRankTask.execute();
	}

	/**
	 * Runs on the background thread and turns every listed exception into a tag, so onPostExecute
	 * never sees an exception object.
	 */
	private String queryResult(int type) {
		String result;
		try {
			long time = System.currentTimeMillis();
			if(type == QUERY_NUM){
				// Needs userInfo loaded by getUserInfo; the returned map is read later only for
				// its "amount" key.
				examNumMap = business.getExamRankRecord(userInfo.getAccountId()); 
			}else{
				// The list is filled before it is assigned to the field, so resultList is replaced
				// only with a list that already holds the map.
				List<Map<String,Object>> resList = new ArrayList<Map<String,Object>>();
				Map<String,Object> map = business.getMockExamRank(problemSet);//对应模考排名测试
				resList.add(map);
				resultList = resList;
			}
			long spendTime = System.currentTimeMillis() - time;
			// 至少一秒钟的转完
			if (spendTime < 1000) {
				try {
					// Pads the query to one second: a call that took 300 ms sleeps 700 ms more,
					// one that took 1200 ms does not sleep.
					Thread.sleep(1000 - spendTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			result = SUCCESS;
		} catch (JsonParseException e) {
			e.printStackTrace();
			result = JSON_EXCEPTION;
		} catch (JsonMappingException e) {
			e.printStackTrace();
			result = JSON_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			result = JSON_EXCEPTION;
		} catch (JSONException e) {
			e.printStackTrace();
			result = JSON_EXCEPTION;
		} catch (JsondataException e) {
			e.printStackTrace();
			result = JSON_EXCEPTION;
		} catch (NetworkConnectException e) {
			// Both network failures map to the same tag, which makes executeResutl show the
			// network error toast.
			e.printStackTrace();
			result = NETWORK_EXCEPTION;
		} catch (NetworkException e) {
			e.printStackTrace();
			result = NETWORK_EXCEPTION;
		}
		return result;
	}
	/**
	 * Returns the first rank map, or a new empty map when the list is null or empty; an empty map
	 * still takes the non-null branch of showUIByResult with every key absent.
	 */
	private Map<String,Object> getResultMapFromList(){
		Map<String,Object> map ;
		if(resultList != null && !resultList.isEmpty()){
			map = resultList.get(0);
		}else{
			map = new HashMap<String, Object>();
		}
		return map;
		
	}
	/**
	 * Runs on the UI thread. Success stamps the header and preferences with the current time and
	 * renders by type; a network failure closes the header and shows a toast; a JSON failure only
	 * closes the header, leaving what was painted from local data.
	 */
	private void executeResutl(String result, int type) {
		if (SUCCESS.equals(result)) {
			String timeStr = UplusDateUtils.formatTime(System
					.currentTimeMillis());
			refreshView.onHeaderRefreshComplete(mActivity
					.getString(R.string.refresh_time_info) + timeStr);

			preferStore.saveExamRankUpdateTime(timeStr);
			
			if(type == QUERY_NUM){
				String examNum = "";
				if(examNumMap != null){
					// A missing "amount" key yields "", which makes showNoTestView hide the count
					// text.
					examNum = getResultString(examNumMap.get("amount"));
				}
				showNoTestView(examNum);
			}else if(type == QUERY_RANK){
				showUIByResult(getResultMapFromList());
				// getResultMapFromList is called twice; with an empty or null list each call
				// returns a new empty map, so the painted map and the saved map are separate
				// objects.
				UplusUtils.saveRankRecord(getResultMapFromList());
			}
		} else if (NETWORK_EXCEPTION.equals(result)) {
			refreshView.onHeaderRefreshComplete();
			UplusUtils.showToast(mActivity, mActivity.getString(R.string.net_error),
					Gravity.CENTER);
		} else if (JSON_EXCEPTION.equals(result)) {
			refreshView.onHeaderRefreshComplete();
		}
	}

	private void showLocalExamInfo() {
		// A null record from UplusUtils.getRankRecord leads to the all-gray view.
		Map<String, Object> map = UplusUtils.getRankRecord();
			showUIByResult(map);
	}

	/**
	 * Paints the gauge gray at 60 percent and shows the start-test entry; a null or empty examNum
	 * hides the participant count.
	 */
	private void showNoTestView(String examNum) {
		setData(false,DEFAULT_PERCENT);

		noTest.setVisibility(View.VISIBLE);
		noExamInfoLayout.setVisibility(View.VISIBLE);
		startTestLayout.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(examNum)){
			studentCount1.setVisibility(View.GONE);
		}else{
			studentCount1.setVisibility(View.VISIBLE);
			studentCount1.setText(examNum);
		}
		
		examResultLayout.setVisibility(View.GONE);
		examInfoLayout.setVisibility(View.GONE);
		noSetSchoolLayout.setVisibility(View.GONE);
		schoolLayout.setVisibility(View.GONE);
	}

	


	/**
	 * Clears the gauge to 0 and shows only the prompt to set a school.
	 */
	private void showNoSchoolSelectedView() {
		setData(false,0);
		noTest.setVisibility(View.GONE);
		examInfoLayout.setVisibility(View.GONE);
		noExamInfoLayout.setVisibility(View.GONE);
		noSetSchoolLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * examInfoLayout is shown first and hidden again when the map has no "score" key, so a map
	 * without a score leaves only the school area.
	 */
	private void showSchoolSelectedView(Map<String, Object> map) {
		noTest.setVisibility(View.GONE);
		examInfoLayout.setVisibility(View.VISIBLE);
		noExamInfoLayout.setVisibility(View.GONE);
		noSetSchoolLayout.setVisibility(View.GONE);
		if(map.get("score") == null ){
			examInfoLayout.setVisibility(View.GONE);
		}else{
			String percentStr = getResultString(map.get("school_percent"));
			String count = getResultString(map.get("school_num"));
			String avgScore = getResultString(map.get("school_avg"));
			if (!TextUtils.isEmpty(percentStr)) {
				// percentStr is a fraction: "0.73" fills the gauge to 0.73 and shows "73%". An
				// empty value skips setData, leaving the previous gauge state, and the label reads
				// "0%".
				setData(true,Float.parseFloat(percentStr));
			}
			overPercent.setText(convertPercent(percentStr) + "%");		
			studentCount2.setText(count);
			schoolAverage.setText(avgScore);
		}
	}
	/**
	 * Used for a null map: gauge at 0, every prompt and the school area hidden, but the exam
	 * result block still filled by setExamInfo.
	 */
	private void showAllGrayView(){
		setData(false, 0.0f);
		noTest.setVisibility(View.GONE);
		noExamInfoLayout.setVisibility(View.GONE);
		noSetSchoolLayout.setVisibility(View.GONE);
		schoolLayout.setVisibility(View.GONE);
		startTestLayout.setVisibility(View.GONE);
		setExamInfo();
	}

	private void showUIByResult(Map<String, Object> map) {
		if (map == null) {
			showAllGrayView();
			setData(false,0.0f);
		} else {
			// Order matters: showSchoolView may set the gauge again after this, and the two
			// target-school methods run even when no own school is set.
			schoolLayout.setVisibility(View.VISIBLE);
			setExamInfo();
			showSchoolView(map);
			showObjSchool1View(map);
			showObjSchool2View(map);
			startTestLayout.setVisibility(View.GONE);
		}
	}

	private void showSchoolView(Map<String, Object> map) {
		// A school id of -1 is the marker for no school chosen; the same marker is used for both
		// target schools.
		if (userInfo.getSchoolId() == -1) {
			showNoSchoolSelectedView();
		} else {
			showSchoolSelectedView(map);
		}
	}

	private void setExamInfo() {
		// 获取最近一次已完成的考试
		if (problemSet == null) {
			// Reloads lazily, covering a showUIByResult call made while problemSet is still null.
			problemSet = problemSetQuery.getLatestAnsweredProblemSet();
		}
		
		examResultLayout.setVisibility(View.VISIBLE);	
		//组装考试结果区所需的数据
		if (problemSet != null) {		
			long finishTime = problemSet.getCommitTime();
			examDate.setText(UplusDateUtils.formatDate(finishTime));
			// The score is rounded to a whole number and suffixed with the unit character: a score
			// of 87.6 shows as "88分".
			examResult.setText(computeScore((problemSet.getScore() + "")));
			examName.setText(problemSet.getName());
		}
	}
	/**
	 * A target id of -1 shows the set-school prompt; a missing percent hides the chart and result
	 * rows; otherwise the bar width and colour follow the percent.
	 */
	private void showObjSchool1View(Map<String, Object> map) {
		if (userInfo.getVolunteerOneId() == -1) {
			showObject1SchoolNoSet();
		} else {
			firstSetObjSchool.setVisibility(View.GONE);
			firstStatusLayout.setVisibility(View.VISIBLE);
			firstNoSetInfoLayout.setVisibility(View.GONE);
			firstSchoolLayout.setVisibility(View.VISIBLE);
			firstSchool.setText(userInfo.getVolunteerOneName());
			if (map.get("obj_school1_percent") == null) {
				firstPercentLabel.setVisibility(View.GONE);
				firstVeryGoodText.setVisibility(View.GONE);
				firstBarChartText.setVisibility(View.GONE);
				firstBarChartFlagText.setVisibility(View.GONE);
				firstGoOn.setVisibility(View.GONE);
				firstResultLayout.setVisibility(View.GONE);
				firstSchoolPercent.setVisibility(View.GONE);
				
			} else {
				firstResultLayout.setVisibility(View.VISIBLE);
				firstBarChartText.setVisibility(View.VISIBLE);
				firstBarChartFlagText.setVisibility(View.VISIBLE);		
				// For "0.35" the percent is 35, below 40, so the bar is red, the go-on text comes
				// from arr1, and the bar width is 0.35 of UplusConfig.SCREEN_WIDTH.
				int percent = convertPercent(getResultString(map
						.get("obj_school1_percent")));
				firstSchoolPercent.setText(percent + "%");
				int width = caculateWidthByPercent(getResultString(map
						.get("obj_school1_percent")));

				ViewGroup.LayoutParams params = firstPercentLayout.getLayoutParams();
				params.width = width;
				firstPercentLayout.setLayoutParams(params);

				firstBarChartText.setWidth(width);
				// At 40 percent or more the bar turns green and the praise text replaces the go-on
				// text.
				if (percent >= LOW_PERCENT_THRESHOLD) {
					firstPercentLabel.setVisibility(View.VISIBLE);
					firstSchoolPercent.setVisibility(View.VISIBLE);
					firstVeryGoodText.setVisibility(View.VISIBLE);
					firstVeryGoodText.setText(getInfoByPercent(percent));
					firstBarChartText.setBackgroundColor(mActivity
							.getResources().getColor(R.color.app_green));
					firstBarChartFlagText
							.setBackgroundResource(R.drawable.green_bg);
					firstGoOn.setVisibility(View.GONE);
				} else {
					firstPercentLabel.setVisibility(View.INVISIBLE);
					firstSchoolPercent.setVisibility(View.GONE);
					firstVeryGoodText.setVisibility(View.GONE);
					firstBarChartText.setBackgroundColor(mActivity
							.getResources().getColor(R.color.red_color1));
					firstBarChartFlagText.setBackgroundResource(R.drawable.red_bg);
					firstGoOn.setVisibility(View.VISIBLE);
					firstGoOn.setText(getInfoByPercent(percent));
				}
				// An empty total amount hides the detail row even when the percent is present.
				if (getResultString(map.get("obj_school1_total_amount"))
						.equals("")) {
					firstResultLayout.setVisibility(View.GONE);
				} else {
					firstResultLayout.setVisibility(View.VISIBLE);
					firstStudentNum.setText(getResultString(map
							.get("obj_school1_total_amount")));
					firstAverage.setText(computeScore(getResultString(map
							.get("obj_school1_avg"))));
					firstSelectNum.setText(getResultString(map
							.get("obj_school1_num")));
				}
			}
		}
	}

	/**
	 * Mirrors showObj1SchoolView for the second target, except the detail row is shown whether or
	 * not "obj_school2_total_amount" is present; missing values show as empty text.
	 */
	private void showObjSchool2View(Map<String, Object> map) {
		if (userInfo.getVolunteerTwoId() == -1) {
			showObject2SchoolNoSet();
		} else {
			secondSetObjSchool.setVisibility(View.GONE);
			secondSchoolLayout.setVisibility(View.VISIBLE);
			secondNoSetInfoLayout.setVisibility(View.GONE);
			secondStatusLayout.setVisibility(View.VISIBLE);
			secondSchool.setText(userInfo.getVolunteerTwoName());
			if (map.get("obj_school2_percent") == null) {
				secondPercentLabel.setVisibility(View.GONE);
				secondVeryGoodText.setVisibility(View.GONE);
				secondBarChartText.setVisibility(View.GONE);
				secondBarChartFlagText.setVisibility(View.GONE);
				secondGoOn.setVisibility(View.GONE);
				secondResultLayout.setVisibility(View.GONE);
				secondSchoolPercent.setVisibility(View.GONE);
			} else {
				secondResultLayout.setVisibility(View.VISIBLE);
				secondBarChartText.setVisibility(View.VISIBLE);
				secondBarChartFlagText.setVisibility(View.VISIBLE);
				
				int percent = convertPercent(getResultString(map
						.get("obj_school2_percent")));
				secondSchoolPercent.setText(percent + "%");
				int width = caculateWidthByPercent(getResultString(map
						.get("obj_school2_percent")));

				ViewGroup.LayoutParams params = secondPercentLayout
						.getLayoutParams();
				params.width = width;
				secondPercentLayout.setLayoutParams(params);

				secondBarChartText.setWidth(width);
				if (percent >= LOW_PERCENT_THRESHOLD) {
					secondPercentLabel.setVisibility(View.VISIBLE);
					secondSchoolPercent.setVisibility(View.VISIBLE);
					secondVeryGoodText.setVisibility(View.VISIBLE);
					secondVeryGoodText.setText(getInfoByPercent(percent));
					secondBarChartText.setBackgroundColor(mActivity
							.getResources().getColor(R.color.app_green));
					secondBarChartFlagText
							.setBackgroundResource(R.drawable.green_bg);
					secondGoOn.setVisibility(View.GONE);
				} else {
					secondPercentLabel.setVisibility(View.INVISIBLE);
					secondSchoolPercent.setVisibility(View.GONE);
					secondVeryGoodText.setVisibility(View.GONE);
					secondBarChartText.setBackgroundColor(mActivity
							.getResources().getColor(R.color.red_color1));
					secondBarChartFlagText.setBackgroundResource(R.drawable.red_bg);
					secondGoOn.setVisibility(View.VISIBLE);
					secondGoOn.setText(getInfoByPercent(percent));
				}
				secondResultLayout.setVisibility(View.VISIBLE);
				secondStudentNum.setText(getResultString(map
						.get("obj_school2_total_amount")));
				secondAverage.setText(computeScore(getResultString(map
						.get("obj_school2_avg"))));
				secondSelectNum.setText(getResultString(map
						.get("obj_school2_num")));
			}
		}
	}

	/**
	 * Keeps the school row visible but swaps its status and results for the set-now prompt.
	 */
	private void showObject1SchoolNoSet() {
		firstSchoolLayout.setVisibility(View.VISIBLE);
		firstResultLayout.setVisibility(View.GONE);
		firstStatusLayout.setVisibility(View.GONE);
		firstNoSetInfoLayout.setVisibility(View.VISIBLE);
		firstSetObjSchool.setVisibility(View.VISIBLE);
	}

	private void showObject2SchoolNoSet() {
		secondSchoolLayout.setVisibility(View.VISIBLE);
		secondResultLayout.setVisibility(View.GONE);
		secondStatusLayout.setVisibility(View.GONE);
		secondNoSetInfoLayout.setVisibility(View.VISIBLE);
		secondSetObjSchool.setVisibility(View.VISIBLE);
	}

	/**
	 * Null becomes "" so callers can test emptiness with TextUtils.isEmpty or equals("").
	 */
	private String getResultString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}
	
	/**
	 * Sets the gauge's data flag and fill fraction and then invalidates it so it redraws with both
	 * values.
	 */
	private void setData(boolean isExam,float per){
		triangleView.setHasData(isExam);
		triangleView.setPercent(per);
		triangleView.invalidate();
	}
	/**
	 * Empty input returns null rather than "0分"; other input is parsed as a float and rounded half
	 * up.
	 */
	private String computeScore(String score) {
		return TextUtils.isEmpty(score) ? null : String.valueOf(Math
				.round(Float.valueOf(score)))
				+ "分";
	}

	/**
	 * A non-static inner class, so each task keeps a reference to this fragment; type is fixed
	 * when the task is built and picks both the query and the rendering.
	 */
	class ExamRankTask extends AsyncTask<Void, Void, String> {
		int type;
		public ExamRankTask(int type){
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on the background thread; queryResult writes examNumMap or resultList before
			// returning.
			String result = queryResult(type);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, which makes it the place where views
			// change.
			executeResutl(result,type);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Called by PullToRefreshView when the user pulls the header down.
		updateAllView();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The three set-school entries all open PersonalInfoActivity; the start-test button
			// ends the host activity instead.
			switch (id) {
			case R.id.set_school_info_now:
				toSetSchoolActivity();
				break;
			case R.id.set_now1:
				toSetSchoolActivity();
				break;
			case R.id.set_now2:
				toSetSchoolActivity();
				break;
			case R.id.start_test_btn:
				// The result code is set before finish so the activity that started the host
				// receives it, and the click event is logged afterwards.
				mActivity.setResult(CapabilityAnalysisAct.RESULT_TO_TEST_NOW);
				mActivity.finish();
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_ANALYSIS_EXAM_GO_TEST, 
						"click_analysis_exam_go_test", "");
				break;
			default:
				break;
			}
		}
	};

	private void toSetSchoolActivity() {	
		Intent intent = new Intent(mActivity,
				PersonalInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Turns a fraction string into a whole percent, cutting off the decimals: "0.738" gives 73;
	 * empty or null gives 0.
	 */
	private int convertPercent(String percent) {
		if(TextUtils.isEmpty(percent)){
			return 0;
		}
		Float per = Float.valueOf(percent);
		return (int) (per * 100);
	}

	// 根据百分比提取宽度
	private int caculateWidthByPercent(String percent) {
		if(TextUtils.isEmpty(percent)){
			return 0;
		}
		Float float1 = Float.valueOf(percent);
		int width = (int) (float1 * UplusConfig.SCREEN_WIDTH);
		return width;
	}

	/**
	 * 39 picks arr1, 40 through 89 pick arr2, and 90 or more picks arr3.
	 */
	private String getInfoByPercent(int persent) {
		if (persent < LOW_PERCENT_THRESHOLD) {
			return getRandomStr(objectInfoArr1);
		} else if (persent < HIGH_PERCENT_THRESHOLD) {
			return getRandomStr(objectInfoArr2);
		} else {
			return getRandomStr(objectInfoArr3);
		}
	}

	private String getRandomStr(String[] strArr) {
		// Math.random is below 1, so the index runs from 0 to length minus 1; a three-item array
		// gives index 0, 1 or 2.
		int index = (int) (Math.random() * strArr.length);
		return strArr[index];
	}

}
