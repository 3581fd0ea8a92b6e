// Test server standing in for the app's own server: the discussion of problems (posts, comments, unread counts).
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Posts ask about a problem (object_id); comments answer a post or another comment. Lists run newest
 * first and page by the id of the last item shown. A user's unread count is the comments addressed to
 * them (on their posts, or answering them) since they last reset it. The older message API
 * (discuss_addMsg, discuss_getMsgList, discuss_checkNewMsg) keeps its own messages.
 */
class Discussions {
	private final Accounts accounts;
	private final List<Item> posts = new ArrayList<>();
	private final List<Item> comments = new ArrayList<>();
	/** user id -> id of the newest comment when they last reset their count */
	private final Map<String, Integer> readMarks = new HashMap<>();
	private final List<Message> messages = new ArrayList<>();
	/** user id -> time they last listed their messages */
	private final Map<String, String> messageReads = new HashMap<>();
	private int nextId = 1;

	private static class Item {
		int id;
		String userId;
		String userName;
		String content;
		String subject;
		String phase;
		String channel;
		String publishers;
		String objectId;
		String objectTitle;
		long createTime;
		// comments only
		Item post;
		String toCommentId;
		String toUserId;
		String toUserName;
	}

	private static class Message {
		String creatorId;
		String creatorName;
		String topicId;
		String topicTitle;
		String parentId;
		String content;
		String channel;
		String publishers;
		String updateTime;
	}

	Discussions(Accounts accounts) {
		this.accounts = accounts;
	}

	void register(Map<String, StubServer.Service> s) {
		s.put("discuss_addPost", this::addPost);
		s.put("discuss_addComment", this::addComment);
		s.put("discuss_getPostsToObject", call -> posts(call, post -> post.objectId.equals(call.str("object_id"))));
		s.put("discuss_getPublicPosts", call -> posts(call, post -> inScope(call, post)));
		s.put("discuss_getPostsCreatedByUser", call -> posts(call, post -> inScope(call, post)
				&& post.userId.equals(call.str("user_id"))));
		s.put("discuss_getPostsCommendByUser", call -> posts(call, post -> inScope(call, post)
				&& commented(post, call.str("user_id"))));
		s.put("discuss_getCommentsToPost", this::commentsToPost);
		s.put("discuss_getCommentsToUser", this::commentsToUser);
		s.put("discuss_getUserUnreadCount", this::unreadCount);
		s.put("discuss_resetUserCount", this::resetCount);
		s.put("discuss_getTopicReplyCount", this::replyCounts);
		s.put("discuss_addMsg", this::addMessage);
		s.put("discuss_getMsgList", this::messageList);
		s.put("discuss_checkNewMsg", this::checkMessages);
	}

	private Item newItem(Call call) {
		User user = accounts.user(call.need("user_id"));
		Item item = new Item();
		item.id = nextId++;
		item.userId = user.id;
		item.userName = user.name();
		item.content = call.need("content");
		item.subject = call.str("subject");
		item.phase = call.str("phase");
		item.channel = call.str("channel");
		item.publishers = call.str("publishers");
		item.objectId = call.need("object_id");
		item.objectTitle = call.str("object_title");
		item.createTime = System.currentTimeMillis() / 1000;
		return item;
	}

	private ObjectNode addPost(Call call) {
		Item post = newItem(call);
		posts.add(post);
		ObjectNode content = Reply.ok();
		content.set("post", postJson(post));
		return content;
	}

	private ObjectNode addComment(Call call) {
		Item post = post(call.need("parent_id"));
		Item comment = newItem(call);
		comment.post = post;
		comment.toCommentId = call.str("to_comment_id");
		comment.toUserId = call.str("to_user_id");
		comment.toUserName = call.str("to_user_name");
		comments.add(comment);
		ObjectNode content = Reply.ok();
		content.set("comment", commentJson(comment));
		return content;
	}

	private Item post(String id) {
		for (Item post : posts) {
			if (String.valueOf(post.id).equals(id)) {
				return post;
			}
		}
		throw new Reply.Fail(Reply.NOT_FOUND, "该讨论不存在");
	}

