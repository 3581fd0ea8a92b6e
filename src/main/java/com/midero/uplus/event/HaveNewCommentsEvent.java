package com.midero.uplus.event;

/**
 * Carries two counts, unread comments and today's comments, as an event object with plain
 * accessors.
 */
public class HaveNewCommentsEvent {

	private int todayCount;
	private int unreadCount;

	/**
	 * Arguments come unread first, today second.
	 */
	public HaveNewCommentsEvent(int unreadCount, int todayCount) {
		this.unreadCount = unreadCount;
		this.todayCount = todayCount;
	}

	public int getTodayCount() {
		return todayCount;
	}

	public void setTodayCount(int todayCount) {
		this.todayCount = todayCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
