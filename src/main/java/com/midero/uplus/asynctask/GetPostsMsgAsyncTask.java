/*
 * Loads a page of discussion posts in the background for one of four listing modes chosen by
 * DiscussType.PostType. The modes are public posts, posts created by the current user, posts the
 * user commented on, and posts attached to an object. The setters fill paging, subject and object
 * fields before execute, and the constructor takes the study phase from the current user.
 * doInBackground parses the "message_list" array into discussTopics, which onPostExecute passes to
 * GetPostsCallBack.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.CommentMsgBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.service.DiscussType;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;

import java.io.IOException;
import java.util.List;

public class GetPostsMsgAsyncTask extends AsyncTask<String, Integer, Boolean> {
	public static final int DEFAULT_COUNT_OF_PAGE = 20;
	public String Tag = "GetPostsMsgAsyncTask";
	private DiscussType.PostType type = DiscussType.PostType.All;
	private CommentMsgBusiness commentMsgBusiness = new CommentMsgBusiness();
	private List<DiscussTopic> discussTopics;
	private GetPostsCallBack callBack;
	/**
	 * Used when there is no current user at construction time; otherwise the constructor replaces
	 * it with that user's study phase.
	 */
	private int phaseId = Constant.PhaseType.JUNIOR_TYPE;// 默认学段
	private int countOfPage = DEFAULT_COUNT_OF_PAGE;
	private String id;
	private int subject;
	private String objectId;

	public GetPostsMsgAsyncTask() {
		UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		if (userInfo != null) {
			phaseId = userInfo.getStudyPhase();
		}
	}

	public void setCallBack(GetPostsCallBack callBack) {
		this.callBack = callBack;
	}

	public void setType(DiscussType.PostType type) {
		this.type = type;
	}

	/**
	 * Zero or negative counts are ignored, keeping the previous value, which is 20 by default.
	 */
	public void setCountOfPage(int count) {
		if (count > 0) {
			countOfPage = count;
		}
	}

	/**
	 * Passed as the first argument of every query below.
	 */
	public void setId(String lastId) {
		this.id = lastId;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String result = null;
		if (!NetworkStatus.getInstance(AppContext.context)
				.isNetWorkEnable()) {
			return false;
		}
		// If type matches none of these branches, result stays null and the task fails.
		if (type == DiscussType.PostType.All) {
			LogUtil.i(Tag, "getAll subject : " + subject);
			result = commentMsgBusiness.getPublicPosts(id, countOfPage,
					phaseId, subject);
		} else if (type == DiscussType.PostType.My_Questions) {
			LogUtil.i(Tag, "getMyQuestions subject : " + subject);
			// Both user-scoped modes read the current user id from PreferStore, not from
			// UserInfoManager.
			result = commentMsgBusiness.getPostsCreateByUser(id, countOfPage,
					new PreferStore(AppContext.context)
							.getCurrentUserId(), phaseId, subject);
		} else if (type == DiscussType.PostType.My_Joined) {
			LogUtil.i(Tag, "getMyJoined subject : " + subject);
			result = commentMsgBusiness.getPostsCommendByUser(id, countOfPage,
					new PreferStore(AppContext.context)
							.getCurrentUserId(), phaseId, subject);
		} else if (type == DiscussType.PostType.TopicType) {
			LogUtil.i(Tag, "getTopicDiscuss");
			// The object listing ignores phaseId and subject.
			result = commentMsgBusiness.getPostsOfObject(id, countOfPage,
					objectId);
		}
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		try {
			JsonNode jsonNode = JsonUtility.getObjectMapper()
					.readTree(result);
			String resultCode = jsonNode.findValue(
					"_APP_RESULT_OPT_CODE").toString();
			if ("110".equals(resultCode)) {
				
				// A missing "message_list" makes findValue return null, so toString throws, and
				// the catch below turns that into false.
				discussTopics = convertResult(jsonNode.findValue("message_list").toString());

			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Parse errors are rethrown as RuntimeException, so the catch in doInBackground marks the task
	 * as failed.
	 */
	private List<DiscussTopic> convertResult(String jsonStr) {
		List<DiscussTopic> discussTopics = null;
		try {
			discussTopics = JsonUtility.getObjectMapper().readValue(
					jsonStr, new TypeReference<List<DiscussTopic>>() {
					});
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return discussTopics;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if (callBack != null) {
				callBack.getPostsSuccess(discussTopics);
			}
		} else {
			if (callBack != null) {
				callBack.getPostsFailed();
			}
		}

	}

	public interface GetPostsCallBack {
		void getPostsSuccess(List<DiscussTopic> discussTopics);

		void getPostsFailed();
	}

}
