/*
 * Fetches topic ids for a practice session from a remote service and turns them into ProblemSet
 * records, either one set per section or a single set for a list of knowledge ids, as chosen by
 * queryType. The caller sets the package, version, chapter, section and knowledge type through the
 * setters before execute, then passes the section or knowledge ids as the task parameters.
 * doInBackground builds the request, calls getServiceResult, parses the JSON reply, stores each
 * set through QueryProblemSetBusiness and packs everything into a Bundle. onPostExecute then
 * delivers that Bundle to the handler as a message with what WHAT.
 */
package com.midero.uplus.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.midero.uplus.R;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.QueryProblemSetBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.ExamPointInfoDao;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.TimeUtils;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取topicId的异步线程，节、知识点两种
 * 
 */
public class GetProblemIdsTask extends AsyncTask<String, Integer, Bundle> {
	/**
	 * Values for queryType: section mode calls the "getTopicIdsBySectionIds" service and knowledge
	 * mode calls "getTopicsByKnowledges".
	 */
	public static final int QUERY_SECTION = 0;
	public static final int QUERY_KNOWLEDGE = 1;
	/**
	 * Message code set on the result sent to the handler, so its receiver can tell this task's
	 * result from other messages.
	 */
	public static final int WHAT = 273;
	

	private QueryProblemSetBusiness queryProblemSetBusiness = new QueryProblemSetBusiness();
	
	/**
	 * Only copied into the result Bundle under "type" in section mode; the queries themselves
	 * never read it.
	 */
	private int type = 0;
	private int queryType = QUERY_SECTION;
	// 难度系数
	private int difficultyType = 0;
	
	private String packageVersion;
	private String chapterId;
	private String sectionId;
	private String packageId;
	
	// 题目id与知识点id的对应关系
	private HashMap<String, String> idAndTopicMap = new HashMap<String, String>();
	/**
	 * Compared with GetProblemsOperation.KNOWLEDGE_CARD to pick the package and category of a
	 * knowledge set, and also sent to the server as "type".
	 */
	private int knowledgeType = 1;
	private int phaseType;
	private Handler handler;
	
	/**
	 * The handler receives the result on the thread that runs onPostExecute, and phaseType is
	 * stored on every set this task builds.
	 */
	public GetProblemIdsTask(Handler handler, int phaseType, int queryType) {
		super();
		this.handler = handler;
		this.queryType = queryType;
		this.phaseType = phaseType;
	}

	public void setType(int type) {

		this.type = type;
	}

