/*
 * Answers favorite and error-problem queries for the subject currently set in SettingManager, and
 * tracks which problems are favorited. getProblemPackagesBySetType fetches package ids from the
 * package DAO and merges packages that share subject, publisher, grade and fascicule into one
 * ErrorProblemPacakge. It also attaches the ids of non-exercise packages to a per-phase default
 * package. Favorite state is cached in an in-memory set that is loaded lazily from the problem
 * DAO. Adding or deleting a favorite writes to the DAO first, then updates that set and notifies
 * the registered FavoriteTopicChangeListener instances. Word-type problems go to
 * EnglishWordManager instead of the problem DAO.
 */
package com.midero.uplus.business;

import com.midero.IManager;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PackageDao;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.dao.ProblemDao;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.EnglishWord;
import com.midero.uplus.model.ErrorProblemPacakge;
import com.midero.uplus.model.ErrorProblemSet;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 收藏和错题共用的管理类：收藏、错题的题包与试题集查询，以及收藏状态的维护
 */
public class ProblemManager implements IManager {
	/**
	 * 收藏 出错的试题集
	 */
	public static final int PROBLEM_SET_TYPE_ERROR = 1;
	/**
	 * 收藏 收藏的试题集
	 */
	public static final int PROBLEM_SET_TYPE_FAVORITE = 2;

	private static final String TAG = ProblemManager.class.getSimpleName();

	/**
	 * Lazily created under the class lock. After destroy clears it, the next getInstance builds a
	 * new manager whose favorite cache is unloaded and whose listener list is empty.
	 */
	private static ProblemManager instance;

	/**
	 * Listeners called after each favorite add or delete; every access is guarded by synchronizing
	 * on the list itself.
	 */
	private List<FavoriteTopicChangeListener> mFavoriteTopicChangeListeners = new ArrayList<FavoriteTopicChangeListener>();

	private ProblemManager() {
	}

	public static synchronized ProblemManager getInstance() {
		if (instance == null) {
			instance = new ProblemManager();
		}
		return instance;
	}

	@Override
	public synchronized void destroy() {
		// Only the static reference is dropped; an object obtained earlier keeps its own cache and
		// listeners.
		instance = null;
	}

	/**
	 * 获得当前phase和subject下收藏的题包
	 */
	public List<UPlusNode> getProblemFavoritePckList(int phaseType) {
		// The phase comes from the caller, but the subject is always the current setting, so the
		// result changes when the subject setting changes.
		PackageDao pkgDao = DaoManager.getInstance().getPackageDao();
		int subjectId = SettingManager.getInstance().getSubjectId();
		List<UPlusNode> allPkgList = pkgDao.getProblemFavoritePckList(phaseType, subjectId);
		LogUtil.d(TAG, "getProblemFavoritePckList allPkgList:" + allPkgList);
		return allPkgList;
	}

	/**
	 * 收藏试题
	 */
	public void addProblemFavorite(Problem problem) {
		LogUtil.d(TAG, "addProblemFavorite :" + problem);
		// The collection event is reported before the database write, so it is sent even if the
		// write fails.
		DataCollectionHelper.collectProblem(problem, true);
		ProblemDao dao = DaoManager.getInstance().getProblemDao();
		dao.addProblemFavorite(problem);
		problem.setCollected(true);
		// Until isShowFavorTopicTip has seen the stored flag, every favorite sets it again, so the
		// one-time tip becomes possible after the first favorite.
		if (!hasCheckFavorTopicTip) {
			PreferStoreManager.getInstance().setHasFavorTopic(true);
		}
		// On the first call this loads the cache from the DAO after the write above, so the
		// problem is already present and the add below changes nothing in the HashSet.
		Set<Problem> problems = getAllFavoriteProblems();
		if (problems != null) {// 收藏集合可能为null，所以得处理
			// Locking on the set matches isFavorteProblem and initIsFavorteProblem, which read it
			// under the same monitor.
			synchronized (problems) {
				problems.add(problem);
			}
			onFavoriteTopicChange();
		}
	}

