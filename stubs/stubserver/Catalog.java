// Test server standing in for the app's own server: the answers drawn from the content tables in content/data.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Areas, schools, the topics of sections and knowledge points, English word topics and promotions, read
 * at start from content/data; knowledge point names from the chapter files the server serves.
 */
class Catalog {
	private final String baseUrl;
	private final JsonNode sections;
	private final JsonNode knowledgeTopics;
	private final JsonNode englishWords;
	private final JsonNode areas;
	private final JsonNode schools;
	private final JsonNode activities;
	private final Map<String, String> knowledgeNames = new HashMap<>();
	/** sectionId + degree, or the id of a set of weak points -> how many sets of it were dealt */
	private final Map<String, Integer> dealt = new HashMap<>();

	Catalog(File contentDir, String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		File data = new File(contentDir, "data");
		sections = read(new File(data, "sections.json"));
		knowledgeTopics = read(new File(data, "knowledge_topics.json"));
		englishWords = read(new File(data, "english_words.json"));
		areas = read(new File(data, "areas.json"));
		schools = read(new File(data, "schools.json"));
		activities = read(new File(data, "activities.json"));
		File[] books = new File(contentDir, "files/ztmomo/entity/chapter3.0").listFiles();
		if (books != null) {
			for (File book : books) {
				if (book.getName().endsWith(".json")) {
					collectKnowledges(read(book));
				}
			}
		}
	}

	private static JsonNode read(File file) throws IOException {
		return file.isFile() ? Reply.MAPPER.readTree(file) : Reply.MAPPER.createObjectNode();
	}

	/** the knowledges [{knowledge_id, knowledge}] of every section, anywhere in a book */
	private void collectKnowledges(JsonNode node) {
		if (node.isArray()) {
			for (JsonNode child : node) {
				collectKnowledges(child);
			}
		} else if (node.isObject()) {
			JsonNode knowledges = node.get("knowledges");
			if (knowledges != null) {
				for (JsonNode k : knowledges) {
					knowledgeNames.put(k.path("knowledge_id").asText(), k.path("knowledge").asText());
				}
			}
			JsonNode children = node.get("childNodes");
			if (children != null) {
				collectKnowledges(children);
			}
		}
	}

	String knowledgeName(String id) {
		return knowledgeNames.get(id);
	}

	void register(Map<String, StubServer.Service> s) {
		s.put("base_GetAllArea", call -> data(areas));
		s.put("base_GetAllSchool", call -> data(schools.path(call.need("areaId"))));
		s.put("getTopicIdsBySectionIds", this::sectionTopics);
		s.put("getTopicsByKnowledges", this::knowledgeTopics);
		s.put("englishWordTopic", this::englishWords);
		s.put("queryAvailablyActivity", this::activities);
	}

	private static ObjectNode data(JsonNode value) {
		ObjectNode content = Reply.ok();
		content.set(Reply.DATA, value.isMissingNode() ? Reply.arr() : value);
		return content;
	}

	/**
	 * The topics of each section whose difficulty lies in degree "a,b". The two degree ranges are two
	 * problem sets in the app, so the harder one gets its own paper id (paperId_a). Each later ask for the
	 * same section and degree deals a new set (paperId-2, -3 ...), as the next set the app asks for.
	 */
	private ObjectNode sectionTopics(Call call) {
		String[] degree = call.need("degree").split(",");
		double low;
		double high;
		try {
			low = Double.parseDouble(degree[0].trim());
			high = Double.parseDouble(degree[1].trim());
		} catch (RuntimeException e) {
			throw new Reply.Fail(Reply.BAD_PARAM, "难度参数错误");
		}
		ArrayNode result = Reply.arr();
		for (String sectionId : call.list("sectionIds")) {
			for (JsonNode section : sections) {
				if (!sectionId.equals(section.path("sectionId").asText())) {
					continue;
				}
				ObjectNode item = result.addObject();
				item.put("sectionId", sectionId);
				String paperId = section.path("paperId").asText();
				int n = dealt.merge(sectionId + "/" + low, 1, Integer::sum);
				paperId = low > 0 ? paperId + "_" + (int) low : paperId;
				item.put("paperId", n > 1 ? paperId + "-" + n : paperId);
				item.put("sectionName", section.path("sectionName").asText());
				ArrayNode topics = item.putArray("topics");
				for (JsonNode topic : section.path("topics")) {
					double difficulty = topic.path("difficulty").asDouble();
					if (difficulty >= low && difficulty <= high) {
						topics.addObject().put("topicId", topic.path("topicId").asText());
					}
				}
			}
		}
		ObjectNode content = Reply.ok();
		content.set("result", result);
		return content;
	}