	private static boolean inScope(Call call, Item post) {
		String subject = call.str("subject");
		return String.valueOf(post.phase).equals(call.str("phase"))
				&& (subject == null || subject.equals(post.subject));
	}

	private boolean commented(Item post, String userId) {
		for (Item comment : comments) {
			if (comment.post == post && comment.userId.equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private int commentCount(Item post) {
		int count = 0;
		for (Item comment : comments) {
			if (comment.post == post) {
				count++;
			}
		}
		return count;
	}

	/** the items before the one with the given id, newest first, at most count */
	private static List<Item> page(List<Item> items, Call call, Predicate<Item> filter) {
		int last = call.num("id", Integer.MAX_VALUE);
		int count = call.num("count", 20);
		List<Item> page = new ArrayList<>();
		for (int i = items.size() - 1; i >= 0 && page.size() < count; i--) {
			Item item = items.get(i);
			if (item.id < last && filter.test(item)) {
				page.add(item);
			}
		}
		return page;
	}

	private ObjectNode posts(Call call, Predicate<Item> filter) {
		ObjectNode content = Reply.ok();
		ArrayNode list = content.putArray("message_list");
		for (Item post : page(posts, call, filter)) {
			list.add(postJson(post));
		}
		return content;
	}

	private ObjectNode commentsToPost(Call call) {
		Item post = post(call.need("post_id"));
		ObjectNode content = Reply.ok();
		ArrayNode list = content.putArray("message_list");
		for (Item comment : page(comments, call, comment -> comment.post == post)) {
			list.add(commentJson(comment));
		}
		content.set("post", postJson(post));
		return content;
	}

	private ObjectNode commentsToUser(Call call) {
		User user = accounts.user(call.need("to_user_id"));
		ObjectNode content = Reply.ok();
		ArrayNode list = content.putArray("message_list");
		for (Item comment : page(comments, call, comment -> toUser(comment, user.id))) {
			list.add(commentJson(comment));
		}
		return content;
	}

	/** a comment by someone else on the user's post, or answering the user */
	private static boolean toUser(Item comment, String userId) {
		return !comment.userId.equals(userId)
				&& (userId.equals(comment.toUserId) || comment.post.userId.equals(userId));
	}

	private ObjectNode unreadCount(Call call) {
		User user = accounts.user(call.need("user_id"));
		int mark = readMarks.getOrDefault(user.id, 0);
		int unread = 0;
		for (Item comment : comments) {
			if (comment.id > mark && toUser(comment, user.id)) {
				unread++;
			}
		}
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		int todayCount = 0;
		for (List<Item> items : List.of(posts, comments)) {
			for (Item item : items) {
				if (item.createTime >= today) {
					todayCount++;
				}
			}
		}
		return Reply.ok().put("unread_count", unread).put("today_msg_count", todayCount);
	}

	private ObjectNode resetCount(Call call) {
		User user = accounts.user(call.need("user_id"));
		readMarks.put(user.id, nextId - 1);
		return Reply.ok();
	}

	/** topic_ids: Base64 of problem ids joined by "&"; each problem's posts and comments */
	private ObjectNode replyCounts(Call call) {
		String ids;
		try {
			ids = new String(Base64.getMimeDecoder().decode(call.need("topic_ids")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Reply.Fail(Reply.BAD_PARAM, "参数topic_ids错误");
		}
		ObjectNode content = Reply.ok();
		ObjectNode counts = content.putObject("topic_reply_count");
		for (String id : ids.split("&")) {
			int count = 0;
			for (List<Item> items : List.of(posts, comments)) {
				for (Item item : items) {
					if (item.objectId.equals(id)) {
						count++;
					}
				}
			}
			counts.put(id, count);
		}
		return content;
	}

	private ObjectNode author(Item item) {
		User user = accounts.find(item.userId);
		ObjectNode author = Reply.obj();
		author.put("id", item.userId);
		author.put("name", user != null ? user.name() : item.userName);
		if (user != null && user.avatar != null) {
			author.put("profile_img", user.avatar);
		}
		return author;
	}

	private ObjectNode itemJson(Item item) {
		ObjectNode node = Reply.obj();
		node.put("id", String.valueOf(item.id));
		node.set("author", author(item));
		node.put("content", item.content);
		node.put("subject", item.subject);
		node.put("phase", item.phase);
		node.put("channel", item.channel);
		node.put("publishers", item.publishers);
		node.put("create_time", item.createTime);
		node.put("object_id", item.objectId);
		node.put("object_title", item.objectTitle);
		return node;
	}

	private ObjectNode postJson(Item post) {
		return itemJson(post).put("comments_count", commentCount(post));
	}

	private ObjectNode commentJson(Item comment) {
		return itemJson(comment).put("post_id", String.valueOf(comment.post.id))
				.put("to_comment_id", comment.toCommentId).put("to_user_id", comment.toUserId)
				.put("to_user_name", comment.toUserName);
	}

	private ObjectNode addMessage(Call call) {
		User user = accounts.user(call.need("user_id"));
		Message message = new Message();
		message.creatorId = user.id;
		message.creatorName = user.name();
		message.topicId = call.need("topic_id");
		message.topicTitle = call.str("topic_title");
		message.parentId = call.str("parent_id");
		message.content = call.need("content");
		message.channel = call.str("channel");
		message.publishers = call.str("publishers");
		message.updateTime = Reply.formatTime(System.currentTimeMillis());
		messages.add(message);
		ObjectNode content = Reply.ok();
		content.putArray("message_list").add(messageJson(message));
		return content;
	}

	/**
	 * request_type 1/2: the user's messages, 3/4: the questions on a problem, 5/6: the comments under a
	 * message; odd types after time_stamp, even ones before it; newest first, page_count a page.
	 */
	private ObjectNode messageList(Call call) {
		int type = call.num("request_type", 1);
		String userId = call.str("user_id");
		String topicId = call.str("topic_id");
		String parentId = call.str("parent_id");
		String stamp = call.str("time_stamp");
		int count = call.num("page_count", 20);
		int skip = call.num("page_pos", 0) * count;
		ObjectNode content = Reply.ok();
		ArrayNode list = content.putArray("message_list");
		for (int i = messages.size() - 1; i >= 0 && list.size() < count; i--) {
			Message message = messages.get(i);
			boolean match = type <= 2 ? message.creatorId.equals(userId)
					: type <= 4 ? message.topicId.equals(topicId) && message.parentId == null
							: message.parentId != null && message.parentId.equals(parentId);
			if (match && stamp != null && !stamp.isEmpty()) {
				int order = message.updateTime.compareTo(stamp);
				match = type % 2 == 1 ? order > 0 : order < 0;
			}
			if (match && skip-- <= 0) {
				list.add(messageJson(message));
			}
		}
		if (type <= 2 && userId != null) {
			messageReads.put(userId, Reply.formatTime(System.currentTimeMillis()));
		}
		return content;
	}

	/** new_msg_count: comments on the user's messages since they last listed their messages */
	private ObjectNode checkMessages(Call call) {
		User user = accounts.user(call.need("user_id"));
		String read = messageReads.get(user.id);
		int count = 0;
		for (Message message : messages) {
			if (message.parentId != null && !message.creatorId.equals(user.id)
					&& (read == null || message.updateTime.compareTo(read) > 0)) {
				for (Message parent : messages) {
					if (parent.creatorId.equals(user.id) && message.parentId.equals(id(parent))) {
						count++;
						break;
					}
				}
			}
		}
		return Reply.ok().put("new_msg_count", count);
	}

	private String id(Message message) {
		return String.valueOf(messages.indexOf(message) + 1);
	}

	private ObjectNode messageJson(Message message) {
		ObjectNode node = Reply.obj();
		node.put("id", id(message));
		node.put("creator_id", message.creatorId);
		node.put("creator_name", message.creatorName);
		node.put("topic_id", message.topicId);
		node.put("topic_title", message.topicTitle);
		node.put("parent_id", message.parentId);
		node.put("content", message.content);
		node.put("channel", message.channel);
		node.put("publishers", message.publishers);
		node.put("update_time", message.updateTime);
		return node;
	}
}
