/*
 * Lazily creates a single shared factory that maps a notification type constant to a concrete
 * BaseNotification built with the most recently supplied context.
 */
package com.midero.uplus.push;

import android.content.Context;

/**
 * 通知中心
 * 完成通知的创建。
 *
 */
public class NotificationFactory implements NotifyId {

    private static Context mContext;
    private static NotificationFactory mNoticationFactory;
    private static Object locker = new Object();

    private NotificationFactory() {
    }

    /**
     * Each call replaces the shared context, even when the instance already exists; only the first
     * creation is guarded by locker.
     */
    public static NotificationFactory getInstance(Context context) {
        mContext = context;
        synchronized (locker) {
            if (mNoticationFactory == null) {
                mNoticationFactory = new NotificationFactory();
            }
        }
        return mNoticationFactory;
    }


    public static final int NEW_COMMENT_NOTIFICATION = 1;

    /**
     * 创建通知
     *
     * @param type   通知类型(区分通知)
     * @return Notification 具体类型
     */
    public BaseNotification createNotification(int type) {
        // Unknown types return null, so callers must check before calling send().
        BaseNotification notification = null;
        switch (type) {
            case NEW_COMMENT_NOTIFICATION:
                // All comment notifications share COMMENT_MSG_ID, so a new one replaces the one
                // already shown.
                notification = new CommentNotification(mContext, COMMENT_MSG_ID);
                break;

            default:
                break;
        }
        return notification;
    }

}
