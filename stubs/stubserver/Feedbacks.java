// Test server standing in for the app's own server: users' feedback and error reports, and the team's replies.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each feedback (type 10) or error report (20, 30) is answered by a reply from the team (type 11, or 21 for
 * reports) at the same time, so that the app has replies to list.
 */
class Feedbacks {
	private final Accounts accounts;
	private final List<Record> records = new ArrayList<>();
	private int nextId = 1;

	private static class Record {
		String id;
		String userId;
		String type;
		String text;
		String dateTime;
		String problemId;
	}

	Feedbacks(Accounts accounts) {
		this.accounts = accounts;
	}

	void register(Map<String, StubServer.Service> s) {
		s.put("feedback", this::add);
		s.put("getFeedback", this::list);
	}

	private ObjectNode add(Call call) {
		User user = accounts.user(call.need("userId"));
		String text = call.need("text");
		String type = call.need("type");
		String now = Reply.formatTime(System.currentTimeMillis());
		add(user.id, type, text, now).problemId = call.str("problemId");
		String title = call.str("title");
		String reply;
		if ("10".equals(type)) {
			reply = "感谢你的反馈！我们已收到你的意见：“" + text + "”，会尽快处理。";
		} else {
			reply = "感谢你指出" + (title == null ? "这道题" : "“" + title + "”") + "中的问题，我们会尽快核实修正。";
		}
		add(user.id, "10".equals(type) ? "11" : "21", reply, now);
		return Reply.ok();
	}

	private Record add(String userId, String type, String text, String dateTime) {
		Record record = new Record();
		record.id = String.valueOf(nextId++);
		record.userId = userId;
		record.type = type;
		record.text = text;
		record.dateTime = dateTime;
		records.add(record);
		return record;
	}

	/** the problem id and text of each error report (type 20, 30) of the user, oldest first */
	List<String> reports(String userId) {
		List<String> reports = new ArrayList<>();
		for (Record record : records) {
			if (record.userId.equals(userId) && ("20".equals(record.type) || "30".equals(record.type))) {
				reports.add(record.problemId + " " + record.text);
			}
		}
		return reports;
	}

	/** the user's records after stime up to etime, newest first */
	private ObjectNode list(Call call) {
		User user = accounts.user(call.need("userId"));
		String start = call.str("stime");
		String end = call.str("etime");
		ArrayNode list = Reply.arr();
		for (int i = records.size() - 1; i >= 0; i--) {
			Record record = records.get(i);
			if (record.userId.equals(user.id) && (start == null || record.dateTime.compareTo(start) > 0)
					&& (end == null || record.dateTime.compareTo(end) <= 0)) {
				list.addObject().put("id", record.id).put("type", record.type).put("text", record.text)
						.put("dateTime", record.dateTime);
			}
		}
		ObjectNode content = Reply.ok();
		ObjectNode feedback = content.putObject("feedback");
		feedback.set("record", list);
		feedback.putObject("pageInfo").put("_APP_RESULT_COUNT", String.valueOf(list.size())).put("_APP_P_NO", "1")
				.put("_APP_P_ROW_SIZE", String.valueOf(list.size()));
		return content;
	}
}
