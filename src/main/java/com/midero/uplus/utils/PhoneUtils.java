/*
 * Gathers device and app facts for the rest of the app: a device identifier built from a chain of
 * fallbacks, a hashed combined identifier, the app version name and code, the Wi-Fi MAC, a SIM
 * operator label, the OS release, the device name and the screen size. Every lookup that needs a
 * context goes through the static mContext, captured from AppContext when the class first loads.
 * Several results are cached in static fields and returned unchanged afterwards. Permission-gated
 * reads go through checkPermissions and yield an empty string or null when the permission is
 * missing.
 */
package com.midero.uplus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.datecollection.DataCollectionHelper;

public class PhoneUtils {
	public static final int SIMPLIFIED_CHINESE = 0; // 简体中文
	public static final int TRADITIONAL_CHINESE = 1; // 繁体中文
	public static final int ENGLISH = 2; // American English

	/**
	 * Read once during class initialization, so later changes to AppContext.context are not seen
	 * here; if it is null at that moment, every method that dereferences mContext throws.
	 */
	private static Context mContext = AppContext.context;
	private static String deviceId;
	private static String macAddress;
	private static String versionName;
	private static int versionCode;
	private static String deviceUniqueId;

	private static final String TAG = PhoneUtils.class.getSimpleName();

	private static final int VER_LEN = 3;
	private static int[] VER = new int[VER_LEN];

	/** 获取设备的id */
	public static String getDeviceId() {
		if (deviceId == null) { // 尝试依次获取系统提供的DeviceId, MacAddress, AndroidId,Build信息
			String devideInfo = getDeviceIdFromSystem();
            if(TextUtils.isEmpty(devideInfo)) {
                devideInfo = getMacAddress();
                if (TextUtils.isEmpty(devideInfo)) {
                    devideInfo = getAndroidId();
                    if (TextUtils.isEmpty(devideInfo)) {
                        devideInfo = getBuildInfo();
                    }
                }
            }
			// The value stored here is never null, because each fallback is used only when
			// non-empty and the last one always yields digits, so the chain runs only on the first
			// call.
			deviceId = devideInfo;
			LogUtil.i(TAG, "getDeviceId deviceId:" + deviceId);
		}
		return deviceId;
	}

	/**
	 * 获取系统提供的设备信息，需要android.permission.READ_PHONE_STATE权限，如果未取得权限，将返回空值
	 * 
	 * @return
	 */
	private static String getDeviceIdFromSystem() {
		// Starts as the empty string so a missing permission yields "" rather than null; a null
		// from TelephonyManager is also covered by the TextUtils.isEmpty checks in getDeviceId.
		String deviceId = "";
		// 从系统TelephonyManager类中获取设备ID,该设备ID为手机唯一串号（IMEI，PIN或MEID或评估ESN排序）
		if (checkPhoneState(mContext)) {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}
		LogUtil.i(TAG, "getDeviceIdFromSystem deviceId:" + deviceId);
		return deviceId;
	}

