/*
 * Scores a finished problem set off the UI thread, saves the answers, then looks up a school
 * ranking and posts the outcome to a Handler as a Bundle in a message whose what is WHAT.
 * doInBackground totals the points and commits results first, and only asks for the rank when the
 * user's school is set. The int "result" tells the receiver what happened: 4 means no school, 3
 * means the rank was found, 0 and 1 mean the two network exceptions, and 2 means no data or a JSON
 * error. The background work is padded to last at least WAIT_TIME milliseconds.
 */
package com.midero.uplus.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midero.uplus.business.CapabilityAnalysisBusiness;
import com.midero.uplus.business.CommitDataBusiness;
import com.midero.uplus.business.KnowledgeBusiness;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AwardPointAsyncTask extends AsyncTask<Bundle, Integer, Bundle>{
	public static final int WHAT=17;
	private List<Problem> problemList;
	private Context context;
	private ProblemSet problemSet;
	private Handler handler;
	private final long WAIT_TIME = 1000;
	public AwardPointAsyncTask(Context context, ProblemSet problemSet, List<Problem> problemList, Handler handler){
		this.context = context;
		this.problemList = problemList;
		this.problemSet = problemSet;
		this.handler = handler;
	}

	@Override
	protected Bundle doInBackground(Bundle... params) {
		Bundle bundle = new Bundle();
		long startTime = System.currentTimeMillis();
		// Scoring must come before commitResult, because problemListPoint updates each problem's
		// counts and answer state that are then saved.
		int point = problemListPoint();
		problemSet.setScore(point);
		commitResult();
		bundle.putInt("score", point);

		CapabilityAnalysisBusiness capsBusiness = new CapabilityAnalysisBusiness(context);
		Map<String, Object> resultMap = null;
		UserBusiness business = new UserBusiness(context);
		if(!business.isSchoolSet()){
			bundle.putInt("result", 4);
		}else{
			try{
				resultMap =capsBusiness.getMockExamRank(problemSet);
				if(resultMap == null){
					bundle.putInt("result", 2);
				}else{
					// Rank fields are stored as strings, with a missing value becoming an empty
					// string through objectToString.
					bundle.putString("rankCount", objectToString(resultMap.get("school_num")));
					bundle.putString("overPercent", objectToString(resultMap.get("school_percent")));
					bundle.putString("averageScore", objectToString(resultMap.get("school_avg")));
					bundle.putInt("result", 3);
					UplusUtils.saveRankRecord(resultMap);
				}
			}catch(NetworkException networkException){
				bundle.putInt("result", 0);
			}catch(NetworkConnectException networkConnectException){
				bundle.putInt("result", 1);
			}catch(JsondataException jsonException){
				bundle.putInt("result", 2);
			}catch (JSONException e) {
				bundle.putInt("result", 2);
			}
		}
		long endTime = System.currentTimeMillis();
		// If the work took 300 ms the thread sleeps 700 ms more; at 1000 ms or longer it does not
		// sleep.
		if(endTime-startTime < WAIT_TIME){
			try {
				Thread.sleep(WAIT_TIME-(endTime-startTime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return bundle;
	}


	/**
	 * Every problem's repeat count rises by one. Correct answers add their points, while any other
	 * state is rewritten to ANSWER_ERROR and its failure count incremented; e.g. three problems
	 * worth 5 each with two correct returns 10. A null or empty list returns 0.
	 */
	private int problemListPoint(){
		int point = 0;
		if(problemList != null && !problemList.isEmpty()){
			for(Problem problem:problemList){
				problem.setRepeatCount(problem.getRepeatCount()+1);
				if(problem.getAnswerSate() == Constant.ANSWER_CORRECT){//答对了
					point+=problem.getPoints();
				}else{
					problem.setAnswerSate(Constant.ANSWER_ERROR);
					problem.setFailedCount(problem.getFailedCount()+1);
				}
			}
		}

		return point;
	}
	
	private String objectToString(Object object){
		return object == null ? "":object.toString();
	}
	
	private void commitResult(){
		KnowledgeBusiness business = new KnowledgeBusiness();
		// The set is marked answered and its last answer index reset to 0, then each problem
		// updates its knowledge status before the set and answers are saved together.
		problemSet.setState(UPlusNodeState.NODE_ANSWERED);
		problemSet.setLastAnswerIndex(0);
		for(Problem problem:problemList){
			business.updateKnowledgeStatus(problem);
		}
		CommitDataBusiness commitDataBusiness = new CommitDataBusiness();
		commitDataBusiness.SaveProblemSetAnswerResult(problemSet, problemList, true,false);
	}
	
	@Override
	protected void onPostExecute(Bundle result) {
		Message msg = handler.obtainMessage();
		msg.what = WHAT;
		// A null result is reported as result 2, so the receiver always finds a "result" code.
		if(result == null){
			result = new Bundle();
			result.putInt("result", 2);
		}
		msg.setData(result);
		msg.sendToTarget();
	}
}
