/*
 * Fetches, off the UI thread, yes and no counts per knowledge id from the "getMasteriesCount"
 * service and hands them to a listener on the UI thread. doInBackground builds the request, parses
 * the reply into the resultMap field and stores only a success flag in the returned Bundle.
 * onPostExecute reads that flag and, on success, passes resultMap to the listener. A null id array
 * or any exception gives a false flag and no callback.
 */
package com.midero.uplus.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.utils.UplusUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllMasteriesTask extends  AsyncTask<String, Integer, Bundle> {

	private GetAllMasteriesListener listener;
	private String[] knowledgeIds;
	
	public GetAllMasteriesTask(GetAllMasteriesListener listener,
			String[] knowledgeIds) {
		super();
		this.listener = listener;
		this.knowledgeIds = knowledgeIds;
	}

	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after doInBackground
	 * returns.
	 */
	private Map<String,Pair<Integer,Integer>> resultMap;
	
	/**
	 * 子线程中运行
	 */
	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle = new Bundle();
		// A null array skips the request; an empty array is still sent.
		if (knowledgeIds == null) {
			bundle.putBoolean("result", false);
		}else{
			try {
				NetworkService workService=new NetworkService(AppContext.context);
				Map<String, Object> parameters = new HashMap<String, Object>();
				
				// The ids travel as an array inside ParamEntity, which is serialized to a string
				// under "param" next to "serviceId".
				parameters.put("knowledgeIds", knowledgeIds);
				ParamEntity param = new ParamEntity();
				param.setParamters(parameters);
				String paramStr = UplusUtils.paramEntity2String(param);
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("serviceId", "getMasteriesCount");
				paramsMap.put("param", paramStr);
				
				String resultStr = workService.getResult(paramsMap);
				// An empty reply makes getResultMap return null while the flag below is still
				// true, so the listener can receive null.
				resultMap = getResultMap(resultStr);
				bundle.putBoolean("result", true);
				saveMapToFile();
			}catch (JsondataException e) {
				bundle.putBoolean("result", false);
				e.printStackTrace();
			} catch (NetworkException e) {
				bundle.putBoolean("result", false);
				e.printStackTrace();
			} catch (NetworkConnectException e) {
				bundle.putBoolean("result", false);
				e.printStackTrace();
			} catch(Exception e){
				bundle.putBoolean("result", false);
				e.printStackTrace();
			}
		}
		return bundle;
	}

		//解析数据
		private Map<String, Pair<Integer, Integer>> getResultMap(String resultStr)
				throws Exception {
			Map<String,Pair<Integer,Integer>> resultMap;
			if(TextUtils.isEmpty(resultStr)){
				resultMap = null;
			}else{
				// Expects body.content.result as an array of objects with yes, no and knowledgeId;
				// a missing key throws and fails the whole task.
				// {"knowledgeId":"k1","yes":3,"no":1} becomes k1 mapped to (3, 1), and a repeated
				// id overwrites the earlier entry.
				JSONObject jsonObj = new JSONObject(resultStr);
				JSONObject jsonomBody = jsonObj.getJSONObject("body");
				JSONObject jsonObjContent = jsonomBody.getJSONObject("content");
				JSONArray resultArr = jsonObjContent.getJSONArray("result");
				resultMap = new HashMap<String, Pair<Integer, Integer>>();
				int size = resultArr.length();
				for(int i=0;i<size;i++){
					JSONObject obj = resultArr.getJSONObject(i);
					int goodNum = obj.getInt("yes");
					int badNum = obj.getInt("no");
					String id = obj.getString("knowledgeId");
					Pair<Integer,Integer> pair = new Pair<Integer, Integer>(goodNum, badNum);
					resultMap.put(id, pair);
				}
			}
			return resultMap;
		}
		
		private void saveMapToFile() {
		}

	@Override
	protected void onPostExecute(Bundle result) {
		// A false flag produces no callback, so the listener never hears of failures.
		if (result!=null && listener != null) {
			boolean success = result.getBoolean("result", false);
			if (success) {
				listener.getAllMasteriesSuccess(resultMap);
			}
		}
	}

	/**
	 * Each pair holds the yes count first and the no count second, keyed by knowledge id.
	 */
	public interface GetAllMasteriesListener {
		void getAllMasteriesSuccess(Map<String,Pair<Integer,Integer>> resultMap);
	}

}
