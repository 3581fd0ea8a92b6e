/*
 * Reads a JSON document keyed by problem id and copies each entry's stored answer state and answer
 * text onto matching Problem objects. The constructor parses the file once, and setAnswerState can
 * then fill in any list of problems.
 */
package com.midero.uplus.dao;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.Problem;
import com.midero.uplus.utils.JsonUtility;

import java.io.File;
import java.util.List;

/**
 * Json下载本地数据库操作类
 * 
 * 
 */
public class AnswerContentJsonDao {
	/**
	 * Holds the parsed tree, or null when reading failed. setAnswerState treats a null tree as
	 * having no entries.
	 */
	private JsonNode rootNode;

	public AnswerContentJsonDao(File answerContentJson) {
		try {
			ObjectMapper maper = JsonUtility.getObjectMapper();
			rootNode = maper.readTree(answerContentJson);
		} catch (Exception e) {
			DataCollectionHelper.saveException("1 " + e.toString());
		}
	}

	/**
	 * 将题目答题情况
	 * 
	 * @param problemList
	 */
	public void setAnswerState(List<Problem> problemList) {
		for (Problem p : problemList) {
			// A null root and a missing id both end in the empty-answer state, so every problem in
			// the list gets a state.
			JsonNode pNode = rootNode == null ? null : rootNode.get(p.getId());
			if (pNode == null) {
				p.setAnswerSate(Constant.ANSWER_EMTPY);
				continue;
			}
			// Each entry is expected to be an object whose "first" field holds the state as an int
			// and whose "second" field holds the answer content as text.
			p.setAnswerSate(pNode.get("first").asInt());
			p.setAnswerContent(pNode.get("second").asText());
		}
	}

}
