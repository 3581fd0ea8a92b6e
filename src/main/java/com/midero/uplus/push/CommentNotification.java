/*
 * Builds the notification for a new comment reply from string resources, and a tap on it opens
 * MyMessagesAct.
 */
package com.midero.uplus.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.midero.uplus.R;
import com.midero.uplus.activity.MyMessagesAct;

/**
 * 评论通知
 */
public class CommentNotification extends BaseNotification {

	public CommentNotification(Context context, int id) {
		super(context,id);
	}
	
	@Override
	protected NotificationCompat.Builder initBuilder() {
		// Runs from the base constructor, so it relies only on mContext.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
			.setSmallIcon(R.drawable.app_icon)
			.setContentTitle(mContext.getString(R.string.reply_notify_tittle)) 
			.setContentText(mContext.getString(R.string.reply_notify_content));
		return builder;
	}

	@Override
	protected PendingIntent initPendingIntent() {
		Intent intent = new Intent(mContext, MyMessagesAct.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every comment notification reuse one
		// PendingIntent, updating it instead of creating another.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}


}
