/*
 * Deletes files left untouched for more than seven days from the cache, work log and exception log
 * directories, through a lazily created single instance.
 */
package com.midero.uplus.utils;

import android.content.Context;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.UserDirHelper;

import java.io.File;
import java.io.FilenameFilter;

public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();
	/** 获取类的单例 */
	private static FileManager instance;
	/** 变量：缓存失效时间 */
	private static final long EXPIRED_TIME = 1000 * 60 * 60 * 24 * 7;
	/** 变量：应用环境 */
	private Context mContext = AppContext.context;

	/** 构造方法：变量初始化 */
	private FileManager(Context context) {
		mContext = context;
	}

	/** 获取此类的唯一实例 */
	public static FileManager getInstance(Context context) {
		if (instance == null) {
			instance = new FileManager(context);
		}
		return instance;
	}

	/**
	 * 清理过期文件
	 */
	public void deleteExpiredFiles() {
		File cacheDir = UserDirHelper.getCacheDir();
		File workLogDir = UserDirHelper.getWorkLogDir();
		File exceptionLog = UserDirHelper.getExceptionLogDir();
		deleteExpiredFiles(cacheDir);
		deleteExpiredFiles(workLogDir);
		deleteExpiredFiles(exceptionLog);
	}

	private void deleteExpiredFiles(File dir) {
		LogUtil.i(TAG, "deleteExpiredFiles dir:" + dir.getAbsolutePath());
		// Captured once before listing, so every file is judged against the same moment; the
		// filter accepts only regular files directly inside the directory.
		final long currTime = System.currentTimeMillis();
		File files[] = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				boolean accpet = false;

				File f = new File(dir.getAbsolutePath() + File.separatorChar
						+ filename);
				if (f.isFile()) {
					long lastModifyTime = f.lastModified();
					// EXPIRED_TIME is 604,800,000 ms. A file modified eight days earlier is
					// 691,200,000 ms old and is deleted, while one exactly seven days old is kept
					// because the check is strict.
					if (currTime - lastModifyTime > EXPIRED_TIME) {
						accpet = true;
					}
				}

				return accpet;
			}
		});

		// listFiles returns null when the directory is missing or cannot be read, in which case
		// nothing is deleted.
		if (files != null) {
			for (File f : files) {
				LogUtil.i(TAG, "deleteExpiredFiles(), f: " + f.getAbsolutePath());
				f.delete();
			}
		}
	}
}
