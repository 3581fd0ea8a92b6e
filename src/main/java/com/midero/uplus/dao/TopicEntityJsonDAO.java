/*
 * Parses a JSON array of topics from a file into Problem objects for one ProblemSet, and keeps
 * each raw element so it can be written back as its own file. The constructor runs the whole
 * parse. It fills problems, problemEntities and idRelations in array order and sets the set's
 * problem ids. saveProblemEntities then writes the stored nodes. If parsing fails, the error is
 * logged and the lists keep whatever was added before the failure.
 */
package com.midero.uplus.dao;

import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.IDRelation;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.JsonUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicEntityJsonDAO {
	private ProblemSet problemSet;
	private ArrayList<Problem> problems;
	private ArrayList<Pair<String, JsonNode>> problemEntities;
	private ArrayList<IDRelation> idRelations = new ArrayList<IDRelation>();
	private ObjectMapper objectMapper;

	public TopicEntityJsonDAO(File jsonFile, ProblemSet problemSet) {
		this.problemSet = problemSet;
		objectMapper = JsonUtility.getObjectMapper();
		this.problems = new ArrayList<Problem>();
		this.problemEntities = new ArrayList<Pair<String, JsonNode>>();
		parse(jsonFile);
	}

	public Problem[] getProblems() {

		return this.problems.toArray(new Problem[this.problems.size()]);

	}

	public List<IDRelation> getRelations() {

		return idRelations;

	}

	/**
	 * Writes each stored element to problemEntityDir as the problem id plus .json, overwriting
	 * existing files. The first error stops the loop and returns false, and files written before
	 * it stay on disk.
	 */
	public boolean saveProblemEntities(File problemEntityDir) {
		boolean success = true;
		try {
			for (int i = 0; i < problemEntities.size(); i++) {
				File entity = new File(problemEntityDir,
						problemEntities.get(i).first + ".json");
				if (!entity.exists()) {
					entity.createNewFile();
				}
				objectMapper.writeValue(entity, problemEntities.get(i).second);				
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;

	}

	/**
	 * Any exception, including one from a malformed element, is reported here. When that happens,
	 * the set's problem ids are left untouched.
	 */
	private void parse(File jsonFile) {
		try {
			JsonNode rootNode = objectMapper.readTree(jsonFile);
			traverseNodes(rootNode);
		} catch (Exception e) {
			e.printStackTrace();
			DataCollectionHelper.saveException("41 " + e.toString());
		}

	}

	private void traverseNodes(JsonNode rootNode) {
		// A root that is not an array yields no problems at all.
		if (rootNode.isArray()) { // 数组
			ArrayList<String> problemIds = new ArrayList<String>();
			for (int i = 0; i < rootNode.size(); i++) {
				JsonNode topicNode = rootNode.get(i);
				Problem problem = getProblem(topicNode);
				problem.setPackageId(problemSet.getPackageId());
				problem.setProblemSetId(problemSet.getId());
				// The array position becomes the order number, so the first topic gets 0.
				problem.setOrderNum(i);
				problemIds.add(problem.getId());
				problems.add(problem);
				problemEntities.add(new Pair<String, JsonNode>(
						problem.getId(), topicNode));
				addRelation(problem);
			}
			problemSet.setProblemIds(problemIds.toArray(new String[problemIds
					.size()]));
		}
	}

	private Problem getProblem(JsonNode topicNode) {
		Problem problem = new Problem();
		// Each element must contain data[0].topic with id, topic_point, topic_knowledgeids and
		// topic_type. Only topic_relchapterid may be absent.
		JsonNode tNode = topicNode.get("data").get(0).get("topic");
		problem.setId(tNode.get("id").asText());
		problem.setPoints(tNode.get("topic_point").asInt());
		problem.setExamPointIds(TextUtils.split(tNode.get("topic_knowledgeids")
				.asText(), ","));
		JsonNode chapterId = tNode.get("topic_relchapterid");
		if (chapterId != null) {
			problem.setCategoryKey(chapterId.asText());
		}
		problem.setProblemType(getProblemType(tNode.get("topic_type").asText()));
		return problem;
	}

	/**
	 * Maps "0" and "2" to 0, "1" to 1, and any other text to 3; for example "5" gives 3.
	 */
	private int getProblemType(String topicType) {
		int problemType = 0;
		if (topicType.equals("0") || topicType.equals("2")) {
			problemType = 0;
		} else if (topicType.equals("1")) {
			problemType = 1;
		} else {
			problemType = 3;
		}
		return problemType;
	}

	private void addRelation(Problem problem) {
		idRelations.add(new IDRelation(problem.getId(), problem.getName(), -1,
				problemSet.getId()));
	}

}
