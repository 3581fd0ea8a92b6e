/*
 * Loads bundled and downloaded JSON data into the local database, and fills in fields on existing
 * rows from related tables. Each import method parses a JSON array with the shared ObjectMapper,
 * binds every element to a model and writes it through a DAO from the DaoManager singleton. These
 * writes run inside a common transaction that is committed only after the whole loop succeeds, and
 * the transaction is ended in a finally block. importAllDataToDb runs the file imports in a fixed
 * order and then syncs packages from a zip. updateProblemAndProblemSet fetches a relation file
 * when needed and then runs three update passes.
 */
package com.midero.uplus.utils;

import android.content.ContentValues;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.AppBookJsonDAO;
import com.midero.uplus.dao.ChapterExamPointDao;
import com.midero.uplus.dao.CollegeDao;
import com.midero.uplus.dao.ComDescriptionDao;
import com.midero.uplus.dao.CommidityDao;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.ExamPointInfoDao;
import com.midero.uplus.dao.IDRelationDao;
import com.midero.uplus.dao.PackageDao;
import com.midero.uplus.dao.ProblemDao;
import com.midero.uplus.dao.ProblemSetDao;
import com.midero.uplus.dao.TopicExamPointDao;
import com.midero.uplus.model.ChapterExamPoint;
import com.midero.uplus.model.ComDescription;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.IDRelation;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.School;
import com.midero.uplus.model.TopicExamPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class DataUpdateHandler {

	/**
	 * Shared mapper from JsonUtility, used both to read each file as a tree and to bind each array
	 * element to a model class.
	 */
	private ObjectMapper objectMapper;

	public DataUpdateHandler() {
		objectMapper = JsonUtility.getObjectMapper();
	}

	/**
	 * Copies exam point ids from a JSON array of {topicId, examPointIds} objects onto problems
	 * that have no problem set id, and sets uniqueId from each problem's IDRelation. Read and
	 * parse errors are not caught here; they propagate to updateProblemAndProblemSet, which
	 * returns false.
	 */
	private void updateTopicExamPoints(String filePath)
			throws JsonProcessingException, IOException {
		DaoManager dao = DaoManager.getInstance();
		File relationFile = new File(filePath);
		dao.startCommonTransaction();
		try {
		JsonNode jsonNode = objectMapper.readTree(relationFile);

		// Keyed by topicId, so a topicId listed twice keeps its later entry; each element is read
		// without checks and is expected to carry both fields.
		Map<String, String> topicPointRel = new HashMap<>();
		// A root that is not an array leaves the map empty, so no problem is updated but the
		// transaction is still committed.
		if (jsonNode.isArray()) {
			for (int i = 0; i < jsonNode.size(); i++) {
				JsonNode item = jsonNode.get(i);
				topicPointRel.put(item.get("topicId").asText(), item
						.get("examPointIds").asText());
			}
		}
		ProblemDao problemDao = DaoManager.getInstance().getProblemDao();
		IDRelationDao idRelDao = DaoManager.getInstance().getIDRelationDao();
		List<Problem> allProblem = problemDao.getAllProblems();
		for (Problem problem : allProblem) {
			// Only problems with an empty problem set id are changed, and the map is looked up by
			// the problem's own id.
			if (TextUtils.isEmpty(problem.getProblemSetId())) {
				String pointIds = topicPointRel.get(problem.getId());
				if (!TextUtils.isEmpty(pointIds)) {
					IDRelation idRel = idRelDao.getIdRelationById(problem
							.getId());
					ContentValues cv = new ContentValues();
					if (pointIds != null) {
						cv.put("examPointIds", pointIds);
					}
					// uniqueId comes from the IDRelation stored under the same id, e.g. problem
					// "p1" whose relation has problemSetId "s9" gets uniqueId "s9".
					cv.put("uniqueId", idRel.problemSetId);
					problemDao.update(problem, cv);
				}
			}
		}
			dao.commitCommon();
		} finally {
			dao.endCommonTransaction();
		}
	}

	/**
	 * Fills area and year on problem sets of the real-paper and entrance-examination package types
	 * from the commodity whose relation id equals the set id; no transaction is opened here.
	 */
	private void updateProblemSetData() {
		DaoManager dao = DaoManager.getInstance();
		ProblemSetDao problemSetDao = dao.getProblemSetDao();
		CommidityDao commDao = dao.getCommidityDao();
		List<ProblemSet> problemsetList = problemSetDao
				.getNeedUpdatedProblemset(new Integer[] { PackageCategoryType.REAL_PAPER_PACKAGE, PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE });
		for (int i = 0; i < problemsetList.size(); i++) {
			ProblemSet problemSet = problemsetList.get(i);
			Commidity commidity = commDao.getCommidityByRelId(problemSet
					.getId());
			if (commidity != null) {
				problemSet.setArea(commidity.getArea());
				problemSet.setYear("" + commidity.getYear());
			}
			// The row is rewritten even when no commodity matched, in which case the set's own
			// area and year are written back unchanged.
			ContentValues cv = new ContentValues();
			cv.put("area", problemSet.getArea());
			cv.put("year", problemSet.getYear());
			problemSetDao.update(problemSet.getId(), cv);
		}
	}

	/**
	 * 为cover为空的包从对应商品中补齐cover字段
	 */
	private void updatePackageCover() {
		DaoManager dao = DaoManager.getInstance();
		PackageDao pkgDao = dao.getPackageDao();
		List<ProblemPackage> allPackage = pkgDao.getAllPackage();
		CommidityDao commidityDao = dao.getCommidityDao();
		for (int i = 0; i < allPackage.size(); i++) {
			ProblemPackage pkg = allPackage.get(i);
			// Packages that already have a cover are skipped; when a commodity is found its cover
			// is copied as is, even if it is empty too.
			if (TextUtils.isEmpty(pkg.getCover())) {
				Commidity commidity = commidityDao.getCommidityByRelId(pkg
						.getId());
				if (commidity != null) {
					ContentValues cv = new ContentValues();
					cv.put("cover", commidity.getCover());
					pkgDao.update(pkg.getId(), cv);
				}
			}
		}
	}

	/**
	 * TopicExamPoint关联关系数据导入
	 */
	public void importTopicExamPoint(File relJsonFile) {
		DaoManager dao = DaoManager.getInstance();
		// Each element is inserted in one common transaction; a failure at any element skips
		// commitCommon, and the finally block ends the transaction uncommitted.
		dao.startCommonTransaction();
		try {
			JsonNode json = objectMapper.readTree(relJsonFile);
			TopicExamPointDao topicExamPointDao = DaoManager.getInstance()
					.getTopicExamPointDao();
			if (json != null && json.isArray()) {
				for (int i = 0; i < json.size(); i++) {
					JsonNode item = json.get(i);
					// Each element is turned back into JSON text with toString and bound again, so
					// fields follow the mapper's settings for TopicExamPoint.
					TopicExamPoint topicExamPoint = objectMapper.readValue(
							item.toString(), TopicExamPoint.class);
					topicExamPointDao.insert(topicExamPoint);
				}
			}
			dao.commitCommon();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dao.endCommonTransaction();
		}
	}

	/**
	 * ChapterExampointRel关联关系数据导入
	 */
	public void importChapterExampointRel(File relJsonFile) {
		DaoManager dao = DaoManager.getInstance();
		dao.startCommonTransaction();
		try {
			JsonNode json = objectMapper.readTree(relJsonFile);
			ChapterExamPointDao chapterExamRelDao = DaoManager.getInstance()
					.getChapterExamPointDao();
			if (json != null && json.isArray()) {
				for (int i = 0; i < json.size(); i++) {
					JsonNode item = json.get(i);
					ChapterExamPoint chapterExamPoint = objectMapper
							.readValue(item.toString(), ChapterExamPoint.class);
					chapterExamRelDao.insert(chapterExamPoint);
				}
			}
			dao.commitCommon();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dao.endCommonTransaction();
		}
	}

	/**
	 * ExamPoint考点数据导入
	 */
	public void importExamPoint(File pointJsonFile) {
		DaoManager dao = DaoManager.getInstance();
		dao.startCommonTransaction();
		try {
			JsonNode json = objectMapper.readTree(pointJsonFile);
			ExamPointInfoDao pointInfoDao = DaoManager.getInstance()
					.getExamPointInfoDao();
			if (json != null && json.isArray()) {
				for (int i = 0; i < json.size(); i++) {
					JsonNode item = json.get(i);
					ExamPointInfo examPointInfo = objectMapper.readValue(
							item.toString(), ExamPointInfo.class);
					pointInfoDao.insert(examPointInfo);
				}
			}
			dao.commitCommon();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dao.endCommonTransaction();
		}
	}

	/**
	 * 大学数据导入
	 */
	public void importColleges(File collegeJsonFile) {
		DaoManager dao = DaoManager.getInstance();
		dao.startCommonTransaction();
		try {
			JsonNode json = objectMapper.readTree(collegeJsonFile);
			CollegeDao collegeDao = dao.getCollegeDao();
			if (json != null && json.isArray()) {
				for (int i = 0; i < json.size(); i++) {
					collegeDao.insert(objectMapper.readValue(json.get(i).toString(), School.class));
				}
			}
			dao.commitCommon();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dao.endCommonTransaction();
		}
	}

	/**
	 * 导入商品到数据库
	 * 
	 * @param commidityJsonFile
	 *            商品数据Json文件
	 */
	public void importCommidity(File commidityJsonFile) {
		DaoManager dao = DaoManager.getInstance();
		// Filled by saveCommidity with the ids of commodities whose incoming version is newer than
		// the stored one.
		List<String> updateIdList = new ArrayList<String>();
		dao.startCommonTransaction();
		try {
			JsonNode json = objectMapper.readTree(commidityJsonFile);
			CommidityDao commidityDao = DaoManager.getInstance()
					.getCommidityDao();
			if (json != null && json.isArray()) {
				for (int i = 0; i < json.size(); i++) {
					JsonNode item = json.get(i);
					Commidity comm = objectMapper.readValue(item.toString(),
							Commidity.class);
					saveCommidity(comm, commidityDao, updateIdList);
				}
			}
			// The id list is written after the commit but still inside the try, so a write failure
			// is only printed and the commit stands.
			dao.commitCommon();

			File idListFile = new File(UserDirHelper.getAppDir(),
					"commidity_update_list");
			LogUtil.i("uplus", "need update Id size: "
					+ updateIdList.size());
			// Ids are joined with '&', e.g. ["a1", "b2"] becomes "a1&b2", and the file is
			// overwritten on every import.
			FileUtils.write(idListFile, TextUtils.join("&", updateIdList), "UTF-8");
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dao.endCommonTransaction();
		}
	}

	/**
	 * 更新或者插入一个商品到com_commidity表
	 * 
	 * @param commidity
	 *            需要保存的商品
	 * @param dao
	 *            com_commidity的dao
	 * @param idList
	 *            需要更新的id列表
	 */
	private void saveCommidity(Commidity commidity, CommidityDao dao,
			List<String> idList) {
		// Looked up by commodity id; a commodity with no stored row is inserted and never added to
		// the id list.
		Commidity oldCommidity = dao.getCommidityById(commidity
				.getCommidityId());

		if (oldCommidity == null) {
			dao.insert(commidity);
		} else {
			// Versions are compared as the ints from UplusUtils.getVersion, e.g. stored 3 and
			// incoming 4 adds the id. An equal or lower version is still written by update but not
			// listed.
			int oldVersion = UplusUtils.getVersion(oldCommidity.getVersion());
			int newVersion = UplusUtils.getVersion(commidity.getVersion());
			if (newVersion > oldVersion) {
				idList.add(commidity.getCommidityId());
			}
			dao.update(commidity);
		}
	}

	/**
	 * 导入商品描述到数据库
	 * 
	 * @param comDesJsonFile
	 *            商品描述Json文件
	 */
	public void importComDescription(File comDesJsonFile) {
		DaoManager dao = DaoManager.getInstance();
		dao.startCommonTransaction();
		try {
			JsonNode json = objectMapper.readTree(comDesJsonFile);
			ComDescriptionDao comDescriptionDao = DaoManager.getInstance()
					.getComDescriptionDao();
			if (json != null && json.isArray()) {
				for (int i = 0; i < json.size(); i++) {
					JsonNode item = json.get(i);
					ComDescription comDes = objectMapper.readValue(
							item.toString(), ComDescription.class);
					comDescriptionDao.insert(comDes);
				}
			}
			dao.commitCommon();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dao.endCommonTransaction();
		}
	}

	/**
	 * Downloads update_data.zip for the current entity version into the app directory, unpacks it
	 * into the entity cache directory and removes the zip; download and unzip errors propagate to
	 * the caller.
	 */
	private void downloadTopicExamPointRealationJson() throws Exception {
		String url = UplusConfig.FILE_URL + "/ztmomo/"
				+ UplusConfig.ENTITY_VERSION
				+ "/update_data.zip";
		File localFile = new File(UserDirHelper.getAppDir(),
				"update_data.zip");
		UplusUtils.downloadFile(url, localFile);
		UplusFileUtil.unzipFile(localFile, UserDirHelper.getEntityCacheDir());
		if (localFile != null && localFile.exists()) {
			localFile.delete();
		}
	}

	/**
	 * Returns true only when every step finishes; the first exception skips the remaining steps
	 * and returns false.
	 */
	public boolean updateProblemAndProblemSet() {
		File topicExamPointJson = new File(UserDirHelper.getEntityCacheDir(),
				"topic_exampoint_relation");
		try {
			// The archive is fetched only when the relation file is absent, and existence is
			// checked again because the download may not produce it.
			if (!topicExamPointJson.exists()) {
				downloadTopicExamPointRealationJson();
			}
			if (topicExamPointJson.exists()) {
				updateTopicExamPoints(topicExamPointJson.getAbsolutePath());
			}
			// These two passes run whether or not the relation file was found.
			updateProblemSetData();
			updatePackageCover();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unpacks bookTree.zip into a temporary pkg directory, inserts or updates one package per
	 * extracted file through the common package DAO, then deletes the temporary directory.
	 */
	private void importSyncPackages() {

		File pkgTemp = new File(UserDirHelper.getTempDir(), "pkg");
		if (pkgTemp != null && !pkgTemp.exists()) {
			pkgTemp.mkdirs();
		}

		File pkgZip = getCommonFile("bookTree.zip");
		try {
			// An unzip failure is only printed; the loop then processes whatever files the temp
			// directory already holds.
			UplusFileUtil.unzipFile(pkgZip, pkgTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		File[] files = pkgTemp.listFiles();

		PackageDao pkgDao = DaoManager.getInstance().getCommonPackageDao();

		for (File pkgFile : files) {
			AppBookJsonDAO bookDao = new AppBookJsonDAO(pkgFile);
			ProblemPackage pkg = bookDao.getProblemPackage();

			// An existing package is updated with its delete flag cleared, so every package in the
			// archive ends up not marked deleted.
			if (pkgDao.isPackageExist(pkg.getId())) {
				pkg.setDelete(false);
				pkgDao.update(pkg);
			} else {
				pkgDao.insert(pkg);
			}
		}
		UplusFileUtil.deleteFilesAndRootPath(pkgTemp);
	}

	/**
	 * Each import catches its own errors and manages its own transaction, so one failing file does
	 * not stop the later ones; the elapsed time is logged in milliseconds.
	 */
	public void importAllDataToDb() {
		long beginTime = System.currentTimeMillis();
		importChapterExampointRel(getCommonFile("chapter_exampoint_relation.json"));
		importComDescription(getCommonFile("commidity_descriptions.json"));
		importCommidity(getCommonFile("commidity_list.json"));
		importExamPoint(getCommonFile("exampoint_info.json"));
		importColleges(getCommonFile("colleges.json"));

		importSyncPackages();
		long endTime = System.currentTimeMillis();
		LogUtil.e("uplus", "load data coast time == "
				+ (endTime - beginTime));
	}

	/**
	 * Creates the common directory under the app directory when it is missing, and returns the
	 * file inside it without checking that the file exists.
	 */
	public File getCommonFile(String fileName) {
		File commonDir = new File(UserDirHelper.getAppDir(), "common");
		if (!commonDir.exists()) {
			commonDir.mkdirs();
		}
		return new File(commonDir, fileName);
	}
}
