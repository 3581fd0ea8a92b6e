/*
 * Sorts the exam points practised in recent days into good, normal and bad lists by correct-answer
 * rate, then lets a listener show the counts rising over about two seconds. doInBackground loads
 * the per-knowledge counts, places each visible exam point by its rate, and moves any point whose
 * stored status is 1 into the good list. It then rebuilds each list with a heading entry before
 * each category's points, and doShowNums steps the cached counts through publishProgress.
 * onProgressUpdate reads those cached counts, and onPostExecute hands the three final lists to the
 * listener.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.midero.uplus.business.KnowledgeBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.widget.knowledgeStatics.KnowledgeStatisticsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeStaticsTask extends AsyncTask<Integer, String, String> {
	private List<ExamPointInfo> goodExamPoints;
	private List<ExamPointInfo> normalExamPoints;
	private List<ExamPointInfo> badExamPoints;
	private KnowledgeStatisticsListener listener;
	private int rollDay = 0;
	private int phaseType = Constant.PhaseType.JUNIOR_TYPE;
	private KnowledgeBusiness knowledgeBusiness = new KnowledgeBusiness();
	private int totalNum = 0;
	private int currentNum = 0;
	/**
	 * Counters raised step by step in doShowNums on the worker thread and read by onProgressUpdate
	 * on the UI thread to animate the totals.
	 */
	private int cacheNormalNum = 0;
	private int cacheGoodNum = 0;
	private int cacheBadNum = 0;

	public KnowledgeStaticsTask(int rollDay, int phaseType) {
		this.rollDay = rollDay;
		this.phaseType = phaseType;
	}

	public void setStatisticsListener(KnowledgeStatisticsListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Integer... params) {
		Map<String, Map<String, Integer>> knowledgeMap = knowledgeBusiness
				.getRecentlyKnowledgeInfo(rollDay, phaseType);
		currentNum = 0;
		// 好、中、差三个知识点的存放list初始化
		goodExamPoints = initExamPointList(goodExamPoints);
		normalExamPoints = initExamPointList(normalExamPoints);
		badExamPoints = initExamPointList(badExamPoints);
		// Only exam points found locally with visible set to 1 are sorted; other keys are skipped.
		for (String key : knowledgeMap.keySet()) {
			Map<String, Integer> knowledgeInfoMap = knowledgeMap.get(key);
			int num = getIntFromMap("num", knowledgeInfoMap);
			int rightNum = getIntFromMap("rightNum", knowledgeInfoMap);
			ExamPointInfo info = knowledgeBusiness.getExamPointInfoById(key);
			if (info != null && info.getVisible() == 1) {
				insertExamPoint(num, rightNum, info);
				currentNum ++;
			}
		}
		// This runs after rate sorting, so status 1 overrides a low rate. It must also come before
		// the heading entries are inserted, which are built from each list's final contents.
		updateExamPointsToGood(normalExamPoints);
		updateExamPointsToGood(badExamPoints);
		goodExamPoints = insertParentExamPoint(goodExamPoints);
		normalExamPoints = insertParentExamPoint(normalExamPoints);
		badExamPoints = insertParentExamPoint(badExamPoints);
		doShowNums();
		return null;
	}

	private void doShowNums() {
		long sleepTime = 0;
		int goodNum = getChildExamPointSize(goodExamPoints);
		int badNum = getChildExamPointSize(badExamPoints);
		int normalNum = getChildExamPointSize(normalExamPoints);
		// maxNum is the largest of the three counts. Spreading 2000 ms over it keeps the animation
		// length fixed: for example, counts 4, 2 and 1 give 500 ms per step, and four steps take
		// 2000 ms.
		int maxNum = goodNum > normalNum ? goodNum : normalNum;
		maxNum = maxNum > badNum ? maxNum : badNum;
		if (maxNum != 0) {
			sleepTime = 2000 / maxNum;
		}
		cacheBadNum = 0;
		cacheNormalNum = 0;
		cacheGoodNum = 0;
		for (int i = 0; i < maxNum; i++) {
			// The value "0" is only a marker for the update. The listener reads the cached counts,
			// each of which stops at its own total while the largest keeps rising.
			publishProgress("0");
			if (cacheGoodNum < goodNum) {
				cacheGoodNum++;
			}
			if (cacheNormalNum < normalNum) {
				cacheNormalNum++;
			}
			if (cacheBadNum < badNum) {
				cacheBadNum++;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
			}
		}

	}
	
	/**
	 * Counts only entries that have a category id, so entries without one are left out of the
	 * displayed totals.
	 */
	private int getChildExamPointSize(List<ExamPointInfo> infos){
		int num = 0;
		for(ExamPointInfo info : infos){
			if(!TextUtils.isEmpty(info.getCategoryId())){
				num ++;
			}
		}
		return num;
	}
	
	private void updateExamPointsToGood(List<ExamPointInfo> infos) {
		int i = 0;
		// The index moves forward only when nothing is removed, because remove(i) shifts the next
		// element into slot i.
		while (i < infos.size()) {
			ExamPointInfo info = infos.get(i);
			if (knowledgeBusiness.getStatus(info.getExamPointId()) == 1) {
				goodExamPoints.add(info);
				infos.remove(i);
				// 移除后，所有位置往前移一位
				continue;
			}
			i++;
		}
	}

	/**
	 * Reuses an existing list by clearing it so a rerun starts empty, or creates one when the list
	 * is still null.
	 */
	private List<ExamPointInfo> initExamPointList(
			List<ExamPointInfo> examPoints) {
		if (examPoints == null) {
			examPoints = new ArrayList<ExamPointInfo>();
		} else {
			examPoints.clear();
		}
		return examPoints;
	}

	private int getIntFromMap(String name, Map<String, Integer> map) {
		Integer num = map.get(name);
		if (num == null) {
			num = 0;
		}
		return num;
	}

	private void insertExamPoint(int num, int rightNum, ExamPointInfo info) {
		// Integer percentage, so 7 right out of 9 gives 77 and lands in normal. A point with no
		// attempts gets rate 0 and counts as bad.
		int rate = num == 0 ? 0 : rightNum * 100 / num;
		if (rate >= 80) {
			goodExamPoints.add(info);
		} else if (rate >= 50) {
			normalExamPoints.add(info);
		} else {
			badExamPoints.add(info);
		}
	}
	
	private List<ExamPointInfo> getParentInfos(List<ExamPointInfo> infos){
		List<ExamPointInfo> parentInfos = new ArrayList<ExamPointInfo>();
		List<String> parentIds = new ArrayList<String>();
		if (infos != null && !infos.isEmpty()) {
			for (ExamPointInfo info : infos) {
				// Builds one heading entry per distinct category id, in order of first appearance;
				// entries with a null category share a single heading with a null id.
				if (!parentIds.contains(info.getCategoryId())) {
					ExamPointInfo parentInfo = new ExamPointInfo();
					parentInfo.setExamPoint(info.getCategoryName());
					parentInfo.setExamPointId(info.getCategoryId());
					parentInfos.add(parentInfo);
					parentIds.add(info.getCategoryId());
				}
			}
		}
		return parentInfos;
	}

	private List<ExamPointInfo> insertParentExamPoint(List<ExamPointInfo> infos) {
		List<ExamPointInfo> parentInfos = getParentInfos(infos);
		List<ExamPointInfo> showInfos = new ArrayList<ExamPointInfo>();
		for (ExamPointInfo parentInfo : parentInfos) {
			showInfos.add(parentInfo);
			for (ExamPointInfo info : infos) {
				// Null ids are compared separately so that children without a category go under
				// the heading whose id is also null, and equals is never called on null.
				if ((info.getCategoryId() == null && parentInfo
						.getExamPointId() == null)
						|| (info.getCategoryId() != null && info.getCategoryId().equals(
								parentInfo.getExamPointId()))) {
					showInfos.add(info);
				}
			}
		}
		return showInfos;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (listener != null) {
			listener.onProgressUpdate(values[0], cacheGoodNum, cacheNormalNum,
					cacheBadNum);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onStatisticsSuccess(goodExamPoints, normalExamPoints,
					badExamPoints);
		}
	}

}
