/*
 * Reads the update descriptor XML from UplusConfig.APP_UPDATE_URL and compares it with the
 * installed version code. getRemoteAppVersion parses the file into the static remoteVersion, and
 * needUpdate and needForceUpdate read that shared field. Call getRemoteAppVersion first: until it
 * succeeds, remoteVersion is null and both checks return false.
 */
package com.midero.uplus.update;

import android.content.Context;

import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.UplusConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionManager {
	private Context mContext;
	public final static int NEED_UPDATE = 112;
	public final static int NOT_NEED_UPDATE = 113;
	
	/**
	 * Static, so every VersionManager instance shares the most recently fetched result; a failed
	 * fetch resets it to null.
	 */
	public static RemoteVersionInfo remoteVersion;
	private static final String TAG = VersionManager.class.getSimpleName();
	
	public VersionManager(Context context){
		this.mContext = context;
	}
	
	/**
	 * 获取远程app版本信息
	 * @return
	 */
	public RemoteVersionInfo getRemoteAppVersion(){	    
		 URL url = null;
		 InputStream input = null;
		 try {
			//获取xml文件
			url = new URL(UplusConfig.APP_UPDATE_URL + "uplus_update_android.xml");
			LogUtil.d(TAG,"getRemoteAppVersion:" + url);
			 
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Connecting and reading each time out after 15 seconds, and either timeout lands in
			// the catch block below.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			input = conn.getInputStream();
			XmlPullParserFactory xmlParser = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlParser.newPullParser(); 
			parser.setInput(input, "UTF-8");
			
			//解析xml文件
			int eventType = parser.next();
			remoteVersion = new RemoteVersionInfo();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					// 应用信息
					if("Name".equals(nodeName)){
						String apkFileName = parser.nextText();
						remoteVersion.setAppName(apkFileName);
					}else if("VersionCode".equals(nodeName)){
						// Non-numeric text throws NumberFormatException, which the catch turns
						// into a null result.
						int versionCode = Integer.parseInt(parser.nextText());
						remoteVersion.setVersionCode(versionCode);
					}else if("VersionName".equals(nodeName)){
						String versionName = parser.nextText();
						remoteVersion.setVersionName(versionName);
					}else if("Item".equals(nodeName)){
						String fixInfo = parser.nextText();
						remoteVersion.addFixInfo(fixInfo);
					}else if("ForceVersionCode".equals(nodeName)){
						int forceVersionCode = Integer.parseInt(parser.nextText());
						remoteVersion.setForceVersionCode(forceVersionCode);
					}
				}
				eventType = parser.next();
			}
		 }catch(Exception e){
			 DataCollectionHelper.saveException("21 " + e.toString());
			 e.printStackTrace();
			 // Any failure discards the partly filled object so callers never see incomplete data.
			 remoteVersion = null;
		 }finally{
			 try {
				 if(input != null)
					 input.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		 }
		 return remoteVersion;
	}
	
	
	/**
	 * 检查App是否需要更新
	 * @return
	 */
	public boolean needUpdate(){
		int currentVersionCode = PhoneUtils.getVersionCode();
		// A current code of -1 makes the check return false. Example: remote 12 against installed
		// 11 returns true; 11 against 11 returns false.
		if(currentVersionCode != -1 && remoteVersion != null){
			if(remoteVersion.getVersionCode() > currentVersionCode){
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * 是否需要强制升级
	 * @return
	 */
	public boolean needForceUpdate(){
		int currentVersionCode = PhoneUtils.getVersionCode();
		if(currentVersionCode != -1 && remoteVersion != null){
			// Uses >=, so a force code equal to the installed code forces the update. Example:
			// force 5 with installed 5 returns true; force 4 with installed 5 returns false.
			if(remoteVersion.getForceVersionCode() >= currentVersionCode){
				return true;
			}
		}
		return false;
	}
}
