/*
 * Posts a discussion reply in the background and reports through a callback once it finishes. The
 * caller sets the reply and callback before execute; with no reply or no network it fails without
 * sending anything. Success means the JSON text of the first _APP_RESULT_OPT_CODE field is 110;
 * the "comment" object is then parsed into a DiscussReply and passed to onSuccess, and otherwise
 * onError runs.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.CommentMsgBusiness;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.discuss.DiscussReply;
import com.midero.uplus.utils.JsonUtility;

public class CommitDiscussReplyTask extends AsyncTask<String,Integer,Boolean> {
    private CommentMsgBusiness commentMsgBusiness = new CommentMsgBusiness();
    private DiscussReply discussReply;
    private CommitReplyCallback callback;
    /**
     * Holds the reply returned by the server, filled only on success.
     */
    private DiscussReply resultDiscussReply;

    public void setDiscussReply(DiscussReply discussReply) {
        this.discussReply = discussReply;
    }

    public void setCommitReplyCallback(CommitReplyCallback commitReplyCallback){
        this.callback = commitReplyCallback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (this.discussReply == null) {
            return false;
        }
        if (!NetworkStatus.getInstance(AppContext.context).isNetWorkEnable()) {
            return false;
        }
        String result = commentMsgBusiness.addDiscussReply(discussReply);
        try {
            JsonNode rootNode = JsonUtility.getObjectMapper().readTree(result);
            // findValue searches the whole tree and returns the first match; if the field is
            // absent it returns null and the toString call throws into the catch below, giving
            // failure.
            String resultCode = rootNode.findValue("_APP_RESULT_OPT_CODE").toString();
            if ("110".equals(resultCode)) {
                //添加新评论成功
                resultDiscussReply = JsonUtility.getObjectMapper().readValue(rootNode.findValue("comment").toString(), DiscussReply.class);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Without a callback the result is dropped.
        if (callback != null) {
            if (aBoolean) {
                callback.onSuccess(resultDiscussReply);
            } else {
                callback.onError();
            }
        }
    }


    public interface CommitReplyCallback {
        public void onSuccess(DiscussReply discussReply);
        public void onError();
    }
}
