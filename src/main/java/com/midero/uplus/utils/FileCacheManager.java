/*
 * Caches downloaded images as JPEG files in the user cache directory, naming each file from its
 * URL so that a later lookup finds the same file. saveImage and getBitmap both resolve the file
 * through urlToFile, and getBitmap refreshes the file's modification time on each read.
 */
package com.midero.uplus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import com.midero.uplus.business.UserDirHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

public class FileCacheManager {
	private static final String TAG = FileCacheManager.class.getSimpleName();
	/** 获取类的单例 */
	private static FileCacheManager instance;
	/** 变量：应用环境 */
	private Context mContext;

	/** 构造方法：变量初始化 */
	private FileCacheManager(Context context) {
		this.mContext = context;
	}

	/** 获取此类的唯一实例 */
	public static FileCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new FileCacheManager(context);
		}
		return instance;
	}

	/**
	 * 把bitmap存储到缓存中
	 */
	public boolean saveImage(Bitmap bm, String urlStr) {
		boolean success = false;
		File file = urlToFile(urlStr);
		// Nothing is written when the bitmap is null or urlToFile rejects the string as a URL.
		if (bm != null && file != null) {
			success = UplusUtils.saveJpegBitmapAsFile(bm, file);
		}
		return success;
	}

	/**
	 * 从缓存中取得bitmap对象
	 */
	public Bitmap getBitmap(String urlStr) {
		Bitmap bm = null;
		File file = urlToFile(urlStr);
		if (file != null) {
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				// Touching the file keeps it from counting as expired in FileManager's seven-day
				// cleanup, which scans this same cache directory.
				file.setLastModified(System.currentTimeMillis());
			}
		}
		return bm;
	}

	/**
	 * url转file
	 */
	public static File urlToFile(String urlStr) {
		File file = null;
		if (URLUtil.isValidUrl(urlStr)) {
			URL url;
			try {
				url = new URL(urlStr);
				file = FileUtils.toFile(url);
				String fileName = MD5.encodeString(urlStr)
						+ getFileExtension(urlStr);
				file = new File(UserDirHelper.getCacheDir(), fileName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		LogUtil.d(TAG, "urlStr:" + urlStr);
		LogUtil.d(TAG, "file:" + file);
		return file;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean existFileByUrl(String urlStr) {
		File file = FileCacheManager.urlToFile(urlStr);
		return file != null && file.exists();
	}

	/**
	 * 获取文件扩展名
	 */
	public static String getFileExtension(String url) {
		String extension = "";
		int nameIndex = url.lastIndexOf(File.separator);
		if (nameIndex >= 0) {
			String name = url.substring(nameIndex);
			int pointIndex = name.lastIndexOf('.');
			if (pointIndex >= 0) {
				extension = name.substring(pointIndex);
			}
			LogUtil.d(TAG, "nameIndex:" + nameIndex);
			LogUtil.d(TAG, "pointIndex:" + pointIndex);
		}
		LogUtil.d(TAG, "getFileExtension:" + extension);
		return extension;
	}

	public static String getUrlFileName(String urlString) {
		String fileName = urlString.substring(urlString.lastIndexOf("/"));
		fileName = fileName.substring(1, fileName.length());
		if (fileName.equalsIgnoreCase("")) {
			Calendar c = Calendar.getInstance();
			fileName = "" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH)
					+ c.get(Calendar.DATE) + c.get(Calendar.MINUTE);
		}
		return fileName;
	}
}
