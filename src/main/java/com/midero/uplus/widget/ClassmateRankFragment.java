/*
 * Shows the current user's rank among schoolmates of the same study phase as a pull-to-refresh
 * list, plus a "rank/total" text. On creation it reads the stored rank record and local exercise
 * records. onStart, a pull on the header, the refresh button and a return from the personal-info
 * screen all call updateDataAndView. That method redraws from the stored record and then, when the
 * network is up, runs ClassmateRankTask. The task fills resultMap and resultList on a background
 * thread, and handleResult shows them on the main thread, stamps the update time and saves the
 * record. With no list, no network or no exercises, a single row built from the user's own medals
 * is shown instead; a school id of -1 for the current phase shows a prompt that opens the
 * personal-info screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.midero.uplus.R;
import com.midero.uplus.activity.CapabilityAnalysisAct;
import com.midero.uplus.activity.PersonalInfoActivity;
import com.midero.uplus.adapter.ClassmateRankAdapter;
import com.midero.uplus.business.CapabilityAnalysisBusiness;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.ExerciseRecord;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ClassmateRankFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private ListView mListView;
	private ClassmateRankAdapter adapter;
	private PullToRefreshView refreshView;
	/**
	 * Rows shown in the list, each a map with keys such as "user_id", "school_rank" and medal
	 * counts. Replaced by the stored record, a network result or the user-only row.
	 */
	private List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
	private LinearLayout noNetworkLayout;
	private Activity mActivity;
	private CapabilityAnalysisBusiness business;
	private PreferStore preferStore;
	private UserInfo userInfo;
	/**
	 * Whole rank record: "result" holds the row list and "amount" the total used as the
	 * denominator in setRank. queryResult assigns it from the background thread.
	 */
	private Map<String, Object> resultMap;
	private static final String SUCCESS = "success";
	private static final String NETWORK_EXCEPTION = "network_exception";
	private static final String JSON_EXCEPTION = "json_exception";
	private List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
	private LinearLayout startRankLayout;
	private LinearLayout practiceNow;
	private View noSetSchoolLayout;
	private View noSetSchoolBtn;
	private ClassmateRankTask classmateRankTask;
	private QueryProblemSetBusiness problemSetQuery = new QueryProblemSetBusiness();
	private List<ExerciseRecord> exerciseRecords;
	private View mView;
	private TextView rankText;
	private View refreshBtn;
	public static boolean needRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData must run before initView, because initView reads preferStore and builds the
		// user-only row from userInfo.
		initData();
		mView = inflater.inflate(R.layout.classmate_rank, container, false);
		initView(mView);
		// updateView uses refreshView, so it can only run after initView has found it.
		updateView();
		// With no exercise records, the practice prompt and the user-only row are shown, and any
		// header refresh animation is ended.
		if (exerciseRecords == null || exerciseRecords.isEmpty()) {
			showNoExerciseView();
			refreshView.onHeaderRefreshComplete();
		} else {
			practiceNow.setVisibility(View.GONE);
			showLocalInfoView();
		}
		return mView;
	}

	/**
	 * Junior phase checks getSchoolId; every other phase checks getSeniorSchoolId.
	 */
	private void updateView() {
		if (userInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE) {
			updateJuniorView();
		} else {
			updateSeniorView();
		}
	}

	/**
	 * A school id of -1 ends any refresh, shows the no-school prompt and calls setShowable(false)
	 * on the pull view; any other id hides the prompt again.
	 */
	private void updateJuniorView() {
		if (userInfo.getSchoolId() == -1) {
			refreshView.onHeaderRefreshComplete();
			noSetSchoolLayout.setVisibility(View.VISIBLE);
			refreshView.setShowable(false);
		} else {
			noSetSchoolLayout.setVisibility(View.GONE);
			refreshView.setShowable(true);
		}
	}

	private void updateSeniorView() {
		if (userInfo.getSeniorSchoolId() == -1) {
			refreshView.onHeaderRefreshComplete();
			noSetSchoolLayout.setVisibility(View.VISIBLE);
			refreshView.setShowable(false);
		} else {
			noSetSchoolLayout.setVisibility(View.GONE);
			refreshView.setShowable(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so rank data is re-queried each time the fragment becomes visible.
		refreshAllView();
	}

	public ClassmateRankFragment() {
		super();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does nothing until onCreateView has set refreshView, so early calls are harmless.
	 */
	public void refreshAllView() {
		if (refreshView != null) {
			refreshView.headerRefreshing();
			updateDataAndView();
		}
	}

	/**
	 * AsyncTask runs onCancelled instead of onPostExecute after cancel, so the header is completed
	 * here, since handleResult will not do it.
	 */
	public void cancelRefresh() {
		if (classmateRankTask != null) {
			classmateRankTask.cancel(true);
			classmateRankTask = null;
		}
		if (refreshView != null) {
			refreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * Re-reads the current user, because the personal-info screen may have changed the school or
	 * phase. The view is then redrawn from the stored record before the network is checked.
	 */
	private void updateDataAndView() {
		userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		practiceNow.setVisibility(View.GONE);
		showLocalInfoView();
		updateView();
		if (NetworkStatus.getInstance(mActivity).isNetWorkEnable()) {
			startToQueryRankTask();
		} else {
			UplusUtils.showToast(mActivity,
					mActivity.getString(R.string.net_error), Gravity.CENTER);
			// Offline, a list of 0 or 1 rows is rebuilt from the current medal counts, while a
			// longer stored list stays. For example, 30 stored rows stay on screen and a lone
			// stored row is replaced.
			if (resultList == null || resultList.isEmpty()
					|| resultList.size() == 1) {
				resultList = getOnlyUserRankList();
				updateListView(resultList);
			}
			refreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * Cancels any earlier task first so only one query is in flight and a stale result is not
	 * handled.
	 */
	private void startToQueryRankTask() {
		if (classmateRankTask != null) {
			classmateRankTask.cancel(true);
			classmateRankTask = null;
		}
		classmateRankTask = new ClassmateRankTask();
		classmateRankTask.execute();
	}

	private void initView(View view) {
		refreshBtn = mView.findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(this);
		refreshView = (PullToRefreshView) mView.findViewById(R.id.refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		// A stored time gets the label prefix; a null time is passed through unchanged.
		String timeStr = preferStore.getExerciseRankUpdateTime();
		if (timeStr != null)
			timeStr = mActivity.getString(R.string.refresh_time_info) + timeStr;
		refreshView.setLastUpdated(timeStr);
		mListView = (ListView) mView.findViewById(R.id.listview);
		// The adapter starts with only the user's own row until real data arrives.
		adapter = new ClassmateRankAdapter(mActivity, getOnlyUserRankList());
		noNetworkLayout = (LinearLayout) mView.findViewById(R.id.no_network);
		noNetworkLayout.setVisibility(View.GONE);
		startRankLayout = (LinearLayout) mView
				.findViewById(R.id.start_rank_layout);
		View headView = mActivity.getLayoutInflater().inflate(
				R.layout.rank_list_head_view_layout, null);
		// addHeaderView is called before setAdapter, which ListView on older platform versions
		// requires.
		mListView.addHeaderView(headView);
		mListView.setAdapter(adapter);
		rankText = (TextView) mView.findViewById(R.id.rank);
		practiceNow = (LinearLayout) mView.findViewById(R.id.start_practice_now);
		noSetSchoolLayout = (View) mView
				.findViewById(R.id.no_set_school_layout);
		noSetSchoolBtn = mView.findViewById(R.id.no_set_school_view);
		practiceNow.setOnClickListener(onClickListener);
		startRankLayout.setOnClickListener(onClickListener);
		noSetSchoolBtn.setOnClickListener(this);
	}

	/**
	 * Handles the start-rank layout and the practice-now prompt.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_rank_layout:
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_ANALYSIS_OPEN_SHARE,
						"click_analysis_open_share", "");
				// Only the junior and senior phase types are checked explicitly here; for any
				// other phase the else branch runs.
				if ((userInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE && userInfo
						.getSchoolId() == -1)
						|| (userInfo.getStudyPhase() == Constant.PhaseType.SENIOR_TYPE && userInfo
								.getSeniorSchoolId() == -1)) {
					noSetSchoolLayout.setVisibility(View.VISIBLE);
				} else {
					noSetSchoolLayout.setVisibility(View.GONE);
					clearList();
					if (resultList != null)
						tempList.addAll(resultList);
					if (adapter != null)
						adapter.notifyDataSetChanged();
					setRank();
					refreshView.setShowable(true);
					startRankLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.start_practice_now:
				// Hands RESULT_TO_SYNC_NOW back to the host activity and closes it so that
				// activity can act on the result.
				mActivity.setResult(CapabilityAnalysisAct.RESULT_TO_SYNC_NOW);
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	};

	private void initData() {
		preferStore = new PreferStore(mActivity);
		userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		business = new CapabilityAnalysisBusiness(mActivity);
		// A null user falls back to the junior phase for this query only.
		exerciseRecords = problemSetQuery
				.getExerciseRecords(userInfo == null ? Constant.PhaseType.JUNIOR_TYPE
						: userInfo.getStudyPhase());
	}

	/**
	 * Loads the stored record for the user's phase. If the record is null, or its "result" entry
	 * is not an ArrayList, resultList keeps its previous value. The cast checks only the list
	 * type, not its elements.
	 */
	private void showLocalInfoView() {
		showOrNotStartRankView();
		resultMap = UplusUtils.getClassRankRecord(userInfo.getStudyPhase());
		if (resultMap != null) {
			try {
				resultList = (ArrayList<Map<String, Object>>) resultMap
						.get("result");
			} catch (ClassCastException e) {
			}
		}
		updateListView(resultList);
		setRank();
	}

	private void showNoExerciseView() {
		practiceNow.setVisibility(View.VISIBLE);
		updateListView(getOnlyUserRankList());
	}

	private void showOrNotStartRankView() {
		refreshView.setShowable(true);
		startRankLayout.setVisibility(View.GONE);
	}

	/**
	 * A null or empty list falls back to the user-only row. If the user also has no exercise
	 * records, the practice prompt is shown instead. showNoExerciseView calls back in with a
	 * one-row list, which passes straight to the adapter, so this does not loop.
	 */
	private void updateListView(List<Map<String, Object>> rankList) {
		if (rankList == null || rankList.isEmpty()) {
			rankList = getOnlyUserRankList();
			exerciseRecords = problemSetQuery.getExerciseRecords(userInfo
					.getStudyPhase());
			if (exerciseRecords == null || exerciseRecords.isEmpty()) {
				showNoExerciseView();
				refreshView.onHeaderRefreshComplete();
				return;
			}
		}
		adapter.setRankList(rankList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds one row with the same keys as server rows, rank "1", and medal counts taken from
	 * getSyncMedalNum indexes 0, 1 and 2 for gold, silver and copper.
	 */
	private List<Map<String, Object>> getOnlyUserRankList() {
		List<Map<String, Object>> rankList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		int[] medalNum = problemSetQuery.getSyncMedalNum(userInfo
				.getStudyPhase());
		map.put("school_rank", "1");
		map.put("user_id", userInfo.getAccountId());
		map.put("user_name", userInfo.getUserName());
		map.put("gold_medal_numb", medalNum[0]);
		map.put("silver_medal_numb", medalNum[1]);
		map.put("copper_medal_numb", medalNum[2]);
		rankList.add(map);
		return rankList;
	}

	/**
	 * Runs queryResult off the main thread and passes its status string to handleResult on the
	 * main thread.
	 */
	class ClassmateRankTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = queryResult();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
			super.onPostExecute(result);
		}

	}

	/**
	 * Runs on the background thread and writes resultMap and resultList directly, so they change
	 * before handleResult sees the status. A fast reply is padded to at least one second: a 300 ms
	 * response sleeps 700 ms. Each failure maps to JSON_EXCEPTION or NETWORK_EXCEPTION, and the
	 * final Exception catch maps anything else, including a null resultMap, to JSON_EXCEPTION.
	 */
	private String queryResult() {
		String result = "";
		if (!NetworkStatus.getInstance(mActivity).isNetWorkEnable()) {
			result = NETWORK_EXCEPTION;
		} else {
			long startTime = System.currentTimeMillis();
			try {
				resultMap = business.getClassmateRankInSameSchool(
						userInfo.getAccountId(), userInfo.getStudyPhase());
				resultList = (ArrayList<Map<String, Object>>) resultMap
						.get("result");
				long endTime = System.currentTimeMillis();
				long spendTime = endTime - startTime;
				if (spendTime < 1000) {
					try {
						Thread.sleep(1000 - spendTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				result = SUCCESS;
			} catch (JsonParseException e) {
				result = JSON_EXCEPTION;
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				result = JSON_EXCEPTION;
			} catch (JSONException e) {
				e.printStackTrace();
				result = JSON_EXCEPTION;
			} catch (JsondataException e) {
				e.printStackTrace();
				result = JSON_EXCEPTION;
			} catch (NetworkConnectException e) {
				e.printStackTrace();
				result = NETWORK_EXCEPTION;
			} catch (NetworkException e) {
				e.printStackTrace();
				result = NETWORK_EXCEPTION;
			} catch (Exception e) {
				e.printStackTrace();
				result = JSON_EXCEPTION;
			}
		}
		return result;
	}

	/**
	 * On success with rows, it redraws, writes the formatted time into the header and preferences,
	 * and saves the record for this phase so showLocalInfoView can show it offline. Success with
	 * no rows keeps what is on screen. A network error shows a toast; a parse error only ends the
	 * refresh.
	 */
	private void handleResult(String result) {
		if (SUCCESS.equals(result)) {
			if (resultList != null && !resultList.isEmpty()) {
				clearList();
				setRank();

				startRankLayout.setVisibility(View.GONE);
				practiceNow.setVisibility(View.GONE);
				updateListView(resultList);

				String timeStr = UplusDateUtils.formatTime(System
						.currentTimeMillis());
				refreshView.onHeaderRefreshComplete(mActivity
						.getString(R.string.refresh_time_info) + timeStr);
				preferStore.saveExerciseRankUpdateTime(timeStr);
				UplusUtils.saveClassRankRecord(resultMap,
						userInfo.getStudyPhase());
			} else {
				refreshView.onHeaderRefreshComplete();
			}
		} else if (NETWORK_EXCEPTION.equals(result)) {
			UplusUtils.showToast(mActivity, mActivity.getResources()
					.getString(R.string.net_error), Gravity.CENTER);
			refreshView.onHeaderRefreshComplete();
		} else {
			refreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * Finds the user's row by comparing String.valueOf(user_id) with the account id, then shows
	 * "rank/total". The total comes from "amount" and is raised to the rank if smaller: rank "12"
	 * with amount "10", or with amount missing (0), gives "12/12". If the user has no row, the
	 * text is cleared.
	 */
	private void setRank() {
		if (resultMap == null || resultList == null || resultList.isEmpty()) {
			return;
		}
		String rank = "";
		for (Map<String, Object> map : resultList) {
			if (String.valueOf(map.get("user_id")).equals(
					userInfo.getAccountId())) {
				rank = String.valueOf(map.get("school_rank"));
				break;
			}
		}
		int num = 0;
		Object obj = resultMap.get("amount");
		if (obj != null) {
			num = UplusUtils.parseInt(obj.toString());
		}
		int rankNum = UplusUtils.parseInt(rank);
		if (rankNum > num) {
			num = rankNum;
		}
		if (!TextUtils.isEmpty(rank)) {
			rankText.setText(rank + "/" + num);
		} else {
			rankText.setText("");
		}
	}

	private void clearList() {

		if (tempList.size() != 0) {
			tempList.clear();
		}

	}

	private void toSetSchoolActivity() {
		Intent intent = new Intent(mActivity, PersonalInfoActivity.class);
		// onActivityResult refreshes everything regardless of request or result code.
		this.startActivityForResult(intent, 17);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshAllView();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		updateDataAndView();
	}

	@Override
	public void onClick(View v) {
		// The refresh button re-queries; the no-school button opens the personal-info screen.
		if (v == refreshBtn) {
			updateDataAndView();
		} else if(v == noSetSchoolBtn) {
			toSetSchoolActivity();
		}
	}
}
