/*
 * Client-side operations for a discussion and comment feature: most public methods put their
 * arguments into a parameter map, wrap it with a service id through getRequestParam, and send it
 * with the shared netService. Methods that return a map go through getServerResult. It parses the
 * reply with getResultMap and, on failure, returns a map holding only error_code, 20 for network
 * errors or 30 for request-building and parsing errors. The post and comment listing methods and
 * the add-post and add-reply methods return the raw reply string, or null when the request fails.
 * The user's own comment messages are also cached as JSON in a local file, written by saveMyMsg
 * and read back by getMyLocalCacheMsg.
 */
package com.midero.uplus.business;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkService;
import com.midero.uplus.httpservice.ParamEntity;
import com.midero.uplus.model.CommentMessage;
import com.midero.uplus.model.discuss.DiscussReply;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.utils.Base64Coder;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CommentMsgBusiness extends CommentMsgBusinessBase {
	/**
	 * Shared by every request in this class and built once per instance from the application-wide
	 * context.
	 */
	private NetworkService netService = new NetworkService(
			AppContext.context);

	/**
	 * 获取返回结果对应的hashmap对象的Map
	 * @param result 服务器返回的json数据对象
	 * @return
	 * @throws JsonParseException
	 * @throws JsonMappingException
	 * @throws IOException
	 * @throws JSONException
	 */
	private HashMap<String, Object> getResultMap(String result)
			throws JsonParseException, JsonMappingException, IOException,
			JSONException {
		String contentJson = UplusUtils.getContentJson(result);
		// The first parse yields generic maps throughout, so message_list at first holds plain
		// maps; the block below replaces it with typed CommentMessage objects.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) JsonUtility.getObjectMapper().readValue(
				contentJson, Map.class);
		// The substring test is only a cheap filter: the key text may also appear inside a value,
		// so the tree lookup below can still return null, which the next check handles.
		if (contentJson.contains("message_list")) {
			JsonNode listNode = JsonUtility.getObjectMapper().readTree(
					contentJson).get("message_list");
			// An empty or non-array message_list keeps the generic value from the first parse.
			// Example: a reply whose message_list has two objects ends with that key holding a
			// List of two CommentMessage instances.
			if (listNode != null && listNode.isArray() && listNode.size() > 0) {
				List<CommentMessage> msgList = new ArrayList<CommentMessage>();
				for (int i = 0; i < listNode.size(); i++) {
					JsonNode node = listNode.get(i);
					// Each element is reserialized and mapped on its own; one element that fails
					// to map aborts the whole parse, which getServerResult turns into error_code
					// 30.
					CommentMessage msg = JsonUtility.getObjectMapper()
							.readValue(node.toString(), CommentMessage.class);
					msgList.add(msg);
				}
				map.put("message_list", msgList);
			}
		}
		return map;
	}

	/**
	 * 根据方法名和参数返回json数据包
	 * @param serviceId
	 * @param param
	 * @return
	 */
	private Map<String, String> getRequestParam(String serviceId, Map<String, Object> param) throws JsondataException {
		// The result always has exactly two keys, serviceId and the serialized parameters under
		// param, and is what netService.getResult receives.
		ParamEntity paramEntity = new ParamEntity();
		paramEntity.setParamters(param);
		String paramStr = UplusUtils.paramEntity2String(paramEntity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceId", serviceId);
		map.put("param", paramStr);
		return map;
	}

	/**
	 * 检测是否有新的评论消息
	 */
	@Override
	public Map<String, Object> checkNewMsg(String userId) {
		// A null or empty userId returns null without any request, unlike the error_code maps
		// returned for failed requests.
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("user_id", userId);
		return getServerResult("discuss_checkNewMsg", paramMap);
	}

	/**
	 * 获取消息列表
	 * @param paramMap
	 * @return
	 */
	@Override
	public Map<String, Object> getMsgList(Map<String, Object> paramMap) {
		return getServerResult("discuss_getMsgList", paramMap);
	}

	/**
	 * 查询我的评论消息
	 * @param problemId
	 * @param userId
	 * @param queryType
	 * @param parentId
	 * @param serverTimeStamp
	 * @param pagePos
	 * @return
	 */
	public Map<String, Object> getCommentMsgs(String problemId, String userId,
			int queryType, String parentId, String serverTimeStamp, int pagePos) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("user_id", userId);
		paramMap.put("topic_id", problemId);
		paramMap.put("parent_id", parentId);
		// queryType is sent unchanged as request_type, while page_count is always Page_Count,
		// which is 20.
		paramMap.put("request_type", queryType);
		paramMap.put("time_stamp", serverTimeStamp);
		paramMap.put("page_count", Page_Count);
		paramMap.put("page_pos", pagePos);
		return getMsgList(paramMap);
	}

	/**
	 * 添加新的评论
	 * @param paramMap
	 * @return
	 */
	@Override
	public Map<String, Object> addMsg(Map<String, Object> paramMap) {
		return getServerResult("discuss_addMsg", paramMap);
	}

	/**
	 * 提交一个问题
	 * @param question
	 * @return
	 */
	public Map<String, Object> addQuestion(CommentMessage question) {
		// A null question sends nothing and returns null.
		if (question == null) {
			return null;
		}
		// 向服务器提交参数
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Unlike addCommentMsg, a question sends publishers and topic_title but no parent_id; both
		// add the app version name.
		paramMap.put("user_id", question.getCreatorId());
		paramMap.put("topic_id", question.getTopicId());
		paramMap.put("content", question.getContent());
		paramMap.put("channel", question.getChannel());
		paramMap.put("publishers", question.getPublisher());
		paramMap.put("version", PhoneUtils.getVersionName());
		paramMap.put("topic_title", question.getTopicTitle());
		return addMsg(paramMap);
	}

	/**
	 * 提交一个评论
	 * @param commentMsg
	 * @return
	 */
	public Map<String, Object> addCommentMsg(CommentMessage commentMsg) {
		if (commentMsg == null) {
			return null;
		}
		// 向服务器提交参数
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("user_id", commentMsg.getCreatorId());
		paramMap.put("topic_id", commentMsg.getTopicId());
		// parent_id is the only field here that links this comment to an existing message, and
		// this payload has no publishers or topic_title.
		paramMap.put("parent_id", commentMsg.getParentId());
		paramMap.put("content", commentMsg.getContent());
		paramMap.put("channel", commentMsg.getChannel());
		paramMap.put("version", PhoneUtils.getVersionName());
		return addMsg(paramMap);
	}

	/** 返回服务器结果 */
	private Map<String, Object> getServerResult(String serviceId,
			Map<String, Object> paramMap) {
		// Starts empty, so each catch branch returns a map whose only entry is error_code.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String resultStr = netService.getResult(getRequestParam(serviceId,
					paramMap));
			if (TextUtils.isEmpty(resultStr)) {
				resultMap.put("error_code", 20);
			}
			// On success the returned map is the parsed reply itself, so callers see whatever keys
			// the server sent.
			resultMap = getResultMap(resultStr);
			return resultMap;
		} catch (NetworkException e) {
			resultMap.put("error_code", 20);
			e.printStackTrace();
		} catch (NetworkConnectException e) {
			resultMap.put("error_code", 20);
			e.printStackTrace();
		} catch (JsondataException e) {
			resultMap.put("error_code", 30);
			e.printStackTrace();
		}  catch (JsonMappingException e) {
			resultMap.put("error_code", 30);
			e.printStackTrace();
		} catch (IOException e) {
			resultMap.put("error_code", 30);
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap.put("error_code", 30);
		}
		return resultMap;
	}

	/** 获取多个topic的评论数目 */
	@Override
	public Map<String, Object> getReplyNum(String[] problemIds) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Null or empty input returns a map with an empty num_map and no error_code, without a
		// request, so callers can read num_map directly.
		if (problemIds == null || problemIds.length == 0) {
			resultMap.put("num_map", new HashMap<String, Integer>());
			return resultMap;
		}
		// The ids are joined with & and Base64-encoded into one topic_ids value; for example ids a
		// and b become the text a&b before encoding. getBytes uses the platform default charset.
		String str = TextUtils.join("&", problemIds);
		String paramStr = Base64Coder.encode(str.getBytes());
		String resultStr = null;
		try {
			paramMap.put("topic_ids", paramStr);
			resultStr = netService.getResult(getRequestParam(
					"discuss_getTopicReplyCount", paramMap));
			if (TextUtils.isEmpty(resultStr)) {
				resultMap.put("error_code", 20);
			}
			String contentJson = UplusUtils.getContentJson(resultStr);
			HashMap<String, Object> map = JsonUtility
					.getObjectMapper().readValue(contentJson,
					new TypeReference<HashMap<String, Object>>() {
					});
			// Only an operation code of 110 counts as success; any other code gives error_code 20.
			int optCode = UplusUtils.getIntFromMap(
					"_APP_RESULT_OPT_CODE", map);
			if (optCode == 110) {
				// The unchecked cast keeps whatever value types Jackson produced while parsing
				// topic_reply_count.
				@SuppressWarnings("unchecked")
				Map<String, Integer> numMap = (Map<String, Integer>) map
						.get("topic_reply_count");
				// num_map is set only on success, so on failure the map has error_code and no
				// num_map.
				resultMap.put("num_map", numMap);
			} else {
				resultMap.put("error_code", 20);
			}
		} catch (NetworkException e) {
			resultMap.put("error_code", 20);
			e.printStackTrace();
		} catch (NetworkConnectException e) {
			resultMap.put("error_code", 20);
			e.printStackTrace();
		} catch (JsondataException e) {
			resultMap.put("error_code", 30);
			e.printStackTrace();
		} catch (JsonMappingException e) {
			resultMap.put("error_code", 30);
			e.printStackTrace();
		} catch (IOException e) {
			resultMap.put("error_code", 30);
			e.printStackTrace();
		} catch (JSONException e) {
			resultMap.put("error_code", 30);
			e.printStackTrace();
		}
		return resultMap;
	}

	/** 缓存自己的最新评论信息 */
	public void saveMyMsg(List<CommentMessage> msgList) {
		// A null list leaves the existing cache file untouched.
		if (msgList == null) {
			return;
		}
		File file = UserDirHelper.getMyCommentFile();
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// writeValue replaces the whole file with the serialized list, so after a successful
			// call the cache holds only the last list saved; failures are only logged.
			JsonUtility.getObjectMapper().writeValue(file, msgList);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 获取自己最新评论的本地缓存消息 */
	public List<CommentMessage> getMyLocalCacheMsg() {
		// Stays null when the file is missing or unreadable: there is no exists check, and the
		// read error is caught and logged.
		List<CommentMessage> msgList = null;
		File file = UserDirHelper.getMyCommentFile();
		if (file != null) {
			try {
				msgList = JsonUtility.getObjectMapper().readValue(file,
						new TypeReference<List<CommentMessage>>() {
						});
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return msgList;
	}

	/** 添加新的讨论问题 */
	public String addNewDiscess(DiscussTopic discussTopic) {
		// discussTopic and its author must be non-null, since both are dereferenced before the
		// request. The raw reply string is returned unparsed, or null if the request fails.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", discussTopic.getAuther().getId());
		paramsMap.put("object_id", discussTopic.getTopic_id());
		paramsMap.put("content", discussTopic.getContent());
		paramsMap.put("subject", discussTopic.getSubject());
		paramsMap.put("phase", discussTopic.getPhaseId());
		paramsMap.put("channel", discussTopic.getChannel());
		paramsMap.put("publishers", discussTopic.getPublisher());
		paramsMap.put("object_title", discussTopic.getTopicTitle());
		try {
			return netService.getResult(getRequestParam("discuss_addPost", paramsMap));
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (NetworkConnectException e) {
			e.printStackTrace();
		} catch (JsondataException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 添加讨论回复 */
	public String addDiscussReply(DiscussReply discussReply) {
		// discussReply and its author must be non-null; like addNewDiscess, this returns the raw
		// reply string or null on failure.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", discussReply.getAuther().getId());
		paramsMap.put("object_id", discussReply.getTopicId());
		paramsMap.put("content", discussReply.getContent());
		paramsMap.put("subject", discussReply.getSubject());
		paramsMap.put("phase", discussReply.getPhaseId());
		paramsMap.put("parent_id", discussReply.getPostId());
		paramsMap.put("object_title", discussReply.getTopicTitle());
		paramsMap.put("channel", discussReply.getChannel());
		paramsMap.put("publishers", discussReply.getPublisher());
		// The three to_ fields are sent only when toReplyId is non-empty; otherwise parent_id,
		// taken from getPostId, is the only link to earlier content.
		if (!TextUtils.isEmpty(discussReply.getToReplyId())) {
			paramsMap.put("to_comment_id", discussReply.getToReplyId());
			paramsMap.put("to_user_id", discussReply.getToUserId());
			paramsMap.put("to_user_name", discussReply.getToUserName());
		}
		
		try {
			return netService.getResult(getRequestParam("discuss_addComment", paramsMap));
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (NetworkConnectException e) {
			e.printStackTrace();
		} catch (JsondataException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 获取用户未读的消息条数 */
	public Map<String, Object> getUserUnreadCount(String userId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", userId);
		// Returns the parsed reply map, or a map holding only error_code if the request fails.
		return getServerResult("discuss_getUserUnreadCount", paramsMap);
	}
	
	/** 将用户的未读取消息条数重置为0 */
	public void resetUserUnreadCount(String userId) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", userId);
		paramsMap.put("type", 1);
		
		// The reply is discarded and failures are only logged, so callers cannot tell whether the
		// reset took effect.
		try {
			netService
					.getResult(getRequestParam("discuss_resetUserCount", paramsMap));
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (NetworkConnectException e) {
			e.printStackTrace();
		} catch (JsondataException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All exceptions are caught, so this returns the raw reply string or null. A subject of -1
	 * leaves the subject key out, so no subject filter is sent; id and count are passed through
	 * unchanged.
	 */
	public String getPublicPosts(String id, int count, int phaseId, int subject) {
		String result = null;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", id);
		paramsMap.put("count", count);
		paramsMap.put("phase", phaseId);
		// -1 表示不按学科筛选
		if (subject != -1) {
			paramsMap.put("subject", subject);
		}
		try {
			result = netService.getResult(getRequestParam("discuss_getPublicPosts", paramsMap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same request as getPublicPosts plus user_id, sent to discuss_getPostsCreatedByUser; a
	 * subject of -1 again leaves out the filter.
	 */
	public String getPostsCreateByUser(String id, int count, String userId, int phaseId, int subject) {
		String result = null;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", id);
		paramsMap.put("count", count);
		paramsMap.put("user_id", userId);
		paramsMap.put("phase", phaseId);
		if (subject != -1) {
			paramsMap.put("subject", subject);
		}
		try {
			result = netService.getResult(getRequestParam("discuss_getPostsCreatedByUser", paramsMap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Identical to getPostsCreateByUser except for the service id discuss_getPostsCommendByUser.
	 */
	public String getPostsCommendByUser(String id, int count, String userId, int phaseId, int subject) {
		String result = null;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", id);
		paramsMap.put("count", count);
		paramsMap.put("user_id", userId);
		paramsMap.put("phase", phaseId);
		if (subject != -1) {
			paramsMap.put("subject", subject);
		}
		try {
			result = netService.getResult(getRequestParam("discuss_getPostsCommendByUser", paramsMap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 获取对应对象的post列表 */
	public String getPostsOfObject(String id, int count, String objectId) {
		// Returns the raw reply string or null on any exception; no phase or subject filter is
		// sent.
		String result = null;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", id);
		paramsMap.put("count", count);
		paramsMap.put("object_id", objectId);
		try {
			result = netService.getResult(getRequestParam("discuss_getPostsToObject", paramsMap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 获取对应post的comments列表 */
	public String getCommentsToPost(String postId, int count, String id) {
		// The argument order differs from the other list methods: postId comes first and id last,
		// while the map sends id, post_id and count.
		String result = null;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", id);
		paramsMap.put("post_id", postId);
		paramsMap.put("count", count);
		try {
			result = netService.getResult(getRequestParam("discuss_getCommentsToPost", paramsMap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 获取对应用户的comments列表 */
	public String getCommentsToUser(String userId, int count, String id) {
		// userId is sent as to_user_id, not user_id; returns null on any exception.
		String result = null;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", id);
		paramsMap.put("to_user_id", userId);
		paramsMap.put("count", count);
		try {
			result = netService.getResult(getRequestParam("discuss_getCommentsToUser", paramsMap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
