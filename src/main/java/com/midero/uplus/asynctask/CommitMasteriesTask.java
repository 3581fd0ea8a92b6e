/*
 * Sends a user's mastery action on a knowledge item to the saveOrUpdateMasteries service and, on
 * success, gives the server's yes and no counts to a listener. The request wraps userId,
 * knowledgeId and the action type in a ParamEntity, turns it into a string and sends it as the
 * "param" entry next to the serviceId. Empty ids skip the request, any exception marks failure,
 * and the listener hears only about successes.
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

import org.json.JSONObject;

public class CommitMasteriesTask extends AsyncTask<String, Integer, Bundle>{
	private String userId;
	private String knowledgeId;
	/**
	 * Sent to the service as the "action" value.
	 */
	private int type;
	/**
	 * Both counts start at 0 and stay there unless a non-empty response is parsed.
	 */
	private int badNum = 0;
	private int goodNum = 0;
	private CommitMasteriesListener listener;
	public CommitMasteriesTask(CommitMasteriesListener listener, String userId,String knowledgeId,int type){
		this.userId = userId;
		this.knowledgeId = knowledgeId;
		this.listener = listener;
		this.type = type;
	}

	@Override
	protected Bundle doInBackground(String... arg0) {
		Bundle bundle = new Bundle();
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(knowledgeId)){
			bundle.putBoolean("result", false);
		}else{
			try{
				NetworkService workService = new NetworkService(AppContext.context);
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("userId", userId);
				paramMap.put("knowledgeId", knowledgeId);
				paramMap.put("action", type);
				ParamEntity paramEntity = new ParamEntity();
				paramEntity.setParamters(paramMap);
				String paramStr = UplusUtils.paramEntity2String(paramEntity);
				Map<String,String> paramsMap = new HashMap<String, String>();
				paramsMap.put("serviceId", "saveOrUpdateMasteries");
				paramsMap.put("param", paramStr);
				// getResult throws on a malformed response, so "result" is set to true only after
				// parsing succeeds.
				String resultStr = workService.getResult(paramsMap);
				getResult(resultStr);
				bundle.putBoolean("result", true);
			} catch (JsondataException e) {
				bundle.putBoolean("result", false);
				e.printStackTrace();
			} catch (NetworkException e) {
				bundle.putBoolean("result", false);
				e.printStackTrace();
			} catch (NetworkConnectException e) {
				bundle.putBoolean("result", false);
				e.printStackTrace();
			} catch(Exception exception){
				bundle.putBoolean("result", false);
				exception.printStackTrace();
			}
		}
		return bundle;
	}
	
	/**
	 * The counts come from body.content.result[0], with "yes" going to goodNum and "no" to badNum.
	 * An empty or null response leaves both at 0 and still counts as success. A missing key or
	 * path throws a JSONException, which doInBackground turns into failure.
	 */
	private void getResult(String result) throws Exception{
		if(!TextUtils.isEmpty(result)){
			JSONObject jsonObject = new JSONObject(result).getJSONObject("body").getJSONObject("content").getJSONArray("result").getJSONObject(0);
			goodNum = jsonObject.getInt("yes");
			badNum = jsonObject.getInt("no");
		}
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		// Failures are not reported, because the listener only has a success method.
		if(result != null && listener != null){
			boolean isSuccess = result.getBoolean("result", false);
			if(isSuccess){
				listener.commitSuccess(knowledgeId, goodNum, badNum);
			}
		}
	}
	
	
	public interface CommitMasteriesListener{
		public void commitSuccess(String knowledgeId,int goodNum,int badNum);
	}
}