	public void setPackageId(String packageId) {

		this.packageId = packageId;
	}

	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;

	}

	@Override
	protected Bundle doInBackground(String... params) {
		TimeUtils.startTime("GetProblemIdsTask");
		Bundle b = new Bundle();
		// Section mode reads the difficulty setting here, before either query runs, because
		// getDegreeStr and getProblemSetFromJson both read difficultyType. Knowledge mode never
		// reads the setting, so it sends the field's initial 0 as "degreeType".
		if(queryType==QUERY_SECTION){
			b.putInt("type", type);
			difficultyType = SettingManager.getInstance().getDifficultyType();
			b.putInt("difficultyType", difficultyType);
			b.putString("chapterId", chapterId);
		}
		
		// With no ids there is nothing to ask the server, so the task reports success with an
		// empty list and makes no network call.
		if (params == null || params.length==0) {
			b.putBoolean("result", true);
			b.putSerializable("problemSets", new ArrayList<ProblemSet>());
		} else {
			try {
				ArrayList<ProblemSet> problemSets = new ArrayList<ProblemSet>(); 
				if(queryType==QUERY_SECTION){
					problemSets = doQuerySectionProblemIds(params);
				}else if(queryType == QUERY_KNOWLEDGE){
					problemSets = doQueryKnowledgeProblemIds(params);
					// The map is put into the Bundle by reference and holds topic id to knowledge
					// id pairs for the topics returned.
					b.putSerializable("knowledgeAndTopicMap", idAndTopicMap);
				}
				
				b.putBoolean("result", true);
				b.putSerializable("problemSets", problemSets);
			} catch (JSONException e) {
				b.putBoolean("result", false);
				e.printStackTrace();
			} catch (JsondataException e) {
				b.putBoolean("result", false);
				e.printStackTrace();
			} catch (NetworkException e) {
				b.putBoolean("result", false);
				e.printStackTrace();
			} catch (NetworkConnectException e) {
				b.putBoolean("result", false);
				b.putString("error_msg", ResourceUtil.getString(R.string.get_problems_net_not_conn));
				e.printStackTrace();
			}catch (Exception e) {
				b.putBoolean("result", false);
				e.printStackTrace();
			}
			TimeUtils.stopTime("GetProblemIdsTask");
		}
		return b;
	}

	/**
	 * 节刷题
	 * @param params
	 * @return
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 * @throws JsondataException
	 * @throws JSONException
	 */
	private ArrayList<ProblemSet> doQuerySectionProblemIds(String... params)
			throws JSONException, NetworkException, NetworkConnectException,
			JsondataException {
		
		ArrayList<ProblemSet> problemSets = new ArrayList<ProblemSet>(); 
		// The reply must look like {"body":{"content":{"result":[...]}}}. Each element becomes one
		// ProblemSet, so two section ids returning two papers give two sets.
		String result = getServiceResult("getTopicIdsBySectionIds", getQuerySectionParams(params));
		JSONArray paperArr = new JSONObject(result).getJSONObject("body")
				.getJSONObject("content").getJSONArray("result");

		for (int i = 0; i < paperArr.length(); i++) {
			JSONObject jobj = paperArr.getJSONObject(i);
			ProblemSet problemSet = getProblemSetFromJson(jobj);
			problemSet.setStudyPhase(phaseType);
			// Each set is inserted before updateVisiFlag runs on it, and it is added to the
			// returned list even if either call does nothing.
			queryProblemSetBusiness.insert(problemSet);
			queryProblemSetBusiness.updateVisiFlag(problemSet);
			problemSets.add(problemSet);
		}
		return problemSets;
	}

	/**
	 * 获得节请求参数
	 * @return
	 * @throws JsondataException
	 */
	private String getQuerySectionParams(String... params)
			throws JsondataException {
		Map<String, Object> p = new HashMap<String, Object>();
		// The whole id array goes under "sectionIds"; the degree range string comes from
		// difficultyType.
		p.put("sectionIds", params);
		p.put("version", packageVersion);
		String degree = getDegreeStr();
		p.put("degree", degree);
		ParamEntity paramEntity = new ParamEntity();
		paramEntity.setParamters(p);
		String param = UplusUtils.paramEntity2String(paramEntity);
		return param;
	}

	private String getDegreeStr() {
		String degree;
		// Difficulty 0 asks for degree range "0,10", and any other value asks for "11,30".
		if (difficultyType == 0) {
			degree = "0,10";
		} else {
			degree = "11,30";
		}
		return degree;
	}

	/**
	 * 知识点刷题
	 * @param params
	 * @return
	 * @throws NetworkException
	 * @throws NetworkConnectException
	 * @throws JsondataException
	 * @throws JSONException
	 */
	private ArrayList<ProblemSet> doQueryKnowledgeProblemIds(String[] params)
			throws NetworkException, NetworkConnectException,
			JsondataException, JSONException {
		// 先清除上次的数据，以免数据错乱
		idAndTopicMap.clear();
		ArrayList<ProblemSet> problemSets = new ArrayList<ProblemSet>();
		String result = getServiceResult("getTopicsByKnowledges", getQueryKnowledgeParams(params));
		JSONObject json = new JSONObject(result);
		JSONObject content = json.getJSONObject("body")
				.getJSONObject("content");
		JSONArray arr = content.getJSONArray("result");
		String paperId = content.getString("paperId");
		// All returned topics go into one set, so its full mark equals the topic count. For
		// example, 12 topics give setFullMark(12).
		String[] topicIds = new String[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			String topicId = o.getString("topic_id");
			String knowledgeId = o.getString("knowledge_id");
			// If a topic id appears twice, the later knowledge id replaces the earlier one in the
			// map, but topicIds keeps both entries.
			idAndTopicMap.put(topicId, knowledgeId);
			topicIds[i] = topicId;
		}
		ProblemSet problemSet = new ProblemSet();
		problemSet.setProblemIds(topicIds);
		problemSet.setId(paperId);
		problemSet.setFullMark(topicIds.length);
		if (knowledgeType == GetProblemsOperation.KNOWLEDGE_CARD) {
			// An empty or null packageId falls back to the fixed id "zsdct". Non-card sets always
			// get "zszd" and ignore packageId.
			if (!TextUtils.isEmpty(packageId)) {
				problemSet.setPackageId(packageId);
			} else {
				problemSet.setPackageId("zsdct");
			}
			problemSet.setParentId(sectionId);
			List<String> relationIds = Arrays.asList(params);
			problemSet.setRelationIds(relationIds);
			// The set is named after the exam point of the first knowledge id only; the name is
			// null if no such exam point exists.
			String name = getExamPoingName(relationIds);
			problemSet.setName(name);
			problemSet.setCategoryType(PackageCategoryType.KNOWLEDGE_CARD_PACKAGE);
		} else {
			problemSet.setPackageId("zszd");
			problemSet.setCategoryType(PackageCategoryType.EXERCISE_PACKAGE);
		}
		problemSet.setLastAnswerIndex(0);
		problemSet.setStudyPhase(phaseType);
		problemSet.setSubjectId(SettingManager.getInstance().getSubjectId());
		// Unlike section sets, this set is stored without a visibility flag update.
		queryProblemSetBusiness.insert(problemSet);
		problemSets.add(problemSet);
		return problemSets;
	}

	/**
	 * 获得知识点请求参数
	 * @param params
	 * @return
	 * @throws JsondataException
	 */
	private String getQueryKnowledgeParams(String... params)
			throws JsondataException {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("knowledgeIds", params);
		// difficultyType is only read from settings in section mode, so knowledge requests carry
		// its initial 0 here.
		p.put("degreeType", difficultyType);
		p.put("type", knowledgeType);
		p.put("sectionId", sectionId);
		ParamEntity paramEntity = new ParamEntity();
		paramEntity.setParamters(p);
		String param = UplusUtils.paramEntity2String(paramEntity);
		return param;
	}
	
	private String getServiceResult(String serviceId, String param) throws NetworkException, NetworkConnectException{
		// Wraps the service id and the serialized parameter string into the map that
		// NetworkService.getResult expects, and returns the raw reply text.
		NetworkService workService = new NetworkService(AppContext.context);
		Map<String, String> m = new HashMap<String, String>();
		m.put("serviceId", serviceId);
		m.put("param", param);
		String result = workService.getResult(m);
		return result;
	}
	
	private ProblemSet getProblemSetFromJson(JSONObject jobj)
			throws JSONException {
		JSONArray topicsArr = jobj.getJSONArray("topics");
		String[] topicArray = new String[topicsArr.length()];
		for (int i = 0; i < topicsArr.length(); i++) {
			// Each topic entry must be an object with a "topicId" string. A missing key throws
			// JSONException, which makes the whole task fail.
			topicArray[i] = topicsArr.getJSONObject(i).getString("topicId");
		}
		String sectionId = jobj.getString("sectionId");
		String paperId = jobj.getString("paperId");
		String sectionName = jobj.getString("sectionName");
		ProblemSet problemSet = new ProblemSet();
		problemSet.setProblemIds(topicArray);
		problemSet.setParentId(sectionId);
		problemSet.setId(paperId);
		problemSet.setName(sectionName);
		problemSet.setFullMark(topicArray.length);
		problemSet.setPackageId(packageId);
		problemSet.setCategoryType(PackageCategoryType.EXERCISE_PACKAGE);
		problemSet.setLastAnswerIndex(0);
		problemSet.setSubjectId(SettingManager.getInstance().getSubjectId());

		// The stored degree follows the same difficulty split as the request: 10 for difficulty 0
		// and 20 for anything else.
		if (difficultyType == 0) {
			problemSet.setDegree(10);
		} else {
			problemSet.setDegree(20);
		}

		return problemSet;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		// Runs on the UI thread after doInBackground and forwards the Bundle unchanged, whether
		// the task succeeded or failed.
		Message msg = handler.obtainMessage();
		msg.setData(result);
		msg.what = WHAT;
		msg.sendToTarget();
	}

	public int getKnowledgeType() {
		return knowledgeType;
	}

	public void setKnowledgeType(int knowledgeType) {
		this.knowledgeType = knowledgeType;
	}
	
	private String getExamPoingName(List<String> relationIds) {
		// Returns null when the list is empty or the first id has no ExamPointInfo in the local
		// database.
		String result = null;
		ExamPointInfoDao infoDao = DaoManager.getInstance().getExamPointInfoDao();
		if (!UplusUtils.isEmpty(relationIds)) {
			ExamPointInfo info = infoDao.getExamPointInfoById(relationIds
					.get(0));
			if (info != null)
				result = info.getExamPoint();
		}
		return result;
	}
}
