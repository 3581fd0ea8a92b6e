// Test server standing in for the app's own server: practice and exam records, ranks, medals and masteries.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each user's latest record per practice set and per exam paper, and the masteries users mark on
 * knowledge cards; every rank, percentage, average and medal count is computed from them.
 */
class Records {
	private final Accounts accounts;
	/** userId + "/" + set id -> latest record */
	private final Map<String, Practice> practices = new LinkedHashMap<>();
	private final Map<String, Exam> exams = new LinkedHashMap<>();
	/** knowledge id -> user id -> action (1 mastered, 0 confused) */
	private final Map<String, Map<String, Integer>> masteries = new LinkedHashMap<>();

	private static class Practice {
		String userId;
		String packageId;
		int medalType;
		int phaseId;
	}

	private static class Exam {
		String userId;
		String chapterId;
		double score;
		int school;
		int objSchool1;
		int objSchool2;
	}

	Records(Accounts accounts) {
		this.accounts = accounts;
	}

	void register(Map<String, StubServer.Service> s) {
		s.put("sa_saveTopicsetPractRecord", this::savePractice);
		s.put("sa_saveTopicsetExamRecord", this::saveExam);
		s.put("sa_getStPractMedalByPackageId", this::goldCount);
		s.put("sa_getStTopicsetRankByUserId", this::examUserCount);
		s.put("sa_getStTopicsetUserRankByUserId", this::classmateRank);
		s.put("sa_getAppTopicsetExamRankByParamMap", this::examRank);
		s.put("saveOrUpdateMasteries", this::saveMastery);
		s.put("getMasteriesCount", this::masteryCounts);
		s.put("getUserKnowledgeMateries", this::userMasteries);
	}

	private ObjectNode savePractice(Call call) {
		User user = accounts.user(call.need("userId"));
		Practice record = new Practice();
		record.userId = user.id;
		record.packageId = call.need("packageId");
		record.medalType = call.num("medal_type", 0);
		record.phaseId = call.num("phaseId", user.phase());
		practices.put(user.id + "/" + record.packageId, record);
		return Reply.ok();
	}

	Integer practiceMedal(String userId, String packageId) {
		Practice record = practices.get(userId + "/" + packageId);
		return record == null ? null : record.medalType;
	}

	private ObjectNode saveExam(Call call) {
		keepExam(call, call.need("chapterId"), "objSchool1", "objSchool2");
		return Reply.ok();
	}

	private Exam keepExam(Call call, String chapterId, String objSchool1, String objSchool2) {
		User user = accounts.user(call.need("userId"));
		Exam record = new Exam();
		record.userId = user.id;
		record.chapterId = chapterId;
		record.score = call.num("score", 0);
		record.school = call.num("school", -1);
		record.objSchool1 = call.num(objSchool1, 0);
		record.objSchool2 = call.num(objSchool2, 0);
		exams.put(user.id + "/" + chapterId, record);
		return record;
	}

	/** how many users hold gold (all right) on this practice set */
	private ObjectNode goldCount(Call call) {
		String packageId = call.need("packageId");
		int gold = 0;
		for (Practice record : practices.values()) {
			if (record.packageId.equals(packageId) && record.medalType == 1) {
				gold++;
			}
		}
		ObjectNode content = Reply.ok();
		content.putArray("result").addObject().put("gold_medal_numb", gold);
		return content;
	}

	/** how many users have sat an exam */
	private ObjectNode examUserCount(Call call) {
		accounts.user(call.need("userId"));
		Set<String> users = new HashSet<>();
		for (Exam record : exams.values()) {
			users.add(record.userId);
		}
		return Reply.ok().put("amount", users.size());
	}

	/** the user's schoolmates of the phase ranked by gold, silver and bronze medals of their practice */
	private ObjectNode classmateRank(Call call) {
		User me = accounts.user(call.need("userId"));
		int phase = call.num("phaseId", me.phase());
		String schoolKey = phase == 142 ? "highSchool" : "school";
		int school = me.number(schoolKey, -1);
		List<User> mates = new ArrayList<>();
		for (User user : accounts.all()) {
			if (user == me || (school > 0 && user.number(schoolKey, -1) == school)) {
				mates.add(user);
			}
		}
		Map<User, int[]> medals = new LinkedHashMap<>();
		for (User user : mates) {
			int[] count = new int[3];
			for (Practice record : practices.values()) {
				if (record.userId.equals(user.id) && record.phaseId == phase && record.medalType >= 1
						&& record.medalType <= 3) {
					count[record.medalType - 1]++;
				}
			}
			medals.put(user, count);
		}
		mates.sort((a, b) -> {
			int[] x = medals.get(a);
			int[] y = medals.get(b);
			for (int i = 0; i < 3; i++) {
				if (x[i] != y[i]) {
					return y[i] - x[i];
				}
			}
			return 0;
		});
		ObjectNode content = Reply.ok().put("amount", mates.size());
		ArrayNode result = content.putArray("result");
		for (int i = 0; i < mates.size(); i++) {
			User user = mates.get(i);
			int[] count = medals.get(user);
			ObjectNode item = result.addObject();
			item.put("school_rank", i + 1);
			item.put("user_id", user.id);
			item.put("user_name", user.name());
			if (user.avatar != null) {
				item.put("img_path", user.avatar);
			}
			item.put("gold_medal_numb", count[0]);
			item.put("silver_medal_numb", count[1]);
			item.put("copper_medal_numb", count[2]);
		}
		return content;
	}

