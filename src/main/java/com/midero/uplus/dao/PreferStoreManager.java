/*
 * Gives the app one shared PreferStore built from the application context, forwards a few settings
 * to it, and combines two stored flags into one check.
 */
package com.midero.uplus.dao;

import com.midero.IManager;
import com.midero.uplus.activity.AppContext;

public class PreferStoreManager implements IManager {
	
	private PreferStore preferStore;
	/**
	 * Created on first getInstance and cleared by destroy.
	 */
	private static PreferStoreManager instance;
	private final static String TAG = PreferStoreManager.class.getSimpleName();
	/**
	 * Held only in memory, separate from PreferStore.hasFavorTopic, and lost when the instance is
	 * destroyed and rebuilt.
	 */
	private boolean hasFavorTopic;
	
	private PreferStoreManager() {
		preferStore = new PreferStore(AppContext.context);
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance; after destroy the next call
	 * builds a new one.
	 */
	public static synchronized PreferStoreManager getInstance() {
		if(instance == null) {
			instance = new PreferStoreManager();
		}
		return instance;
	}
	
	public PreferStore getPreferStore() {
		return preferStore;
	}

	@Override
	public synchronized void destroy() {
		instance = null;
	}
	
	public boolean isHasFavorTopic() {
		return hasFavorTopic;
	}

	public void setHasFavorTopic(boolean hasFavorTopic) {
		this.hasFavorTopic = hasFavorTopic;
	}
	
	public boolean isShowSliddingMenu(){
		return preferStore.isShowSliddingMenu();
	}
	
	public void setShowSliddingMenu(boolean isShow){
		preferStore.setShowSliddingMenu(isShow);
	}
	
	/**
	 * 是否显示解析弹出对话框
	 * @return
	 */
	public boolean shouldShowCommentHelp(){
		// True only when the favor tip has been switched off and the current user has not yet been
		// marked as having opened analysis.
		return !preferStore.isShowFavorTip() && preferStore.isFirstToAnalyse();
	}
	
	public String getServerUrl(){
		return preferStore.getServerUrl();
	}
	
	public void setServerUrl(String serverUrl){
		preferStore.setServerUrl(serverUrl);
	}
	
	public String getFileUrl(){
		return preferStore.getFileUrl();
	}
	
	public void setFileUrl(String fileUrl){
		preferStore.setFileUrl(fileUrl);
	}
}
