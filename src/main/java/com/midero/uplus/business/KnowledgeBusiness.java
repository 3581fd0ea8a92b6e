/*
 * Manages knowledge-point content on disk, exam-point names from the database, per-knowledge
 * status rows and recent answer statistics. A downloaded zip is unpacked into a folder named by
 * the knowledge id, and getKnowledgeById reads the unpacked JSON file into a Knowledge entity,
 * passing tip, content and illustration through UplusCipher.decrypt. Status methods work through
 * the KnowledgeStatusDao from DaoManager; updateKnowledgeStatus gives each exam point of a wrongly
 * answered problem status 0. getRecentlyKnowledgeInfo loads problems for the current subject and
 * hands them to KnowledgeStatistics.
 */
package com.midero.uplus.business;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.midero.statistics.KnowledgeStatistics;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.ExamPointInfoDao;
import com.midero.uplus.dao.KnowledgeStatusDao;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.Knowledge;
import com.midero.uplus.model.Problem;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.UplusCipher;
import com.midero.uplus.utils.UplusFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KnowledgeBusiness {
	/**
	 * 解压知识点文件（即下载的知识点，是一个zip包）
	 * @param knowledgeId 知识点的Id,相当于解压的文件夹名称
	 * @return true--解压成功       false--解压失败
	 */
	public boolean unzipKnowledgeZip(String knowledgeId) {
		// The target folder is the knowledge directory plus the id; it is created first so the
		// unzip has a destination.
		File rootDir = new File(UserDirHelper.getKnowledgeFileDir(),knowledgeId);
		File zipFile = UserDirHelper.getKnowledgeZipFile(knowledgeId);
		if(!rootDir.exists()) {
			rootDir.mkdirs();
		}
		// Any exception from unzipFile makes the method return false; the zip file is left in
		// place here.
		try {
			// 解压zip包
			UplusFileUtil.unzipFile(zipFile, rootDir);
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 根据知识点的Id来获取知识点
	 * @param knowledgeId
	 * @return
	 */
	public Knowledge getKnowledgeById(String knowledgeId) {
		Knowledge rtnKnowledge = null;
		File knowledgeJsonFile = UserDirHelper.getKnowledgeJsonFile(knowledgeId);
		// A missing JSON file returns null without touching the disk.
		if(knowledgeJsonFile.exists()) {
			try {
				ObjectMapper mapper = JsonUtility.getObjectMapper();
				InputStream in = new FileInputStream(knowledgeJsonFile);
				JsonNode rootNode = mapper.readTree(in);
				// 此方法中有可能出异常
				rtnKnowledge = parseJsonToKnowledge(rootNode);
			} catch (Exception e) {
				// On any failure, including a NullPointerException from a missing field in
				// parseJsonToKnowledge, both the JSON and zip files for this id are deleted, so
				// later calls return null without parsing again.
				rtnKnowledge = null;
				deleteKnoledgeFile(knowledgeId);
				e.printStackTrace();
			}
		}
		return rtnKnowledge;
	}

	
	private void deleteKnoledgeFile(String knowledgeId) {
		// Empty ids are ignored; otherwise the JSON file and then the zip file are each deleted if
		// present.
		if(!TextUtils.isEmpty(knowledgeId)) {
			File knoledgeFile = UserDirHelper.getKnowledgeJsonFile(knowledgeId);
			if(knoledgeFile.exists()) {
				knoledgeFile.delete();
			}
			knoledgeFile = UserDirHelper.getKnowledgeZipFile(knowledgeId);
			if(knoledgeFile.exists()) {
				knoledgeFile.delete();
			}
		}
	}
	/**
	 * 解析json字符串到实体对象
	 * @param rootNode
	 * @return
	 */
	private Knowledge parseJsonToKnowledge(JsonNode rootNode) {
		Knowledge knowledge = new Knowledge();
		// JsonNode.get returns null for an absent field, so a missing name, knowledgeId,
		// knowledgeTip, knowledgeContent or knowledgeImg throws here and is handled by the caller.
		// Name and id are stored as read; the other three are decrypted.
		String name = rootNode.get("name").asText();
		String id = rootNode.get("knowledgeId").asText();
		String tip = rootNode.get("knowledgeTip").asText();
		String content = rootNode.get("knowledgeContent").asText();
		String illustration = rootNode.get("knowledgeImg").asText();
		knowledge.setId(id); 
		knowledge.setName(name); 
		knowledge.setTip(UplusCipher.decrypt(tip));
		knowledge.setContent(UplusCipher.decrypt(content));
		knowledge.setIllustration(UplusCipher.decrypt(illustration));
		
		// 解析知识点的资源
		JsonNode resNodes = rootNode.get("res");
		// res is optional; the resource list is set only for a non-empty array, so an absent or
		// empty array leaves Knowledge's default.
		if(resNodes != null && resNodes.isArray()) {
			List<String> resFiles = new ArrayList<String>();
			for(int i = 0; i < resNodes.size(); i++) {
				resFiles.add(resNodes.get(i).asText());
			}
			if(resFiles.size() > 0) {
				knowledge.setResList(resFiles);
			}
		}
		return knowledge;
	}
	
	/**
	 * 根据知识点的id获取知识点的名字
	 * @param knowledgeId
	 * @return
	 */
	public String getKnowledgeName(String knowledgeId) {
		// An empty id returns "" while an id without a database row returns null, so callers can
		// see two different empty results.
		String name = "";
		if(TextUtils.isEmpty(knowledgeId)){
			return name;
		}
		ExamPointInfoDao examPointInfoDao = DaoManager.getInstance().getExamPointInfoDao();
		ExamPointInfo  examPointInfo = examPointInfoDao.getExamPointInfoById(knowledgeId);
		if(examPointInfo == null){
			name = null;
		}else{
			name = examPointInfo.getExamPoint();
		}
		return name;
	}
	
	public ExamPointInfo getExamPointInfoById(String examPointId){
		ExamPointInfoDao examPointInfoDao = DaoManager.getInstance().getExamPointInfoDao();
		return examPointInfoDao.getExamPointInfoById(examPointId);
	}
	
	/**
	 * 获取近期（一段时间内）的知识点的统计情况
	 * @param rollDay 统计近几天内（负数表示往前推的天数，否则不限时间）
	 * @param phaseType 查询题目时使用的类型
	 * @return
	 */
	public Map<String, Map<String, Integer>> getRecentlyKnowledgeInfo(int rollDay, int phaseType) {
		int subjectId = SettingManager.getInstance().getSubjectId();
		long startTime = 0;
		// A negative rollDay moves the start back that many days from now, for example -7 gives
		// the current instant minus seven days. Zero or a positive value keeps startTime at 0,
		// which places no lower limit on the time.
		if(rollDay<0){
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.add(Calendar.DAY_OF_YEAR, rollDay);
			startTime =calendar.getTimeInMillis();
		}
		List<Problem> problemList = DaoManager.getInstance().getProblemDao().getRecentlyProblems(startTime, phaseType,subjectId);
		KnowledgeStatistics statistics= new KnowledgeStatistics();
		return statistics.execStatistics(problemList);
	}
	
	/**
	 * 更新知识点的状态
	 * @param knowledgeId
	 * @param status
	 */
	public void insertOrUpdateStatus(String knowledgeId, int status) {
		if(!TextUtils.isEmpty(knowledgeId)){
			KnowledgeStatusDao knowledgeStatusDao = DaoManager.getInstance().getKnowledgeStatusDao();
			// Chooses between update and insert by first checking whether a row exists for this
			// id.
			if(knowledgeStatusDao.isItemExit(knowledgeId)){
				knowledgeStatusDao.update(knowledgeId, status);
			}else{
				knowledgeStatusDao.insert(knowledgeId, status);
			}
		}
	}
	
	/**
	 * 答错题后，更新错题对应的知识点状态
	 * @param problem 答错的题目
	 */
	public void updateKnowledgeStatus(Problem problem) {
		// Only problems whose answer state differs from ANSWER_CORRECT go on to mark their
		// knowledge points.
		if(problem == null || problem.getAnswerSate() == Constant.ANSWER_CORRECT){
			return ;
		}
		String[] examPointIds = problem.getExamPointIds();
		if(examPointIds == null || examPointIds.length == 0){
			return ;
		}
		for(String knowledgeId : problem.getExamPointIds()){
			// Every exam point gets status 0; an empty id is skipped by insertOrUpdateStatus, and
			// a repeated id just updates the same row again.
			insertOrUpdateStatus(knowledgeId, 0);
		}
	}
	
	
	/**
	 * 删除对应的知识点的状态
	 * @param knowledgeId
	 */
	public void deleteStatus(String knowledgeId){
		// Unlike the other status methods, the id is passed to the DAO without an emptiness check.
		KnowledgeStatusDao knowledgeStatusDao = DaoManager.getInstance().getKnowledgeStatusDao();
		knowledgeStatusDao.delete(knowledgeId);
	}
	
	/**
	 * 获取知识点的状态
	 * @param knowledgeId
	 */
	public int getStatus(String knowledgeId){
		if(TextUtils.isEmpty(knowledgeId)){
			// 0 for an empty id, the same value updateKnowledgeStatus writes for wrong answers.
			return 0;
		}
		KnowledgeStatusDao knowledgeStatusDao = DaoManager.getInstance().getKnowledgeStatusDao();
		return knowledgeStatusDao.getStatusById(knowledgeId);
	}
	
}
