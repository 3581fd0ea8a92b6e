/*
 * Asks the server how far a user has mastered each of a set of knowledge ids, using the
 * "getUserKnowledgeMateries" service. doInBackground sends userId and knowledgeIds, then parses
 * the reply into a map from knowledge id to action value held in the resultMap field.
 * onPostExecute reads that field on the UI thread and passes it to the listener, but only when the
 * Bundle's "result" flag is true.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.utils.UplusUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserMasteriesTask extends
		AsyncTask<String, Integer, Bundle> {
	private String[] knowledgeIds;
	private String userId;
	private OnGetUserMasteriesListener listener;
	/**
	 * Written by doInBackground and read in onPostExecute. It may be null when the reply was empty
	 * but the task still reports success.
	 */
	Map<String, Integer> resultMap;
	
	public GetUserMasteriesTask(OnGetUserMasteriesListener listener,
			String userId, String[] knowledgeIds) {
		this.listener = listener;
		this.userId = userId;
		this.knowledgeIds = knowledgeIds;
	}

	/**
	 * The ids and user come from the constructor, so any params passed to execute are ignored.
	 */
	@Override
	/**
	 * 取知识点掌握度
	 */
	protected Bundle doInBackground(String... params) {
		Bundle b = new Bundle();
		// A null id array or empty user id fails at once without a network call. An empty array is
		// still sent to the server.
		if (knowledgeIds == null || TextUtils.isEmpty(userId)) {
			b.putBoolean("result", false);
		} else {
			try {
				NetworkService workService = new NetworkService(AppContext.context);
				Map<String, Object> p = new HashMap<String, Object>();
				p.put("userId", userId);
				p.put("knowledgeIds", knowledgeIds);
				ParamEntity paramEntity = new ParamEntity();
				paramEntity.setParamters(p);
				String param = UplusUtils.paramEntity2String(paramEntity);
				Map<String, String> m = new HashMap<String, String>();
				m.put("serviceId", "getUserKnowledgeMateries");
				m.put("param", param);
				String result = workService.getResult(m);
				resultMap = getResultMap(result);
				saveResultMap(resultMap);
				b.putBoolean("result", true);
			} catch (NetworkException e) {
				e.printStackTrace();
				b.putBoolean("result", false);
			} catch (NetworkConnectException e) {
				e.printStackTrace();
				b.putBoolean("result", false);
			} catch (JsondataException e) {
				e.printStackTrace();
				b.putBoolean("result", false);
			} catch(JSONException e){
				e.printStackTrace();
				b.putBoolean("result", false);
			} catch (Exception e) {
				e.printStackTrace();
				b.putBoolean("result", false);
			}
		}
		return b;
	}
	
	/**
	 * 解析返回的结果为map
	 * @param resultStr
	 * @return
	 * @throws Exception
	 */
	private Map<String, Integer> getResultMap(String resultStr) throws Exception{
		Map<String, Integer> resultMap = null;
		// An empty reply yields null rather than an empty map, and the caller still marks the task
		// as successful.
		if(TextUtils.isEmpty(resultStr)){
			return resultMap;
		}
		JSONObject rootObj = new JSONObject(resultStr);
		// Expects {"body":{"content":{"knowledgeAction":[{"knowledgeId":...,"action":int}]}}}, and
		// a duplicate knowledgeId keeps the last action read.
		JSONArray knowledgeActionArr = rootObj.getJSONObject("body").getJSONObject("content")
			.getJSONArray("knowledgeAction");
		resultMap = new HashMap<String, Integer>();
		for(int i = 0; i < knowledgeActionArr.length(); i ++){
			JSONObject o = knowledgeActionArr.getJSONObject(i);
			String knowledgeId = o.getString("knowledgeId");
			int action = o.getInt("action");
			resultMap.put(knowledgeId, action);
		}
		return resultMap;
	}
	
	private void saveResultMap(Map<String, Integer> resultMap){
		if(resultMap != null && resultMap.isEmpty()){
			
		}
	}

	
	@Override
	protected void onPostExecute(Bundle result) {
		// A failed task produces no callback at all, so a listener that waits for a result gets
		// nothing on failure.
		if (listener != null && result != null) {
			boolean isSuccess = result.getBoolean("result");
			if (isSuccess) {
				listener.onGetUserMasteriesSuccess(resultMap);
			} 
		}
	}

	public interface OnGetUserMasteriesListener {

		public void onGetUserMasteriesSuccess(Map<String, Integer> resultMap);

	}
}
