package com.midero.uplus.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.UplusCommonDbHelper;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.update.VersionManager;
import com.midero.uplus.utils.DataUpdateHandler;
import com.midero.uplus.utils.UplusFileUtil;

import java.io.File;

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
			if (!ps.isHasCopyCommonDb(version)) {
				File commonDir = new File(UserDirHelper.getAppDir(), "common");
				UplusFileUtil.copyAssetZipFilesToDir(IndextActivity.this, "common.zip", commonDir);
				new DataUpdateHandler().importAllDataToDb();
				ps.saveHasCopyCommonDb(version, true);
			}
			VersionManager versionManager = new VersionManager(IndextActivity.this);
			versionManager.getRemoteAppVersion();
			NewInfoManager.haveNewVersion = versionManager.needUpdate();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			PreferStore ps = new PreferStore(IndextActivity.this);
			if (ps.getFirstInstall()) {
				ps.SaveisFirstInstall(false);
				skipActivity(FirstTipActivity.class);
			} else {
				skipActivity(LoginActivity.class);
			}
		}
	}
}
