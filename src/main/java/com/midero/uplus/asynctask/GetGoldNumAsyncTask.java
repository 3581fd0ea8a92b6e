/*
 * Asks for the gold count of a ProblemSet off the main thread. It delivers the outcome to a
 * Handler as a Message with what set to WHAT, and the Message carries a Bundle whose RESULT key
 * holds one of the status codes below. GOLD_NUM is present only when RESULT is SUCCESS.
 */
package com.midero.uplus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midero.uplus.business.CapabilityAnalysisBusiness;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.ProblemSet;

import org.json.JSONException;

public class GetGoldNumAsyncTask extends AsyncTask<String, Integer, Bundle> {
	/**
	 * Bundle key for the status code; its value is NETWORK_FLASE, NETWORK_CONNECT_FLASE,
	 * OTHER_FALSE or SUCCESS.
	 */
	public static final String RESULT = "result";
	public static final String GOLD_NUM = "goldNum";
	public static final int WHAT = 291;
	public static final int NETWORK_FLASE = 0;
	public static final int NETWORK_CONNECT_FLASE = 1;
	public static final int OTHER_FALSE = 2;
	public static final int SUCCESS = 3;

	private ProblemSet problemSet;
	private Context context;
	private Handler handler;
	/**
	 * The handler must not be null, because onPostExecute uses it without a check.
	 */
	public GetGoldNumAsyncTask(Context context, Handler handler, ProblemSet problemSet) {
		this.context = context;
		this.handler = handler;
		this.problemSet = problemSet;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle resultBundle = new Bundle();
		CapabilityAnalysisBusiness capabilityAnalysisBusiness = new CapabilityAnalysisBusiness(context);
		try {
			int goldNum = capabilityAnalysisBusiness.getGoldNum(problemSet);
			// A negative count is treated as a failure, and no gold number is stored.
			if(goldNum < 0) {
				resultBundle.putInt(RESULT, OTHER_FALSE);
			}else {
				resultBundle.putInt(GOLD_NUM, goldNum);
				resultBundle.putInt(RESULT, SUCCESS);
			}
		} catch (JsondataException e) {
			resultBundle.putInt(RESULT, OTHER_FALSE);
		} catch (NetworkException e) {
			resultBundle.putInt(RESULT, NETWORK_FLASE);
		} catch (NetworkConnectException e) {
			resultBundle.putInt(RESULT, NETWORK_CONNECT_FLASE);
		} catch (JSONException e) {
			resultBundle.putInt(RESULT, OTHER_FALSE);
		}
		return resultBundle;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		Message msg = handler.obtainMessage();
		msg.what = WHAT;
		// A null bundle still produces a message marked OTHER_FALSE, so the handler always gets a
		// reply.
		if(result == null) {
			result = new Bundle();
			result.putInt(RESULT, OTHER_FALSE);
		}
		msg.setData(result);
		msg.sendToTarget();
	}
	
	

}
