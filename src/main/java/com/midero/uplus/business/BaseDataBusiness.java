/*
 * Wraps two base-data service calls over NetworkService: schools by area and the list of areas.
 * Each one builds a ParamEntity from its arguments, serialises it, and sends it under a serviceId.
 * The reply is then parsed into a fresh string map through UplusUtils.getResultContent.
 */
package com.midero.uplus.business;

import android.content.Context;

import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.httpservice.ServiceInterface;
import com.midero.uplus.utils.UplusUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class BaseDataBusiness implements ServiceInterface {
	private NetworkService mNetworkService;
	private Context mContext;

	public BaseDataBusiness(Context context) {
		mContext = context;
		mNetworkService = new NetworkService(context);
	}

	public Map<String, String> getAllSchoolByAreaId(String userId, int areaId)
			throws JsondataException, NetworkConnectException,
			NetworkException {
		Map<String, String> map = null;
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);
		paramters.put("areaId", areaId);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		map = new HashMap<String, String>();
		map.put("serviceId", "base_GetAllSchool");
		map.put("param", paramStr);
		String result = mNetworkService.getResult(map);
		// The request map is replaced by a new empty map before parsing, so request fields such as
		// serviceId never appear in the returned result.
		map = new HashMap<String, String>();
		// A null reply or a JSONException gives an empty map rather than null. The declared
		// network and data exceptions still reach the caller.
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, map, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public Map<String, String> getAllArea(String userId)
			throws JsondataException, NetworkConnectException,
			NetworkException {
		Map<String, String> map = null;
		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);
		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		map = new HashMap<String, String>();
		map.put("serviceId", "base_GetAllArea");
		map.put("param", paramStr);
		String result = mNetworkService.getResult(map);
		// As with the school lookup, a null reply or a parse error returns an empty map, not null.
		map = new HashMap<String, String>();
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, map, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

}
