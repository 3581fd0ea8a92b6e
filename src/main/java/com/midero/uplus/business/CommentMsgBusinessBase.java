/*
 * Declares the comment message operations that CommentMsgBusiness implements over the network,
 * each returning a result map. It also holds shared constants: Page_Count sets the page size that
 * getCommentMsgs sends, and the values 1 to 6 select new or old message lists by user or by
 * problem, or new or old comment lists.
 */
package com.midero.uplus.business;

import com.midero.uplus.httpservice.ServiceInterface;

import java.util.Map;

public abstract class CommentMsgBusinessBase implements ServiceInterface {
	/** 分页加载每页评论数量 */
	public static final int Page_Count = 20;
	/** 根据用户查询类型：根据用户查询最新的评论消息列表 */
	public static final int Get_New_Msg_List_By_User = 1;
	/** 根据用户查询类型：根据用户查询老的评论消息列表 */
	public static final int Get_Old_Msg_List_By_User = 2;
	/** 根据问题查询类型：根据问题消息查询新的评论消息列表 */
	public static final int Get_New_Msg_List_By_Problem = 3;
	/** 根据问题消息查询老的评论列表 */
	public static final int Get_Old_Msg_List_By_Problem = 4;
	/** 查询新的评论列表 */
	public static final int Get_New_Comment_List = 5;
	/** 查询老的评论列表 */
	public static final int Get_Old_comment_List = 6;

	/** 检测是否有新的评论 */
	public abstract Map<String, Object> checkNewMsg(String userId);

	/** 获取消息列表 */
	public abstract Map<String, Object> getMsgList(Map<String, Object> paramMap);

	/** 根据paramMap添加一条消息 */
	public abstract Map<String, Object> addMsg(Map<String, Object> paramMap);

	/** 获取多个问题的评论数目 */
	public abstract Map<String, Object> getReplyNum(String[] problemIds);
}
