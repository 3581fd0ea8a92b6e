/*
 * Tallies practised problems per exam point: each problem adds one to "num" for every exam point
 * id it lists, and one to "rightNum" as well when its answer state equals the correct-answer
 * constant.
 */
package com.midero.statistics;

import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.Problem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识点统计：按考点统计做过的题数和答对的题数
 */
public class KnowledgeStatistics {

	/**
	 * @param problemList 做过的题
	 * @return 考点id -> {"num": 做题数, "rightNum": 答对数}
	 */
	public Map<String, Map<String, Integer>> execStatistics(List<Problem> problemList) {
		Map<String, Map<String, Integer>> result = new HashMap<String, Map<String, Integer>>();
		for (Problem problem : problemList) {
			String[] examPointIds = problem.getExamPointIds();
			// Problems with no exam point ids are skipped; a problem that lists the same id twice
			// counts twice under that id.
			if (examPointIds == null) {
				continue;
			}
			boolean right = problem.getAnswerSate() == Constant.ANSWER_CORRECT;
			for (String examPointId : examPointIds) {
				Map<String, Integer> info = result.get(examPointId);
				if (info == null) {
					info = new HashMap<String, Integer>();
					info.put("num", 0);
					info.put("rightNum", 0);
					result.put(examPointId, info);
				}
				info.put("num", info.get("num") + 1);
				if (right) {
					info.put("rightNum", info.get("rightNum") + 1);
				}
			}
		}
		return result;
	}
}
