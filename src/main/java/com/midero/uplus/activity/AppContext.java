/*
 * Application object set up once per process. It publishes itself in a static field, then
 * initializes the database, crash handler, screen metrics, resources, image loader and data
 * collection, and starts the heartbeat service. exitApp closes the activities tracked by
 * UplusActivityManager and kills the process. loginOut drops per-user state held by the manager
 * singletons and static caches.
 */
package com.midero.uplus.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.OperationActionManager;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.SyncExerciseManager;
import com.midero.uplus.business.TipManager;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.knowledgeshare.KnowledgeShareManager;
import com.midero.uplus.push.HeartService;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.CustomExceptionHandler;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusActivityManager;
import com.midero.uplus.utils.UplusUtils;

/**
 * 应用程序对象，启动时初始化数据库、崩溃处理、屏幕尺寸和心跳服务
 */
public class AppContext extends Application {
	/**
	 * Assigned at the start of onCreate so static helpers such as ClientInfo can reach an
	 * application context.
	 */
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		DaoManager.getInstance().init(this);
		// Installed after the database is set up, so crashes in the later startup steps reach this
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		UplusUtils.initScreen(this);
		ResourceUtil.init(getResources());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DataCollectionHelper.onAppStart();
		startService(new Intent(this, HeartService.class));
	}

	/**
	 * 退出应用
	 */
	public void exitApp() {
		UplusActivityManager.getInstance().exit();
		// Killing the process after the activities close also ends its static state, so the next
		// launch runs onCreate again.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 注销后清除当前用户的缓存数据
	 */
	public void loginOut() {
		UserInfoManager.getInstance().destroy();
		PreferStoreManager.getInstance().destroy();
		SettingManager.getInstance().destroy();
		SyncExerciseManager.getInstance().destroy();
		ProblemManager.getInstance().destroy();
		EnglishWordManager.getInstance().destroy();
		OperationActionManager.getInstance().destroy();
		TipManager.getInstance().destroy();
		// These two caches are cleared through static methods instead of getInstance().destroy().
		KnowledgeShareManager.destroySelf();
		NewInfoManager.clearAll();
	}
}
