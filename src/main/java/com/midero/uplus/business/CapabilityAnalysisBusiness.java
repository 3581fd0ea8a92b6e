/*
 * Requests ranking and medal data from the analysis service and turns the JSON replies into maps
 * or a number. Every call builds a ParamEntity, serialises it, and sends it under a serviceId
 * through NetworkService. The two user-rank lookups check connectivity first and return null when
 * offline, when the header status is not "1", or when the content is empty. getMockExamRank and
 * getGoldNum skip those checks and read body.content directly, so a malformed reply raises
 * JSONException. The mock-exam request is filled with the current user's profile, read from the
 * database.
 */
package com.midero.uplus.business;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.httpservice.ServiceInterface;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.utils.UplusUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapabilityAnalysisBusiness implements ServiceInterface {

	private NetworkService mNetworkService;
	private NetworkStatus mNetworkStatus;

	public CapabilityAnalysisBusiness(Context context) {
		mNetworkService = new NetworkService(context);
		mNetworkStatus = NetworkStatus.getInstance(context);
	}

	/**
	 * Returns null unless the network is available, the reply is non-null, its header status is
	 * "1" and its content is non-empty. When all of these hold, Jackson decodes the content into a
	 * HashMap.
	 */
	public Map<String, Object> getExamRankRecord(String userId)
			throws JsondataException, NetworkConnectException,
			NetworkException, JsonParseException, JsonMappingException,
			IOException, JSONException {
		Map<String, Object> map = null;
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);

		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		Map<String, String> m = new HashMap<String, String>();
		m.put("serviceId", "sa_getStTopicsetRankByUserId");
		m.put("param", paramStr);
		if (mNetworkStatus.isNetWorkEnable()) {
			String result = mNetworkService.getResult(m);
			if (result != null
					&& "1".equals(getStatusFromJsonStr(result)) == true) {
				// 请求成功，处理返回结果
				String resultJsonStr = UplusUtils.getContentJson(result);
				if (!TextUtils.isEmpty(resultJsonStr)) {
					map = JsonUtility.getObjectMapper().readValue(
							resultJsonStr,
							new TypeReference<HashMap<String, Object>>() {
							});
				}
			}
		}
		return map;
	}

	/**
	 * Follows the same flow as getExamRankRecord, with phaseId added and a different serviceId.
	 */
	public Map<String, Object> getClassmateRankInSameSchool(String userId,
			int phaseType) throws JsondataException, NetworkConnectException,
			NetworkException, JsonParseException, JsonMappingException,
			IOException, JSONException {
		Map<String, Object> map = null;
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);
		paramters.put("phaseId", phaseType);

		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		Map<String, String> m = new HashMap<String, String>();
		m.put("serviceId", "sa_getStTopicsetUserRankByUserId");
		m.put("param", paramStr);
		if (mNetworkStatus.isNetWorkEnable()) {
			String result = mNetworkService.getResult(m);
			if (result != null
					&& "1".equals(getStatusFromJsonStr(result)) == true) {
				// 请求成功，处理返回结果
				String resultJsonStr = UplusUtils.getContentJson(result);
				if (!TextUtils.isEmpty(resultJsonStr)) {
					map = JsonUtility.getObjectMapper().readValue(
							resultJsonStr,
							new TypeReference<HashMap<String, Object>>() {
							});
				}
			}
		}
		return map;
	}

	/**
	 * The headers value is fetched as a string and parsed again, so {"headers":{"status":"1"}}
	 * yields "1". A missing headers or status key throws JSONException.
	 */
	private String getStatusFromJsonStr(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		String headerStr = jsonObj.getString("headers");
		JSONObject headerObj = new JSONObject(headerStr);
		return headerObj.getString("status");
	}

	public Map<String, Object> getMockExamRank(ProblemSet problemSet)
			throws NetworkException, NetworkConnectException,
			JsondataException, JSONException {
		// A new NetworkService built on AppContext.context is used here instead of
		// mNetworkService.
		NetworkService service = new NetworkService(AppContext.context);
		String resultStr = service.getResult(makeRankParameters(problemSet));
		Map<String, Object> result = getRankRecordMap(resultStr);
		// problemSetName is added after the merge, so it overwrites any server key with that name.
		result.put("problemSetName", problemSet.getName());
		return result;
	}

	private Map<String, Object> getRankRecordMap(String resultStr)
			throws JSONException {
		// body.content must hold all three arrays, and a missing one throws JSONException before
		// anything is merged.
		JSONObject resultObj = new JSONObject(resultStr);
		JSONObject bodyObj = resultObj.getJSONObject("body");
		JSONObject contentObj = bodyObj.getJSONObject("content");

		JSONArray schoolResultJsonArray = contentObj
				.getJSONArray("schoolResult");
		JSONArray schoolOneResultJsonArray = contentObj
				.getJSONArray("schoolOneResult");
		JSONArray schoolTwoReulstJsonArray = contentObj
				.getJSONArray("schoolTwoResult");

		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The arrays are merged in order, so a key present in more than one keeps the value from
		// schoolTwoResult, the last one merged.
		addDataToMap(schoolResultJsonArray, resultMap);
		addDataToMap(schoolOneResultJsonArray, resultMap);
		addDataToMap(schoolTwoReulstJsonArray, resultMap);
		return resultMap;
	}

	private void addDataToMap(JSONArray jsonArray, Map<String, Object> map)
			throws JSONException {
		// Only the first object of each array is used, and an empty array adds nothing.
		if (jsonArray != null && jsonArray.length() > 0) {
			String schoolResultMapJson = jsonArray.getJSONObject(0).toString();
			Map<String, Object> schoolResultMap =
					UplusUtils.json2Map(schoolResultMapJson);
			if (!schoolResultMap.isEmpty()) {
				Set<Map.Entry<String, Object>> entrySet = schoolResultMap
						.entrySet();
				for (Map.Entry<String, Object> en : entrySet) {
					map.put(en.getKey(), en.getValue());
				}
			}
		}
	}

	public int getGoldNum(ProblemSet problemSet) throws JsondataException,
			NetworkException, NetworkConnectException, JSONException {
		NetworkService service = new NetworkService(AppContext.context);

		Map<String, Object> parameters =
				new HashMap<String, Object>();
		parameters.put("packageId", problemSet.getId());

		ParamEntity param = new ParamEntity();
		param.setParamters(parameters);
		String paramStr = UplusUtils.paramEntity2String(param);
		Map<String, String> m = new HashMap<String, String>();
		m.put("serviceId", "sa_getStPractMedalByPackageId");
		m.put("param", paramStr);

		String resultStr = service.getResult(m);

		// Reads result[0].gold_medal_numb from body.content. An empty array or a missing field
		// throws JSONException rather than returning a default.
		JSONObject resultObj = new JSONObject(resultStr);
		JSONObject bodyObj = resultObj.getJSONObject("body");
		JSONObject contentObj = bodyObj.getJSONObject("content");
		JSONArray resultJsonArray = contentObj.getJSONArray("result");

		JSONObject goldInfoObj = resultJsonArray.getJSONObject(0);
		return goldInfoObj.getInt("gold_medal_numb");
	}

	private Map<String, String> makeRankParameters(ProblemSet problemSet)
			throws JsondataException {
		Map<String, Object> parameters =
				new HashMap<String, Object>();
		parameters.put("chapterId", problemSet.getId());
		parameters.put("score", problemSet.getScore());
		// commitTime is sent as the string produced by UplusDateUtils.formatTime, not as the raw
		// value.
		parameters.put("commitTime", UplusDateUtils.formatTime(problemSet.getCommitTime()));
		appendUserInfo(parameters);

		ParamEntity param = new ParamEntity();
		param.setParamters(parameters);
		String paramStr = UplusUtils.paramEntity2String(param);
		Map<String, String> m = new HashMap<String, String>();
		m.put("serviceId", "sa_getAppTopicsetExamRankByParamMap");
		m.put("param", paramStr);
		return m;
	}

	private void appendUserInfo(Map<String, Object> parameters) {
		PreferStore store = new PreferStore(AppContext.context);
		// The user row is looked up by the id that PreferStore stores as the current user.
		UserInfo userinfo = DaoManager.getInstance().getUserDao()
				.getUserInfo(store.getCurrentUserId());
		parameters.put("userId", userinfo.getAccountId());
		parameters.put("userName", userinfo.getUserName());
		parameters.put("school", userinfo.getSchoolId());
		// A volunteer school id of -1 is sent as 0, so -1 becomes 0 while a real id such as 12
		// passes through unchanged. The same rule applies to objSchoolTwo.
		parameters.put("objSchoolOne", userinfo.getVolunteerOneId() == -1 ? 0
				: userinfo.getVolunteerOneId());
		parameters.put("objSchoolTwo", userinfo.getVolunteerTwoId() == -1 ? 0
				: userinfo.getVolunteerTwoId());
	}
}
