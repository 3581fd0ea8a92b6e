/*
 * Fetches the user's school ranking for a mock exam in the background and posts it to a Handler as
 * a Message whose what is WHAT. The Bundle's int "result" encodes the outcome: 4 when no school is
 * set, 3 on success with three rank strings added, 0 and 1 for the two network exception types,
 * and 2 for a null map or either JSON exception.
 */
package com.midero.uplus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midero.uplus.business.CapabilityAnalysisBusiness;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.UplusUtils;

import java.util.Map;

import org.json.JSONException;

public class QueryRankAsyncTask extends AsyncTask<String, Integer, Bundle> {
	private Context context;
	private Handler handler;
	private ProblemSet problemSet;

	public final static int WHAT = 290;

	public QueryRankAsyncTask(Context context, Handler handler,
			ProblemSet problemSet) {
		super();
		this.problemSet = problemSet;
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle = new Bundle();
		CapabilityAnalysisBusiness capabilityAnalysisBusiness = new CapabilityAnalysisBusiness(
				context);
		UserBusiness userBusiness = new UserBusiness(context);
		// The school check comes before any network request, so users without a school never reach
		// the server.
		if (!userBusiness.isSchoolSet()) {
			bundle.putInt("result", 4);
			return bundle;
		}
		try {
			Map<String, Object> resultMap = capabilityAnalysisBusiness
					.getMockExamRank(problemSet);
			if (resultMap == null) {
				bundle.putInt("result", 2);
			} else {
				// Missing keys become empty strings, never null, so the receiver can read all
				// three strings whenever result is 3.
				String rankCount = this.getStringFromMap(resultMap,
						"school_num");
				String overPercent = this.getStringFromMap(resultMap,
						"school_percent");
				String averageScore = this.getStringFromMap(resultMap,
						"school_avg");
				bundle.putString("rankCount", rankCount);
				bundle.putString("overPercent", overPercent);
				bundle.putString("averageScore", averageScore);
				bundle.putInt("result", 3);
				// 保存服务端返回的排名记录
				UplusUtils.saveRankRecord(resultMap);
			}

		} catch (NetworkException e) {
			bundle.putInt("result", 0);
		} catch (NetworkConnectException e) {
			bundle.putInt("result", 1);
		} catch (JsondataException e) {
			bundle.putInt("result", 2);
		} catch (JSONException e) {
			bundle.putInt("result", 2);
		}
		return bundle;
	}

	private String getStringFromMap(Map<String, Object> resultMap, String key) {
		if (resultMap != null && !resultMap.isEmpty()) {
			Object obj = resultMap.get(key);
			return obj == null ? "" : obj.toString();
		} else {
			return "";
		}
	}

	@Override
	protected void onPostExecute(Bundle result) {
		final Message msg = handler.obtainMessage();
		msg.what = WHAT;
		// A null result is replaced by code 2 so the receiver always finds a "result" entry.
		if (result == null) {
			result = new Bundle();
			result.putInt("result", 2);
		}
		msg.setData(result);
		msg.sendToTarget();
	}
}