	/**
	 * The topics of the knowledge points, each once, in the order asked; the set's id names them. Type 1
	 * (the weak points of a diagnosis) gives one topic a point, the next one at each later ask of the same
	 * points, under a new set id (-2, -3 ...).
	 */
	private ObjectNode knowledgeTopics(Call call) {
		List<String> ids = call.list("knowledgeIds");
		if (ids.isEmpty()) {
			throw new Reply.Fail(Reply.BAD_PARAM, "缺少知识点");
		}
		int type = call.num("type", 1);
		String paperId = "kp" + type + "_" + String.join("_", ids);
		int n = type == 1 ? dealt.merge(paperId, 1, Integer::sum) : 1;
		Set<String> seen = new LinkedHashSet<>();
		ArrayNode result = Reply.arr();
		for (String id : ids) {
			List<String> topics = new ArrayList<>();
			for (JsonNode pair : knowledgeTopics) {
				String topicId = pair.path("topic_id").asText();
				if (id.equals(pair.path("knowledge_id").asText()) && seen.add(topicId)) {
					topics.add(topicId);
				}
			}
			if (type == 1 && !topics.isEmpty()) {
				topics = topics.subList((n - 1) % topics.size(), (n - 1) % topics.size() + 1);
			}
			for (String topicId : topics) {
				result.addObject().put("topic_id", topicId).put("knowledge_id", id);
			}
		}
		ObjectNode content = Reply.ok().put("paperId", n > 1 ? paperId + "-" + n : paperId);
		content.set("result", result);
		return content;
	}

	/**
	 * shift 0: the word, choose its meaning (the table's topics); shift 1: the meaning, choose the word
	 * among the words of the section's other topics.
	 */
	private ObjectNode englishWords(Call call) {
		JsonNode section = englishWords.path(call.need("section_id"));
		if (section.isMissingNode()) {
			throw new Reply.Fail(Reply.NOT_FOUND, "没有这一节的单词");
		}
		JsonNode topics = section.path("topics");
		boolean shift = call.num("shift", 0) == 1;
		ObjectNode content = Reply.ok();
		content.put("paper_id", section.path("paper_id").asText() + (shift ? "_1" : ""));
		if (!shift) {
			content.set("topics", topics);
			return content;
		}
		ArrayNode result = content.putArray("topics");
		for (int i = 0; i < topics.size(); i++) {
			JsonNode topic = topics.get(i);
			List<String> meanings = texts(topic.path("choices"));
			int answer = topic.path("choiceIndex").asInt();
			List<String> words = new ArrayList<>();
			for (int j = 1; j < topics.size() && words.size() < meanings.size() - 1; j++) {
				words.add(topics.get((i + j) % topics.size()).path("item").asText());
			}
			int index = Math.min(answer, words.size());
			words.add(index, topic.path("item").asText());
			ObjectNode item = topic.deepCopy();
			item.put("title", answer < meanings.size() ? meanings.get(answer) : "");
			item.put("choiceIndex", index);
			ArrayNode choices = item.putArray("choices");
			for (String word : words) {
				choices.add(word);
			}
			result.add(item);
		}
		return content;
	}

	/** an array, or a text holding one */
	private static List<String> texts(JsonNode node) {
		List<String> values = new ArrayList<>();
		try {
			if (node.isTextual()) {
				node = Reply.MAPPER.readTree(node.asText());
			}
		} catch (IOException e) {
			return values;
		}
		for (JsonNode item : node) {
			values.add(item.asText());
		}
		return values;
	}

	/** the promotions, their pictures and links made absolute with this server's address */
	private ObjectNode activities(Call call) {
		ArrayNode result = Reply.arr();
		for (JsonNode activity : activities) {
			ObjectNode item = activity.deepCopy();
			for (String key : new String[] { "clientBanner", "linkAddress", "sharePic" }) {
				String value = item.path(key).asText();
				if (value.startsWith("/")) {
					item.put(key, baseUrl + value);
				}
			}
			result.add(item);
		}
		ObjectNode content = Reply.ok().put("error", "");
		content.set("result", result);
		return content;
	}
}
