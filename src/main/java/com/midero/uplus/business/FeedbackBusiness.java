/*
 * Wraps the remote feedback service and a local JSON file that caches the user's feedback.
 * commitFeedback and the three-argument getFeedback build a parameter map, serialize it with
 * ParamEntity and UplusUtils.paramEntity2String, and send it with a serviceId through the shared
 * NetworkService. Replies are unpacked with UplusUtils helpers, and jsonStrToEntity turns feedback
 * JSON into a Feedback entity with Jackson. mergeFeedback reads the cached file, merges its
 * records with new ones by id and rewrites the file; the no-argument getFeedback reads the same
 * file back. Parse and write failures are reported to DataCollectionHelper under numeric codes.
 */
package com.midero.uplus.business;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.midero.uplus.R;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.ClientInfo;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.httpservice.ServiceInterface;
import com.midero.uplus.model.Feedback;
import com.midero.uplus.model.FeedbackRecord;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.UplusFileUtil;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackBusiness implements ServiceInterface {
	private Context mContext;
	/**
	 * Created once for each instance from the same Context; every server call in this class goes
	 * through its getResult.
	 */
	private NetworkService networkService;

	public FeedbackBusiness(Context context) {
		mContext = context;
		networkService = new NetworkService(mContext);
	}

	/**
	 * 上传反馈信息
	 * 
	 * @param paramters
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 */
	public Map<String, String> commitFeedback(Map<String, Object> paramters)
			throws JsondataException, NetworkException,
			NetworkConnectException {
		ParamEntity param = new ParamEntity();
		// The caller's map is changed in place: channel, client_version and a new ClientInfo are
		// added, replacing any values already stored under those keys.
		paramters.put("channel", mContext.getString(R.string.channel_id));
		paramters.put("client_version", PhoneUtils.getVersionName());

		ClientInfo clientInfo = new ClientInfo();
		paramters.put("client_info", clientInfo);

		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);

		Map<String, String> map = new HashMap<String, String>();
		// Each request is a two-entry map: serviceId selects the remote operation and param
		// carries the serialized parameters.
		map.put("serviceId", "feedback");
		map.put("param", paramStr);

		String result = networkService.getResult(map);
		Map<String, String> mapResult = new HashMap<String, String>();
		// A null reply gives an empty map; a JSONException while reading the reply is only
		// printed, so the caller can also get an empty or partly filled map.
		if (result != null) {
			try {
				UplusUtils.getResultContent(result, mapResult, mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapResult;

	}

	/**
	 *  获取用户的反馈信息
	 * @param userId
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws JsondataException
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 * @throws JSONException
	 * @throws IOException
	 */
	public Map<String, Object> getFeedback(String userId, String startTime,
			String endTime) throws JsondataException, NetworkException,
			NetworkConnectException, JSONException, IOException {

		Map<String, Object> paramters = new HashMap<String, Object>();
		paramters.put("userId", userId);
		// stime is left out when startTime is null, while etime is always put, even when endTime
		// is null.
		if (startTime != null) {
			paramters.put("stime", startTime);
		}
		paramters.put("etime", endTime);

		ParamEntity param = new ParamEntity();
		param.setParamters(paramters);
		String paramStr = UplusUtils.paramEntity2String(param);
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", "getFeedback");
		map.put("param", paramStr);
		Map<String, Object> mapResult = new HashMap<String, Object>();
		String result = networkService.getResult(map);
		// A null or empty reply returns an empty map, so callers must check for resultCode before
		// reading any other key.
		if (!TextUtils.isEmpty(result)) {
			String contentJson = UplusUtils.getContentJson(result);
			JSONObject jsonObj = new JSONObject(contentJson);
			String resultCode = jsonObj.getString("_APP_RESULT_OPT_CODE");
			mapResult.put("resultCode", resultCode);
			// Only code "110" leads to parsing the feedback, stored under "feedback"; any other
			// code stores the message from getErrorMsgByCode under "errorMsg". Both paths store
			// resultCode.
			if (!"110".equals(resultCode)) {
				String errorMsg = UplusUtils.getErrorMsgByCode(resultCode,
						mContext);
				mapResult.put("errorMsg", errorMsg);
			} else {
				// The raw reply is passed here, not contentJson, because getFeedbackFromJsonStr
				// extracts the content itself.
				String jsonStr = getFeedbackFromJsonStr(result);
				Feedback feedback = jsonStrToEntity(jsonStr);
				mapResult.put("feedback", feedback);
			}
		}
		return mapResult;
	}

	/**
	 * 获取服务器返回的反馈信息
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	private String getFeedbackFromJsonStr(String jsonStr) throws JSONException {
		String contentJson = UplusUtils.getContentJson(jsonStr);
		JSONObject jsonObj = new JSONObject(contentJson);
		// The "feedback" value is read as a string, parsed as an object and written out again, so
		// the returned text is a JSON object ready for jsonStrToEntity.
		JSONObject feedbackObj = new JSONObject(jsonObj.getString("feedback"));
		return feedbackObj.toString();
	}

	/**
	 * 将json字符串转换为实体类对象
	 * @param jsonStr
	 * @return
	 * @throws JsondataException
	 */
	private Feedback jsonStrToEntity(String jsonStr) throws JsondataException {
		// Each Jackson failure kind is reported under its own code (57 parse, 58 mapping, 59 other
		// I/O) and rethrown as JsondataException with the same message. The two specific catches
		// come before IOException because both exceptions extend it.
		try {
			Feedback feedback = JsonUtility.getObjectMapper().readValue(
					jsonStr, Feedback.class);
			return feedback;
		} catch (JsonParseException e) {
			DataCollectionHelper.saveException("57");
			throw new JsondataException(e.getMessage());
		} catch (JsonMappingException e) {
			DataCollectionHelper.saveException("58");
			throw new JsondataException(e.getMessage());
		} catch (IOException e) {
			DataCollectionHelper.saveException("59");
			throw new JsondataException(e.getMessage());
		}
	}

	/**
	 * 将个人反馈信息字符串保存成文件
	 * @param file
	 * @param str
	 * @throws IOException
	 */
	private void saveFeedbackInfo(File file, String str) throws IOException {
		// Replaces any previous file content; getBytes encodes with the platform default charset.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(str.getBytes());
		fos.close();
	}

	/**
	 * 读取本地保存的用户反馈信息字符串，文件不存在时返回null
	 * @return
	 */
	private String getJsonStr() {
		// The returned File is read as a file: its parent directory path and its own name are
		// passed separately to getJsonStrFromFile.
		File file = UserDirHelper.getFeedbackDir();
		String jsonStr = null;
		if (file.exists()) {
			String filePath = file.getParentFile().getPath();
			String fileName = file.getName();
			jsonStr = UplusFileUtil.getJsonStrFromFile(filePath, fileName);
		}
		return jsonStr;
	}

	/**
	 * 将本地反馈信息和服务器的反馈信息合并，并将合并后的结果保存成文件
	 * @param newData
	 */
	public void mergeFeedback(Feedback newData) {
		// When the cache is absent or fails to parse (reported as code 60), old stays null and
		// newData replaces the cached content as a whole.
		String oldJson = getJsonStr();
		Feedback old = null;
		if (oldJson != null) {
			try {
				old = jsonStrToEntity(oldJson);
			} catch (JsondataException e) {
				DataCollectionHelper.saveException("60");
				old = null;
				e.printStackTrace();
			}
		}

		if (old != null && old.getRecord() != null) {
			List<FeedbackRecord> oldList = old.getRecord();
			List<FeedbackRecord> recordList = new ArrayList<FeedbackRecord>();
			// Records are keyed by id, old ones first and new ones second, so a new record
			// replaces an old one with the same id. Example: old ids a, b and new ids b, c give a
			// (old), b (new), c (new). The merged list follows HashMap iteration order, not input
			// order.
			Map<String, FeedbackRecord> recordMap = new HashMap<String, FeedbackRecord>();
			for (FeedbackRecord record : oldList) {
				recordMap.put(record.getId(), record);
			}
			// newData.getRecord() is iterated without a null check, so it must not be null on this
			// path.
			for (FeedbackRecord record : newData.getRecord()) {
				recordMap.put(record.getId(), record);
			}

			for (Map.Entry<String, FeedbackRecord> entry : recordMap.entrySet()) {
				recordList.add(entry.getValue());
			}
			// Only the record list of the cached entity is replaced; its other fields are kept as
			// they were read from the file.
			old.setRecord(recordList);
		} else {
			old = newData;
		}

		try {
			// Writes to the same file that getJsonStr reads, so the next getFeedback() sees the
			// merged result; a write failure is reported as code 61.
			saveFeedbackInfo(UserDirHelper.getFeedbackDir(),
					feedback2String(old));
		} catch (IOException e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("61");
		}
	}

	/**
	 * 将反馈信息的实体类转换成json字符串
	 * @param feedback
	 * @return
	 */
	public String feedback2String(Feedback feedback) {
		// Returns null when Jackson fails to serialize, after reporting code 62.
		String feedbackJson = null;
		try {
			feedbackJson = JsonUtility.getObjectMapper().writeValueAsString(
					feedback);
		} catch (IOException e1) {
			feedbackJson = null;
			e1.printStackTrace();
			DataCollectionHelper.saveException("62");
		}
		return feedbackJson;
	}

	
	/**
	 * Reads only the cached file, with no network call; returns null when the file is missing or
	 * fails to parse (reported as code 63).
	 */
	public Feedback getFeedback() {
		
		String feedBackJson = getJsonStr();
		Feedback feedBack = null;
		if (feedBackJson != null) {
			try {
				feedBack = jsonStrToEntity(feedBackJson);
			} catch (JsondataException e) {
				DataCollectionHelper.saveException("63");
			}
		}
		return feedBack;
	}
}
