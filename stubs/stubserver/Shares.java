// Test server standing in for the app's own server: the knowledge-share community (topics, comments, praise, favourites).
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The user is the one of the session. Texts (content, comment, inform_desc) stay Base64 as the app sends
 * them. Pictures are kept at /user_files/share/...; the answers name them relative to image_prefix (this
 * server's address), the list picture with "_view" in its name. Lists run newest first and page by
 * timestamp (ms); direction 1 asks for older items, 2 for newer. Reading the replies to me clears my
 * unread count.
 */
class Shares {
	private static final int GROUP_HOT = 10012;
	private static final int GROUP_MINE = 10013;
	private static final int GROUP_FAVOURITE = 10014;
	private final Accounts accounts;
	private final Catalog catalog;
	private final Files files;
	private final String imagePrefix;
	private final List<Topic> topics = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	/** user id -> timestamp of the newest reply to them when they last read their replies */
	private final Map<String, Long> readMarks = new HashMap<>();
	private final List<String[]> informs = new ArrayList<>();
	private int nextId = 1;
	private long lastTime;

	private static class Topic {
		String id;
		String userId;
		long time;
		String content;
		List<String> images = new ArrayList<>();
		List<int[]> sizes = new ArrayList<>();
		List<String> knowledgeIds = new ArrayList<>();
		int subjectId;
		int typeId;
		int phase;
		int gradeId;
		int cityId;
		Set<String> praisers = new LinkedHashSet<>();
		Set<String> collectors = new LinkedHashSet<>();
		boolean deleted;
	}

	private static class Comment {
		String id;
		Topic topic;
		String userId;
		String toUserId;
		String content;
		long time;
		int gradeId;
		int cityId;
	}

	Shares(Accounts accounts, Catalog catalog, Files files, String imagePrefix) {
		this.accounts = accounts;
		this.catalog = catalog;
		this.files = files;
		this.imagePrefix = imagePrefix;
	}

	void register(Map<String, StubServer.Service> s) {
		s.put("user_message_add", this::add);
		s.put("user_message_get", this::get);
		s.put("user_message_list", this::list);
		s.put("user_message_del", this::delete);
		s.put("user_message_comment_add", this::addComment);
		s.put("user_message_comment_list", this::commentList);
		s.put("user_message_praise_opt", call -> mark(call, true));
		s.put("user_message_collect_opt", call -> mark(call, false));
		s.put("user_message_inform_opt", this::inform);
		s.put("user_message_unread_comment_count", this::unreadCount);
		s.put("user_message_unread_comment_list", this::unreadList);
	}

	/** a time (ms) after every earlier one, so that paging by timestamp loses nothing */
	private long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private Topic topic(String id) {
		for (Topic topic : topics) {
			if (topic.id.equals(id) && !topic.deleted) {
				return topic;
			}
		}
		throw new Reply.Fail(Reply.NOT_FOUND, "该话题已被删除");
	}

	private ObjectNode add(Call call) {
		User me = accounts.me(call);
		Topic topic = new Topic();
		topic.content = call.str("content");
		if ((topic.content == null || topic.content.isEmpty()) && call.files.isEmpty()) {
			throw new Reply.Fail(Reply.BAD_PARAM, "内容不能为空");
		}
		topic.id = String.valueOf(nextId++);
		topic.userId = me.id;
		topic.time = now();
		topic.knowledgeIds = call.list("knowledge_ids");
		topic.subjectId = call.num("subject_id", -1);
		topic.typeId = call.num("type_id", 0);
		topic.phase = me.phase();
		topic.gradeId = me.gradeId();
		topic.cityId = me.cityId();
		for (int i = 0; i < call.files.size(); i++) {
			byte[] bytes = call.files.get(i);
			String name = "/user_files/share/" + topic.id + "_" + i;
			files.put(name + ".jpg", bytes);
			files.put(name + "_view.jpg", bytes);
			topic.images.add(name + "_view.jpg");
			topic.sizes.add(size(bytes));
		}
		topics.add(topic);
		ObjectNode content = Reply.ok();
		ObjectNode item = topicItem(topic, me, 0);
		item.put("image_prefix", imagePrefix);
		content.set("user_message", item);
		return content;
	}

	/** width and height from the JPEG's frame marker (the app sends JPEGs); 0, 0 when there is none */
	private static int[] size(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			int i = 2;
			while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
				int marker = b[i + 1] & 0xff;
				if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
					return new int[] { int16(b, i + 7), int16(b, i + 5) };
				}
				i += 2 + int16(b, i + 2);
			}
		}
		return new int[] { 0, 0 };
	}

	private static int int16(byte[] b, int at) {
		return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
	}

	private ObjectNode get(Call call) {
		User me = accounts.me(call);
		Topic topic = topic(call.need("id"));
		ObjectNode content = Reply.ok().put("image_prefix", imagePrefix);
		content.set("user_message", topicItem(topic, me, 0));
		return content;
	}

	/** by type (0 all), subject (0 all) and group (0 all, hot, mine, favourites), of the user's phase */
	private ObjectNode list(Call call) {
		User me = accounts.me(call);
		int type = call.num("type_id", 0);
		int subject = call.num("subject_id", 0);
		int group = call.num("group_id", 0);
		List<Topic> page = page(topics, call, topic -> topic.time, topic -> !topic.deleted
				&& topic.phase == me.phase()
				&& (type == 0 || topic.typeId == type)
				&& (subject == 0 || topic.subjectId == subject)
				&& (group != GROUP_HOT || topic.praisers.size() + topic.collectors.size() + commentCount(topic) > 0)
				&& (group != GROUP_MINE || topic.userId.equals(me.id))
				&& (group != GROUP_FAVOURITE || topic.collectors.contains(me.id)));
		ObjectNode content = Reply.ok().put("image_prefix", imagePrefix);
		ArrayNode list = content.putArray("user_message_list");
		for (Topic topic : page) {
			list.add(topicItem(topic, me, group));
		}
		return content;
	}

	/** the items older (direction 1) or newer (2) than timestamp, newest first, at most limit */
	private static <T> List<T> page(List<T> items, Call call, java.util.function.ToLongFunction<T> time,
			Predicate<T> filter) {
		long stamp = call.lng("timestamp", 0);
		boolean newer = call.num("direction", 1) == 2;
		int limit = call.num("limit", 20);
		List<T> page = new ArrayList<>();
		for (int i = items.size() - 1; i >= 0 && page.size() < limit; i--) {
			T item = items.get(i);
			long t = time.applyAsLong(item);
			if ((stamp <= 0 || (newer ? t > stamp : t < stamp)) && filter.test(item)) {
				page.add(item);
			}
		}
		return page;
	}

	private ObjectNode delete(Call call) {
		User me = accounts.me(call);
		Topic topic = topic(call.need("id"));
		if (!topic.userId.equals(me.id)) {
			throw new Reply.Fail(Reply.FORBIDDEN, "只能删除自己的话题");
		}
		topic.deleted = true;
		return Reply.ok();
	}

	/** id is the topic's (a comment on it) or a comment's (an answer to its author) */
	private ObjectNode addComment(Call call) {
		User me = accounts.me(call);
		String id = call.need("id");
		Comment comment = new Comment();
		for (Comment other : comments) {
			if (other.id.equals(id)) {
				comment.topic = other.topic;
				comment.toUserId = other.userId;
			}
		}
		if (comment.topic == null) {
			comment.topic = topic(id);
		} else if (comment.topic.deleted) {
			throw new Reply.Fail(Reply.NOT_FOUND, "该话题已被删除");
		}
		comment.content = call.need("comment");
		comment.id = String.valueOf(nextId++);
		comment.userId = me.id;
		comment.time = now();
		comment.gradeId = me.gradeId();
		comment.cityId = me.cityId();
		comments.add(comment);
		return Reply.ok();
	}

	private ObjectNode commentList(Call call) {
		User me = accounts.me(call);
		Topic topic = topic(call.need("id"));
		ObjectNode content = Reply.ok().put("image_prefix", imagePrefix);
		ArrayNode list = content.putArray("comment_list");
		for (Comment comment : page(comments, call, c -> c.time, c -> c.topic == topic)) {
			list.add(commentItem(comment));
		}
		return content;
	}

	/** opt_type 1 adds, 2 removes the user's praise (or favourite) */
	private ObjectNode mark(Call call, boolean praise) {
		User me = accounts.me(call);
		Topic topic = topic(call.need("id"));
		Set<String> users = praise ? topic.praisers : topic.collectors;
		if (call.num("opt_type", 1) == 2) {
			users.remove(me.id);
		} else {
			users.add(me.id);
		}
		return Reply.ok();
	}

	private ObjectNode inform(Call call) {
		User me = accounts.me(call);
		Topic topic = topic(call.need("id"));
		informs.add(new String[] { me.id, topic.id, call.need("inform_type"), call.str("inform_desc") });
		return Reply.ok();
	}

	/** a comment by someone else on my topic, or answering me */
	private static boolean toMe(Comment comment, User me) {
		return !comment.userId.equals(me.id)
				&& (me.id.equals(comment.toUserId) || comment.toUserId == null && comment.topic.userId.equals(me.id));
	}

	private ObjectNode unreadCount(Call call) {
		User me = accounts.me(call);
		long mark = readMarks.getOrDefault(me.id, 0L);
		int count = 0;
		for (Comment comment : comments) {
			if (comment.time > mark && toMe(comment, me) && !comment.topic.deleted) {
				count++;
			}
		}
		return Reply.ok().put("comment_unread_count", count);
	}

	private ObjectNode unreadList(Call call) {
		User me = accounts.me(call);
		List<Comment> page = page(comments, call, c -> c.time, c -> toMe(c, me) && !c.topic.deleted);
		if (call.lng("timestamp", 0) <= 0) {
			readMarks.put(me.id, lastTime);
		}
		ObjectNode content = Reply.ok().put("image_prefix", imagePrefix);
		ArrayNode list = content.putArray("unread_comment_list");
		for (Comment comment : page) {
			list.add(commentItem(comment));
		}
		return content;
	}

	private int commentCount(Topic topic) {
		int count = 0;
		for (Comment comment : comments) {
			if (comment.topic == topic) {
				count++;
			}
		}
		return count;
	}

	/** {id, name, logo} of a user */
	private ObjectNode userJson(String userId) {
		User user = accounts.find(userId);
		ObjectNode node = Reply.obj().put("id", userId);
		if (user != null) {
			node.put("name", user.name());
			if (user.avatar != null) {
				node.put("logo", user.avatar);
			}
		}
		return node;
	}

	/** {message, user} */
	private ObjectNode topicItem(Topic topic, User me, int group) {
		ObjectNode message = Reply.obj();
		message.put("id", topic.id);
		message.put("timestamp", topic.time);
		message.put("reply_count", commentCount(topic));
		message.put("content", topic.content);
		ArrayNode images = message.putArray("images");
		ArrayNode sizes = message.putArray("view_image_sizes");
		for (int i = 0; i < topic.images.size(); i++) {
			images.add(topic.images.get(i));
			sizes.addObject().put("width", topic.sizes.get(i)[0]).put("height", topic.sizes.get(i)[1]);
		}
		ArrayNode ids = message.putArray("knowledge_ids");
		ArrayNode names = message.putArray("knowledge_names");
		for (String id : topic.knowledgeIds) {
			ids.add(id);
			String name = catalog.knowledgeName(id);
			names.add(name == null ? id : name);
		}
		message.put("collect_count", topic.collectors.size());
		message.put("praise_count", topic.praisers.size());
		ArrayNode logos = message.putArray("praise_user_logos");
		for (String userId : topic.praisers) {
			User user = accounts.find(userId);
			if (user != null && user.avatar != null) {
				logos.add(user.avatar);
			}
		}
		message.put("is_my_favorite", topic.collectors.contains(me.id));
		message.put("is_praised_by_me", topic.praisers.contains(me.id));
		message.put("type_id", topic.typeId);
		message.put("group_id", group);
		message.put("subject_id", topic.subjectId);
		message.put("grade_id", topic.gradeId);
		message.put("city_id", topic.cityId);
		message.put("from_system", false);
		ObjectNode item = Reply.obj();
		item.set("message", message);
		item.set("user", userJson(topic.userId));
		return item;
	}

	/** {comment, user} */
	private ObjectNode commentItem(Comment comment) {
		ObjectNode node = Reply.obj();
		node.put("id", comment.id);
		node.put("message_id", comment.topic.id);
		node.put("content", comment.content);
		node.put("timestamp", comment.time);
		if (comment.toUserId != null) {
			node.set("to_user", userJson(comment.toUserId));
		}
		node.put("grade_id", comment.gradeId);
		node.put("city_id", comment.cityId);
		node.put("from_system", false);
		ObjectNode item = Reply.obj();
		item.set("comment", node);
		item.set("user", userJson(comment.userId));
		return item;
	}
}
