/*
 * Tracks at most one chapter problem download per chapter id and difficulty, keyed as id + "_" +
 * difficulty, in a single shared instance. startDownloadProblems replaces any task already under
 * that key, gives the new task the current listener and records a cache entry with status 1 before
 * starting it. Success, failure, cancel and stop each update the cache record through
 * CacheInfoBusiness with their own status code and then drop the key, so a later start begins from
 * a fresh task. clearCache does this for every tracked task at once.
 */
package com.midero.uplus.service;

import com.midero.uplus.asynctask.ProblemsDownloadTask;
import com.midero.uplus.business.CacheInfoBusiness;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节习题缓存管理器
 * 
 */
public class ChapterCacheManager {

	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static ChapterCacheManager chapterCacheManager;
	/**
	 * Keyed by chapter id and difficulty joined with "_", for example "c12_2" for id "c12" and
	 * difficulty 2, so one chapter can have a separate task per difficulty.
	 */
	private Map<String, ProblemsDownloadTask> chapterCacheTaskMap = new HashMap<String, ProblemsDownloadTask>();
	/**
	 * Read only when a task is started, so changing it later does not reach tasks that are already
	 * running.
	 */
	private ProblemsDownloadTask.ProblemDownloadListener downloadListener;
	private CacheInfoBusiness cacheInfoBusiness = new CacheInfoBusiness();

	private ChapterCacheManager() {
	}

	public static ChapterCacheManager getInstance() {
		if (null == chapterCacheManager) {
			chapterCacheManager = new ChapterCacheManager();
		}
		return chapterCacheManager;
	}

	/**
	 * 设置监听器
	 */
	public void setListener(ProblemsDownloadTask.ProblemDownloadListener listener) {
		downloadListener = listener;
	}

	/**
	 * 得到下载任务，如果有正在下载的，会停止，
	 */
	private ProblemsDownloadTask getDownloadTask(String id, int difficultyType) {
		ProblemsDownloadTask downloadTask = null;

		// An AsyncTask instance can be executed only once, so a running task under the same key is
		// cancelled and stopped, and a new one takes its place.
		downloadTask = chapterCacheTaskMap.get(id + "_" + difficultyType);

		if (null != downloadTask) {
			downloadTask.cancel(true);
			downloadTask.stop();
		}

		downloadTask = new ProblemsDownloadTask(null);
		downloadTask.setDifficultyType(difficultyType);
		chapterCacheTaskMap.put(id + "_" + difficultyType, downloadTask);
		return downloadTask;
	}

	public void doDownloadProblemsSuccess(String id, int difficultyType) {
		// Success writes progress 100 with status 3 and forgets the task, so a later cancel or
		// stop for this key does nothing.
		cacheInfoBusiness.updateCacheInfo(id, difficultyType, 100,
				3);
		if (chapterCacheTaskMap != null) {
			chapterCacheTaskMap.remove(id + "_" + difficultyType);
		}
	}

	public void doDownloadProblemsFalse(String id, int difficultyType,
			int progress) {
		// Failure keeps the progress the caller reports and writes status 2.
		cacheInfoBusiness.updateCacheInfo(id, difficultyType, progress,
				2);
		if (chapterCacheTaskMap != null) {
			chapterCacheTaskMap.remove(id + "_" + difficultyType);
		}
	}

	/**
	 * 开始下载习题
	 */
	public void startDownloadProblems(String id, int difficultyType,
			List<String> problemIds) {

		ProblemsDownloadTask downloadTask = getDownloadTask(id, difficultyType);
		downloadTask.setProblemIds(problemIds);
		downloadTask.setId(id);
		downloadTask.setDownloadListener(downloadListener);

		// The cache record is added before execute, so it exists before the task can report back.
		cacheInfoBusiness.addCacheInfo(id, difficultyType,
				1);
		downloadTask.execute();
	}

	/**
	 * Does nothing when no task is tracked for the key. Unlike the stop methods, it calls
	 * cancelCacheInfo instead of recording the progress.
	 */
	public void cancelDownloadTask(String id, int diffiultyType) {

		ProblemsDownloadTask downloadTask = chapterCacheTaskMap.get(id + "_"
				+ diffiultyType);
		if (null != downloadTask) {
			downloadTask.cancel(true);
			downloadTask.stop();
			cacheInfoBusiness.cancelCacheInfo(id, diffiultyType);
			chapterCacheTaskMap.remove(id + "_" + diffiultyType);
		}
	}

	public void stopDownloadTask(String id, int difficultyType) {
		ProblemsDownloadTask downloadTask = chapterCacheTaskMap.get(id + "_"
				+ difficultyType);
		if (null != downloadTask) {
			downloadTask.cancel(true);
			downloadTask.stop();
			// Saves the task's current progress with status 4, so the record shows how far the
			// download got.
			cacheInfoBusiness.updateCacheInfo(id, difficultyType,
					downloadTask.getProgressBarSize(), 4);
			chapterCacheTaskMap.remove(id + "_" + difficultyType);
		}
	}

	/**
	 * 停止下载
	 * 
	 * @param downloadTask
	 *            下载任务
	 */
	public void stopDownloadTask(ProblemsDownloadTask downloadTask) {
		// Finds the map entry through the task's own id and difficulty instead of through caller
		// arguments.
		if (null != downloadTask) {
			downloadTask.cancel(true);
			cacheInfoBusiness.updateCacheInfo(downloadTask.getId(),
					downloadTask.getDifficultyType(),
					downloadTask.getProgressBarSize(), 4);
			chapterCacheTaskMap.remove(downloadTask.getId() + "_"
					+ downloadTask.getDifficultyType());
		}
	}

	/**
	 * 清除缓存，停止所有缓存任务
	 */
	public void clearCache() {

		// Each tracked task is cancelled and its progress is saved with status 4, then the whole
		// map is emptied.
		Collection<ProblemsDownloadTask> c_taskList = chapterCacheTaskMap
				.values();
		for (ProblemsDownloadTask downloadTask : c_taskList) {
			if (null != downloadTask) {
				downloadTask.cancel(true);
				cacheInfoBusiness.updateCacheInfo(downloadTask.getId(),
						downloadTask.getDifficultyType(),
						downloadTask.getProgressBarSize(), 4);
			} else {
				return;
			}
		}
		chapterCacheTaskMap.clear();
	}
}