	/**
	 * 去除试题的收藏
	 */
	public void deleteProblemFavorite(Problem problem) {
		LogUtil.d(TAG, "deleteProblemFavorite :" + problem);
		DataCollectionHelper.collectProblem(problem, false);
		ProblemDao dao = DaoManager.getInstance().getProblemDao();
		dao.deleteProblemFavorite(problem);
		problem.setCollected(false);

		Set<Problem> problems = getAllFavoriteProblems();
		if (problems != null) {
			synchronized (problems) {
				// The HashSet finds the entry through Problem's equals and hashCode, so the
				// caller's instance need not be the one loaded from the database.
				problems.remove(problem);
			}
			onFavoriteTopicChange();
		}
	}

	/**
	 * Returns one merged entry per distinct book, sorted, plus possibly a default package at the
	 * end that carries the ids of non-exercise packages.
	 */
	public List<UPlusNode> getProblemPackagesBySetType(int problemSetType, int phaseId) {
		LogUtil.d(TAG, "getProblemPackagesBySetType problemSetType:" + problemSetType);
		int subjectId = SettingManager.getInstance().getSubjectId();
		PackageDao packageDao = DaoManager.getInstance().getPackageDao();
		// For favorites the ids come from favorited problems; any other set type reads ids from
		// error problems.
		List<String> packageIds = getProblemPackageIdList(problemSetType, phaseId, subjectId);
		List<UPlusNode> packages = packageDao.getPackageById(packageIds.toArray(new String[0]));

		LogUtil.d(TAG, "getFavoriteProblemPackagesBy packageIds:" + packageIds);
		LogUtil.d(TAG, "getFavoriteProblemPackagesBy packages:" + packages);

		// 把包按科目、出版社、年级、分册合并，相同的只留一个；练习题之外的包id最后关联到默认包
		String defaultId = getDefaultPackageId(phaseId);// 因为这2个是特殊处理
		ErrorProblemPacakge defaultPackage = null;

		List<UPlusNode> errorPackages = new ArrayList<UPlusNode>();
		Map<String, ErrorProblemPacakge> errorPackageMap = new HashMap<String, ErrorProblemPacakge>();
		// Example: A1 and A2 share a key, so they become one entry with id A1 and package ids [A1,
		// A2]. B1 has its own key and becomes a second entry.
		for (UPlusNode node : packages) {
			ProblemPackage problemPackage = (ProblemPackage) node;
			String key = getPackageKey(problemPackage);
			ErrorProblemPacakge errorProblemPacakge = errorPackageMap.get(key);
			if (errorProblemPacakge == null) {
				errorProblemPacakge = converToErrorProblemPacakge(problemPackage);
				errorPackageMap.put(key, errorProblemPacakge);
			} else {
				errorProblemPacakge.addPackageId(node.getId());
			}

			// After the loop packageIds holds only ids of non-exercise packages, plus any ids for
			// which the DAO returned no package.
			if (isExercesePackage(problemPackage)) {
				packageIds.remove(node.getId());// 除开练习题之外的包
			}

			// If the default package is among the user's packages, its merged entry is reused, so
			// leftover ids are added to it instead of to a new entry.
			if (node.getId().equals(defaultId)) {
				defaultPackage = errorProblemPacakge;
			}

		}
		Set<String> keySet = errorPackageMap.keySet();
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();
				) {
			String key = iterator.next();
			errorPackages.add(errorPackageMap.get(key));
		}
		// Ordering comes from ErrorProblemPacakge's natural ordering; a default package appended
		// below is not sorted and stays last.
		Collections.sort(errorPackages);

		LogUtil.d(TAG, "getFavoriteProblemPackagesBy packageIds 2 :" + packageIds);
		LogUtil.d(TAG, "getFavoriteProblemPackagesBy specialId :" + defaultId);
		LogUtil.d(TAG, "getFavoriteProblemPackagesBy specialPackage :" + defaultPackage);
		LogUtil.d(TAG, "getFavoriteProblemPackagesBy errorPackages :" + errorPackages);

