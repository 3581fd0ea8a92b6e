/*
 * Template for app notifications: a subclass supplies the builder content and the tap
 * PendingIntent, and the constructor builds the Notification once from them. send() then posts it
 * under mId through the system NotificationManager.
 */
package com.midero.uplus.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public abstract  class BaseNotification {

	protected Notification mNotification;

	protected Context mContext;

	/**
	 * Posting again with the same id replaces the notification already shown.
	 */
	protected int mId;

	private boolean mAutoCancel = true;

	/**
	 * initNotification calls the abstract methods from here, before a subclass constructor body
	 * runs, so those methods may use only mContext and mId.
	 */
	public BaseNotification(Context context, int id) {
		this.mContext = context;
		this.mId = id;
		initNotification();
	}

	/**
	 * Uses id 0.
	 */
	public BaseNotification(Context context) {
		this(context, 0);
	}

	public void setAutoCancel(boolean autoCancel) {
		mAutoCancel = autoCancel;
	}

	/**
	 * 初始化notification
	 */
	private void initNotification() {
		NotificationCompat.Builder builder = initBuilder();

		builder.setAutoCancel(mAutoCancel);
		builder.setContentIntent(initPendingIntent());
		// The flags and defaults below are ORed onto the built notification, so they add to
		// whatever the subclass builder set.
		mNotification = builder.build();
		// 标志
		// FLAG_SHOW_LIGHTS:显示指示灯
		// FLAG_ONGOING_EVENT:notification显示在进行中一栏
		// FLAG_ONLY_ALERT_ONCE:只提醒一次
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;

		// default 默认通知 DEFAULT_SOUND : 默认的声音 DEFAULT_VIBRATE 默认的震动
		mNotification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	}

	/**
	 * 发送通知
	 */
	public void send() {
		// Each call posts the same prebuilt notification again under mId.
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(mId, mNotification);
	}

	/**
	 * 子类特有的处理builder
	 */
	abstract protected NotificationCompat.Builder initBuilder();

	/**
	 * 子类特有的处理PendingIntent
	 */
	abstract protected PendingIntent initPendingIntent();

}
