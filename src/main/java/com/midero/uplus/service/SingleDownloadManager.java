/*
 * Runs a queue of resource downloads one at a time. The task at the head of the list is the only
 * one that gets a DownloadThread. Starting a download also starts a polling thread that posts a
 * message to a Handler every 500 ms. The handler then checks for an exception, a finished download
 * or progress. On finish or failure the head's status is saved through ResDownloadInfoBusiness,
 * the listener is told, the head is dropped and the next task starts. closeAllDownload stops both
 * threads, sets each queued task's status from its file on disk and empties the queue.
 */
package com.midero.uplus.service;

import android.os.Handler;
import android.os.Message;

import com.midero.uplus.activity.RealExamPaperActivity;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.asynctask.DownloadThread;
import com.midero.uplus.business.ResDownloadInfoBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.ResDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingleDownloadManager {
	private CheckDownloadThread checkThread;
	private DownloadThread downloadThread;
	private SingleDownloadListener listener;
	private final int UPDATE_PROGRESSBAR = 0x111;
	private final int DOWNLOAD_FINISH = 0x112;
	private final int DOWNLOAD_EXCEPTION = 0x113;
	/**
	 * Single shared instance, created on first getInstance call.
	 */
	private static SingleDownloadManager areaDownloadMananger;
	/**
	 * Index 0 is the task being downloaded and later entries wait their turn; the list is created
	 * on first add, and null or empty both mean there is nothing to do.
	 */
	private List<ResDownloadInfo> downloadTaskList;
	private static Object locker = new Object();
	/**
	 * The no-argument Handler binds to the looper of the thread that built the manager, so work
	 * posted by the polling thread runs there and not on the polling thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_PROGRESSBAR)
				updateProgressBar();
			else if (msg.what == DOWNLOAD_EXCEPTION)
				doHaveException();
			else if (msg.what == DOWNLOAD_FINISH)
				doDownloadFinish();
		}

	};
	private ResDownloadInfoBusiness downloadTaskBusiness;

	private SingleDownloadManager() {
		downloadTaskBusiness = new ResDownloadInfoBusiness();
	}

	public static SingleDownloadManager getInstance() {
		// Locking on a static object stops two callers from each creating an instance; the return
		// reads the field after the lock is released.
		synchronized (locker) {
			if (areaDownloadMananger == null) {
				areaDownloadMananger = new SingleDownloadManager();
			}
		}
		return areaDownloadMananger;
	}

	public void setDownloadListener(SingleDownloadListener listener) {
		this.listener = listener;
	}

	public void addDownloadTask(ResDownloadInfo res) {
		if (downloadTaskList == null)
			downloadTaskList = new ArrayList<ResDownloadInfo>();
		// A new task is marked as running only when the queue is empty or its id matches the
		// current head; for example, with A queued, adding B gives WAIT, while adding to an empty
		// queue gives RUN.
		if (downloadTaskList.isEmpty() || isDownloadingTask(res.getId()))
			res.setStatus(Constant.DOWNLOAD_RUN);
		else
			res.setStatus(Constant.DOWNLOAD_WAIT);
		downloadTaskBusiness.updateResource(res);
		downloadTaskList.add(res);
		// This only starts a thread when the head is not already downloading, so adding to a busy
		// queue leaves the current download alone.
		downloadFirst();
	}

	public void addSomeDownloadTask(List<ResDownloadInfo> resources) {
		if (downloadTaskList == null)
			downloadTaskList = new ArrayList<ResDownloadInfo>();
		for (ResDownloadInfo resource : resources) {
			addDownloadTask(resource);
		}
	}

	public synchronized void stopDownloadTask(ResDownloadInfo resDownloadInfo) {
		if (resDownloadInfo != null) {
			resDownloadInfo.setStatus(Constant.DOWNLOAD_STOP);
			downloadTaskBusiness.updateResource(resDownloadInfo);
			// When the stopped task is the head, its thread is stopped and the queue moves on
			// through downloadNext. Otherwise the task is only taken out of the waiting list.
			ResDownloadInfo res = getFirstDownloatTask();
			if (res != null) {
				res.setStatus(Constant.DOWNLOAD_STOP);
				if (res.getId().equals(resDownloadInfo.getId())) {
					downloadNext();
				} else
					removeDownloadTask(resDownloadInfo);
			}
		}
	}

	public void removeDownloadTask(ResDownloadInfo downloadInfo) {
		if (downloadTaskList != null && downloadInfo != null) {
			for (ResDownloadInfo resDownloadInfo : downloadTaskList) {
				if (downloadInfo.getId().equals(resDownloadInfo.getId())) {
					// Removing inside the for-each is followed at once by break, so the iterator
					// is never advanced after the change, which would otherwise throw
					// ConcurrentModificationException.
					downloadTaskList.remove(resDownloadInfo);
					break;
				}
			}
		}
	}

	public void removeSomeDownloadTask(List<ResDownloadInfo> resources) {
		for (ResDownloadInfo resource : resources) {
			removeDownloadTask(resource);
		}
	}

	/**
	 * Stops the running thread before the head is removed, then hands the new head to
	 * downloadFirst.
	 */
	private synchronized void downloadNext() {
		ResDownloadInfo res = getFirstDownloatTask();
		if (res != null) {
			if (downloadThread != null)
				downloadThread.stopDownload();
			removeDownloadTask(res);
			downloadFirst();
		}
	}

	private synchronized void downloadFirst() {
		ResDownloadInfo res = getFirstDownloatTask();
		// A thread is started only when none exists, the existing one belongs to another task, or
		// it has finished. This keeps a second thread from being started for a head that is
		// already downloading.
		if (res != null && (downloadThread == null || !res.getId().equals(downloadThread.getDownloadTaskId())|| downloadThread.isDownloadFinish()))
			startDownload(res);
	}

	private void startDownload(ResDownloadInfo resource) {
		if (resource != null) {
			// Free space is compared with the whole resource size. When space is short, the whole
			// queue is shut down rather than this task being skipped.
			if (UserDirHelper.getSdFreeByteSize() < resource.getResourceSize()) {
				doSdCardSmallException();
			} else {
				downloadThread = new DownloadThread(resource);
				// The RUN status is saved and beginDownloadTask is called only when a listener is
				// set; the thread starts either way.
				if (listener != null) {
					resource.setStatus(Constant.DOWNLOAD_RUN);
					downloadTaskBusiness.updateResource(resource);
					listener.beginDownloadTask(resource);
				}
				downloadThread.start();
				// A polling thread that is still alive is reused instead of being started twice.
				startCheckThread();
			}
		}
	}

	private void doSdCardSmallException() {
		closeAllDownload();
		if (listener != null)
			listener.sdCardIsSmall();
	}

	private ResDownloadInfo getFirstDownloatTask() {
		if (downloadTaskList != null && !downloadTaskList.isEmpty()) {
			return downloadTaskList.get(0);
		}
		return null;
	}

	private void startCheckThread() {
		if (checkThread == null || !checkThread.isAlive()) {
			checkThread = new CheckDownloadThread();
			checkThread.start();
		}
	}

	private void doHaveException() {
		doDownloadFalse();
	}

	private void doDownloadFalse() {
		ResDownloadInfo resDownloadInfo = getFirstDownloatTask();
		if (resDownloadInfo != null) {
			resDownloadInfo.setStatus(Constant.DOWNLOAD_FAILED);
			downloadTaskBusiness.updateResource(resDownloadInfo);
			if (listener != null)
				listener.downloadFalse(resDownloadInfo);
			downloadNext();
		}
	}

	private void doDownloadSuccess() {
		ResDownloadInfo resDownloadInfo = getFirstDownloatTask();
		if (resDownloadInfo != null) {
			resDownloadInfo.setStatus(Constant.DOWNLOAD_SUCCESS);
			downloadTaskBusiness.updateResource(resDownloadInfo);
			SyncExerciseAct.need_refresh = true; 
			SyncExerciseAct.need_refresh = true; 
			RealExamPaperActivity.need_refresh = true;
			if (listener != null)
				listener.downloadSuccess(resDownloadInfo);
			SyncExerciseAct.need_refresh = true; 
			RealExamPaperActivity.need_refresh = true;
			downloadNext();
		}
	}

	private synchronized void doDownloadFinish() {
		if (isDownloadSuccess())
			doDownloadSuccess();
		else
			doDownloadFalse();
	}

	private synchronized void updateProgressBar() {
		ResDownloadInfo resDownloadInfo = getFirstDownloatTask();
		if (resDownloadInfo != null && listener != null) {
			listener.updateProgressBar(resDownloadInfo, getProgressBarSize());
		}
	}

	private int getProgressBarSize() {
		if (downloadThread != null)
			return downloadThread.getProgressBarSize();
		return 0;
	}

	private boolean isDownloadSuccess() {
		if (downloadThread == null) {
			return false;
		}
		return downloadThread.isDownloadSuccess();
	}

	/**
	 * With no thread this returns true, so the poller reports an exception rather than a finish.
	 */
	private boolean isHaveException() {
		if (downloadThread == null) {
			return true;
		}
		return downloadThread.isHaveException();
	}
	public boolean isDownloadingTask(String resourceId) {
		ResDownloadInfo task = getFirstDownloatTask();
		if(resourceId != null && task != null){
			return resourceId.equals(task.getId());
		}
		return false;
	}
	private boolean haveDownloadTask() {
		return downloadTaskList != null && !downloadTaskList.isEmpty();
	}

	/**
	 * With no thread the download counts as finished.
	 */
	private boolean isDownloadFinish() {
		if (downloadThread == null) {
			return true;
		}
		return downloadThread.isDownloadFinish();
	}

	class CheckDownloadThread extends Thread {
		@Override
		public void run() {
			try {
				// Polls while the queue has tasks, so the thread ends by itself once the queue
				// empties. The exception check runs first, so a thread that reports both states is
				// handled as a failure.
				while (haveDownloadTask()) {
					if (isHaveException())
						handler.sendEmptyMessage(DOWNLOAD_EXCEPTION);
					else if (isDownloadFinish())
						handler.sendEmptyMessage(DOWNLOAD_FINISH);
					else
						handler.sendEmptyMessage(UPDATE_PROGRESSBAR);
					this.sleep(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callbacks for queue events; they run on whichever thread calls into the manager, or on the
	 * handler's thread when the poller drives the change.
	 */
	public interface SingleDownloadListener {
		public void updateProgressBar(ResDownloadInfo downloadInfo,
				int progressBarSize);

		public void beginDownloadTask(ResDownloadInfo downloadInfo);

		public void downloadSuccess(ResDownloadInfo downloadInfo);

		public void downloadFalse(ResDownloadInfo downloadInfo);

		public void sdCardIsSmall();

		public void updateSuccessfull(ResDownloadInfo downloadInfo);

		public void downloadPause(ResDownloadInfo downloadInfo);
	}

	/**
	 * Matches a task at any position, whether running or waiting.
	 */
	public boolean isInDownloadTaskList(String resourceId) {
		if (downloadTaskList != null && !downloadTaskList.isEmpty()) {
			for (ResDownloadInfo resInfo : downloadTaskList) {
				if (resInfo.getId().equals(resourceId)) {
					return true;
				}
			}
		}
		return false;
	}

	public void closeAllDownload() {
		if(downloadTaskList != null && !downloadTaskList.isEmpty()){
			// 先停止检查线程，再停止下载线程
			if (checkThread != null) {
				// With the poller stopped first, it cannot see the stopped thread as finished or
				// failed and post a message that would mark the head and move the queue.
				checkThread.interrupt();
			}
			if (downloadThread != null)
				downloadThread.stopDownload();
			for (ResDownloadInfo resInfo : downloadTaskList) {
				File file = new File(resInfo.getFileDir(),resInfo.getFileName());
				// The status comes from the file on disk: an exact size match gives SUCCESS and a
				// partial file gives STOP. For example, a 400-byte file for a 1000-byte resource
				// is stopped. A missing or empty file gets -1.
				if (file.exists() && file.length() == resInfo.getResourceSize()) {
					resInfo.setStatus(Constant.DOWNLOAD_SUCCESS);
				} else if (file.exists() && file.length() > 0) {
					resInfo.setStatus(Constant.DOWNLOAD_STOP);
				} else {
					resInfo.setStatus(-1);
				}
				downloadTaskBusiness.updateResource(resInfo);
			}
			// Emptying the list also makes a poller still in its loop exit at its next check.
			downloadTaskList.clear();
		}
	}
}