		boolean shoudAddDefaultPackage = false;

		// The default package is used when leftover ids remain. For English it is also used when
		// no package matched but there are favorite or error words.
		if (packageIds.size() > 0) {
			shoudAddDefaultPackage = true;
		} else if (subjectId == Constant.SubjectId.ENGLISH && errorPackages.size() == 0
				&& shoudAddEnglishWord(problemSetType)) { // 英语单词包，当前的phase的book都是空的
			shoudAddDefaultPackage = true;
		}

		if (shoudAddDefaultPackage) {// 如果有错题或者有单词列表
			if (defaultPackage == null) {// 如果当前书没有默认包，则先去查，如果查到也加到列表里
				// Example: the ids are [P1 exercise, X9 other] and the default D is absent from
				// the user's packages. The common DB returns D, so an entry [D, X9] is appended.
				// If the common DB has no D, X9 is dropped from the result.
				ProblemPackage tempPackage = getProblemPacakgeFromCommonDb(defaultId);
				defaultPackage = tempPackage == null ? null : converToErrorProblemPacakge(tempPackage);
				if (defaultPackage != null) {
					errorPackages.add(defaultPackage);
				}
				LogUtil.d(TAG, "getFavoriteProblemPackagesBy specialPackage2 :" + defaultPackage);
			}

			if (defaultPackage != null) {// 不为空，那就关联错题或者单词列表
				// The list overload attaches every leftover id at once.
				defaultPackage.addPackageId(packageIds);
			}

		}
		return errorPackages;
	}

	public List<UPlusNode> getFavoriteProblemPackages(int phaseId) {

		List<UPlusNode> packages = getProblemPackagesBySetType(PROBLEM_SET_TYPE_FAVORITE, phaseId);
		return packages;

	}

	/**
	 * 按照problemSetType 获得包的id
	 * 
	 * @param problemSetType
	 * @param phaseId
	 * @param subjectId
	 * @return
	 */
	private List<String> getProblemPackageIdList(int problemSetType, int phaseId, int subjectId) {
		PackageDao packageDao = DaoManager.getInstance().getPackageDao();
		List<String> packageIds = null;
		if (problemSetType == PROBLEM_SET_TYPE_FAVORITE) {// 只是查出包的列表
			packageIds = packageDao.getProblemFavoritePckIdList(phaseId, subjectId, null);
		} else {
			packageIds = packageDao.getErrorProblemPackageIdList(phaseId, subjectId);
		}
		return packageIds;
	}

	/**
	 * 默认包，英语科目和其他科目各按phase取不同的包
	 * 
	 * @param phaseType
	 * @return
	 */
	private String getDefaultPackageId(int phaseType) {
		// Any phase other than JUNIOR_TYPE falls to the second id in each branch.
		int subjectId = SettingManager.getInstance().getSubjectId();
		String packageId;
		if (subjectId == Constant.SubjectId.ENGLISH) {
			if (phaseType == Constant.PhaseType.JUNIOR_TYPE) {
				packageId = "CZYYZK2014B";
			} else {
				packageId = "GZYYGK2014B";
			}
		} else {
			if (phaseType == Constant.PhaseType.JUNIOR_TYPE) {
				packageId = "86e709b2b56b4ed0bb294a5f87e867bc";
			} else {
				packageId = "66727e8b23ea4a448bee058e23de24fe";
			}
		}
		return packageId;
	}

	/**
	 * 获得通用库包
	 */
	private ProblemPackage getProblemPacakgeFromCommonDb(String packageId) {
		// Reads the common package DAO, not the user package DAO used elsewhere.
		PackageDao packageDao = DaoManager.getInstance().getCommonPackageDao();
		ProblemPackage problemPackage = packageDao.getPackage(packageId);
		return problemPackage;
	}

	/**
	 * Favorites check favorite words; every other set type checks error words; the result is true
	 * only for a non-empty list.
	 */
	private boolean shoudAddEnglishWord(int problemSetType) {
		List<EnglishWord> words;
		if (problemSetType == PROBLEM_SET_TYPE_FAVORITE) {
			words = EnglishWordManager.getInstance().getAllFavorWord();
		} else {
			words = EnglishWordManager.getInstance().getAllErrorWord();
		}
		return !UplusUtils.isEmpty(words);
	}

	/**
	 * Exercise, unit-examination and term-examination packages count as exercise packages; their
	 * ids are kept out of the default package.
	 */
	private boolean isExercesePackage(ProblemPackage problemPackage) {
		boolean result = false;
		int type = problemPackage.getCategoryType();
		// 练习题包的类型
		if (type == PackageCategoryType.EXERCISE_PACKAGE || type == PackageCategoryType.UNIT_EXAMINATION_PACKAGE || type == PackageCategoryType.TERM_EXAMINATION_PACKAGE) {
			result = true;
		}
		return result;
	}

	/**
	 * The source id becomes both the entry id and the first package id, so a merged entry keeps
	 * the id and display fields of the first package met in the loop.
	 */
	public static ErrorProblemPacakge converToErrorProblemPacakge(ProblemPackage problemPackage) {
		ErrorProblemPacakge errorProblemPackage = new ErrorProblemPacakge();
		errorProblemPackage.setId(problemPackage.getId());
		errorProblemPackage.addPackageId(problemPackage.getId());

		errorProblemPackage.setStudyPhase(problemPackage.getStudyPhase());
		errorProblemPackage.setSubject(problemPackage.getSubject());
		errorProblemPackage.setGrade(problemPackage.getGrade());
		errorProblemPackage.setGradeId(problemPackage.getGradeId());
		errorProblemPackage.setFasciculeId(problemPackage.getFasciculeId());
		errorProblemPackage.setFascicule(problemPackage.getFascicule());
		errorProblemPackage.setPublisher(problemPackage.getPublisher());
		errorProblemPackage.setSubjectId(problemPackage.getSubjectId());
		errorProblemPackage.setName(problemPackage.getName());
		errorProblemPackage.setCover(problemPackage.getCover());
		return errorProblemPackage;
	}

	/**
	 * Plain concatenation without separators; a null field contributes the text "null" to the key.
	 */
	private String getPackageKey(ProblemPackage problemPackage) {
		String key = problemPackage.getSubject() + problemPackage.getPublisher() + problemPackage.getGrade()
				+ problemPackage.getFascicule();
		return key;
	}

	/**
	 * 将收藏的试题按包分成试题集
	 */
	public List<ErrorProblemSet> getFavoriteProblemSetList(ErrorProblemPacakge errorPackage) {
		// Returns an empty list, never null, when there are no package ids or no grouped sets.
		List<ErrorProblemSet> errorProblemSetList = new ArrayList<ErrorProblemSet>();
		if (errorPackage == null || errorPackage.getPackageIds() == null || errorPackage.getPackageIds().isEmpty()) {
			return errorProblemSetList;
		}

		String[] packageIds = new String[errorPackage.getPackageIds().size()];
		packageIds = errorPackage.getPackageIds().toArray(packageIds);
		if (packageIds == null || packageIds.length == 0) {
			return errorProblemSetList;
		}

		ProblemDao problemDao = DaoManager.getInstance().getProblemDao();
		List<Problem> errorProblems = problemDao.getFavoriteProblemsByPackageIds(packageIds);

		// 没答的题目DB状态是-1，返回时改为0，为了显示成错题
		for (Problem problem : errorProblems) {
			if (problem.getAnswerSate() == Constant.ANSWER_EMTPY) {
				problem.setAnswerSate(Constant.ANSWER_ERROR);
			}
		}

		LogUtil.d(TAG, "getFavoriteProblemSetList errorProblems:" + errorProblems);
		LogUtil.d(TAG, "getErrorProblemSetMap packageIds 2:" + Arrays.toString(packageIds));
		// Grouping into named sets is delegated to QueryProblemBusiness; only the map values are
		// kept, then sorted by their natural ordering.
		Map<String, ErrorProblemSet> errorProblemsMap = QueryProblemBusiness.getErrorProblemSetMap(errorPackage,
				errorProblems, packageIds);
		if (errorProblemsMap == null || errorProblemsMap.isEmpty()) {
			return errorProblemSetList;
		}

		Set<String> keySet = errorProblemsMap.keySet();
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();
				) {
			String key = iterator.next();
			errorProblemSetList.add(errorProblemsMap.get(key));
		}
		Collections.sort(errorProblemSetList);

		return errorProblemSetList;
	}

	/**
	 * 为了快速查询是否是收藏的题包含的试题，通过程序集合来判断，就不用每个题都取问数据库
	 */
	private Set<Problem> getAllFavoriteProblems() {
		// Loaded once; if the DAO returns null the field stays null and the next call queries
		// again, so callers must null-check.
		if (mFavoriteProblems == null) {

			ProblemDao problemDao = DaoManager.getInstance().getProblemDao();
			List<Problem> problems = problemDao.getAllFavoriteProblems();
			if (problems != null) {
				mFavoriteProblems = new HashSet<Problem>(problems);
			}
			LogUtil.d(TAG, "getAllFavoriteProblems " + mFavoriteProblems);
		}

		return mFavoriteProblems;
	}

	/**
	 * 初始问值
	 * 
	 * @param problems
	 */
	public void initIsFavorteProblem(List<Problem> problems) {
		Set<Problem> mFavoriteProblems = getAllFavoriteProblems();
		if (mFavoriteProblems != null && problems != null) {// 收藏集合可能为null，所以这里加判断
			synchronized (mFavoriteProblems) {
				if (problems != null && problems.size() > 0) {
					for (Problem problem : problems) {
						// Only sets the flag to true; problems not in the set keep whatever
						// collected state they already had.
						if (mFavoriteProblems.contains(problem)) {
							problem.setCollected(true);
						}
					}
				}
			}
		}
	}

	/**
	 * 初始单个题的值
	 * 
	 * @param problem
	 */
	public void initIsFavorteProblem(Problem problem) {
		// Wraps the problem in a one-element list to reuse the list version and its locking.
		List<Problem> problems = new ArrayList<Problem>();
		problems.add(problem);
		initIsFavorteProblem(problems);
	}

	/**
	 * 判断试题是否是收藏的
	 * 
	 * @param problem
	 * @return
	 */
	public boolean isFavorteProblem(Problem problem) {

		LogUtil.d(TAG, "isFavorteProblem " + problem);
		boolean isCollected = false;
		Set<Problem> mFavoriteProblems = getAllFavoriteProblems();
		if (mFavoriteProblems != null) {// 收藏集合可能为null，所以这里加判断
			synchronized (mFavoriteProblems) {
				// Uses the same set equality as initIsFavorteProblem, not the collected flag on
				// the problem.
				isCollected = mFavoriteProblems.contains(problem);
			}

		}
		LogUtil.d(TAG, "isFavorteProblem isCollected = " + isCollected);
		return isCollected;
	}

	/**
	 * Callbacks run on the thread that changed the favorite.
	 */
	public static interface FavoriteTopicChangeListener {
		public void onFavoriteTopicChange();
	}

	public void addFavoriteTopicChangeListener(FavoriteTopicChangeListener listener) {
		synchronized (mFavoriteTopicChangeListeners) {
			mFavoriteTopicChangeListeners.add(listener);
		}
	}

	public void removeFavoriteTopicChangeListener(FavoriteTopicChangeListener listener) {
		synchronized (mFavoriteTopicChangeListeners) {
			mFavoriteTopicChangeListeners.remove(listener);
		}
	}

	public void onFavoriteTopicChange() {
		// Called while holding the list lock. A listener must not add or remove listeners from
		// inside its callback, because the list is being iterated.
		if (mFavoriteTopicChangeListeners.size() > 0) {
			synchronized (mFavoriteTopicChangeListeners) {
				for (FavoriteTopicChangeListener listener : mFavoriteTopicChangeListeners) {
					listener.onFavoriteTopicChange();
				}
			}
		}
	}

	/**
	 * The favorited-problem cache; null until getAllFavoriteProblems gets a non-null list.
	 */
	private Set<Problem> mFavoriteProblems;

	/**
	 * Set once the stored has-favorite flag is seen. After that, addProblemFavorite stops writing
	 * the preference and isShowFavorTopicTip returns false for this instance.
	 */
	private boolean hasCheckFavorTopicTip = false;

	/**
	 * 只有收藏过题之后，才会弹出一次
	 * 
	 * @return
	 */
	public boolean isShowFavorTopicTip() {
		// Returns true at most once: it needs both the stored has-favorite flag and the stored
		// show flag, and it clears the show flag before returning true.
		boolean isShow = false;
		if (!hasCheckFavorTopicTip) {// 这里就是来提醒之前收藏过题的，所以判断之前是否收藏过
			PreferStore ps = new PreferStore(AppContext.context);
			boolean hasFavorTopic = PreferStoreManager.getInstance().isHasFavorTopic();
			if (hasFavorTopic) {
				hasCheckFavorTopicTip = true;
				boolean isShowFavorTopicTip = ps.isShowFavorTopicTip();
				if (isShowFavorTopicTip) {
					ps.saveShowFavorTopicTip(false);
					LogUtil.d(TAG, "isShowFavorTopicTip  = " + isShowFavorTopicTip);

					isShow = true;

				}
			}
		}
		return isShow;
	}

	/**
	 * 获得一个错题集
	 * 
	 * @param name
	 * @return
	 */
	public ErrorProblemSet getErrorProblemSet(String name) {
		// Creates an empty, unsaved set marked with the error type; only the name is set.
		ErrorProblemSet set = new ErrorProblemSet();
		set.setName(name);
		set.setProblemSetType(PROBLEM_SET_TYPE_ERROR);
		return set;
	}

	/**
	 * 收藏或取消收藏，普通的试题，和单词的都用这统一的方法
	 * 
	 * @param problem
	 * @param isCollect
	 */
	private void collect(Problem problem, boolean isCollect) {
		if (problem != null) {
			// Words are stored through EnglishWordManager; a word problem without an entity is
			// ignored.
			if (problem.getProblemType() == Constant.ProblemType.WORD_TYPE) {// 英语单词
				ProblemEntity problemEntity = problem.getProblemEntity();
				if (problemEntity != null) {
					if (isCollect) {
						EnglishWordManager.getInstance().addFavorWord(problemEntity.getWord());
					} else {
						EnglishWordManager.getInstance().deleteFavorWord(problemEntity.getWord());
					}
				}
			} else {
				if (isCollect) {
					// Goes through getInstance, so the cache and listeners of the current
					// singleton are updated.
					ProblemManager.getInstance().addProblemFavorite(problem);
				} else {
					ProblemManager.getInstance().deleteProblemFavorite(problem);
				}
			}
		}

	}

	/**
	 * 反向收藏状态,点击收藏后，对应的收藏状态
	 * 
	 * @param problem
	 */
	public void reverseProblemFavorStatus(Problem problem) {
		if (problem != null) {
			// Reads the current state and applies its opposite, so two calls in a row restore the
			// original state.
			boolean isCollect = isFavor(problem);
			collect(problem, !isCollect);
		}
	}

	/**
	 * 当前收藏的状态
	 * 
	 * @param problem
	 * @return
	 */
	public boolean isFavor(Problem problem) {
		boolean isFavor = false;
		if (problem != null) {
			if (problem.getProblemType() == Constant.ProblemType.WORD_TYPE) {// 英语单词

				ProblemEntity problemEntity = problem.getProblemEntity();
				if (problemEntity != null) {
					// For words the state is the word's own favorite flag; for other problems it
					// is the collected flag, which add, delete and initIsFavorteProblem keep in
					// step.
					isFavor = problemEntity.getWord().isFavor();
				}
			} else {
				isFavor = problem.isCollected();
			}
		}
		return isFavor;
	}
}
