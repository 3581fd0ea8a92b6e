/*
 * Stores app settings and per-user state in one private SharedPreferences file named uplus_prefer,
 * with a getter and setter pair for each value. Most keys start with the id returned by
 * getCurrentUserId, so storedCurrentUserId must run before per-user values are used, and changing
 * that id switches every per-user getter to another set of values. Each setter writes through one
 * shared editor and commits at once, so the value is on disk before the call returns. The update
 * version list, the event directory name and the difficulty keys carry extra logic beyond a single
 * put or get.
 */
package com.midero.uplus.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.midero.uplus.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PreferStore {
	private SharedPreferences mSharedPref;
	/**
	 * Created once in the constructor and shared by every setter; because each setter commits
	 * right after its put, no pending edit carries over from one call to the next.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * Default returned by the two account getters when that slot was never saved, so callers must
	 * compare against this value rather than null.
	 */
	public static String NOACCOUNT = "NO";
	/**
	 * Key names of the two saved account slots; they are not prefixed with the user id.
	 */
	private static String FIRST="first",SECOND="second";
	private Context mContext;
	public PreferStore(Context context) {
		mSharedPref = context.getSharedPreferences("uplus_prefer",
				Context.MODE_PRIVATE);
		mEditor = mSharedPref.edit();
		mContext = context;
	}

	/**
	 * Every per-user key below is built from this value at call time; values saved under an
	 * earlier id stay in the file and become visible again if that id is stored again.
	 */
	public void storedCurrentUserId(String userId) {
		mEditor.putString("userId", userId);
		mEditor.commit();
	}

	public String getCurrentUserId() {
		// Defaults to an empty string, not null, so building per-user keys by concatenation never
		// throws before a user id is stored.
		return mSharedPref.getString("userId", "");
	}

	/**
	 * 存储cas服务器返回的CASTGC
	 *
	 * @param castgc
	 */
	public void saveCASTGC(String castgc) {
		mEditor.putString("CASTGC", castgc);
		mEditor.commit();
	}

	/**
	 * 获取cas服务器返回的CASTGC
	 *
	 * @return
	 */
	public String getCASTGC() {
		// The session and ticket getters return null when nothing was saved, unlike
		// getCurrentUserId, so callers must null-check them.
		return mSharedPref.getString("CASTGC", null);
	}

	/**
	 * 存储CASPRIVACY
	 *
	 * @param casPrivacy
	 */
	public void saveCASPRIVACY(String casPrivacy) {
		mEditor.putString("CASPRIVACY", casPrivacy);
		mEditor.commit();
	}

	public String getCasPrivacy() {
		return mSharedPref.getString("CASPRIVACY", null);
	}

	public void saveJSessionId(String sessionId) {
		mEditor.putString("JSessionId", sessionId);
		mEditor.commit();
	}

	/**
	 * 获取第三方服务器Session
	 *
	 * @return
	 */
	public String getJSessionId() {
		return mSharedPref.getString("JSessionId", null);
	}

	public void saveServerSessionId(String serverSessionId) {
		mEditor.putString("ServerSessionId", serverSessionId);
		mEditor.commit();
	}

	public String getServerSessionId() {
		return mSharedPref.getString("ServerSessionId", null);
	}

	public void SaveisIscancel(boolean iscancel) {
		mEditor.putBoolean("iscancel", iscancel);
		mEditor.commit();
	}
	public boolean getIscancel() {
		return mSharedPref.getBoolean("iscancel",false);
	}
	public void SaveisFirstInstall(boolean FirstInstall) {
		mEditor.putBoolean("FirstInstall", FirstInstall);
		mEditor.commit();
	}
	public boolean getFirstInstall() {
		// Defaults to true, so a fresh install reports a first install until
		// SaveisFirstInstall(false) has been committed.
		return mSharedPref.getBoolean("FirstInstall",true);
	}

	public void saveVersion(String version)
	{
		mEditor.putString("version", version);
		mEditor.commit();
	}
	public String getVersion()
	{
		return mSharedPref.getString("version", null);
	}

	public void saveFirstAccount(String account)
	{
		mEditor.putString(FIRST, account);
		mEditor.commit();
	}

	public void saveSecondAccount(String account)
	{
		mEditor.putString(SECOND, account);
		mEditor.commit();
	}

	public String getFirestAccount()
	{
		// Returns NOACCOUNT, not null, when the first slot is empty.
		return mSharedPref.getString(FIRST, NOACCOUNT);
	}

	public String getSecondAccount()
	{
		return mSharedPref.getString(SECOND, NOACCOUNT);
	}

	/**
	 * 数据读取完毕
	 * @param isLoaded
	 */
	public void setLoadFlag(boolean isLoaded)
	{
		// The key is the user id plus a suffix; for user id "u1" this writes
		// "u1_resetDataIsLoaded", so each user has a separate flag.
		mEditor.putBoolean(getCurrentUserId() + "_resetDataIsLoaded", isLoaded);
		mEditor.commit();
	}

	public boolean isResetDataLoaded()
	{
		return mSharedPref.getBoolean(getCurrentUserId() + "_resetDataIsLoaded", false);
	}
	
	/**
	 * 保存用户头像URI
	 * @param headPicUri
	 */
	public void saveUserHeadPicUri(String headPicUri){
		mEditor.putString(getCurrentUserId() + "_headPicUri", headPicUri);
		mEditor.commit();
	}
	/**
	 * 获取用户头像URI
	 */
	public String getUserHeadPicUrl(){
		return mSharedPref.getString(getCurrentUserId() + "_headPicUri", null);
	}
	/**
	 * 最后一次考试排名时间
	 * @param timeStr
	 */
	public void saveExamRankUpdateTime(String timeStr){
		mEditor.putString(getCurrentUserId() + "_examRankUpdateTime", timeStr);
		mEditor.commit();
	}
	/**
	 * 获取最后一次考试排名时间
	 */
	public String getExamRankUpdateTime(){
		 return mSharedPref.getString(getCurrentUserId() + "_examRankUpdateTime", null);
	}
	
	/**
	 * 最后一次习题排名时间
	 * @param timeStr
	 */
	public void saveExerciseRankUpdateTime(String timeStr){
		mEditor.putString(getCurrentUserId() + "_exericiseRankUpdateTime", timeStr);
		mEditor.commit();
	}
	/**
	 * 获取最后一次习题排名时间
	 */
	public String getExerciseRankUpdateTime(){
		 return mSharedPref.getString(getCurrentUserId() + "_exericiseRankUpdateTime", null);
	}
	
	/**
	 * 保存第三方登录nickname
	 * @param nickName
	 */
	public void saveThirdPartNickName(String nickName){
		mEditor.putString(getCurrentUserId() + "_nickname", nickName);
		mEditor.commit();
	}
	
	/**
	 * 获取第三方登录nickname
	 */
	public String getThiradPartNickName(){
		return mSharedPref.getString(getCurrentUserId() + "_nickname", null);
	}
	
	/**
	 * 保存最近一次进入的同步考试活动
	 * @param packageId
	 */
	public void saveLastSyncExamInfo(String packageId){
		mEditor.putString(getCurrentUserId() + "_lastActInfo_Sync_packageId", packageId);
		mEditor.commit();
	}
	
	/**
	 * 保存模拟考试最近一次进入的活动
	 * @param packageId
	 */
	public void saveLastMockExamActInfo(String packageId){
		mEditor.putString(getCurrentUserId() + "_lastActInfo_MockExam_packageId", packageId);
		mEditor.commit();
	}
	
	/**
	 * 保存最近一次进入的错题练习活动
	 * @param errorPackageName
	 */
	public void saveLastErrorTopicInfo(String errorPackageName){
		mEditor.putString(getCurrentUserId() + "_lastActInfo_ErrorTopic_packageName", errorPackageName);
		mEditor.commit();
	}
	
	/**
	 * 保存最近一次进入的能力评估
	 * @param tabPosition
	 */
	public void saveLastCapaActInfo(String tabPosition){
		mEditor.putString(getCurrentUserId() + "_lastActInfo_CapaAct", tabPosition);
		mEditor.commit();
	}
	
	/**
	 * 保存最近一次进入的真题练习
	 * @param areaName
	 */
	public void saveLastRealExamInfo(String areaName){
		mEditor.putString(getCurrentUserId() + "_lastActInfo_RealExam", areaName);
		mEditor.commit();
	}
	
	/**
	 * 获取最近一次进入的同步考试活动
	 */
	public String getLastSyncExamInfo(){
		return mSharedPref.getString(getCurrentUserId() + "_lastActInfo_Sync_packageId", null);
	}
	
	/**
	 * 获取模拟考试最近一次进入的活动
	 */
	public String getLastMockExamActInfo(){
		String packageId =  mSharedPref.getString(getCurrentUserId() + "_lastActInfo_MockExam_packageId", null);
		return packageId;
	}
	
	/**
	 * 获取最近一次进入的错题练习活动
	 */
	public String getLastErrorTopicInfo(){
		return mSharedPref.getString(getCurrentUserId() + "_lastActInfo_ErrorTopic_packageName", null);
	}
	
	/**
	 * 获取最近一次进入的能力评估
	 */
	public String getLastCapaActInfo(){
		return mSharedPref.getString(getCurrentUserId() + "_lastActInfo_CapaAct", null);
	}
	
	/**
	 * 获取最近一次进入的真题练习
	 */
	public String getLastRealExamInfo(){
		return mSharedPref.getString(getCurrentUserId() + "_lastActInfo_RealExam", null);
	}
	
	/**
	 * 保存我有疑问更新时间
	 * @param updateTime
	 */
	public void saveFeedbackUpdateTime(String updateTime){
		mEditor.putString(getCurrentUserId() + "_feedback_update_time", updateTime);
		mEditor.commit();
	}
	
	/**
	 * 获取我有疑问更新时间
	 * @return
	 */
	public String getFeedbackUpdateTime(){
		return mSharedPref.getString(getCurrentUserId() + "_feedback_update_time", null);
	}

	/**
	 * 获取数据导入标识
	 * @return
	 */
	public boolean getDataImportedFlag()
	{
		// The key includes the app version code; for user "u1" and version code 12 the key is
		// "u1_12", so after an upgrade to 13 this reads false again until saveDataImportedFlag
		// runs.
		int versionCode = PhoneUtils.getVersionCode();
		return mSharedPref.getBoolean(getCurrentUserId() + "_" + versionCode, false);
	}

	/**
	 * 保存数据导入标识
	 */
	public void saveDataImportedFlag(boolean flag)
	{
		int versionCode = PhoneUtils.getVersionCode();
		mEditor.putBoolean(getCurrentUserId() + "_" + versionCode, flag);
		mEditor.commit();
	}
	
	/**
	 * 主界面是否第一次启动的标识
	 * @return
	 */
	public boolean isMainActFirstShow(){
		// Keyed by user and version code like the import flag, and defaults to true, so the first
		// launch after each upgrade counts as a first show again.
		int versionCode = PhoneUtils.getVersionCode();
		return mSharedPref.getBoolean(getCurrentUserId() + "_mainActFirstShow_" + versionCode, true);
	}

	/**
	 * _设置_主界面是否第一次启动的标识
	 */
	public void setMainActFirstShowFlag(boolean flag){
		int versionCode = PhoneUtils.getVersionCode();
		mEditor.putBoolean(getCurrentUserId() + "_mainActFirstShow_" + versionCode, flag);
		mEditor.commit();
	}

	/**
	 * 设置已经显示过小游戏引导界面的标识
	 * @param activityName
	 * @param flag
	 */
	public void setActivityGuideFlag(String activityName, boolean flag){
		// The key is the raw activity name with no user prefix, so this flag is shared by every
		// user on the device.
		mEditor.putBoolean(activityName, flag).commit();
	}

	/**
	 * 是否已经显示过小游戏引导界面的标识
	 * @param activityName
	 * @return
	 */
	public boolean getActivityGuideFlag(String activityName){
		return mSharedPref.getBoolean(activityName, false);
	}
	
	/**
	 * 设置首页需要更新数据的标记
	 * @param flag
	 */
	public void setNeesUpdateDataFlag(boolean flag){
		mEditor.putBoolean(getCurrentUserId() + "_needUpdateData_", flag).commit();
	}
	
	/**
	 * 是否需要更新首页数据
	 * @return
	 */
	public boolean getNeedUpdateDataFlag(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_needUpdateData_", false);
	}
	
	/**
	 * 是否需要强制更新数据
	 * @param flag
	 */
	public void setForceUpdateDataFlag(boolean flag){
		mEditor.putBoolean(getCurrentUserId() + "_needForceUpdateData", flag).commit();
	}
	
	/**
	 * 获取是否需要强制更新数据
	 */
	public boolean isForceUpdateData(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_needForceUpdateData", false);
	}
	
	/**
	 * 添加更新数据的版本
	 * @param version
	 */
	public void addDataUpdateVersion(String version){
		// Reads the stored list for the current user; it is null if never written and empty after
		// clearDataUpdateVersion, and both cases take the else branch.
		String versions = getDataUpdateVersions();
		if(!TextUtils.isEmpty(versions)){
			// Items are compared whole after splitting on commas, so adding "1" to "10,11" appends
			// it, while adding "11" leaves the list unchanged.
			String[] versionsArr = versions.split(",");
			boolean contains = false;
			for(String item:versionsArr){
				if(item.equals(version)){
					contains = true;
					break;
				}
			}
			if(!contains){
				// For a stored "3,5", adding "7" gives "3,5,7", while adding "5" finds it and
				// writes "3,5" back unchanged.
				versions += "," + version;
			}
		} else {
			// With nothing stored the list becomes just the given version, with no leading comma.
			versions = version;
		}
		String currentId = getCurrentUserId();
		mEditor.putString(currentId + "_updateDataVersions", versions).commit();
	}
	
	/**
	 * 删除更新数据的版本
	 * @param version
	 */
	public void removeDataUpdateVersion(String version){
		String versions = getDataUpdateVersions();
		if(!TextUtils.isEmpty(versions)){
			// Rebuilds the list without every item equal to the given version; removing "5" from
			// "3,5,7" stores "3,7", and removing the only item stores an empty string.
			String[] versionsArr = versions.split(",");
			List<String> newVersions = new ArrayList<String>();
			for(String item:versionsArr){
				if(!item.equals("" + version)){
					newVersions.add(item);
				}
			}
			
			// When no list is stored, nothing is written at all.
			mEditor.putString(getCurrentUserId() + "_updateDataVersions", TextUtils.join(",", newVersions)).commit();
		} 
	}
	
	/**
	 * 清除数据更新的版本信息
	 */
	public void clearDataUpdateVersion(){
		// Writes an empty string rather than removing the key, so getDataUpdateVersions returns ""
		// afterwards, not null.
		mEditor.putString(getCurrentUserId() + "_updateDataVersions", "").commit();
	}
	
	/**
	 * 获得要下载更新的版本，用逗号隔开
	 */
	public String getDataUpdateVersions(){
		String currentId = getCurrentUserId();
		// Returns a comma-separated string, or null when nothing was ever stored for the current
		// user.
		return mSharedPref.getString(currentId + "_updateDataVersions", null);
	}
	
	/**
	 * 是否已经显示过更新的提示
	 * @return
	 */
	public boolean hasShowUpdateTips(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_update_tips_had_show_", false);
	}
	
	/**
	 * 保存是否显示过更新提示的标记
	 * @param state
	 */
	public void saveUpdateTipsShowState(boolean state){
		mEditor.putBoolean(getCurrentUserId() + "_update_tips_had_show_", state).commit();
	}

	/**
	 * 保存统计事件时的上次将数据从SQLite中拷贝到缓存文件夹的时间
	 * @param time 时间点
	 */
	public void saveLastCommitTime(long time) {
		// A device-wide key with no user prefix; the time is stored as a long.
		mEditor.putLong("uplus_lastCommitTime", time).commit();
	}

	/**
	 * 获取上次将统计信息拷贝到缓存文件的时间
	 */
	public long getLastCommitTime() {
		// Returns 0 when no time was saved, so any elapsed-time check against it passes on the
		// first run.
		return mSharedPref.getLong("uplus_lastCommitTime", 0L);
	}

	/**
	 * 保存当前从SQLite拷贝的数据，存放于公共缓存文件夹的子文件夹名称
	 * @param uuid 子文件夹（只是名字）
	 */
	public void saveEventInfoDirName(String uuid) {
		mEditor.putString("uplus_eventDirName", uuid).commit();
	}

	/**
	 * 获取最后一次拷贝时的临时文件目录名，用来决定是否需要重新拷贝
	 */
	public String getEventInfoDirName() {
		// Device-wide key shared by every user.
		String result = mSharedPref.getString("uplus_eventDirName", null);
		if(result == null) {
			// The generated UUID is not saved here, so each call made before saveEventInfoDirName
			// returns a different name; callers must save the value they use to get the same one
			// back later.
			result = UUID.randomUUID().toString();
		}
		return result;
	}
	
	/**
	 * 是否已经拷贝了公共库数据
	 * @param version
	 * @return
	 */
	public boolean isHasCopyCommonDb(int version){
		// Keyed by user and the version passed in, e.g. "u1_hasCopyCommonDb_3", so copying for
		// version 3 does not mark version 4 as copied.
		return mSharedPref.getBoolean(getCurrentUserId() + "_hasCopyCommonDb_" + version, false);
	}
	
	/**
	 * 保存拷贝公共库数据的标志
	 * @param version
	 * @param hasCopy
	 */
	public void saveHasCopyCommonDb(int version, boolean hasCopy){
		mEditor.putBoolean(getCurrentUserId() + "_hasCopyCommonDb_" + version, hasCopy).commit();
	}
	
	/**
	 * 是否第一次进入统计界面
	 * @return
	 */
	public boolean isFirstToAnalyse(){
		// This key has no underscore between the user id and the suffix, unlike most others here,
		// so it must be matched exactly in saveFirstToAnalyse.
		return mSharedPref.getBoolean(getCurrentUserId() + "isFirstToAnalyse", true);
	}
	
	public void saveFirstToAnalyse(boolean isFirstAnalyse){
		mEditor.putBoolean(getCurrentUserId() + "isFirstToAnalyse", isFirstAnalyse).commit();
	}
	
	/**
	 * 背景类型
	 * @return
	 */
	public String getBackgroundType(){
		// Falls back to "day_mode" when no type was saved for the current user.
		return mSharedPref.getString(getCurrentUserId() + "_bgType", "day_mode");
	}
	
	/**
	 * 保存背景类型
	 * @param type
	 */
	public void saveBackgroundType(String type){
		mEditor.putString(getCurrentUserId() + "_bgType", type).commit();
	}

	/**
	 * 是否是第一次进入草稿箱列表界面
	 */
	public boolean isFirstToDraftView(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_firstToDraft", true);
	}
	
	public void saveFirstToDraftView(boolean firstToDraft){
		mEditor.putBoolean(getCurrentUserId() + "_firstToDraft", firstToDraft).commit();
	}
	
	/**
	 * 获取难度类型
	 * @return
	 */
	public int getDifficultyType(){
		return mSharedPref.getInt(getCurrentUserId() + "_difficultyType", 0);
	}
	
	/**
	 * 设置难度类型
	 * @param type
	 */
	public void setDifficultyType(int type){
		mEditor.putInt(getCurrentUserId() + "_difficultyType", type).commit();
	}
	
	/**
	 * 根据阶段和学科设置难度类型
	 * @param subjectId
	 * @param phaseType
	 * @param type
	 */
	public void setDifficultyType(int subjectId,int phaseType, int type){
		// Math at the junior phase shares the plain per-user difficulty key used by
		// setDifficultyType(int), so both overloads read and write the same value for that pair.
		if(subjectId == Constant.SubjectId.MATH && phaseType == Constant.PhaseType.JUNIOR_TYPE){
			setDifficultyType(type);
		} else {
			// Other pairs get their own key; subject 2 and phase 3 for user "u1" write
			// "u1_2__3_difficultyType".
			mEditor.putInt(getCurrentUserId() + "_" + subjectId + "__" + phaseType + "_difficultyType", type).commit();
		}
	}
	
	/**
	 * 根据阶段和学科获取难度类型
	 * @param subjectId
	 * @param phaseType
	 * @return
	 */
	public int getDifficultyType(int subjectId,int phaseType){
		// Chooses the key the same way as the three-argument setter, and any pair never saved
		// reads 0.
		return subjectId == Constant.SubjectId.MATH && phaseType == Constant.PhaseType.JUNIOR_TYPE ? getDifficultyType() : mSharedPref.getInt(getCurrentUserId() + "_" + subjectId + "__" + phaseType + "_difficultyType", 0);
	}
	
	/**
	 * 获得知识点分析类型
	 */
	public int getKnowledgeAnalyseType(){
		return mSharedPref.getInt(getCurrentUserId() + "_knowledge_analyse_type", 0);
	}
	
	public void setKnowledgeAnalyseType(int type){
		mEditor.putInt(getCurrentUserId() + "_knowledge_analyse_type", type).commit();
	}
	
	/**
	 * 保存是否显示解析界面和夜间模式提示
	 */
	public void saveShowFavorTip(boolean show){
		mEditor.putBoolean(getCurrentUserId() + "_showFavorAndNightModeTip", show).commit();
	}
	
	/**
	 * 获取是否显示解析界面和夜间模式提示
	 */
	public boolean isShowFavorTip(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_showFavorAndNightModeTip", true);
	}
	
	/**
	 * 保存是否显示收藏题目的提示
	 */
	public void saveShowFavorTopicTip(boolean show){
		mEditor.putBoolean(getCurrentUserId() + "_showFavorTopicTip", show).commit();
	}
	
	/**
	 * 是否显示收藏提示的标记
	 */
	public boolean isShowFavorTopicTip(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_showFavorTopicTip", true);
	}
	
	/**
	 * 是否收藏过习题的标记
	 */
	public boolean hasFavorTopic() {
		return mSharedPref.getBoolean(getCurrentUserId() + "_hasFavorTopic", false);
	}
	
	public void saveHasFavorTopic(boolean used) {
		mEditor.putBoolean(getCurrentUserId() + "_hasFavorTopic", used).commit();
	}
	
	/**
	 * 保存是否显示讨论的提示
	 * @param show
	 */
	public void saveShowDiscussTip(boolean show){
		mEditor.putBoolean(getCurrentUserId() + "_showDiscussTip", show).commit();
	}
	
	/**
	 * 获取是否显示讨论提示
	 * @return
	 */
	public boolean shouldShowDiscussTip(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_showDiscussTip", true);
	}
	
	/**
	 * 获取选择的学科类型
	 * @return
	 */
	public int getSubjectId(){
		// Defaults to the math subject when the current user has not chosen one.
		return mSharedPref.getInt(getCurrentUserId() + "_subjectId", Constant.SubjectId.MATH);
	}
	
	/**
	 * 保存选择的学科类型
	 */
	public void setSubjectId(int subjectId){
		mEditor.putInt(getCurrentUserId() + "_subjectId", subjectId).commit();
	}
	
	/**
	 * 是否显示滑动菜单栏
	 */
	public boolean isShowSliddingMenu(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_sliddingMenu", true);
	}
	
	/**
	 * 设置是否显示滑动菜单
	 */
	public void setShowSliddingMenu(boolean isShow){
		mEditor.putBoolean(getCurrentUserId() + "_sliddingMenu", isShow).commit();
	}
	
	/**
	 * 获取服务器URL
	 * @return
	 */
	public String getServerUrl(){
		// Device-wide and not per user; a built-in default address is returned until setServerUrl
		// stores another one.
		return mSharedPref.getString("serverUrl", "http://192.168.0.231/practice");
	}
	
	/**
	 * 设置服务器URL
	 */
	public void setServerUrl(String serverUrl){
		mEditor.putString("serverUrl", serverUrl).commit();
	}
	
	/**
	 * 获取文件服务器地址
	 * @return
	 */
	public String getFileUrl(){
		// Works like getServerUrl, with its own key and built-in default.
		return mSharedPref.getString("fileUrl", "http://192.168.0.233");
	}
	
	/**
	 * 设置文件服务器地址
	 */
	public void setFileUrl(String fileUrl){
		mEditor.putString("fileUrl", fileUrl).commit();
	}
	
	/**
	 * 	保存题目讨论的提示
	 * @param show
	 */
	public void saveShowLongAnserProblemTip(boolean show){
		mEditor.putBoolean(getCurrentUserId() + "_showLongAnserProblemTip", show).commit();
	}
	
	/**
	 * 	获取题目讨论提示是否已经显示
	 * @return
	 */
	public boolean isShowLongAnserProblemTip(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_showLongAnserProblemTip", true);
	}
	
	/**
	 * 修改应用下载地址
	 */
	public void saveChangeAppDir(){
		// Always writes false, whatever the current value; after one call isChangeAppDir returns
		// false from then on.
		mEditor.putBoolean("changeAppDir", false).commit();
	}
	
	/**
	 * 是否修改应用程序地址
	 * @return
	 */
	public boolean isChangeAppDir(){
		// Defaults to true, so it reports true until saveChangeAppDir has been called once.
		return mSharedPref.getBoolean("changeAppDir", true);
	}
	
	/**
	 * 保存备考提现所示的标识
	 */
	public void saveShowKnoledgeShareTopicListTip(boolean show){
		mEditor.putBoolean(getCurrentUserId() + "_showKnoledgeShareTopicListTip", show).commit();
	}
	
	/**
	 * 是否显示备考提现
	 * @return
	 */
	public boolean isShowKnoledgeShareTopicListTip(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_showKnoledgeShareTopicListTip", true);
	}
	
	/**
	 * 保存题目列表内添加题目类型图标的提示信息
	 */
	public void saveShowKnoledgeShareTopicListAddBtnTip(boolean show){
		mEditor.putBoolean(getCurrentUserId() + "_showKnoledgeShareTopicListAddBtnTip", show).commit();
	}
	
	/**
	 * 是否显示题目列表内添加题目类型图标的提示信息
	 * @return
	 */
	public boolean isShowKnoledgeShareTopicListAddBtnTip(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_showKnoledgeShareTopicListAddBtnTip", true);
	}
	
	/**
	 * 保存题目列表内添加题目类型提示信息
	 */
	public void saveShowKnoledgeShareAddTypeTip(boolean show){
		mEditor.putBoolean(getCurrentUserId() + "_showKnoledgeShareAddTypeTip", show).commit();
	}
	
	/**
	 * 是否显示题目列表内添加题目类型提示信息
	 * @return
	 */
	public boolean isShowKnoledgeShareAddTypeTip(){
		return mSharedPref.getBoolean(getCurrentUserId() + "_showKnoledgeShareAddTypeTip", true);
	}
}
