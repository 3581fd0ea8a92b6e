/*
 * Keeps one shared instance that tracks the exercise package chosen for the user's current phase
 * and subject, plus the data built from it. refreshData queries the exercise packages and calls
 * initCurrentPackage. That picks an id, points a NetFileHolder at the package's JSON, and reads
 * the main, unit and term packages through PackageJsonDao. initChapterData then loads medals,
 * practicing section ids and per-section practice counts for the current difficulty. The download
 * callback must be set before initCurrentPackage runs, because the holder receives it only then;
 * getters return what the last run left, or null before the first.
 */
package com.midero.uplus.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.midero.IManager;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.asynctask.GetProblemIdsTask;
import com.midero.uplus.asynctask.LoadProblemAsyncTask;
import com.midero.uplus.dao.CacheInfo;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PackageJsonDao;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.EnglishTopicUtils;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.NetFileHolder;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SyncExerciseManager implements IManager {
	private static final String TAG = SyncExerciseManager.class.getSimpleName();
	private static SyncExerciseManager instance;
	
	private Context mContext;
	private UserInfo mUserInfo;
	
	private int bookSelectedPosition = 0;
	private List<UPlusNode> exercisePkgsList;
	private ProblemPackage currentPackage;
	private String currentPkgId;
	private NetFileHolder fileHolder;
	private QueryPackageBusiness queryPackageBusiness = new QueryPackageBusiness();
	private QueryProblemSetBusiness queryProblemSetBusiness = new QueryProblemSetBusiness();
	
	private PreferStore preferStore;
	/**
	 * Passed to fileHolder only inside createCurrentFileHolder, so a new value reaches the holder
	 * at the next package initialisation, not at once.
	 */
	private NetFileHolder.FileDownlaodCallback fileDownlaodCallback;
	
	private GetProblemsOperation getProblemsOperation;
	private GetProblemIdsTask getProblemIdsTask;
	private LoadProblemAsyncTask loadUnitProblemTask;

    public static boolean need_refresh = false;
    public static boolean need_location = false;
    public static boolean phaseTypeChanged = false;
    /**
     * Emptied on every refreshData.
     */
    private SparseArray<CacheInfo> cacheInfoArray ;



	private List<String> sectionIds;

	private ProblemSet problemSet;
	private Map<String, Integer[]> medalMap;
	private int practicedNum = 0;


	private Map<String, Integer> mSectionExerciseProblemNums;
	
	//测验单元卷
	private ProblemPackage unitPackage ;
	
	//测验期末卷
	private ProblemPackage termPackage ;
	
	/**
	 * Reads the application context from AppContext when constructed; the preference store and
	 * user info are captured once, here, through initData.
	 */
	private SyncExerciseManager() {
		this.mContext = AppContext.context;
		cacheInfoArray = new SparseArray<CacheInfo>();
		initData();
	}

	public static synchronized SyncExerciseManager getInstance() {
		if (instance == null) {
			instance = new SyncExerciseManager();
		}
		return instance;
	}

	@Override
	public synchronized void destroy(){
		instance = null;
	}
	
	private void initData(){
		preferStore = new PreferStore(mContext);
		mUserInfo = UserInfoManager.getInstance().getCurrentUserInfo();
	}

	/**
	 * Reloads the package list filtered to the single EXERCISE_PACKAGE category for the current
	 * phase type and subject, reselects the current package, and only then empties the cache
	 * array.
	 */
	public void refreshData(boolean refreshChapterHead) {
		int phaseType = UserInfoManager.getInstance().getCurrentPhaseType();
		int subjectId = SettingManager.getInstance().getSubjectId();
		exercisePkgsList = queryPackageBusiness.getPackages(new Integer[]{Integer.valueOf(PackageCategoryType.EXERCISE_PACKAGE)}, phaseType, subjectId);
		LogUtil.d(TAG, "exercisePkgsList:" + exercisePkgsList);
		initCurrentPackage();
		if(cacheInfoArray != null){
			cacheInfoArray.clear();
		}
	}
	
	
	/**
	 * Returns the new currentPackage, or null when the list is null or empty. In that case only
	 * currentPackage is cleared; unitPackage, termPackage and the chapter data keep their earlier
	 * values, so hasUnitTest can still return true.
	 */
	public ProblemPackage initCurrentPackage() {
		initCurrentPackageId();
		if(currentPkgId != null && exercisePkgsList.size() >=1){
			createCurrentFileHolder();
			// The holder is asked for the package file before the DAO reads the local content file
			// for the same id.
			fileHolder.getFile();
			PackageJsonDao dao = new PackageJsonDao(
					UserDirHelper.getInnerPkgContentFile(currentPkgId));
			ProblemPackage pkg =dao.getSyncProblemPackage();
			//处理英语包
			if(pkg != null && pkg.getSubjectId() == Constant.SubjectId.ENGLISH){
				handleEnglishPackage(pkg);
			}
			
			currentPackage = pkg ;
			unitPackage = dao.getUnitProblemPackage();
			termPackage = dao.getTermProblemPackage();
			initChapterData();
		}else {
			currentPackage = null;
		}
		return currentPackage;

	}

	/**
	 * Medals, section ids and practice counts are all keyed on currentPkgId and the current
	 * difficulty type, so a difficulty change needs initChapterData again.
	 */
	private void initMedalMap() {
		medalMap = queryProblemSetBusiness.getProblemSetMedalMap(currentPkgId, SettingManager.getInstance().getDifficultyType());
	}

	private void initSectionIds() {
		sectionIds = queryProblemSetBusiness
				.getPracticingProbemSetIds(currentPkgId,
						SettingManager.getInstance().getDifficultyType(),UserInfoManager.getInstance().getCurrentPhaseType());
	}

	private void initSectionExerciseProblemNums() {
		mSectionExerciseProblemNums = queryProblemSetBusiness.getSectionPracticesNum(currentPkgId, SettingManager.getInstance().getDifficultyType());
	}

	/**
	 * Can be run alone, for example after a difficulty change, to reload chapter data without
	 * reading the package JSON again.
	 */
	public void initChapterData() {
		if(currentPkgId != null && exercisePkgsList.size() > 0){
			initMedalMap();
			initSectionIds();
			initSectionExerciseProblemNums();
			initTermAndUnitPackage(unitPackage);
			initTermAndUnitPackage(termPackage);
		}
	}
	/**
	 * 初始化应试模式单元测试、期末测试包（其中的题组）*/
	private void initTermAndUnitPackage(ProblemPackage problemPackage) {
		Log.d(TAG, "initTermAndUnitPackage");
		if(problemPackage != null && !UplusUtils.isEmpty(problemPackage.getChildNodes())){
			//获得包内所有题组的id
			List<String> idList = new ArrayList<String>();
			List<UPlusNode> childList = problemPackage.getChildNodes();
			for(UPlusNode child : childList){
				if(!UplusUtils.isEmpty(child.getChildNodes())){
					List<UPlusNode> grandsonList = child.getChildNodes();
					for(UPlusNode grandson : grandsonList){
						idList.add(grandson.getId());
					}
				}
			}
			String[] id = idList.toArray(new String[0]);
			//根据id获得对应的题组
			QueryProblemSetBusiness queryProblemSetBusiness = new QueryProblemSetBusiness();
			List<ProblemSet> problemSets = queryProblemSetBusiness.getProblemSet(id);
			//遍历包，将节点替换为对应的ProblemSet
			for (UPlusNode child : childList) {
				if (!UplusUtils.isEmpty(child.getChildNodes())) {
					List<UPlusNode> grandsonList = child.getChildNodes();
					for (int j = 0; j < grandsonList.size(); j++) {
						// A fresh iterator per slot scans only sets not yet used, and break stops
						// at the first id match.
						Iterator<ProblemSet> iterator = problemSets.iterator();
						while (iterator.hasNext()) {
							ProblemSet problemSet = iterator.next();
							if (grandsonList.get(j).getId()
									.equals(problemSet.getId())) {
								grandsonList.set(j, problemSet);
								iterator.remove();
								Log.d(TAG, "initTermAndPackage j = " + j);
								break;
							}
						}
					}
				}
			}
		}
	}
	/**英语特殊包处理，删除需要隐藏的章*/
	private void handleEnglishPackage(ProblemPackage pkg){
		List<UPlusNode> chapters = pkg.getChildNodes();
		if(chapters != null){
			Iterator<UPlusNode> iterator = chapters.iterator();
			while(iterator.hasNext()){
				UPlusNode node = iterator.next();
				if(EnglishTopicUtils.isHideChapter(node.getId())){
					iterator.remove();
				}
			}
		}
	}

	public ProblemPackage getCurrentPackage() {
		return currentPackage;
	}

	public String getCurrentPkgId() {
		return currentPkgId;
	}

	/**
	 * One holder is reused across packages: an existing one has its download cancelled and is
	 * retargeted, otherwise one is created. The target is the inner package content directory with
	 * the file name id plus ".json", e.g. "p1.json" for id "p1".
	 */
	private void createCurrentFileHolder() {
			String url = UserUrlHelper.getPackageJsonUrl(
					currentPkgId);
		if(fileHolder != null){
			//取消任务并且修改下载源
			fileHolder.cancelDownload(true);
			fileHolder.changeInfo(UserDirHelper
					.getInnerPkgContentDir().getAbsolutePath()
					+ "/", url, currentPkgId + ".json");
		}else{
			fileHolder = new NetFileHolder(mContext, UserDirHelper
					.getInnerPkgContentDir().getAbsolutePath()
					+ "/", url, currentPkgId + ".json");
		}
		fileHolder.setFileDownloadCallback(fileDownlaodCallback);
	}

	/**
	 * 初始化当前同步练习的packageId
	 */
	private void initCurrentPackageId() {
		if(exercisePkgsList == null || exercisePkgsList.isEmpty()){
			currentPkgId = null;
			return ;
		}
		currentPkgId = preferStore.getLastSyncExamInfo();
		
		if (!TextUtils.isEmpty(currentPkgId)) {
			for (UPlusNode node : exercisePkgsList) {
				if (node.getId().equals(currentPkgId)) {
					return;
				}
			}
		}
		currentPkgId = exercisePkgsList.get(0).getId();
	}
	
	public ProblemPackage getUnitPackage() {
		return unitPackage;
	}

	public void setUnitPackage(ProblemPackage unitPackage) {
		this.unitPackage = unitPackage;
	}

	public ProblemPackage getTermPackage() {
		return termPackage;
	}

	public void setTermPackage(ProblemPackage termPackage) {
		this.termPackage = termPackage;
	}

	/**
	 * True when either test package was loaded, whether or not it has any child nodes.
	 */
	public boolean hasUnitTest(){
		
		return unitPackage != null || termPackage != null;
	}

public List<UPlusNode> getExercisePkgsList() {
		return exercisePkgsList;
	}

	/**
	 * The new list is used only by the next initCurrentPackage or initChapterData; the current
	 * selection is not recomputed here.
	 */
	public void setExercisePkgsList(List<UPlusNode> exercisePkgsList) {
		this.exercisePkgsList = exercisePkgsList;
	}

	/**
	 * Persists the id that initCurrentPackageId prefers next time; currentPkgId itself changes
	 * only at the next initCurrentPackage.
	 */
	public void saveLastSyncExamInfo(String packageId) {
		preferStore.saveLastSyncExamInfo(packageId);
	}

	public NetFileHolder.FileDownlaodCallback getFileDownlaodCallback() {
		return fileDownlaodCallback;
	}

	public void setFileDownlaodCallback(
			NetFileHolder.FileDownlaodCallback fileDownlaodCallback) {
		this.fileDownlaodCallback = fileDownlaodCallback;
	}

	public Map<String, Integer[]> getMedalMap() {
		return medalMap;
	}

	public void setMedalMap(Map<String, Integer[]> medalMap) {
		this.medalMap = medalMap;
	}

	


	
	public List<String> getSectionIds() {
		return sectionIds;
	}

	public void setSectionIds(List<String> sectionIds) {
		this.sectionIds = sectionIds;
	}
	/**
	 * 通过studyPhase直接从DB中取出UPlusNode
	 * */
	public List<UPlusNode> getExercisePkgsListFromDB(){
		int phaseType = UserInfoManager.getInstance().getCurrentUserInfo().getStudyPhase();
		int subjectId = SettingManager.getInstance().getSubjectId();
		List<UPlusNode> exercisePkgsList = queryPackageBusiness.getPackages(new Integer[]{Integer.valueOf(PackageCategoryType.EXERCISE_PACKAGE)}, phaseType, subjectId);
		return exercisePkgsList;
	}

	/**
	 * Returns 0 when counts are not loaded yet or the section has no entry.
	 */
	public int getSectionExerciseProblemNum(String sectionId){
		int num = 0;
		if(mSectionExerciseProblemNums != null){
			Integer value = mSectionExerciseProblemNums.get(sectionId);
			if(value != null){
				num = value;
			}
		}
		return num;
	}
	
	
}
