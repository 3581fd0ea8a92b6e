/*
 * Posts a new discussion topic in the background and reports the result through a callback. The
 * caller sets the topic and callback before execute; with no topic or no network it fails without
 * sending anything. Success means the JSON text of the first _APP_RESULT_OPT_CODE field is 110,
 * after which the "post" object is parsed into a DiscussTopic, kept in resultDiscussTopic and
 * passed to onSuccess; every other outcome calls onError.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.CommentMsgBusiness;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.utils.JsonUtility;

public class CommitDiscussTask extends AsyncTask<String,Integer,Boolean> {
    private CommentMsgBusiness commentMsgBusiness = new CommentMsgBusiness();
    /**
     * Public and set only on success, so after a failure it keeps whatever value it had before.
     */
    public DiscussTopic resultDiscussTopic;
    public DiscussTopic discussTopic;
    private CommitDiscussCallback callback;

    public void setDiscussTopic(DiscussTopic discussTopic) {
        this.discussTopic = discussTopic;
    }

    public void setCallback(CommitDiscussCallback commitDiscussCallback){
        this.callback = commitDiscussCallback;
    }


    @Override
    protected Boolean doInBackground(String... params) {
        if (this.discussTopic == null) {
            return false;
        }
        if (!NetworkStatus.getInstance(AppContext.context).isNetWorkEnable()) {
            return false;
        }
        String result = commentMsgBusiness.addNewDiscess(discussTopic);
        try {
                JsonNode rootNode = JsonUtility.getObjectMapper().readTree(result);
                    // findValue takes the first match anywhere in the tree; a missing field gives
                    // null, whose toString call throws into the catch, giving failure.
                    String resultCode = rootNode.findValue("_APP_RESULT_OPT_CODE").toString();
                    if ("110".equals(resultCode)) {
                        //添加新评论成功
                        resultDiscussTopic = JsonUtility.getObjectMapper().readValue(rootNode.findValue("post").toString(), DiscussTopic.class);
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

        // With no callback set the result is simply discarded.
        if (callback != null ) {
            if(aBoolean) {
                callback.onSuccess(resultDiscussTopic);
            } else  {
                callback.onError();
            }
        }
    }

    public interface CommitDiscussCallback {
        public void onSuccess(DiscussTopic discussTopic);
        public void onError();
    }
}
