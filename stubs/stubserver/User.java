// Test server standing in for the app's own server: one user account and its profile.
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile is kept under the parameter names of uc_UpdateUserInfo (name, sex, phaseId, gradeId,
 * school, city, targetSchool1 ...); the login answer gives it under the names the app reads, as texts.
 */
class User {
	final String id;
	/** phone number (type 1) or e-mail (type 0); third-party users (2 QQ, 3 Sina, 4 YXT) have none */
	String account;
	int accountType;
	String thirdPartyId;
	/** Base64(MD5(password)) */
	String password;
	/** relative URL of the uploaded head picture */
	String avatar;
	final long created = System.currentTimeMillis();
	final Map<String, String> info = new HashMap<>();

	User(String id) {
		this.id = id;
	}

	String name() {
		return info.get("name");
	}

	int phase() {
		return number("phaseId", 141);
	}

	boolean senior() {
		return phase() == 142;
	}

	/** the grade and city of the current phase */
	int gradeId() {
		return number(senior() ? "highGradeId" : "gradeId", -1);
	}

	int cityId() {
		return number(senior() ? "highSchCity" : "city", -1);
	}

	/** the target schools of both phases */
	List<Integer> targets() {
		List<Integer> ids = new ArrayList<>();
		for (int i = 1; i <= 4; i++) {
			int id = number("targetSchool" + i, -1);
			if (id > 0) {
				ids.add(id);
			}
		}
		return ids;
	}

	int number(String key, int def) {
		try {
			return Integer.parseInt(info.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** the user fields as auth_userLogin answers them */
	ObjectNode toAnswer() {
		ObjectNode node = Reply.obj();
		node.put("user_id", id);
		copy(node, "name", "name");
		copy(node, "sex", "sex");
		node.put("phase_id", String.valueOf(phase()));
		copy(node, "grade_level_id", "gradeId");
		putText(node, "grade_level", gradeName(number("gradeId", -1)));
		copy(node, "high_school_level_id", "highGradeId");
		putText(node, "high_school_level", gradeName(number("highGradeId", -1)));
		copy(node, "school", "school");
		copy(node, "school_name", "schoolName");
		copy(node, "high_school", "highSchool");
		copy(node, "high_school_name", "highSchoolName");
		if (info.containsKey("province") && info.containsKey("city")) {
			node.put("area_ids", info.get("province") + "_" + info.get("city"));
		}
		if (info.containsKey("highSchProvince") && info.containsKey("highSchCity")) {
			node.put("high_area_ids", info.get("highSchProvince") + "_" + info.get("highSchCity"));
		}
		for (int i = 1; i <= 4; i++) {
			copy(node, "obj_school" + i, "targetSchool" + i);
			copy(node, "obj_school" + i + "_name", "targetSchool" + i + "Name");
		}
		copy(node, "oicq", "qq");
		putText(node, "cellphone", accountType == 1 ? account : info.get("phone"));
		putText(node, "mail", accountType == 0 ? account : info.get("mail"));
		node.put("created_date", Reply.formatTime(created) + ".0");
		node.put("account_status", "1");
		putText(node, "img_path", avatar);
		return node;
	}

	private void copy(ObjectNode node, String key, String infoKey) {
		putText(node, key, info.get(infoKey));
	}

	private static void putText(ObjectNode node, String key, String value) {
		if (value != null) {
			node.put(key, value);
		}
	}

	static String gradeName(int gradeId) {
		switch (gradeId) {
		case 161:
			return "六年级";
		case 162:
			return "七年级";
		case 163:
			return "八年级";
		case 164:
			return "九年级";
		case 220:
			return "高一";
		case 221:
			return "高二";
		case 222:
			return "高三";
		default:
			return null;
		}
	}
}
