/*
 * Fetches feedback for a user between the stored feedback update time and now, and merges any
 * returned records into local storage. It then reports whether any record has type "11" or "21".
 * On a "110" result, the date of the first returned record is saved as the next update time. Any
 * exception is printed, and the call returns the static flag as it stands.
 */
package com.midero.uplus.activity;

import android.content.Context;

import com.midero.uplus.business.FeedbackBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.Feedback;
import com.midero.uplus.model.FeedbackRecord;
import com.midero.uplus.utils.UplusDateUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CheckHaveFeedInfo {
	/**
	 * Only ever set to true here, and checkFeedInfo returns it, so once set every later call
	 * returns true unless other code clears it.
	 */
	public static boolean HAVE_NEW＿FEEDBACK=false;
	public static int REQUEST_CODE;
	/**
	 * Static, so each new instance replaces the context used by every instance.
	 */
	private static Context mContext;
	private FeedbackBusiness feedbackBusiness;
	private Map<String, Object> feedbackMap;
	private String resultCode;
	private Feedback feedback;
	public List<FeedbackRecord> newRecord;

	public CheckHaveFeedInfo(Context context) {
		mContext = context;
	}

	public boolean checkFeedInfo(String userId) {
		feedbackBusiness = new FeedbackBusiness(mContext);
		try {
			PreferStore ps = new PreferStore(mContext);
			String nowtime = UplusDateUtils.formatTime(System.currentTimeMillis());
			feedbackMap = feedbackBusiness.getFeedback(userId, ps.getFeedbackUpdateTime(), nowtime);
			Object resultObj = feedbackMap.get("resultCode");
			resultCode = (resultObj == null) ? "" : resultObj.toString();
			Object feed = feedbackMap.get("feedback");
			feedback = (feed == null) ? null : (Feedback) feed;
			if (feedback != null && feedback.getRecord() != null) {
				newRecord = feedback.getRecord();
				feedbackBusiness.mergeFeedback(feedback);
			}
			if ("110".equals(resultCode)) {
				if (newRecord != null) {
					// Stops at the first record of type "11" or "21".
					for (int i = 0; i <= newRecord.size() - 1; i++) {
						String type = newRecord.get(i).getType();
						if (type.equals("11") || type.equals("21")) {
							HAVE_NEW＿FEEDBACK=true;
							break;
						}
					}
					// Runs only when the result is "110" and records came back; an empty list
					// leaves the stored time unchanged.
					FeedbackRecord record = newRecord.isEmpty() ? null : newRecord.get(0);
					if (record != null) {
						ps.saveFeedbackUpdateTime(record.getDateTime());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsondataException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (NetworkConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return HAVE_NEW＿FEEDBACK;
	}

}