	/**
	 * Keeps the score asked about, then compares it with the paper's records: of the user's school, and
	 * of the users aiming at each of the user's two target schools.
	 */
	private ObjectNode examRank(Call call) {
		Exam mine = keepExam(call, call.need("chapterId"), "objSchoolOne", "objSchoolTwo");
		ObjectNode content = Reply.ok();
		ArrayNode school = content.putArray("schoolResult");
		if (mine.school > 0) {
			List<Exam> cohort = new ArrayList<>();
			for (Exam record : exams.values()) {
				if (record.chapterId.equals(mine.chapterId) && record.school == mine.school) {
					cohort.add(record);
				}
			}
			ObjectNode item = school.addObject();
			item.put("score", mine.score);
			item.put("school_percent", percentBelow(cohort, mine.score));
			item.put("school_num", cohort.size());
			item.put("school_avg", average(cohort));
		}
		target(content.putArray("schoolOneResult"), "obj_school1", mine, mine.objSchool1);
		target(content.putArray("schoolTwoResult"), "obj_school2", mine, mine.objSchool2);
		return content;
	}

	private void target(ArrayNode array, String prefix, Exam mine, int schoolId) {
		if (schoolId <= 0) {
			return;
		}
		List<Exam> cohort = new ArrayList<>();
		Set<String> aiming = new HashSet<>();
		for (Exam record : exams.values()) {
			if (record.objSchool1 == schoolId || record.objSchool2 == schoolId) {
				aiming.add(record.userId);
				if (record.chapterId.equals(mine.chapterId)) {
					cohort.add(record);
				}
			}
		}
		for (User user : accounts.all()) {
			if (user.targets().contains(schoolId)) {
				aiming.add(user.id);
			}
		}
		ObjectNode item = array.addObject();
		item.put(prefix + "_percent", percentBelow(cohort, mine.score));
		item.put(prefix + "_total_amount", aiming.size());
		item.put(prefix + "_avg", average(cohort));
		item.put(prefix + "_num", cohort.size());
	}

	/** the share (0..1) of the records scoring below the score */
	private static double percentBelow(List<Exam> cohort, double score) {
		int below = 0;
		for (Exam record : cohort) {
			if (record.score < score) {
				below++;
			}
		}
		return cohort.isEmpty() ? 0 : Reply.round(below / (double) cohort.size(), 2);
	}

	private static double average(List<Exam> cohort) {
		double sum = 0;
		for (Exam record : cohort) {
			sum += record.score;
		}
		return cohort.isEmpty() ? 0 : Reply.round(sum / cohort.size(), 1);
	}

	private ObjectNode saveMastery(Call call) {
		User user = accounts.user(call.need("userId"));
		String knowledgeId = call.need("knowledgeId");
		int action = call.num("action", -1);
		if (action != 0 && action != 1) {
			throw new Reply.Fail(Reply.BAD_PARAM, "掌握程度参数错误");
		}
		masteries.computeIfAbsent(knowledgeId, k -> new LinkedHashMap<>()).put(user.id, action);
		ObjectNode content = Reply.ok();
		addCount(content.putArray("result"), knowledgeId);
		return content;
	}

	private ObjectNode masteryCounts(Call call) {
		ObjectNode content = Reply.ok();
		ArrayNode result = content.putArray("result");
		for (String knowledgeId : call.list("knowledgeIds")) {
			addCount(result, knowledgeId);
		}
		return content;
	}

	/** yes: users who mastered the point, no: users confused by it */
	private void addCount(ArrayNode result, String knowledgeId) {
		int yes = 0;
		int no = 0;
		Map<String, Integer> actions = masteries.get(knowledgeId);
		if (actions != null) {
			for (int action : actions.values()) {
				if (action == 1) {
					yes++;
				} else {
					no++;
				}
			}
		}
		result.addObject().put("knowledgeId", knowledgeId).put("yes", yes).put("no", no);
	}

	private ObjectNode userMasteries(Call call) {
		User user = accounts.user(call.need("userId"));
		ObjectNode content = Reply.ok();
		ArrayNode result = content.putArray("knowledgeAction");
		for (String knowledgeId : call.list("knowledgeIds")) {
			Map<String, Integer> actions = masteries.get(knowledgeId);
			if (actions != null && actions.containsKey(user.id)) {
				result.addObject().put("knowledgeId", knowledgeId).put("action", actions.get(user.id));
			}
		}
		return content;
	}
}
