/*
 * Keeps static, process-wide state for a practice session. This state is three lists of exam
 * points, a map from problem id to exam point id, the ids already handled, and one cursor per
 * list. The getNext methods hand out up to five unhandled, non-parent ids from the matching
 * cursor, wrapping to the start at the end, and practiceType picks which list is used.
 * addHandleProblem records progress through the map, and the counting methods read it back.
 * onSaveInstanceState and initInstanceState copy all fields through a Bundle.
 */
package com.midero.uplus.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.midero.uplus.model.ExamPointInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncTestManager {
	// 当前练习的类型
	public enum PRACTICE_TYPE {
		All, Normal, Bad
	};

	/**
	 * These codes tell addPosition which cursor to move.
	 */
	private static final int NORMAL_TYPE = 0;
	private static final int BAD_TYPE = 1;
	private static final int TOTAL_TYPE = 2;
	public static String currentPackageVersion;
	/**
	 * The good list is read only by lookups and totals and is never handed out by the getNext
	 * methods.
	 */
	public static List<ExamPointInfo> goodPointInfos = new ArrayList<ExamPointInfo>();
	public static List<ExamPointInfo> normalPointInfos = new ArrayList<ExamPointInfo>();
	public static List<ExamPointInfo> badPointInfos = new ArrayList<ExamPointInfo>();
	public static Map<String, String> knowledgeAndTopicMap = new HashMap<String, String>();
	/**
	 * Exam point ids already practiced; addHandleProblem keeps it free of duplicates.
	 */
	private static List<String> handleIds = new ArrayList<String>();
	/**
	 * Each cursor is the index where the next search starts. totalPosition spans the bad list
	 * followed by the normal list, so with three bad points a value of 5 means normal index 2.
	 */
	private static int normalPosition = 0;
	private static int badPosition = 0;
	private static int totalPosition = 0;
	public static PRACTICE_TYPE practiceType = PRACTICE_TYPE.All;

	public static String[] getNextPracticeTopIds() {
		if (practiceType == PRACTICE_TYPE.Normal) {
			return getNormalNotHandleTopIds();
		} else if (practiceType == PRACTICE_TYPE.Bad) {
			return getBadNotHandleTopIds();
		} else {
			return getAllNotHandleIds();
		}
	}

	/**
	 * In All mode the remaining count comes from getResetKnowledgeCount instead of a list scan.
	 */
	public static int getCurrentTypeResetCount() {
		if (practiceType == PRACTICE_TYPE.Normal) {
			return getNotHandleCount(normalPointInfos);
		} else if (practiceType == PRACTICE_TYPE.Bad) {
			return getNotHandleCount(badPointInfos);
		} else {
			return getResetKnowledgeCount();
		}
	}

	public static boolean isCurrentTypeAllPracticed() {
		if (practiceType == PRACTICE_TYPE.Normal) {
			return isAllInHandleIds(normalPointInfos);
		} else if (practiceType == PRACTICE_TYPE.Bad) {
			return isAllInHandleIds(badPointInfos);
		} else {
			return getResetKnowledgeCount() == 0;
		}
	}

	/**
	 * Parent points are skipped, and a null or empty list counts as fully practiced.
	 */
	private static boolean isAllInHandleIds(List<ExamPointInfo> pointInfos) {
		boolean result = true;
		if (pointInfos != null && !pointInfos.isEmpty()) {
			for (ExamPointInfo info : pointInfos) {
				// 父知识点不在判断范围之内
				if (isParentInfo(info)) {
					continue;
				}
				if (!handleIds.contains(info.getExamPointId())) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	private static int getNotHandleCount(List<ExamPointInfo> pointInfos) {
		int count = 0;
		if (pointInfos != null && !pointInfos.isEmpty()) {
			for (ExamPointInfo info : pointInfos) {
				// 父知识点不在判断范围之内
				if (isParentInfo(info)) {
					continue;
				}
				if (!handleIds.contains(info.getExamPointId())) {
					count++;
				}
			}
		}
		return count;
	}

	public static String[] getNormalNotHandleTopIds() {
		return getNormalNotHandleTopIds(5);
	}

	public static String[] getNormalNotHandleTopIds(int maxCount) {
		String[] topIds = null;
		if (normalPointInfos != null && !normalPointInfos.isEmpty()) {
			List<String> topIdsList = new ArrayList<String>();
			// The cursor is wrapped to 0 when earlier calls have run it past the end.
			if (normalPosition >= normalPointInfos.size()) {
				normalPosition = 0;
			}
			List<String> tempList = getNotHandleTopIds(normalPointInfos,
					normalPosition, maxCount, NORMAL_TYPE);
			topIdsList.addAll(tempList);
			// When the first pass reaches the end with fewer than maxCount ids, the search
			// restarts at 0 for the rest, and addList drops ids already taken. For example, with
			// maxCount 5, eight items and the cursor at 6, up to two ids come from indexes 6 and 7
			// and the rest from the front.
			if (tempList.size() < maxCount) {
				normalPosition = 0;
				tempList = getNotHandleTopIds(normalPointInfos, normalPosition,
						maxCount - topIdsList.size(), NORMAL_TYPE);
				addList(topIdsList, tempList);
			}
			topIds = topIdsList.toArray(new String[topIdsList.size()]);
		}
		// Null when the list is null or empty; an empty array when every point is handled.
		return topIds;
	}

	public static String[] getBadNotHandleTopIds() {
		return getBadNotHandleTopIds(5);
	}

	public static String[] getBadNotHandleTopIds(int maxCount) {
		String[] topIds = null;
		if (badPointInfos != null && !badPointInfos.isEmpty()) {
			List<String> topIdsList = new ArrayList<String>();
			if (badPosition >= badPointInfos.size()) {
				badPosition = 0;
			}
			List<String> tempList = getNotHandleTopIds(badPointInfos,
					badPosition, maxCount, BAD_TYPE);
			topIdsList.addAll(tempList);
			if (tempList.size() < maxCount) {
				badPosition = 0;
				tempList = getNotHandleTopIds(badPointInfos, badPosition,
						maxCount - topIdsList.size(), BAD_TYPE);
				addList(topIdsList, tempList);
			}
			topIds = topIdsList.toArray(new String[topIdsList.size()]);
		}
		return topIds;
	}

	public static String[] getAllNotHandleIds() {
		return getAllNotHandleIds(5);
	}

	public static String[] getAllNotHandleIds(int maxCount) {
		List<String> topIds = new ArrayList<String>();
		List<String> tempList = getAllNotHandleTopIds(maxCount);
		topIds.addAll(tempList);
		// A short result means the end of both lists was reached, so the combined cursor restarts
		// at 0 and fills the remainder.
		if (topIds.size() < maxCount) {
			totalPosition = 0;
			tempList = getAllNotHandleTopIds(maxCount - topIds.size());
			addList(topIds, tempList);
		}
		return topIds.toArray(new String[topIds.size()]);
	}

	/**
	 * When the cursor is in the bad part, the search scans bad from there and then tops up from
	 * the normal list starting at 0; otherwise it starts in normal at the cursor minus the bad
	 * size. Every element scanned moves totalPosition, so with 3 bad points and the cursor at 1,
	 * bad indexes 1 and 2 leave it at 3 before normal is read.
	 */
	public static List<String> getAllNotHandleTopIds(int maxCount) {
		int badSize = badPointInfos == null ? 0 : badPointInfos.size();
		int normalSize = normalPointInfos == null ? 0 : normalPointInfos.size();
		List<String> topIdsList = new ArrayList<String>();
		if (totalPosition >= (badSize + normalSize)) {
			totalPosition = 0;
		}
		if (totalPosition < badSize) {
			List<String> tempBadList = getNotHandleTopIds(badPointInfos,
					totalPosition, maxCount, TOTAL_TYPE);
			List<String> tempNormalList = getNotHandleTopIds(normalPointInfos,
					0, maxCount - tempBadList.size(), TOTAL_TYPE);
			topIdsList.addAll(tempBadList);
			topIdsList.addAll(tempNormalList);
		} else {
			List<String> tempNormalList = getNotHandleTopIds(normalPointInfos,
					totalPosition - badSize, maxCount, TOTAL_TYPE);
			topIdsList.addAll(tempNormalList);
		}
		return topIdsList;
	}

	/**
	 * Appends only strings not already present, keeping order; a null or empty input adds nothing.
	 */
	private static void addList(List<String> originalList, List<String> dataList) {
		if (dataList != null && !dataList.isEmpty()) {
			for (String info : dataList) {
				if (!originalList.contains(info)) {
					originalList.add(info);
				}
			}
		}
	}

	/**
	 * Scans from startPosition and moves the chosen cursor once for each element looked at,
	 * parents and handled ones included. It stops once maxCount ids are collected or the list
	 * ends, so the cursor is left just past the last element examined. A maxCount of 0 or less
	 * returns an empty list without moving anything.
	 */
	private static List<String> getNotHandleTopIds(
			List<ExamPointInfo> pointInfos, int startPosition, int maxCount,
			int type) {
		List<String> resultList = new ArrayList<String>();
		if (maxCount > 0) {
			int currentCount = 0;
			int pointidSize = pointInfos == null ? 0 : pointInfos.size();
			for (int i = startPosition; i < pointidSize; i++) {
				// 达到最大数目后停止这次获取
				if (currentCount == maxCount) {
					break;
				}
				addPosition(type);
				String knowledgeId = pointInfos.get(i).getExamPointId();
				// 添加的是未处理的知识点
				if (!isParentInfo(pointInfos.get(i))
						&& !isHandleKnowledge(knowledgeId)) {
					resultList.add(knowledgeId);
					currentCount++;
				}
			}
		}
		return resultList;
	}

	private static void addPosition(int type) {
		switch (type) {
		case NORMAL_TYPE:
			normalPosition++;
			break;
		case BAD_TYPE:
			badPosition++;
			break;
		case TOTAL_TYPE:
			totalPosition++;
			break;
		}
	}

	// 判断是否是父类知识点，true是
	private static boolean isParentInfo(ExamPointInfo info) {
		// A point with an empty category id is treated as a parent and never handed out or
		// counted.
		return TextUtils.isEmpty(info.getCategoryId());
	}

	/**
	 * Moves the cursors on by one for each id found: a bad match moves bad and total, a normal
	 * match moves normal and total. The bad list is checked first, and unknown ids are ignored.
	 */
	public static void changeNotHandlePosition(String[] topIds) {
		if (topIds != null && topIds.length != 0) {
			for (String topId : topIds) {
				if (contains(badPointInfos, topId)) {
					badPosition++;
					totalPosition++;
				} else if (contains(normalPointInfos, topId)) {
					normalPosition++;
					totalPosition++;
				}
			}
		}
	}

	private static boolean contains(List<ExamPointInfo> infos, String topId) {
		boolean result = false;
		if (infos != null) {
			for (ExamPointInfo info : infos) {
				if (info.getExamPointId().equals(topId)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A null map yields null instead of throwing.
	 */
	public static String getKnowledgeIdByProblemId(String problemId) {
		return knowledgeAndTopicMap == null ? null : knowledgeAndTopicMap
				.get(problemId);
	}

	/**
	 * Searches bad, then normal, then good, and returns the first match; null when the problem has
	 * no mapped point.
	 */
	public static ExamPointInfo getKnowledgeByProblemId(String problemId) {
		String knowledgeId = getKnowledgeIdByProblemId(problemId);
		if (TextUtils.isEmpty(knowledgeId)) {
			return null;
		}
		ExamPointInfo result = getKnowledge(badPointInfos, knowledgeId);
		if (result == null) {
			result = getKnowledge(normalPointInfos, knowledgeId);
		}
		if (result == null) {
			result = getKnowledge(goodPointInfos, knowledgeId);
		}
		return result;
	}

	private static ExamPointInfo getKnowledge(List<ExamPointInfo> pointInfos,
			String topId) {
		ExamPointInfo result = null;
		if (pointInfos != null) {
			for (ExamPointInfo info : pointInfos) {
				if (topId.equals(info.getExamPointId())) {
					result = info;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A problem with no mapped exam point is ignored.
	 */
	public static void addHandleProblem(String problemId) {
		String knowledgeId = getKnowledgeIdByProblemId(problemId);
		if (!TextUtils.isEmpty(knowledgeId) && !handleIds.contains(knowledgeId)) {
			handleIds.add(knowledgeId);
		}
	}

	public static boolean isHandleKnowledge(String knowledgeId) {
		return handleIds != null && !handleIds.isEmpty() ? handleIds
				.contains(knowledgeId) : false;
	}

	/**
	 * Only the handled ids are cleared; the lists, map and cursors stay as they are.
	 */
	public static void clearKnowledgeInfos() {
		if (handleIds != null) {
			handleIds.clear();
		}
	}

	/**
	 * 获取非父类知识点的数目
	 */
	private static int getCountOfKnowledge(List<ExamPointInfo> infos) {
		int result = 0;
		if (infos != null) {
			for (ExamPointInfo info : infos) {
				if (!TextUtils.isEmpty(info.getCategoryId())) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Counts the non-parent points in the bad and normal lists together.
	 */
	public static int getBadCount() {
		return getCountOfKnowledge(badPointInfos)
				+ getCountOfKnowledge(normalPointInfos);
	}

	public static int getPracticedCount() {
		int result = 0;
		if (handleIds != null) {
			for (String str : handleIds) {
				if (!TextUtils.isEmpty(str)) {
					result++;
				}
			}
		}
		return result;
	}

	public static int getAllKnwoledgeCount() {
		return getCountOfKnowledge(goodPointInfos)
				+ getCountOfKnowledge(normalPointInfos)
				+ getCountOfKnowledge(badPointInfos);
	}

	/**
	 * Subtracts every non-empty handled id, whichever list it came from. For example, 4 normal and
	 * 3 bad points with 2 handled give 5.
	 */
	public static int getResetKnowledgeCount() {
		return getCountOfKnowledge(normalPointInfos)
				+ getCountOfKnowledge(badPointInfos) - getPracticedCount();
	}

	/**
	 * The lists and map are cast to Serializable to fit the Bundle. The keys must match the ones
	 * read in initInstanceState.
	 */
	public static void onSaveInstanceState(Bundle outState) {
		outState.putInt("normalPosition", normalPosition);
		outState.putInt("badPosition", badPosition);
		outState.putInt("totalPosition", totalPosition);
		outState.putSerializable("normalInfos", (Serializable) normalPointInfos);
		outState.putSerializable("badInfos", (Serializable) badPointInfos);
		outState.putSerializable("goodInfos", (Serializable) goodPointInfos);
		outState.putSerializable("knowledgeAndTopicMap",
				(Serializable) knowledgeAndTopicMap);
		outState.putSerializable("handleIds", (Serializable) handleIds);
		outState.putSerializable("practiceType", practiceType);
	}

	@SuppressWarnings("unchecked")
	public static void initInstanceState(Bundle savedInstanceState) {
		// A null bundle leaves the current state as it is. A missing key reads back as 0 for a
		// position or null for an object.
		if (savedInstanceState != null) {
			normalPosition = savedInstanceState.getInt("normalPosition");
			badPosition = savedInstanceState.getInt("badPosition");
			totalPosition = savedInstanceState.getInt("totalPosition");
			normalPointInfos = (List<ExamPointInfo>) savedInstanceState
					.getSerializable("normalInfos");
			badPointInfos = (List<ExamPointInfo>) savedInstanceState
					.getSerializable("badInfos");
			goodPointInfos = (List<ExamPointInfo>) savedInstanceState
					.getSerializable("goodInfos");
			knowledgeAndTopicMap = (Map<String, String>) savedInstanceState
					.getSerializable("knowledgeAndTopicMap");
			handleIds = (List<String>) savedInstanceState
					.getSerializable("handleIds");
			practiceType = (PRACTICE_TYPE) savedInstanceState
					.getSerializable("practiceType");
		}
	}
}