	/**
	 * 获取版本号 从系统获取当前版本名
	 * 
	 * @return 当前版本名
	 */
	public static String getVersionNameFromSystem() {
		String curversion = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			curversion = pi.versionName;
			if (curversion == null || curversion.length() <= 0) {
				curversion = "";
			}
		} catch (Exception e) {
			if (UplusConfig.isDebug) {
				Log.e("VersionInfo", "Exception", e);
			}
			// After a failure the method still returns the empty string set above.
			DataCollectionHelper.saveException("15 " + e.toString());
		}
		return curversion;
	}

	/**
	 * 获得当前应用正式的版本名
	 * 
	 * @return
	 */
	public static String getVersionName() {
		// An empty name is cached too, since only null triggers the lookup, so a failed first read
		// is not retried.
		if (versionName == null)
			versionName = getVersionNameFromSystem();
		return versionName;
	}

    /**
     * 获取应用的Code
     * @return
     */
    public static int getVersionCode(){
        // Zero or negative codes trigger a new query, so the -1 returned on a lookup failure is
        // retried on every call instead of being kept.
        if(versionCode<=0){
            versionCode = getVersionCodeFromSystem();
        }
        return versionCode;
    }
    private static int getVersionCodeFromSystem() {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            DataCollectionHelper.saveException("14");
        }
        return packageInfo != null ? packageInfo.versionCode : -1;
    }

	/** 获取MAC地址，获取不到时返回空值 */
	public static String getMacAddress() {
		// A null result is not cached, so while the permission or the connection info is missing
		// every call asks WifiManager again.
		if (macAddress == null) {
			macAddress = getMacAddressFromSystem();
		}
		return macAddress;
	}

	/**
	 * 获取系统WifiManager类中提供的MAC地址，
	 * 需要android.permission.ACCESS_WIFI_STATE权限，如果未取得权限，将返回空值
	 * 
	 * @return
	 */
	public static String getMacAddressFromSystem() {
		String macAddress = null;
		// Returns null when ACCESS_WIFI_STATE is not granted, when the service is absent, or when
		// there is no connection info.
		if (checkPermissions(mContext, android.Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != info) {
				macAddress = info.getMacAddress();
			}
		}
		return macAddress;
	}

	/**
	 * 通过SIM卡 IMSI获取运营商名称 ： IMSI：国际移动用户识别码(IMSI ： International Mobile Subscriber
	 * Identification Number)是区别移动用户的标志， 储存在SIM卡中，可用于区别移动用户的有效信息。
	 * IMSI由MCC、MNC组成，其中MCC为 移动国家号码，由3位数字组成，唯一地识别移动客户所属的国家，我国为460；
	 * MNC为网络id，由2位数字组成， 用于识别移动客户所归属的移动网络，中国移动为00，中国联通为01,中国电信为03；
	 * 合起来就是（也是Android手机中APN配置文件中的路由id）
	 *         中国移动：46000 46002 中国联通：46001 中国电信：46003
	 */
	public static String getProvidersName() {
		String providersName = null;
		// Without READ_PHONE_STATE, with no subscriber id, or with a prefix outside the groups
		// below, the result is null.
		if (checkPermissions(mContext, android.Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String id = telephonyManager.getSubscriberId();
			if (id != null) {
				// getSubscriberId()方法就是查询当前手机卡的IMSI码，最前面三位是MCC，紧接着两到三位是MNC
				if (id.startsWith("46000") || id.startsWith("46002")) {
					providersName = "移动";
				} else if (id.startsWith("46001")) {
					providersName = "联通";
				} else if (id.startsWith("46003")) {
					providersName = "电信";
				}
			}
		}
		return providersName;
	}

	/** 获取系统版本号，需要android.permission.READ_PHONE_STATE权限，否则返回空串 */
	public static String getSdkVersion() {
		String osVersion = "";
		// 从系统Build类中获取手机系统版本号
		if (checkPhoneState(mContext)) {
			osVersion = android.os.Build.VERSION.RELEASE;
		}
		LogUtil.i(TAG, "getSdkVersion OsVerson:" + osVersion);
		return osVersion;
	}

	/**
	 * 获得一个设备唯一码
	 * 
	 * @return
	 */
	public static String getDeviceUniqueId() {
		if (deviceUniqueId == null) {
			// Uses the raw system id rather than getDeviceId's fallback chain, so all four sources
			// always feed the hash; a null part becomes the text "null" through string
			// concatenation, and an empty one adds nothing.
			String deviceId = getDeviceIdFromSystem();
			String buildInfo = getBuildInfo();
			String androidId = getAndroidId();
			String wlanMac = getMacAddress();
			String devideInfo = deviceId + buildInfo + androidId + wlanMac;
			// Hashed with the project's MD5 helper; the first result is cached for the life of the
			// process.
			String md5Str = MD5.encodeString(devideInfo, MD5.LONG_TYPE, false);
			deviceUniqueId = md5Str;
			LogUtil.i(TAG, "deviceUniqueId: " + deviceUniqueId);
		}
		return deviceUniqueId;
	}

	/**
	 * 获取系统Build类中的各种设备信息
	 * 
	 * @return
	 */
	private static String getBuildInfo() {
		// Each field's length mod 10 is appended as one decimal digit after the fixed
		// two-character prefix, giving 15 characters; % binds before +, and because the left
		// operand is already a String, + concatenates instead of adding. Example: a 12-character
		// BOARD adds the digit 2 and a 7-character BRAND adds 7.
		String buildInfo = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length()
				% 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
				+ Build.USER.length() % 10;
		LogUtil.i(TAG, "getBuildInfo buildInfo:" + buildInfo);
		return buildInfo;
	}

	/**
	 * 获取系统Secure类中提供的设备id(ANDROID_ID)
	 * 
	 * @return
	 */
	private static String getAndroidId() {
		// Settings.Secure.getString returns null when the setting is absent, in which case
		// getDeviceId falls through to getBuildInfo.
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		LogUtil.i(TAG, "getAndroidId androidId:" + androidId);
		return androidId;
	}

	/** 获取设备名称 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix test is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme
		// X1", while model "Acme X1" gives "Acme Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Upper-cases only the first character and leaves the rest untouched; null or empty input
	 * gives the empty string.
	 */
	private static String capitalize(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		char first = str.charAt(0);
		if (Character.isUpperCase(first)) {
			return str;
		} else {
			return Character.toUpperCase(first) + str.substring(1);
		}
	}

	/**
	 * 判断是否可获取系统Phone状态
	 * 
	 * @param context
	 *            上下文对象
	 * @return true为正常可读取，否则为不可读
	 */
	public static boolean checkPhoneState(Context context) {
		return checkPermissions(context, android.Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * 判断是否获取有特定的权限
	 * 
	 * @param paramContext
	 *            上下文对象
	 * @param permission
	 *            权限名称
	 * @return true为有 false为没有
	 */
	public static boolean checkPermissions(Context paramContext, String permission) {
		PackageManager localPackageManager = paramContext.getPackageManager();
		// Any result other than PERMISSION_GRANTED counts as not granted.
		return localPackageManager.checkPermission(permission, paramContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	
	/**
	 * 获取屏幕分辨率
	 * @return 	宽度*高度
	 */
	public static String getResolution(){
		DisplayMetrics dm = new DisplayMetrics();
		dm=mContext.getResources().getDisplayMetrics();
		// Width and height are in pixels, for example 1080*1920.
		String re =dm.widthPixels+"*"+dm.heightPixels;
		return re;
	}
}
