/*
 * Fetches one page of discussion replies in the background, either for a post or for the current
 * user's account, depending on CommentType. The setters configure post id, reply id and type
 * before execute. doInBackground parses the JSON response into fields, and onPostExecute passes
 * them to GetCommentsCallBack or reports failure.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.CommentMsgBusiness;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.discuss.DiscussReply;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.JsonUtility;

import java.util.List;

public class GetCommentsMsgAsyncTask extends
		AsyncTask<String, Integer, Boolean> {
	/**
	 * Page size sent with every request.
	 */
	private final int REPLY_COUNT = 20;
	private String postId;
	private String replyId;
	private CommentType type = CommentType.COMMENT_OF_POST;
	private CommentMsgBusiness commentMsgBusiness = new CommentMsgBusiness();
	private List<DiscussReply> replies;
	private DiscussTopic discussTopic;
	private GetCommentsCallBack callBack;

	public enum CommentType {
		COMMENT_OF_POST, COMMENT_OF_USER
	}

	public GetCommentsMsgAsyncTask() {
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setType(CommentType type) {
		this.type = type;
	}

	public void setCallBack(GetCommentsCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String result = null;
		if (!NetworkStatus.getInstance(AppContext.context)
				.isNetWorkEnable()) {
			return false;
		}
		switch (type) {
		case COMMENT_OF_POST:
			result = commentMsgBusiness.getCommentsToPost(postId, REPLY_COUNT,
					replyId);
			break;
		case COMMENT_OF_USER:
			// The account id comes from the current user, and postId is not used in this branch.
			result = commentMsgBusiness.getCommentsToUser(
					UserInfoManager.getInstance().getCurrentUserInfo()
							.getAccountId(), REPLY_COUNT, replyId);
			break;
		default:
			break;
		}
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		try {
			JsonNode rootNode = JsonUtility.getObjectMapper().readTree(result);
			// toString renders the node as JSON, so a numeric 110 matches while a text "110" would
			// carry quotes and fail. A missing code field throws, and the task then returns false.
			String resultCode = rootNode.findValue(
					"_APP_RESULT_OPT_CODE").toString();
			if ("110".equals(resultCode)) {
				JsonNode node = rootNode.findValue("message_list");
				replies = JsonUtility.getObjectMapper().readValue(
						node.toString(), new TypeReference<List<DiscussReply>>() {
						});
				JsonNode postNode = rootNode.findValue("post");
				// A response without a "post" node leaves discussTopic null, and the callback
				// receives null.
				discussTopic = postNode == null ? null : JsonUtility.getObjectMapper().readValue(
						postNode.toString(), DiscussTopic.class);
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callBack != null) {
			if (result) {
				callBack.getCommentsSuccess(replies, discussTopic);
			} else {
				callBack.getCommentsFailed();
			}
		}
	}

	public interface GetCommentsCallBack {
		void getCommentsSuccess(List<DiscussReply> discussReplys,
				DiscussTopic discussTopic);

		void getCommentsFailed();
	}

}
