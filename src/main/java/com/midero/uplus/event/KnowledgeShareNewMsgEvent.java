/*
 * Event carrying the number of unread knowledge-share comments, fixed at construction.
 */
package com.midero.uplus.event;

/**
 * 知识共享有新的评论
 */
public class KnowledgeShareNewMsgEvent {

	private int unreadCount;

	public KnowledgeShareNewMsgEvent(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

}
