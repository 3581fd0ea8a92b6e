/*
 * Runs pending one-time data migrations in the background. It reads a comma-separated list of
 * pending versions from PreferStore and runs the matching step for each entry in order. Version
 * "1" imports preset data and reworks exercise records. Version "2" clears the entity cache,
 * merges each package's images and topics into shared folders, repairs resource rows and downloads
 * the package JSON of every exercise package. Progress reaches OnUpdateDataListener through
 * publishProgress, and the force-update flag is cleared only when the whole list finishes.
 */
package com.midero.uplus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;

import com.midero.uplus.R;
import com.midero.uplus.business.DataImportBusiness;
import com.midero.uplus.business.QueryCommidityBusiness;
import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.business.ResDownloadInfoBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.utils.DataUpdateHandler;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ForceUpdateDataAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private Context mContext;
	private OnUpdateDataListener updateListener;
	/**
	 * Running total of the shares of completed steps; doInBackground resets it to zero at the
	 * start of each run.
	 */
	private int progressSize = 0;

	public ForceUpdateDataAsyncTask(Context ctx, OnUpdateDataListener listener) {
		mContext = ctx;
		updateListener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		PreferStore prefStore = new PreferStore(mContext);
		String versions = prefStore.getDataUpdateVersions();
		boolean isOk = true;
		progressSize = 0;
		// An empty or missing list means nothing is pending, so progress jumps to 100 and the run
		// succeeds without touching the force-update flag.
		if (TextUtils.isEmpty(versions)) {
			publishProgress(100);
			return isOk;
		}
		String[] versionsArr = versions.split(",");
		// Each entry gets an equal integer share: "1,2" gives 50 each, three entries give 33 each,
		// and the final publishProgress(100) covers the remainder lost to rounding. Entries other
		// than "1" and "2" still take a share but run no step.
		int eveSize = 100;
		if (versionsArr.length != 0) {
			eveSize = 100 / versionsArr.length;
		}
		for (String str : versionsArr) {
			if ("1".equals(str)) {
				// A failed step returns false at once and leaves the force-update flag set; steps
				// that finished before it have already been passed to removeDataUpdateVersion.
				isOk = doUpdate1();
				if (isOk) {
					prefStore.setNeesUpdateDataFlag(false);
					prefStore.removeDataUpdateVersion("1");
					progressSize += eveSize;
					publishProgress(progressSize);
				} else {
					return isOk;
				}
			}
			if ("2".equals(str)) {
				isOk = doUpdate2();
				if (isOk) {
					prefStore.removeDataUpdateVersion("2");
					progressSize += eveSize;
					publishProgress(progressSize);
				} else
					return isOk;
			}
		}

		// Reached only when no step failed.
		publishProgress(100);
		prefStore.setForceUpdateDataFlag(false);
		return isOk;
	}

	private boolean doUpdate1() {
		DataImportBusiness business = new DataImportBusiness();
		DataUpdateHandler updatehandler = new DataUpdateHandler();
		// Both calls run whatever the first one returns; the step succeeds only if both return
		// true.
		boolean result1 = business.addPresetData(); // 导入预置数据
		boolean result2 = updatehandler.updateProblemAndProblemSet();// 处理练习信息
		return result1 && result2;
	}

	private boolean doUpdate2() {
		try {
			boolean resultOk = false;
			// An IOException from this delete skips the rest of the step and makes it return
			// false.
			FileUtils.deleteDirectory(UserDirHelper.getEntityCacheDir());
			// These are absolute values, so within this step the bar shows 30 and then 60,
			// whatever share earlier steps had reached; updateLocalPackages continues from 60.
			publishProgress(30);
			moveUserFiles();
			publishProgress(60);
			updateResourceTable();
			resultOk = updateLocalPackages();
			return resultOk;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void moveUserFiles() {
		File rootDir = UserDirHelper.getEntityDir();
		if (rootDir.exists() && rootDir.isDirectory()) {
			// Each child goes to movePackageFiles, which ignores anything that is not a directory.
			for (File subFile : rootDir.listFiles()) {
				movePackageFiles(subFile);
			}
		}
	}

	private void updateResourceTable() {
		ResDownloadInfoBusiness resBusiness = new ResDownloadInfoBusiness();
		List<ResDownloadInfo> resList = resBusiness.getAllResources();
		if (resList == null || resList.isEmpty()) {
			return;
		}
		QueryCommidityBusiness commidityBusiness = new QueryCommidityBusiness();
		for (ResDownloadInfo info : resList) {
			// The relation id is the archive name without ".zip", so "abc.zip" gives "abc";
			// replace drops every occurrence, not only a trailing one.
			String relId = info.getFileName().replace(".zip", "");
			Commidity commidity = commidityBusiness.getCommidityByRelId(relId);
			// The status is set on every loaded row, but only rows with a matching commodity are
			// written back.
			info.setStatus(Constant.DOWNLOAD_SUCCESS);// 已完成下载
			if (commidity != null) {
				// When the stored id differs from the commodity id, the row is deleted and added
				// again under the commodity id, because the key itself changes.
				if (!commidity.getCommidityId().equals(info.getId())) {
					resBusiness.deleteResourceById(info.getId());
					info.setId(commidity.getCommidityId());
					resBusiness.addResource(info);
				} else {
					resBusiness.updateResource(info);
				}
			}
		}
	}

	/**
	 * Moves the package's images and topic files into the shared Entity folders under the app
	 * directory, then deletes the package directory; it returns true in every case.
	 */
	private boolean movePackageFiles(File packageDir) {
		if (packageDir.exists() && packageDir.isDirectory()) {
			File img = new File(packageDir, "res/file/img");
			File commonImg = new File(UserDirHelper.getAppDir(), "Entity/res/file/img");
			createDir(commonImg);
			if (img.exists() && img.isDirectory()) {
				for (File file : img.listFiles()) {
					String name = file.getName();
					file.renameTo(new File(commonImg, name));
				}
			}

			File topics = new File(packageDir, "topics");
			File commonTopics = new File(UserDirHelper.getAppDir(), "Entity/topics");

			createDir(commonTopics);

			if (topics.exists() && topics.isDirectory()) {
				for (File file : topics.listFiles()) {
					String name = file.getName();
					file.renameTo(new File(commonTopics, name));
				}
			}

			try {
				FileUtils.deleteDirectory(packageDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void createDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// If a plain file sits at the target path, it is replaced with a directory.
		if (dir.isFile()) {
			dir.delete();
			dir.mkdirs();
		}
	}

	private boolean updateLocalPackages() {
		boolean result = false;
		QueryPackageBusiness packageBus = new QueryPackageBusiness();
		List<String> packageIds = packageBus.getPackageIds(new Integer[] { PackageCategoryType.EXERCISE_PACKAGE }, true);
		// With no exercise packages there is nothing to refresh, and that counts as success.
		if (packageIds == null || packageIds.isEmpty()) {
			result = true;// 直接返回成功
			return result;
		}
		// Without a network the step fails after the toast, so the force-update flag stays set.
		if (!NetworkStatus.getInstance(mContext).isNetWorkEnable()) {
			UplusUtils.showToast(mContext, mContext.getString(R.string.toakt_net_error), Gravity.CENTER);
			return result;
		}
		// 更新所有包中packagejson 文件
		for (int i = 0, eveP = 40, size = packageIds.size(); i < size; i++) {
			String packageId = packageIds.get(i);
			result = downloadPackageJson(packageId);
			if (!result) {
				return result;// 失败 返回
			}
			// Maps package progress onto 60 to 100. With 4 packages, i from 0 to 3 gives 60, 70,
			// 80 and 90; the final 100 comes from doInBackground.
			publishProgress(+60 + (i * eveP) / size);
		}
		return true;

	}

	private boolean downloadPackageJson(String pkgId) {
		String url = UserUrlHelper.getPackageJsonUrl(pkgId);
		File outFile = UserDirHelper.getInnerPkgContentFile(pkgId);
		return UplusUtils.downloadFile(url, outFile);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		if (updateListener != null) {
			// Only the first value is forwarded, always with an empty tag.
			updateListener.onUpdateProgress("", values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (updateListener != null) {
			if (result) {
				updateListener.updateSuccess();
			} else {
				updateListener.updateFalse();
			}
		}
	}

	public static interface OnUpdateDataListener {
		void onUpdateProgress(String progressTag, int progress);

		void updateSuccess();

		void updateFalse();
	}
}
