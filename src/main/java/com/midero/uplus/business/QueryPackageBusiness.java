/*
 * Builds package catalogs and package trees by combining rows from DaoManager's package and
 * problem-set DAOs with each package's JSON content file. A query by subject, grade, publisher and
 * volume first collects matching package ids. getPackage then loads each package's tree from its
 * content file and hangs the stored problem sets under the leaf nodes whose id is a key in the
 * problem-set map. Examination lists keep only the chapter nodes of the first matching package.
 * Other methods look up ids and lists in the common package table, insert or update package rows,
 * and compose display names.
 */
package com.midero.uplus.business;

import android.util.Log;

import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PackageDao;
import com.midero.uplus.dao.PackageJsonDao;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.PackageClassficationItem;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemPackageCatalog;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryPackageBusiness {
	/**
	 * Log tag taken from the runtime class name and used by getPackages(Integer[], int, int).
	 */
	private final String TAG = getClass().getSimpleName();
	
	public ProblemPackageCatalog getExercisePackageCatalog() {
		return getProblemPackageCatalog(new Integer[] { PackageCategoryType.EXERCISE_PACKAGE });
	}

	public ProblemPackageCatalog getExaminationCatalog() {
		// The examination catalog merges the unit, term and entrance categories into one catalog,
		// while exercises get a catalog of their own.
		return getProblemPackageCatalog(new Integer[] { PackageCategoryType.UNIT_EXAMINATION_PACKAGE, PackageCategoryType.TERM_EXAMINATION_PACKAGE, PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE });
	}

	private ProblemPackageCatalog getProblemPackageCatalog(
			Integer[] categoryTypes) {
		// The DAO turns the given category types into classification items, and the catalog is
		// built directly from that list.
		List<PackageClassficationItem> classficationItems = DaoManager
				.getInstance().getPackageDao()
				.getPackageClassfication(categoryTypes);
		ProblemPackageCatalog catalog = new ProblemPackageCatalog(classficationItems);
		return catalog;
	}

	// 同步练习
	public List<ProblemPackage> getExercisePackage(String subject, int gradeId,
			String publisher, int fasciculeId) {
		return getPackages(PackageCategoryType.EXERCISE_PACKAGE, subject, gradeId, publisher, fasciculeId);
	}

	// 同步单元考试包列表
	public List<UPlusNode> getUnitExaminationPackage(String subject,
			int gradeId, String publisher, int fasciculeId) {
		return getExaminationChapterNodes(getPackages(PackageCategoryType.UNIT_EXAMINATION_PACKAGE, subject, gradeId,
				publisher, fasciculeId));
	}

	// 同步期中、期末考试包列表
	public List<UPlusNode> getTermExaminationPackage(String subject,
			int gradeId, String publisher, int fasciculeId) {
		return getExaminationChapterNodes(getPackages(PackageCategoryType.TERM_EXAMINATION_PACKAGE, subject, gradeId,
				publisher, fasciculeId));
	}

	// 升学考试包列表
	public List<UPlusNode> getEntranceExaminationPackage(String subject,
			int gradeId, String publisher) {
		// Entrance packages are not split by volume, so the volume passed is VOLUME_ALL, which
		// getPackages also adds on its own.
		return getExaminationChapterNodes(getPackages(PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE, subject, gradeId,
				publisher, Constant.FasciculeType.VOLUME_ALL));
	}

	private List<UPlusNode> getExaminationChapterNodes(
			List<ProblemPackage> problemPackages) {
		// With no matching package the result is a new empty list. Otherwise only the first
		// package's child nodes are returned, and any further matches are ignored.
		return problemPackages == null | problemPackages.size() == 0 ? new ArrayList<UPlusNode>()
				: problemPackages.get(0).getChildNodes();
	}

	private List<ProblemPackage> getPackages(int packageCategoryType,
			String subject, int gradeId, String publisher, int fasciculeId) {
		ArrayList<ProblemPackage> packageNodes = new ArrayList<ProblemPackage>();
		// Grade matches either the requested grade or Junior_Common, and volume matches either the
		// requested one or VOLUME_ALL. For example, a request for the seventh grade and volume one
		// also returns a junior-common or whole-volume package; the final false is passed through
		// unchanged.
		List<String> packageIds = DaoManager.getInstance().getPackageDao()
				.getPackageIds(subject, new Integer[] { gradeId, Constant.GradeType.Junior_Common },
						publisher, packageCategoryType,
						new Integer[] { fasciculeId, Constant.FasciculeType.VOLUME_ALL }, false);
		for (String packageId : packageIds) {
			// Each id loads a full tree from its content file, so the cost grows with the number
			// of matching packages.
			packageNodes.add(getPackage(packageId, packageCategoryType));
		}
		return packageNodes;
	}

	public ProblemPackage getPackage(String packageId, int packageCategoryType) {
		Map<String, List<ProblemSet>> problemSetMap;
		DaoManager daoManager = DaoManager.getInstance();
		// Exercise packages attach only the sets returned by getLatestVisitedProblemSetsInPackage,
		// while every other category attaches all sets of the package; both maps are keyed by leaf
		// node id.
		if (packageCategoryType == PackageCategoryType.EXERCISE_PACKAGE) {
			problemSetMap = daoManager.getProblemSetDao()
					.getLatestVisitedProblemSetsInPackage(packageId);
		} else {
			problemSetMap = daoManager.getProblemSetDao()
					.getAllProblemSetsInPackage(packageId);
		}

		// The tree structure comes from the package's inner content file on disk, not from the
		// database.
		PackageJsonDao packageJsonDao = new PackageJsonDao(UserDirHelper.getInnerPkgContentFile(packageId));
		List<UPlusNode> leaveNodes = packageJsonDao.getAllLeaves();
		// Leaves with no entry in the map keep their existing children. A matching leaf gets a new
		// list that holds its problem sets as UPlusNode children.
		for (UPlusNode node : leaveNodes) {
			List<ProblemSet> problemSets = problemSetMap.get(node.getId());
			if (problemSets != null) {
				List<UPlusNode> problemSetNodes = new ArrayList<UPlusNode>();
				problemSetNodes.addAll(problemSets);
				node.setChildNodes(problemSetNodes);
			}
		}
		// The package is read from the same PackageJsonDao instance whose leaf nodes were changed
		// above.
		return packageJsonDao.getSyncProblemPackage();
	}

	public ProblemPackage getSyncPackage(String packageId) {
		// Reads the same content file as getPackage but attaches no problem sets.
		PackageJsonDao packageJsonDao = new PackageJsonDao(UserDirHelper.getInnerPkgContentFile(packageId));
		return packageJsonDao.getSyncProblemPackage();
	}
	
	public List<UPlusNode> getPackages(Integer[] categoryTyoeIntArr, int phaseType) {
		// The subject defaults to math.
		return getPackages(categoryTyoeIntArr, phaseType, Constant.SubjectId.MATH);
	}

	public List<UPlusNode> getPackages(Integer[] categoryTyoeIntArr, 
			int phaseType, int subjectId) {
	    Log.d(TAG, "getPackages subjectId = " + subjectId);
		DaoManager daoManager = DaoManager.getInstance();
		// Reads the user's package table; the false flag is passed to the DAO as is.
		return daoManager.getPackageDao().getPkgListByCategoryType(
				categoryTyoeIntArr, phaseType, subjectId, false);
	}
	
	public List<String> getPackageIds(Integer[] categoryTypeIntArr,
			boolean queryAll) {
		PackageDao pkgDao = DaoManager.getInstance().getPackageDao();
		return pkgDao.getPackageIdsByCategoryType(categoryTypeIntArr, queryAll);
	}

	public String getPackageIdByInfoFromCommon(String publisher, String grade,
			String fascicule, String version) {
		String packageId;
		// When publisher equals version, one fixed package id is returned with no lookup, and
		// grade and fascicule are not read.
		if(publisher.equals(version)) {
			packageId = "86e709b2b56b4ed0bb294a5f87e867bc";
		} else {
			int gradeId = getGradeIdByName(grade);
			// Any fascicule other than the exact string "上册" maps to VOLUME_TWO, including unknown
			// values.
			int fasciculeId = fascicule.equals("上册") ? Constant.FasciculeType.VOLUME_ONE : Constant.FasciculeType.VOLUME_TWO ;
			// Looks in the common package table, with the subject fixed to the literal string
			// shown.
			packageId = DaoManager
					.getInstance()
					.getCommonPackageDao()
					.getPackageIdByInfo("数学", gradeId, publisher, fasciculeId);
		}
		return packageId;
	}

	/**
	 * Any unrecognised grade name, including null, falls back to Junior_Common because the literal
	 * is the receiver of equals.
	 */
	private int getGradeIdByName(String grade) {
		int gradeId;
		if ("六年级".equals(grade)) {
			gradeId = Constant.GradeType.Six_Grade;
		} else if ("七年级".equals(grade)) {
			gradeId = Constant.GradeType.Seventh_Grade;
		} else if ("八年级".equals(grade)) {
			gradeId = Constant.GradeType.Eighth_Grade;
		} else if ("九年级".equals(grade)) {
			gradeId = Constant.GradeType.Ninth_Grade;
		} else {
			gradeId = Constant.GradeType.Junior_Common;
		}
		return gradeId;
	}
	
	public List<UPlusNode> getExercisePackageIdFromCommon(int phaseType, int subjectId) {
		// Unlike getPackages, this reads the common package table and only the exercise category.
		PackageDao packageDao = DaoManager.getInstance().getCommonPackageDao();
		Integer[] categoryTyoeIntArr = {PackageCategoryType.EXERCISE_PACKAGE}; 
		List <UPlusNode> UPlusNodes = packageDao.getPkgListByCategoryType(categoryTyoeIntArr, phaseType, subjectId, false);
		return UPlusNodes;
	}
	
	public String getSeniorPackageIdFromCommon(String publisher, String name){
		PackageDao packageDao = DaoManager.getInstance().getCommonPackageDao();
		return packageDao.getPackageIdByName(publisher, name);
	}
	

	public boolean isPackageExcise(String packageId) {
		// A package counts only if its row exists, is not marked deleted, and its inner content
		// file exists on disk.
		ProblemPackage problemPackage = DaoManager.getInstance().getPackageDao().getPackage(packageId);
		File tempFile = UserDirHelper.getInnerPkgContentFile(packageId);
		return problemPackage == null|| problemPackage.isDelete() ? 
				false : tempFile.exists();
	}

	public void insertPackage(ProblemPackage problemPackage) {
		// Null is ignored; otherwise the row is updated when its id already exists and inserted
		// when it does not.
		if(problemPackage != null) {
			PackageDao packageDao = DaoManager.getInstance().getPackageDao();
			if(packageDao.isPackageExist(problemPackage.getId())){
				packageDao.update(problemPackage);
			} else {
				packageDao.insert(problemPackage);
			}
		}
	}

	public List<String> getPublishers(int phaseId) {
		PackageDao packageDao = DaoManager.getInstance().getCommonPackageDao();
		return packageDao.getPackagePublishers(phaseId);
	}

	public List<String> getNames(String publisher, int phaseId) {
		PackageDao packageDao = DaoManager.getInstance().getCommonPackageDao();
		// The subject comes from the current setting rather than from a parameter.
		int subjectId = SettingManager.getInstance().getSubjectId();
		return packageDao.getPackageNames(publisher, phaseId, subjectId);
	}
	
	public static String getPackageShowName(ProblemPackage pack) {
		String name = "";
		// A null package gives an empty string. Math packages get a composed name that depends on
		// the study phase, and other subjects use their stored name.
		if (pack != null) {
			if (pack.getSubjectId() == Constant.SubjectId.MATH) {
				name = pack.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE ? getJunioorPackageShowName(pack)
						: getSeniorPackageShowName(pack);
			} else {
				name = pack.getName();
			}
		}
		return name;
	}

	private static String getJunioorPackageShowName(ProblemPackage pack) {
		String name;
		// A package whose grade is the junior-common label keeps its stored name. Any other
		// package concatenates subject, publisher, grade and fascicule with no separators.
		if ("初中通用".equals(pack.getGrade())) {
			name = pack.getName();
		} else {
			name = pack.getSubject() + pack.getPublisher() + pack.getGrade()
					+ pack.getFascicule();
		}
		return name;
	}

	private static String getSeniorPackageShowName(ProblemPackage pack) {
		String name;
		// One fixed package id keeps its stored name, and every other senior package is prefixed
		// with its publisher.
		if ("66727e8b23ea4a448bee058e23de24fe".equals(pack.getId())) {
			name = pack.getName();
		} else {
			name = pack.getPublisher() + pack.getName();
		}
		return name;
	}
}
