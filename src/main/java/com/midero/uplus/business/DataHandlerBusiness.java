/*
 * Deletes or replaces downloaded content by category. Exercise, unit and term exam packages are
 * handled as whole books holding many problem sets, and entrance exam and real-paper packages as
 * single problem sets. Each delete removes database rows in one user transaction, and only if that
 * commits does it remove files: the resource download file, problem JSON files and their images,
 * cached zips and package directories. Updates go through DataImportBusiness. The downloaded
 * entity file is deleted only after a successful import.
 */
package com.midero.uplus.business;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PackageDao;
import com.midero.uplus.dao.PackageJsonDao;
import com.midero.uplus.dao.ProblemDao;
import com.midero.uplus.dao.ProblemSetDao;
import com.midero.uplus.dao.ResDownloadInfoDao;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.UplusFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataHandlerBusiness
{
	/**
	 * One importer serves both update paths.
	 */
	private DataImportBusiness dataImport = new DataImportBusiness();

	// returns whether the commidity data was deleted
	public boolean deleteCommidity(Commidity commidity)
	{
		// Types outside the five listed categories fall through the switch and return false
		// without deleting anything.
		int type = commidity.getType();
		boolean result = false;
		switch (type)
		{
			case PackageCategoryType.EXERCISE_PACKAGE:
			case PackageCategoryType.UNIT_EXAMINATION_PACKAGE:
			case PackageCategoryType.TERM_EXAMINATION_PACKAGE:
			{
				result = deleteBookData(commidity, commidity.getRelationId());
				break;
			}
			case PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE:
			case PackageCategoryType.REAL_PAPER_PACKAGE:
			{
				result = deleteProblemSetData(commidity);
				break;
			}
		}
		return result;
	}

	public boolean updateCommidity(Commidity commidity, File entityFile)
	{
		// Same category split as deleteCommidity; unknown types return false.
		int type = commidity.getType();
		boolean result = false;
		switch (type)
		{
			case PackageCategoryType.EXERCISE_PACKAGE:
			case PackageCategoryType.UNIT_EXAMINATION_PACKAGE:
			case PackageCategoryType.TERM_EXAMINATION_PACKAGE:
			{
				result = updateBookdata(commidity, entityFile);
				break;
			}
			case PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE:
			case PackageCategoryType.REAL_PAPER_PACKAGE:
			{
				result = updateProblemSetData(commidity, entityFile);
				break;
			}
		}
		return result;
	}

	private boolean updateBookdata(Commidity commidity, File entityFile)
	{
		// The cached zip, named by relationId, is removed before the import whatever the import's
		// outcome. The downloaded file is kept when the import fails.
		File cacheEntityFile = new File(UserDirHelper.getEntityCacheDir(),
				commidity.getRelationId() + ".zip");
		UplusFileUtil.deleteFile(cacheEntityFile);
		boolean result = dataImport.updateBookPkg(commidity, entityFile);
		if (result)
		{
			UplusFileUtil.deleteFile(entityFile);
		}
		return result;
	}

	/**
	 * Old data is deleted before the import and its result is ignored, so a failed import leaves
	 * the set absent.
	 */
	private boolean updateProblemSetData(Commidity commidity, File entityFile)
	{
		// 1.delete entity last data
		deleteProblemSetData(commidity);
		// 2.import data new
		boolean result = dataImport.importZipEntity(commidity, entityFile);
		if (result && entityFile != null)
		{
			if (entityFile.exists())
			{
				entityFile.delete();
			}
		}

		return result;
	}

	private boolean deleteProblemSetData(Commidity commidity)
	{
		String problemSetId = commidity.getRelationId();
		boolean deleteResult = false;
		DaoManager daoManager = DaoManager.getInstance();
		ProblemSetDao problemSetDao = daoManager.getProblemSetDao();
		ProblemDao problemDao = daoManager.getProblemDao();
		ResDownloadInfoDao resInfoDao = daoManager.getResDownloadInfoDao();
		// The download info and the set are read before the transaction because their rows are
		// deleted inside it, yet both are needed afterwards for file cleanup.
		ResDownloadInfo resInfo = resInfoDao.getResourceById(commidity
				.getCommidityId());
		ProblemSet problemSet = problemSetDao.getProblemSet(problemSetId);
		daoManager.startUserTransaction();
		try
		{
			// 1.delete entity
			problemSetDao.delete(problemSetId);
			// 2.delete entity problem
			problemDao.deleteByProblemSetId(problemSetId);
			// 3.delete entity resource download info
			resInfoDao.delete(commidity.getCommidityId());
			deleteResult = true;
			daoManager.commitUser();
		} catch (Exception e)
		{
			deleteResult = false;
			e.printStackTrace();
		} finally
		{
			daoManager.endUserTransaction();
		}

		// A failed database delete returns before any files are touched, so files remain for rows
		// that still exist.
		if (!deleteResult)
		{
			return deleteResult;
		}
		try
		{
			// 2.delete topics
			String[] topicIds = problemSet.getProblemIds();
			List<String> imgFilePathList = new ArrayList<String>();
			if (topicIds != null)
			{
				for (String topicId : topicIds)
				{
					// Each problem's JSON file is read for its image names before the file is
					// deleted. Those names are then resolved against the problem resource
					// directory.
					File file = UserDirHelper.getProblemEntityFile(topicId);
					if (file.exists())
					{
						getTopicImgFilePath(file, imgFilePathList);
						file.delete();
					}
				}
				File topicImgDir = UserDirHelper.getProblemResourceDir();
				for (int i = 0; i < imgFilePathList.size(); i++)
				{
					File imgFile = new File(topicImgDir, imgFilePathList.get(i));
					if (imgFile != null && imgFile.exists())
					{
						imgFile.delete();
					}
				}
			}

			// Runs even when the set lists no problem ids. Exceptions during file cleanup are only
			// printed and do not change the returned true.
			deleteResFile(resInfo);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return deleteResult;
	}

	/**
	 * Adds the text of every element of the top-level "res" array to pathList. A missing or
	 * non-array "res", or a read or parse failure, adds nothing.
	 */
	private void getTopicImgFilePath(File topicFile, List<String> pathList)
	{
		ObjectMapper mapper = JsonUtility.getObjectMapper();
		try
		{
			JsonNode rootNode = mapper.readTree(topicFile);
			JsonNode resNode = rootNode.get("res");
			if (resNode != null && resNode.isArray())
			{
				for (int i = 0; i < resNode.size(); i++)
				{
					pathList.add(resNode.get(i).asText());
				}
			}
		} catch (JsonProcessingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * packageIdStr locates the package content used for cache-info removal. When commidity is
	 * non-null, its relationId replaces packageId for every later step, and its download info is
	 * looked up. A null commidity deletes no download info row or file.
	 */
	public boolean deleteBookData(Commidity commidity, String packageIdStr)
	{
		boolean deleteResult = false;
		String packageId = packageIdStr;
		DaoManager daoManager = DaoManager.getInstance();
		PackageDao packageDao = daoManager.getPackageDao();
		ProblemSetDao problemSetDao = daoManager.getProblemSetDao();
		daoManager.getProblemDao();
		ResDownloadInfoDao resInfoDao = daoManager.getResDownloadInfoDao();
		ResDownloadInfo resInfoDownloadInfo = null;

		PackageJsonDao packageJsonDao = new PackageJsonDao(
				UserDirHelper.getInnerPkgContentFile(packageIdStr));
		ProblemPackage problemPackage = packageJsonDao
				.getSyncProblemPackage();
		new CacheInfoBusiness().removeCacheInfos(problemPackage);

		if (commidity != null)
		{
			packageId = commidity.getRelationId();
			resInfoDownloadInfo = resInfoDao.getResourceById(commidity
					.getCommidityId());
		}

		// Problem set ids are fetched before the transaction because deleteProblemSetsByPkgId
		// removes those rows, and the ids are needed afterwards to delete cached zips.
		List<String> problemSetIds = problemSetDao.getProblemSetIds(packageId);
		daoManager.startUserTransaction();

		try
		{
			// 1.delete book
			packageDao.delete(packageId, false);
			// 2.delete book test paper
			problemSetDao.deleteProblemSetsByPkgId(packageId);
			// 3.delete entity resource download info
			if (commidity != null)
			{
				resInfoDao.delete(commidity.getCommidityId());
			}
			daoManager.commitUser();
			deleteResult = true;
		} catch (Exception e)
		{
			deleteResult = false;
			e.printStackTrace();
		} finally
		{
			daoManager.endUserTransaction();
		}

		if (deleteResult)
		{
			try
			{
				// 1.delete pkg res file
				if (resInfoDownloadInfo != null)
					deleteResFile(resInfoDownloadInfo);

				// 2.delete cached problem set zip files
				for (String problemSetId : problemSetIds)
				{
					deleteCacheZipEntity(problemSetId);
				}

				// 3.delete pkg content and tree file
				UplusFileUtil.deleteFilesAndRootPath(UserDirHelper
						.getPackageDir(packageId));

				// Book tree JSON, named packageId plus ".json" in the entity cache directory, is
				// removed separately from the package directory.
				File bookTree = new File(UserDirHelper.getEntityCacheDir(),
						packageId + ".json");
				if (bookTree != null && bookTree.exists())
				{
					bookTree.delete();
				}
				File bookContent = UserDirHelper
						.getInnerPkgContentFile(packageId);
				if (bookContent != null && bookContent.exists())
				{
					bookContent.delete();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return deleteResult;
	}

	/**
	 * Cached entities are stored as keyId plus ".zip" in the cache entity location. A missing file
	 * is skipped.
	 */
	private void deleteCacheZipEntity(String keyId)
	{
		File cacheFile = UserDirHelper.getCacheEntityFile(keyId + ".zip");
		if (cacheFile != null && cacheFile.exists())
		{
			cacheFile.delete();
		}
	}

	/**
	 * A path is built only when both the directory and the file name are present. A missing file
	 * is skipped.
	 */
	private void deleteResFile(ResDownloadInfo resInfo)
	{
		if (resInfo != null && resInfo.getFileDir() != null
				&& resInfo.getFileName() != null)
		{
			File resFile = new File(resInfo.getFileDir(), resInfo.getFileName());
			if (resFile != null && resFile.exists())
			{
				resFile.delete();
			}
		}
	}

}
