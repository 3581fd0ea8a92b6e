/*
 * Loads problems and builds error-problem statistics through DaoManager's problem, package and
 * chapter exam point DAOs and local problem entity files. getSyncProblems reads each problem of a
 * set from the database and builds any missing one from its entity JSON file, deleting the entity
 * and cache files when the entity cannot be parsed. Error statistics group wrong problems into
 * ErrorProblemSet entries keyed by chapter id. Each problem goes under its highest-order exam
 * point, or under the chapter of its category key when no exam point matches, and counts and error
 * rate are summed per chapter. Problems of a set in NODE_READY state have their answers blanked
 * when read.
 */
package com.midero.uplus.business;

import android.text.TextUtils;

import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PackageDao;
import com.midero.uplus.dao.ProblemDao;
import com.midero.uplus.dao.ProblemEntityJsonDao;
import com.midero.uplus.model.ChapterExamPoint;
import com.midero.uplus.model.ErrorProblemPacakge;
import com.midero.uplus.model.ErrorProblemSet;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryProblemBusiness{
	private static final  String TAG = "QueryProblemBusiness";
	public String getProblemBaseUrl() {
		// Built as the file scheme plus the resource directory's absolute path and a trailing
		// slash, so a relative resource path resolves inside that directory.
		return "file://" + UserDirHelper.getProblemResourceDir().getAbsolutePath() + "/";
	}

	public Problem getProblemByOnlyId(String oId) {
		Problem problem = null;
		// A null or empty id returns null without querying.
		if (!TextUtils.isEmpty(oId)) {
			ProblemDao problemDao = DaoManager.getInstance().getProblemDao();
			problem =  problemDao.getProblemByOnlyId(oId);
		}
		return problem;
	}
	
	public List<ErrorProblemSet> getErrorProblemsStatistics(String subject, int gradeId, 
			String publisher, int fasciculeId) {
		DaoManager daoManager = DaoManager.getInstance();
		PackageDao packageDao = daoManager.getPackageDao();
		// Uses the same grade and volume widening as package queries, across every package
		// category, with the final flag set to true.
		List<String> problemPakageIds = 
				packageDao.getPackageIds(subject, new Integer[] { gradeId, Constant.GradeType.Junior_Common }, 
						publisher, PackageCategoryType.ANY_TYPE_PACKAGE, new Integer[] { fasciculeId, Constant.FasciculeType.VOLUME_ALL }, true);
		
		List<ErrorProblemSet> errorProblemSets;
		// No matching package gives null rather than an empty list, so callers must handle null.
		if(problemPakageIds == null || problemPakageIds.isEmpty()) {
			errorProblemSets = null;
		} else {
			// Names and order come from the exercise package trees. Error entries for any other
			// node id are therefore left out, even though counts were queried across all matched
			// package ids.
			List<ProblemPackage> problemPackages = new QueryPackageBusiness()
					.getExercisePackage(subject, gradeId, publisher, fasciculeId);
			Map<String, ErrorProblemSet> errorProblemSetMap = 
					daoManager.getProblemDao().getErrorProblemSets(problemPakageIds);
			errorProblemSets = new ArrayList<ErrorProblemSet>();
			for (ProblemPackage problemPackage : problemPackages) {
				// Output order is each chapter followed by its sections, in tree order, and only
				// these two levels are visited.
				for (UPlusNode chapter : problemPackage.getChildNodes()) {
					ErrorProblemSet errorProblemSet = errorProblemSetMap
							.get(chapter.getId());
					if (errorProblemSet != null) {
						// The entry's name is overwritten with the tree node's name.
						errorProblemSet.setName(chapter.getName());
						errorProblemSets.add(errorProblemSet);
					}

					for (UPlusNode section : chapter.getChildNodes()) {
						ErrorProblemSet sectionErrorProblemSet = errorProblemSetMap
								.get(section.getId());
						if (sectionErrorProblemSet != null) {
							sectionErrorProblemSet.setName(section.getName());
							errorProblemSets.add(sectionErrorProblemSet);
						}
					}

				}
			}
		}
		return errorProblemSets;
	}
	
	public List<Problem> getErrorProblemsByCategoryKey(String categoryKey) {
		return DaoManager.getInstance().getProblemDao().getErrorProblemsInCategoryKey(categoryKey);
	}
	
	public List<Problem> getErrorProblemsByParams(String packageId, int queryType) {
		return getErrorProblemsByParams(new String[]{packageId}, new Integer[]{queryType});
	}
	
	public List<Problem> getErrorProblemsByParams(String[] packageIds, Integer[] queryTypes) {
		// Null or empty package ids give null; queryTypes is passed on unchecked.
		return packageIds == null || packageIds.length == 0 ? null :
			DaoManager.getInstance().getProblemDao().getErrorProblemsByParams(packageIds, 
					queryTypes);
	}
	
	public List<Problem> getFavorProblemsByParams(String packageId, int queryType) {
		return getFavorProblemsByParams(new String[]{packageId}, new Integer[]{queryType});
	}
	
	public List<Problem> getFavorProblemsByParams(String[] packageIds, Integer[] queryTypes) {
		List<Problem> list = null;
		if(packageIds != null && packageIds.length != 0) {
			list = DaoManager.getInstance().getProblemDao().getFavorProblemsByParams(packageIds, 
					queryTypes);
			if(list != null) {
				for (Problem problem : list) {
					// Favorites that were never answered are reported as wrongly answered on the
					// returned objects.
					if(problem.getAnswerSate() == Constant.ANSWER_EMTPY) {
						problem.setAnswerSate(Constant.ANSWER_ERROR);
					}
				}
			}
		}
		return list;
	}
	
	
	public List<Problem> getProblems(ProblemSet problemSet) {
		List<Problem> problemList = DaoManager
				.getInstance()
				.getProblemDao()
				.getAllProblemByIds(problemSet.getProblemIds(),
						problemSet.getId(), problemSet.getPackageId());
		// A set in NODE_READY state is shown fresh: answer state and content are blanked on the
		// returned objects, and nothing is written back here.
		if (problemSet.getState() == UPlusNodeState.NODE_READY) {
			for (Problem problem : problemList) {
				problem.setAnswerSate(Constant.ANSWER_EMTPY);
				problem.setAnswerContent("");
			}
		}
		return problemList;
	}
		
	public List<Problem> getSyncProblems(ProblemSet problemSet , String cateId){
		if(problemSet.getProblemIds() != null) {
			ProblemDao problemDao = DaoManager.getInstance().getProblemDao();
			List<Problem> problemList = new ArrayList<Problem>();
			// The result keeps the order of problemSet.getProblemIds().
			for (String pId : problemSet.getProblemIds()) {
				Problem problem = problemDao.getProblemById(pId, problemSet.getId(), problemSet.getPackageId());
				if(problem == null) {
					// A problem missing from the database is built from its local entity file and
					// passed to insert right away.
					problem = insertProblem(pId , problemSet , cateId);
					problemDao.insert(problem);
				}
				if(problem != null) {
					if (problemSet.getState() == UPlusNodeState.NODE_READY) {
						problem.setAnswerSate(Constant.ANSWER_EMTPY);
						problem.setAnswerContent("");
					}
					problemList.add(problem);
				} else {
					// If any problem can neither be read nor built, the whole call returns null
					// and drops those already gathered, but earlier inserts stay in the database.
					return null;
				}
			}
			return problemList;
		} else {
			// A set with no problem id list gives null.
			return null;
		}
	}
	
	// 根据本地题目实体文件构建题目，实体无法读取时删除相关文件
	private Problem insertProblem(String pId ,ProblemSet problemSet, String cateId) {
		Problem problem = null;
		File entityFile = UserDirHelper.getProblemEntityFile(pId);
		// With no entity file the result is null and nothing is deleted. Only an entity file that
		// fails to parse causes both files to be deleted.
		if(entityFile.exists()) {
			ProblemEntityJsonDao problemEntityDao = new ProblemEntityJsonDao(entityFile);
			ProblemEntity problemEntity = problemEntityDao.getProblemEntity();
			if(problemEntity == null ) {
				deleteProblemFile(pId);
			} else {
				problem = new Problem();
				problem.setPackageId(problemSet.getPackageId());
				problem.setId(pId);
				// Knowledge ids become the exam point ids that getEffectExamPoint later matches,
				// and the category key comes from the caller.
				problem.setExamPointIds(problemEntity.getKnowledgeIds()); 
				problem.setSummary(problemEntity.getSummary());
				problem.setProblemType(problemEntity.getProblemType());
				problem.setCategoryKey(cateId);
				problem.setProblemSetId(problemSet.getId());
				problem.setStudyPhase(problemSet.getStudyPhase());
			}
		}
		return problem;
	}
	
	private void deleteProblemFile(String pId) {
		// The cache file and the entity file are each checked for existence before deletion, so a
		// missing one is skipped.
		File cacheFile = UserDirHelper.getProblemEntityCatch(pId);
		if(cacheFile != null && cacheFile.exists()){
			cacheFile.delete();
		}
		File entityFile = UserDirHelper.getProblemEntityFile(pId);
		if(entityFile != null && entityFile.exists()) {
			entityFile.delete();
		}
	}
	
	public List<ErrorProblemSet> getErrorProblemSetList(ErrorProblemPacakge errorProblemPackage) {
		List<ErrorProblemSet> errorProblemSetList = new ArrayList<ErrorProblemSet>();
		// A null package or a null or empty id list gives an empty list, not null.
		if(errorProblemPackage == null || errorProblemPackage.getPackageIds() == null || errorProblemPackage.getPackageIds().isEmpty()) {
			return errorProblemSetList;
		}
		String[] packageIds = new String[errorProblemPackage.getPackageIds().size()];
		packageIds = errorProblemPackage.getPackageIds().toArray(packageIds);
		List<Problem> errorProblemList = DaoManager.getInstance().getProblemDao().getAllErrorProblemsByPackageIds(packageIds);
		Map<String, ErrorProblemSet> errorProblemsMap = getErrorProblemSetMap(errorProblemPackage, errorProblemList, packageIds);
		if(errorProblemsMap != null && !errorProblemsMap.isEmpty()) {
			// The map's iteration order is not meaningful, so the list is sorted afterwards with
			// ErrorProblemSet's natural ordering.
			for (String chapterId : errorProblemsMap.keySet()) {
				ErrorProblemSet errorProblemSet = errorProblemsMap.get(chapterId);
				errorProblemSetList.add(errorProblemSet);
			}
			Collections.sort(errorProblemSetList);
		}
		return errorProblemSetList;
	}
	
	public static Map<String, ErrorProblemSet> getErrorProblemSetMap(ErrorProblemPacakge errorProblemPackage, List<Problem> errorProblemList, String[] packageIds) {
		LogUtil.d("devlog", "getErrorProblemSetMap packageIds 0 :"+Arrays.toString(packageIds));
		Map<String, ErrorProblemSet> errorProblemsMap = null;
		int subjectId = errorProblemPackage.getSubjectId();
		int phaseId = errorProblemPackage.getStudyPhase();
		// For junior math, exam points are looked up in the single common package matched by
		// subject, grade, publisher and volume. If that lookup is empty, the original ids are
		// kept. The error problems themselves were already queried with the original ids.
		if(subjectId == Constant.SubjectId.MATH && phaseId == Constant.PhaseType.JUNIOR_TYPE) {
			String packageId = DaoManager.getInstance().getCommonPackageDao().getPackageIdByInfo(errorProblemPackage.getSubject(), errorProblemPackage.getGradeId(), errorProblemPackage.getPublisher(), errorProblemPackage.getFasciculeId());
			if(!TextUtils.isEmpty(packageId)) {
				packageIds = new String[] { packageId };
			}
		} 
		LogUtil.d("devlog", "getErrorProblemSetMap packageIds 1 :"+Arrays.toString(packageIds));
		errorProblemsMap = getExamErrorProblemsMapByExamPoint(errorProblemList, packageIds);
		return errorProblemsMap;
	}
	
	public static Map<String, ErrorProblemSet> getExamErrorProblemsMapByExamPoint(List<Problem> errorProblemList, String[] packageIds) {
		Map<String, ErrorProblemSet> errorProblemsMap = null;
		// Null or empty input gives null rather than an empty map, which getErrorProblemSetList
		// checks for.
		if(errorProblemList == null || errorProblemList.isEmpty()) {
			return errorProblemsMap;
		}
		errorProblemsMap = new HashMap<String, ErrorProblemSet>();
		// 是否存在考点
		Map<String, ChapterExamPoint> examPointMap = DaoManager.getInstance().getChapterExamPointDao().getAllChapterExamPointsByIds(packageIds);
		Map<String, ChapterExamPoint> chapterMap = DaoManager.getInstance().getChapterExamPointDao().getAllChapterMapByIds(packageIds);
		ChapterExamPoint examPoint = null;
		for (Problem problem : errorProblemList) {
			// Reset for each problem so a match from the previous problem is never reused.
			examPoint = null;
			if(examPointMap != null) {
				examPoint = getEffectExamPoint(problem, examPointMap);
			}
			// 未匹配到考点
			if(examPoint == null && chapterMap != null) {
				examPoint = chapterMap.get(problem.getCategoryKey());
			}
			// A problem with neither an exam point nor a chapter match is dropped, since
			// insertProblemToMap returns early on a null exam point.
			insertProblemToMap(problem, examPoint, errorProblemsMap);
		}
		return errorProblemsMap;
	}
	
	public static void insertProblemToMap(Problem problem, 
			ChapterExamPoint examPoint, Map<String, ErrorProblemSet> errorProblemsMap) {
		// Null input or an exam point with no chapter id is ignored silently.
		if(problem == null || examPoint == null || errorProblemsMap == null) {
			return;
		}
		String chapterId = examPoint.getChapterId();
		if(chapterId == null) {
			return;
		}
		ErrorProblemSet errorProblemSet = errorProblemsMap.get(chapterId);
		// The first problem of a chapter creates its set with zero counts, the chapter id as
		// category key, and name and order from the exam point.
		if (errorProblemSet == null) {
			errorProblemSet = new ErrorProblemSet();
			errorProblemSet.setErrorCount(0);
			errorProblemSet.setErrorRate(0);
			errorProblemSet.setRepeatCount(0);
			errorProblemSet.setCategoryKey(chapterId);
			errorProblemSet.setName(examPoint.getChapterName());
			errorProblemSet.setOrder(examPoint.getOrder());
			errorProblemsMap.put(chapterId, errorProblemSet);
		}

		List<UPlusNode> problemList = errorProblemSet.getChildNodes();

		if (problemList == null) {
			problemList = new ArrayList<UPlusNode>();
			errorProblemSet.setChildNodes(problemList);
		}
		boolean haveProblem = false;
		Problem pro;
		// The same problem id seen again is merged by adding its repeat and failed counts to the
		// existing entry instead of adding it twice.
		for (UPlusNode node : problemList) {
			pro = (Problem) node;
			if (pro.getId().equals(problem.getId())) {
				haveProblem = true;
				pro.setRepeatCount(pro.getRepeatCount()
						+ problem.getRepeatCount());
				pro.setFailedCount(pro.getFailedCount()
						+ problem.getFailedCount());
			}
		}
		if (!haveProblem) {
			problemList.add(problem);
		}
		// Chapter totals grow for every call, duplicates included, so they equal sums over all
		// input rows, while problemNum counts distinct ids.
		errorProblemSet.setRepeatCount(errorProblemSet.getRepeatCount()
				+ problem.getRepeatCount());
		errorProblemSet.setErrorCount(errorProblemSet.getErrorCount()
				+ problem.getFailedCount());
		errorProblemSet.setProblemNum(problemList.size());
		int rate = 0;
		// Rate is truncated to an int percentage; for example, 3 errors over 8 repeats gives 37.5,
		// stored as 37. With zero repeats it stays 0.
		if (errorProblemSet.getRepeatCount() != 0) {
			rate = (int) (100f * ((float) errorProblemSet.getErrorCount() / errorProblemSet
					.getRepeatCount()));
		}
		errorProblemSet.setErrorRate(rate);
	}
	
	/**
	 * 取题目考点中排序最大的考点
	 */
	public static ChapterExamPoint getEffectExamPoint(Problem problem, Map<String, ChapterExamPoint> examPointMap) {
		ChapterExamPoint effectPoint = null;
		String[] problemPointArr = null;
		// A null problem or a null or empty id array gives null, and ids missing from the map are
		// skipped.
		if(problem != null && (problemPointArr = problem.getExamPointIds()) != null && problemPointArr.length != 0) {
			for (int i = 0; i < problemPointArr.length; i++) {
				ChapterExamPoint examPoint = examPointMap.get(problemPointArr[i]);
				if(examPoint != null) {
					if(effectPoint == null) {
						effectPoint = examPoint;
					} else if(examPoint.getOrder() > effectPoint.getOrder()){
						effectPoint = examPoint;
					}
				}
			}
		}
		return effectPoint;
	}
	
	
	
	/**
	 * 删除未做答的题目
	 */
	private void deleteUnAnswerProblems(String packageId) {
		// Removes the package's unanswered problems in a single DAO call.
		ProblemDao problemDao = DaoManager.getInstance().getProblemDao();
		problemDao.deleteAllUnAnswerProblems(packageId);
	}
	
	/**
	 * 题目被答过多少
	 * @param phaseType 年级段
	 */
	public int getAnsweredProblemCount(int phaseType) {
		ProblemDao problemDao = DaoManager.getInstance().getProblemDao();
		// The subject comes from the current setting, and only the phase is a parameter.
		int subjectId = SettingManager.getInstance().getSubjectId();
		return problemDao.getAnsweredProblemCount(phaseType, subjectId);
	}
}
