/*
 * Finds the zip file that holds a problem set's entity data. It looks first in the entity cache,
 * extracting from the parent set's cached zip when needed, and otherwise downloads into the cache
 * directory. A separate method copies an entry out of an archive bundled in the app assets, so the
 * data is reachable offline.
 */
package com.midero.uplus.business;

import android.content.res.AssetManager;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.UplusFileUtil;
import com.midero.uplus.utils.UplusUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class EntityFetcher {
	public File getZipFile(ProblemSet problemset, String packageVersion) {
		return getEntityZipFile(problemset, packageVersion);
	}

	/**
	 * Uses fileId.zip in the temp directory, creating it when absent; returns null if creation
	 * fails.
	 */
	private File getProblemSetZipFile(String fileId) {
		File presetZipFile = new File(UserDirHelper.getTempDir(), fileId
				+ ".zip");
		try {
			if (!presetZipFile.exists()) {
				presetZipFile.createNewFile();
			}
		} catch (IOException e) {
			presetZipFile = null;
		}
		return presetZipFile;
	}

	/**
	 * 题目实体断网可以获取
	 * 
	 * @param fileId
	 * @return
	 */
	public File getEntityZipFileFromAsset(String fileId) {
		AssetManager assets = AppContext.context.getAssets();
		ZipInputStream zis = null;
		File outputFile = null;
		try {
			zis = new ZipInputStream(new BufferedInputStream(
					assets.open("file/entity.zip")));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.getName().contains(fileId)) {
					if (!ze.isDirectory()) {
						outputFile = getProblemSetZipFile(fileId);
						if (outputFile == null) {
							break;
						}
						FileUtils.copyInputStreamToFile(zis, outputFile);
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			outputFile = null;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				zis = null;
			}
		}
		return outputFile;
	}

	/**
	 * 从缓存中获取压缩包， 缓存中没有再从服务器上获取
	 * 
	 * @param packageVersion
	 * @param problemset 试题集
	 * @return
	 */
	private File getEntityZipFile(ProblemSet problemset, String packageVersion) {
		File zipFile = getEntityFromCache(problemset);
		if (zipFile == null) {
			zipFile = getEntityFromServer(problemset, packageVersion);
		}

		return zipFile;
	}

	/**
	 * Downloads only when the cache file is absent and returns the cache path either way; whether
	 * the download worked shows only in whether the file exists.
	 */
	private File getEntityFromServer(ProblemSet problemset,
			String packageVersion) {
		File cacheFile = new File(UserDirHelper.getEntityCacheDir(), problemset.getId()
				+ ".zip");
		if (!cacheFile.exists()) {
			String downloadUrl = getEntityDownloadUrl(problemset, packageVersion);
			UplusUtils.downloadFile(downloadUrl, cacheFile);
		}
		return cacheFile;
	}

	private String getEntityDownloadUrl(ProblemSet problemset, String packageVersion) {
		// A null problem set yields an empty id in the URL.
		return UserUrlHelper.getPaperEntityUrl(problemset==null?"":problemset.getId());
	}

	/**
	 * 获取压缩包的缓存， 如果没有就说明没有
	 * 
	 * @param problemset
	 * @return
	 */
	private File getEntityFromCache(ProblemSet problemset) {
		// If the set's own zip is missing, unpacks the parent set's cached zip into the entity
		// cache directory and looks again. An unzip failure is only printed, and the result is
		// null if the file is still missing.
		File cacheFile = UserDirHelper.getCacheEntityFile(problemset.getId() + ".zip");
		if (cacheFile == null || !cacheFile.exists()) {
			File parentFile = UserDirHelper.getCacheEntityFile(problemset
					.getParentId() + ".zip");
			if (parentFile != null && parentFile.exists()) {
				try {
					UplusFileUtil.unzipFile(parentFile,
							UserDirHelper.getEntityCacheDir());
				} catch (Exception e) {
					e.printStackTrace();
				}
				cacheFile = UserDirHelper.getCacheEntityFile(problemset.getId()
						+ ".zip");
			}
			if (cacheFile == null || !cacheFile.exists()) {
				cacheFile = null;
			}
		}
		return cacheFile;
	}

}
