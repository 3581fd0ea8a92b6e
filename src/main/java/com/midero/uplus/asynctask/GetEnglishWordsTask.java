/*
 * Loads an English-word problem set for a section and topic type in the background and reports it
 * through OnGetEnglishWordsCallback. Call setTaskParams before execute, because doInBackground
 * reads only those fields.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.UplusUtils;

public class GetEnglishWordsTask extends AsyncTask<String, Integer, Boolean> {

    private String sectionId;
    private int topicType;

    private OnGetEnglishWordsCallback callback;
    private ProblemSet problemSet ;

    private String TAG = "GetEnglishWordTask";

    public interface OnGetEnglishWordsCallback{
        void onSuccess(ProblemSet problemSet);
        void onError();
    }

    public void setTaskParams(String sectionId ,int topicType){
        this.sectionId = sectionId ;
        this.topicType = topicType ;
    }

    public void setCallback(OnGetEnglishWordsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean result = false ;
        if(NetworkStatus.getInstance(AppContext.context).isNetWorkEnable()){
            try {
                problemSet = EnglishWordManager.getInstance().getEnglishWordTopic(sectionId,topicType) ;
                // Success needs a network connection, a non-null set and a non-empty problem list;
                // any exception from the manager counts as failure.
                if(problemSet!=null&&!UplusUtils.isEmpty(problemSet.getProblemList())){
                    result = true ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // If no callback is set, the result is dropped.
        if(aBoolean){
            if(callback!=null){
                callback.onSuccess(problemSet);
            }
        }else{
            if(callback!=null){
                callback.onError();
            }
        }
    }
}
