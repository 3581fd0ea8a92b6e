/*
 * Saves a finished problem set's answers locally and, when allowed, on the server. The commit time
 * is stamped first, and an answered exercise package also gets an entry appended to the per-phase
 * exercise record file. The set is then written to the local database: English-word sets feed
 * error and right word lists, and other sets get per-problem answer states inside a user
 * transaction. Only if that write succeeds, sync is requested and the set is answered does it post
 * a score record and hand the answers to data collection. The record's parameters combine the
 * stored user's profile with the set's fields.
 */
package com.midero.uplus.business;

import android.text.TextUtils;
import android.text.format.Time;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.ExerciseRecordJsonDao;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.ProblemDao;
import com.midero.uplus.dao.ProblemSetDao;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.httpservice.ServiceInterface;
import com.midero.uplus.model.EnglishWord;
import com.midero.uplus.model.ExerciseRecord;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.TimeUtils;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitDataBusiness implements ServiceInterface
{
	/**
	 * Persists the set's last answered index through the problem set DAO, for resuming review.
	 */
	public void updateProlbemSetReviewPos(ProblemSet problemSet)
	{
		DaoManager daoManager = DaoManager.getInstance();
		daoManager.getProblemSetDao().changeLastAnswerIdnex(problemSet);
	}

	/**
	 * The local write result only decides whether server sync and data collection run; the method
	 * itself returns true on every path.
	 */
	public boolean SaveProblemSetAnswerResult(ProblemSet problemSet,
			List<Problem> problemList, boolean isNeedSync, boolean isPractise)
	{
		TimeUtils.startTime("SaveProblemSetAnswerResult");
		// 1.set commit time
		problemSet.setCommitTime(System.currentTimeMillis());
		recordAnsweredExercise(problemSet);
		boolean isCommitSucuss = true;
		// 2.commit to sqlite database
		if (problemSet.isEnglishWordsProblemset())
			isCommitSucuss = commitToDatabaseEnglishWord(problemSet, problemList);
		else
			isCommitSucuss = commitToDatabase(problemSet, problemList);

		// state 4: answered
		if (isCommitSucuss && isNeedSync
				&& problemSet.getState() == UPlusNodeState.NODE_ANSWERED)
		{

			// 3.commit to server
			commitToServer(problemSet);

			// 4.upload user operation records to server
			DataCollectionHelper.commitProblemSet(problemSet, problemList);
			DataCollectionHelper.saveProblemSelected(problemList, isPractise);
		}
		TimeUtils.stopTime("SaveProblemSetAnswerResult");
		return true;
	}

	/**
	 * Appends only for exercise packages in the answered state. With no current user it falls back
	 * to the junior phase record file, so a record is still written.
	 */
	private void recordAnsweredExercise(ProblemSet problemSet)
	{
		if (problemSet.getCategoryType() == PackageCategoryType.EXERCISE_PACKAGE
				&& problemSet.getState() == UPlusNodeState.NODE_ANSWERED)
		{
			UserInfo userInfo = UserInfoManager.getInstance()
					.getCurrentUserInfo();
			File file = UserDirHelper
					.getExerciseRecordFile(userInfo == null ? Constant.PhaseType.JUNIOR_TYPE
							: userInfo.getStudyPhase());

			ExerciseRecord exerciseRecord = new ExerciseRecord();
			exerciseRecord.score = problemSet.getScore();
			exerciseRecord.fullMark = problemSet.getFullMark();
			exerciseRecord.timeTag = problemSet.getCommitTime();
			exerciseRecord.sectionName = problemSet.getName();
			ExerciseRecordJsonDao execriseRecordDao = new ExerciseRecordJsonDao(
					file);
			execriseRecordDao.appendExerciseRecord(exerciseRecord);
		}
	}

	/**
	 * Inserting the set, updating its answer state and updating every problem's answer state share
	 * one user transaction. Any exception prints, returns false and skips commitUser, while
	 * endUserTransaction runs in finally on both paths.
	 */
	private boolean commitToDatabase(ProblemSet problemSet,
			List<Problem> problemList)
	{
		DaoManager daoManager = DaoManager.getInstance();
		try
		{
			daoManager.startUserTransaction();

			ProblemSetDao problemSetDao = daoManager.getProblemSetDao();
			problemSetDao.insert(problemSet);
	    problemSetDao.updateAnswerState(problemSet);

			ProblemDao problemDao = daoManager.getProblemDao();
      problemDao.updateAnswerState(problemList);

			daoManager.commitUser();
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			daoManager.endUserTransaction();
		}
		return true;
	}

	/**
	 * Problems whose state is neither correct nor error are left out of both lists, and an empty
	 * or missing list skips the word step. Example: w1 correct, w2 error, w3 error gives right
	 * [w1] and error [w3, w2]. The set rows here are written without a transaction.
	 */
	private boolean commitToDatabaseEnglishWord(ProblemSet problemSet,
			List<Problem> problemList)
	{
		if (!UplusUtils.isEmpty(problemList))
		{
			List<EnglishWord> errorWords = new ArrayList<EnglishWord>();
			List<EnglishWord> rightWords = new ArrayList<EnglishWord>();
			for (int i = 0; i < problemList.size(); i++)
			{
				Problem problem = problemList.get(i);
				ProblemEntity problemBody = problem.getProblemEntity();
				if (problem.getAnswerSate() == Constant.ANSWER_CORRECT)
				{
					rightWords.add(problemBody.getWord());
				} else if (problem.getAnswerSate() == Constant.ANSWER_ERROR)
				{
					errorWords.add(problemBody.getWord());
				}
			}

			// 在集合的第0个位置插入最新的单词
			Collections.reverse(errorWords);
			EnglishWordManager.getInstance().addErrorWord(errorWords);
			EnglishWordManager.getInstance().addRightWord(rightWords);
		}

		DaoManager daoManager = DaoManager.getInstance();
		ProblemSetDao problemSetDao = daoManager.getProblemSetDao();
		problemSetDao.insert(problemSet);
		problemSetDao.updateAnswerState(problemSet);
		return true;
	}

	/**
	 * A JsondataException while building parameters is swallowed, so nothing is sent. The outcome
	 * of commitData is not checked here.
	 */
	private void commitToServer(ProblemSet problemSet)
	{
		NetworkService networkService = new NetworkService(AppContext.context);
		try
		{
			Map<String, String> requestMap = makeTestRecordParameters(problemSet);
			networkService.commitData(requestMap);
		} catch (JsondataException e)
		{
			// ignore parameter building failure.
		}
	}

	/**
	 * Exercise packages send packageId, medal_type and phaseId under service
	 * sa_saveTopicsetPractRecord. Every other category sends chapterId under
	 * sa_saveTopicsetExamRecord. commitTime is formatted as year-month-day hour:minute:second in
	 * Time's default time zone.
	 */
	private Map<String, String> makeTestRecordParameters(ProblemSet problemSet)
			throws JsondataException
	{

		Map<String, Object> parameters = new HashMap<String, Object>();
		appendUserInfo(parameters);

		if(problemSet.getCategoryType() == PackageCategoryType.EXERCISE_PACKAGE){
		  parameters.put("packageId",problemSet.getId());
		  parameters.put("medal_type", UplusUtils.getExamMedalType(problemSet));
      parameters.put("phaseId", problemSet.getStudyPhase());
		}  else{
		  parameters.put("chapterId", problemSet.getId());
		}
		parameters.put("chapterName", problemSet.getName());
		parameters.put("score", problemSet.getScore());
		parameters.put("correctNumb", problemSet.getCorrectCount());

		Time time = new Time();
		time.set(problemSet.getCommitTime());
		parameters.put("commitTime", time.format("%Y-%m-%d %H:%M:%S"));

		ParamEntity param = new ParamEntity();
		param.setParamters(parameters);

		// The whole parameter map travels as one serialized string under the "param" key, next to
		// the serviceId.
		String paramStr = UplusUtils.paramEntity2String(param);
		Map<String, String> map = new HashMap<String, String>();
  
		if(problemSet.getCategoryType() == PackageCategoryType.EXERCISE_PACKAGE){
      map.put("serviceId", "sa_saveTopicsetPractRecord");
    }  else{
      map.put("serviceId", "sa_saveTopicsetExamRecord");
    }
		map.put("param", paramStr);
		return map;
	}

	/**
	 * The user is loaded by the id stored in preferences, not from UserInfoManager. Junior-phase
	 * users send junior school fields and every other phase sends the senior ones.
	 */
	private void appendUserInfo(Map<String, Object> parameters)
	{
		PreferStore prefer = new PreferStore(AppContext.context);
		String userId = prefer.getCurrentUserId();
		UserInfo userInfo = DaoManager.getInstance().getUserDao()
				.getUserInfo(userId);

		// set user account id
		parameters.put("userId", userInfo.getAccountId());
		parameters.put("userName", userInfo.getUserName());
		if (userInfo.getStudyPhase() == Constant.PhaseType.JUNIOR_TYPE)
		{
			// set school id
			parameters.put("school", userInfo.getSchoolId());
			parameters.put("schoolName", userInfo.getSchoolName());

			// set school area id
			parameters.put("areaIds", TextUtils.join(
					"_",
					new String[] { "" + userInfo.getProvinceId(),
							"" + userInfo.getCityId(),
							"" + userInfo.getSchoolId() }));

			int objSchool1 = userInfo.getVolunteerOneId();
			// A volunteer id of -1 is sent as 0; any other value is sent unchanged.
			parameters.put("objSchool1", objSchool1 == -1 ? 0 : objSchool1);
			parameters.put("objSchool1Name", userInfo.getVolunteerOneName());

			int objSchool2 = userInfo.getVolunteerTwoId();
			parameters.put("objSchool2", objSchool2 == -1 ? 0 : objSchool2);
			parameters.put("objSchool2Name", userInfo.getVolunteerTwoName());
		} else
		{
			parameters.put("school", userInfo.getSeniorSchoolId());
			parameters.put("schoolName", userInfo.getSeniorSchoolName());

			parameters.put(
					"areaIds",
					TextUtils.join("_", new String[] {
							"" + userInfo.getSeniorProvinceId(),
							"" + userInfo.getSeniorCityId(),
							"" + userInfo.getSeniorSchoolId() }));

			int objSchool1 = userInfo.getSeniorVolunteerOneId();
			parameters.put("objSchool1", objSchool1 == -1 ? 0 : objSchool1);
			parameters.put("objSchool1Name",
					userInfo.getSeniorVolunteerOneName());

			int objSchool2 = userInfo.getSeniorVolunteerTwoId();
			parameters.put("objSchool2", objSchool2 == -1 ? 0 : objSchool2);
			parameters.put("objSchool2Name",
					userInfo.getSeniorVolunteerTwoName());

		}

	}

	/**
	 * Expects a top-level "headers" entry whose text is parsed again as JSON to read "status". A
	 * missing key or unparsable text throws JSONException.
	 */
	private String getStatusFromJsonStr(String response) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(response);
		String headerString = jsonObject.getString("headers");
		JSONObject headerObject = new JSONObject(headerString);
		String status = headerObject.getString("status");
		return status;
	}

	/**
	 * Delegates removal of the problem's failed-answer record to the problem DAO.
	 */
	public void removeProblemFailedRecord(Problem problem)
	{
		DaoManager.getInstance().getProblemDao().removeFailedRecord(problem);
	}
}
