/*
 * Launch screen that does its startup work in a background task and then routes the user. The task
 * unzips and imports the bundled common data once per database version, fills the area table from
 * the server when it is empty, and checks for a new app version. onPostExecute then opens the
 * intro on the first install and the login screen otherwise.
 */
package com.midero.uplus.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.fasterxml.jackson.core.type.TypeReference;
import com.midero.uplus.business.BaseDataBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.AreaDbHelper;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.UplusCommonDbHelper;
import com.midero.uplus.model.Area;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.update.VersionManager;
import com.midero.uplus.utils.DataUpdateHandler;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.UplusFileUtil;

import java.io.File;
import java.util.List;

/**
 * 启动页：导入公共数据、检查新版本，首次安装进入简介页，否则进入登录页
 */
public class IndextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new StartTask().execute();
	}

	private class StartTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PreferStore ps = new PreferStore(IndextActivity.this);
			int version = UplusCommonDbHelper.DATABASE_VERSION;
			// Keyed by DATABASE_VERSION, so raising that constant makes the next launch unzip and
			// import common.zip again.
			if (!ps.isHasCopyCommonDb(version)) {
				File commonDir = new File(UserDirHelper.getAppDir(), "common");
				UplusFileUtil.copyAssetZipFilesToDir(IndextActivity.this, "common.zip", commonDir);
				new DataUpdateHandler().importAllDataToDb();
				// The flag is saved only after the import, so if the process dies partway the
				// whole step runs again on the next launch.
				ps.saveHasCopyCommonDb(version, true);
			}
			// 省市列表从服务器取一次，存入area.db
			if (DaoManager.getInstance().getAreaDao().getAllArea().isEmpty()) {
				try {
					// resultData is expected to hold a JSON array of areas, and each one is saved
					// with a null second argument.
					String areas = new BaseDataBusiness(IndextActivity.this).getAllArea(ps.getCurrentUserId()).get("resultData");
					AreaDbHelper areaDbHelper = new AreaDbHelper(IndextActivity.this);
					for (Area area : JsonUtility.getObjectMapper().<List<Area>>readValue(areas, new TypeReference<List<Area>>() {})) {
						areaDbHelper.saveAreaToDb(area, null);
					}
					areaDbHelper.close();
				} catch (Exception e) {
					// Any failure here is only printed and startup goes on; the fetch runs again
					// next launch if the table is still empty.
					e.printStackTrace();
				}
			}
			VersionManager versionManager = new VersionManager(IndextActivity.this);
			versionManager.getRemoteAppVersion();
			// Kept in a static flag so other screens can read it.
			NewInfoManager.haveNewVersion = versionManager.needUpdate();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			PreferStore ps = new PreferStore(IndextActivity.this);
			if (ps.getFirstInstall()) {
				// Cleared before navigating, so the intro shows only once.
				ps.SaveisFirstInstall(false);
				skipActivity(FirstTipActivity.class);
			} else {
				skipActivity(LoginActivity.class);
			}
		}
	}
}
