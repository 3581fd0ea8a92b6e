/*
 * Process-wide singleton that fetches operational activities from the server, attaches images to
 * them and caches each list in memory under a key built from user id and package id.
 * getAvailableActivity sends queryAvailablyActivity through NetworkService, parses the "result"
 * array into OperationAction objects, stamps each with the key and the server time and stores the
 * list; getOperationAction later returns the first cached entry for a key. The favorite methods
 * pass actions with the current user's study phase to the operation action DAO. destroy drops the
 * singleton reference, so the next getInstance builds a new manager with an empty cache.
 */
package com.midero.uplus.business;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.midero.IManager;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.model.OperationAction;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.ImageUtils;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.ServerTimeUtils;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationActionManager implements IManager {

	private static OperationActionManager instance;
	private static final String TAG = OperationActionManager.class
			.getSimpleName();
	private NetworkService workService;
	/**
	 * Wrapped with synchronizedMap so single gets and puts from several threads don't corrupt the
	 * map; each put replaces a whole list for its key.
	 */
	private Map<String, List<OperationAction>> mAllOperationAction = Collections
			.synchronizedMap(new HashMap<String, List<OperationAction>>());

	private OperationActionManager() {
		workService = new NetworkService(AppContext.context);
	}

	/**
	 * Lazily created under the class lock; the constructor reads AppContext.context, so that must
	 * be set before the first call.
	 */
	public static synchronized OperationActionManager getInstance() {
		if (instance == null) {
			instance = new OperationActionManager();
		}
		return instance;
	}

	@Override
	public synchronized void destroy() {
		instance = null;
	}

	private List<OperationAction> getOperationActionFromJson(String jsonStr)
			throws JSONException {
		JSONObject jsObject = new JSONObject(jsonStr);
		// "result" and later "error" are required: getJSONArray and getString throw JSONException
		// when absent, so a reply without "error" discards the actions already parsed, and
		// getAvailableActivity returns null.
		JSONArray jsResult = jsObject.getJSONArray("result");
		List<OperationAction> actions = new ArrayList<OperationAction>(
				jsResult.length());
		for (int i = 0, size = jsResult.length(); i < size; i++) {
			String actionJson = jsResult.getString(i);
			OperationAction action = JsonUtility.stringToObject(actionJson,
					OperationAction.class);
			// Entries for which stringToObject returns null are skipped, so the list can be
			// shorter than the array.
			if (action != null) {
				actions.add(action);
			}
			LogUtil.d(TAG, "action " + i + " :" + action);

		}
		String error = jsObject.getString("error");
		Log.d(TAG, "actions:" + actions);
		Log.d(TAG, "error:" + error);
		return actions;
	}

	/**
	 * 获取可用的活动列表
	 * 
	 * @return
	 */
	public List<OperationAction> getAvailableActivity0(UserInfo userInfo) {
		// Passes an empty package id, giving a key such as "u1_" for account "u1".
		return getAvailableActivity(userInfo.getAccountId(), "");
	}

	public List<OperationAction> getAvailableActivity(String userId,
			String packageId) {
		LogUtil.d(TAG, "getAvailableActivity userId:" + userId + ", packageId:"
				+ packageId);

		List<OperationAction> operationAction = null;
		try {
			Map<String, Object> paramters = new HashMap<String, Object>();
			String versionName = PhoneUtils.getVersionName();
			paramters.put("version", versionName);
			paramters.put("userId", userId);
			paramters.put("package_id", packageId);
			ParamEntity param = new ParamEntity();
			param.setParamters(paramters);

			String paramStr = UplusUtils.paramEntity2String(param);
			Map<String, String> paramsMap = new HashMap<String, String>();

			paramsMap.put("serviceId", "queryAvailablyActivity");
			paramsMap.put("param", paramStr);

			String resultStr = workService.getResult(paramsMap);
			// A null or empty reply leaves operationAction null, so null is returned and the cache
			// is unchanged.
			if (!TextUtils.isEmpty(resultStr)) {
				String content = UplusUtils.getContentJson(resultStr);
				operationAction = getOperationActionFromJson(content);
			}
			if (operationAction != null) {

				// Example: user "u1" and package "p9" give "u1_p9"; a null package gives
				// "u1_null", a different key from the "u1_" used by getAvailableActivity0.
				String key = getOperationKey(userId, packageId);
				for (OperationAction action : operationAction) {
					// Bitmaps are attached before the list is cached, so cached entries already
					// carry their images.
					initBannerImg(action);
					action.setKey(key);
					action.setUpdateTime(ServerTimeUtils.getServerTime());
				}
				mAllOperationAction.put(key, operationAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operationAction;
	}

	public List<OperationAction> getAvailableActivity(String userId,
			ProblemPackage currentPackage) {

		String packageId = null;
		if (currentPackage != null) {
			packageId = currentPackage.getId();
		}
		List<OperationAction> operationAction = getAvailableActivity(userId,
				packageId);
		if (operationAction != null) {
			for (OperationAction action : operationAction) {
				// The cached list holds these same action objects, so the package set here is also
				// visible through getOperationAction.
				action.setProblemPackage(currentPackage);
			}
		}
		return operationAction;
	}

	private void initBannerImg(OperationAction operationAction) {
		Bitmap bannerImg = ImageUtils.getBitmap(operationAction
				.getClientBanner());
		Bitmap shareImg = ImageUtils.getBitmap(operationAction.getSharePic());
		operationAction.setBannerImg(bannerImg);
		operationAction.setShareImg(shareImg);

	}

	public OperationAction getOperationAction(String userId, String packageId) {
		String key = getOperationKey(userId, packageId);
		return getOperationAction(key);
	}

	public OperationAction getOperationAction(String key) {
		OperationAction action = null;
		List<OperationAction> operationActions = mAllOperationAction.get(key);
		// Only the first action of the list is returned; null when the key was never fetched or
		// its list is empty.
		if (operationActions != null && operationActions.size() > 0) {
			action = operationActions.get(0);
		}
		return action;
	}

	public static String getOperationKey(String userId, String packageId) {
		return userId + "_" + packageId;
	}

	public OperationAction getTestOperationAction(String key) {
		// Builds a fixed action from constant values, with images loaded by initBannerImg, without
		// calling the service or touching the cache; the later setLinkAddress call replaces the
		// first link.
		OperationAction action = new OperationAction();
		action.setActivityId("f558d06d15714ebf9175e3c314d7629f");
		action.setActivityName("【饍饍趣闻】地图上的神奇颜色");
		action.setClientBanner("http://203.0.113.10/ztmomo/activity/aZoNKzU6H/images/f26d35bcf07e41f1aee3379c77a43fcc.jpg");
		action.setLinkAddress("http://203.0.113.10/ztmomo/activity/aZoNKzU6H/hd.html");

		action.setTemplateType(OperationAction.TEMPLATE_TYPE_PICTURE_TEXT);
		action.setActivityType(OperationAction.ACTIVITY_TYPE_NORMAL);
		action.setSharePic("http://203.0.113.10/ztmomo/activity/aZoNKzU6H/images/2ebed390ff144ad5855e31a6738c10ed.jpg");
		action.setShareWord("【饍饍趣闻】地图上的神奇颜色]");
		action.setUpdateTime(ServerTimeUtils.getServerTime());
		initBannerImg(action);
		action.setLinkAddress("http://203.0.113.11:8080/operation/atc/preview.jspx?activityId=e8241b1eb4ac40da9e526d92a561a1f5");
		return action;
	}

	public void addFavor(OperationAction action) {
		// Each favorite method reads the current user's study phase and passes it to the DAO with
		// the action; getCurrentUserInfo must return a user here.
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		DaoManager.getInstance().getOperationActionDao().add(action, phaseId);
	}

	public void deleteFavor(OperationAction action) {
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		DaoManager.getInstance().getOperationActionDao()
				.delete(action, phaseId);
	}

	public boolean isFavor(OperationAction action) {
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		return DaoManager.getInstance().getOperationActionDao()
				.isFavor(action, phaseId);
	}

	public List<OperationAction> getAllFavorOperationAction() {
		int phaseId = UserInfoManager.getInstance().getCurrentUserInfo()
				.getStudyPhase();
		return DaoManager.getInstance().getOperationActionDao()
				.getFavorOperationAction(phaseId);
	}
}
