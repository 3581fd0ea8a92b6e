package com.midero.uplus.utils;

import android.content.Context;

import com.midero.uplus.asynctask.DownloadAsyncTask;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.update.TaskInfo;

import java.io.File;

public class NetFileHolder {

	private String url;

	private FileDownlaodCallback callBack;

	private Context context;

	private String fileName;

	private String localPath;

	private DownloadAsyncTask downloadTask;

	public NetFileHolder(Context context, String localPath, String url,
			String fileName) {
		this.localPath = localPath;
		this.url = url;
		this.fileName = fileName;
		this.context = context;

	}

	public void changeInfo(String localPath, String url, String fileName) {
		this.localPath = localPath;
		this.url = url;
		this.fileName = fileName;
	}

	public File getFile() {
		toDownloadFile();
		return getLocalFile();
	}

	private File getLocalFile() {
		File file = new File(localPath, fileName);
		if (!file.exists()) {
			file = null;
		}
		return file;
	}

	private void toDownloadFile() {

		if (!NetworkStatus.getInstance(context).isNetWorkEnable()) {

			if (callBack != null) {
				callBack.fileUpdateFalse(fileName);
			}
		} else {

			if (downloadTask != null) {
				downloadTask.cancel(true);
				downloadTask = null;
			}
			downloadTask = new DownloadAsyncTask(downloadListener);
			downloadTask.setType(DownloadAsyncTask.CHECK_NETFILE_TYPE);
			downloadTask.execute(getTaskInfo());
		}

	}

	public void cancelDownload(boolean mayInterruptIfRunning) {
		if (downloadTask != null) {
			downloadTask.cancel(mayInterruptIfRunning);
		}
	}

	private DownloadAsyncTask.CommonDownloadListener downloadListener = new DownloadAsyncTask.CommonDownloadListener() {

		@Override
		public void haveDownloadPercent(Object key, int percent) {
		}

		@Override
		public void downloadSuccess(Object key, long time) {
			if (callBack != null) {
				callBack.fileUpdateSuccess(fileName);
			}
		}

		@Override
		public void downloadFalse(Object key) {
			if (callBack != null) {
				callBack.fileUpdateFalse(fileName);
			}
		}

	};

	private TaskInfo getTaskInfo() {
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setDownloadUrl(url);
		taskInfo.setFileName(fileName);
		taskInfo.setStorageLocation(localPath + fileName);
		return taskInfo;
	}

	public static interface FileDownlaodCallback {
		public void fileUpdateSuccess(String fileName);

		public void fileUpdateFalse(String fileName);
	}

	public void setFileDownloadCallback(FileDownlaodCallback callBack) {
		this.callBack = callBack;
	}
}
