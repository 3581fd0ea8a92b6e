/*
 * Downloads and imports the data files for a list of problem ids in the background, one id at a
 * time, and reports percent progress and a final result to a listener on the UI thread.
 * doInBackground walks the ids and skips any whose entity file already exists; otherwise it
 * fetches a cache file and imports it. The first failure ends the loop and removes that id's
 * ".tmp" file. successCount and problemIds together drive getProgressBarSize. The stop flag, set
 * from outside, ends the loop early with a true result that onPostExecute passes to neither
 * callback.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.midero.uplus.business.DataImportBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.util.List;

public class ProblemsDownloadTask extends AsyncTask<String, Integer, Boolean> {

	public interface ProblemDownloadListener {
		public void updateProgress(String id, int difficulty, int progress);

		public void downloadSuccess(String id, int difficulty);

		public void downloadFalse(String id, int difficulty, int progresBarSize);
	}

	List<String> problemIds;
	private ProblemDownloadListener downloadListener;
	private int difficultyType = 0;
	private String id;
	boolean downloadFalse = false;
	private DataImportBusiness improtBusiness = new DataImportBusiness();
	private int successCount = 0;
	private String currentProblemId;
	private boolean stop = false;

	public ProblemsDownloadTask(List<String> problemIds) {
		super();
		this.problemIds = problemIds;
	}

	public void setDownloadListener(ProblemDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public void setProblemIds(List<String> problemIds) {
		this.problemIds = problemIds;
	}

	public void setDifficultyType(int difficultyType) {
		this.difficultyType = difficultyType;
	}

	public int getDifficultyType() {
		return difficultyType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void stop() {
		stop = true;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The three flags are reset when the background work starts, so a stop() call made before
		// that point is cleared and has no effect.
		downloadFalse = false;
		successCount = 0;
		stop = false;
		if (problemIds != null) {
			for (String problemId : problemIds) {
				if (stop)
					return true;
				currentProblemId = problemId;
				// A failure breaks out of the loop and leaves currentProblemId on the failing id,
				// which the cleanup below uses.
				if (getProblemZipFile(problemId) == false) {
					downloadFalse = true;
					break;
				} else {
					successCount++;
					// publishProgress with no values still triggers onProgressUpdate, which
					// computes the percentage from successCount itself.
					publishProgress();
				}
			}
			if (downloadFalse) {
				deleteTmpFile(currentProblemId);
				return false;
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		LogUtil.i("wlh", "problemDownload onCancelled");
	}

	/**
	 * 得到问题的数据文件,如果存在,直接返回,如果不存在,则去下载
	 */
	private boolean getProblemZipFile(String problemId) {
		// An existing entity file counts as success without any network call. A leftover cache
		// file is imported as is instead of being downloaded again. If the import fails, the cache
		// file is deleted so the next attempt fetches it again.
		boolean result = false;
		if (UserDirHelper.getProblemEntityFile(problemId).exists()) {
			return true;
		} else {
			File problemCatchFile = UserDirHelper.getProblemEntityCatch(problemId);
			if (!problemCatchFile.exists())
				UplusUtils.downloadFile(getProblemDownloadUrl(problemId), UserDirHelper.getProblemEntityCatch(problemId));
			result = improtBusiness.importSingleProblemEntity(problemCatchFile, problemId);
			if (!result) {
				if (problemCatchFile.exists()) {
					problemCatchFile.delete();
				}
			}
			return result;
		}
	}

	private String getProblemDownloadUrl(String problemId) {
		return UserUrlHelper.getProblemEntityUrl(problemId);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (downloadListener != null) {
			downloadListener.updateProgress(id, difficultyType, getProgressBarSize());
		}
	}

	public int getProgressBarSize() {
		// Integer percentage of ids finished, for example 3 of 8 gives 3*100/8 = 37. An empty list
		// reports 100. problemIds must be non-null when this is called.
		return problemIds.size() == 0 ? 100 : (successCount * 100 / problemIds.size());
	}

	private void deleteTmpFile(String problemId) {
		if (TextUtils.isEmpty(problemId))
			return;
		// The temp path is the cache file's absolute path plus ".tmp", and only the failing id's
		// temp file is removed.
		File f = new File(UserDirHelper.getProblemEntityCatch(problemId).getAbsolutePath() + ".tmp");
		if (f.exists()) {
			f.delete();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (downloadListener != null) {
			// A stopped run returns true from doInBackground, so it reaches neither callback.
			if (result && !stop) {
				// 结果为true且没有stop
				downloadListener.downloadSuccess(id, difficultyType);
			} else if (result != true) {
				// 结果为false,无论是否stop,都算失败
				downloadListener.downloadFalse(id, difficultyType, getProgressBarSize());
			}
		}
	}

}
