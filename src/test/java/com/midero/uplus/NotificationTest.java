/*
 * Tests of reply alerts for a user whose question got a reply from another user. `repliedTo` sets
 * up that reply and then starts the heartbeat service with the app either in front or not. The
 * first test expects in-app badges and no system notification, and expects the badges to clear
 * once the messages list is read and a fresh service run recounts. The second test expects a
 * system notification and fires its intent by hand. Both tests share the base class's `heart`
 * service and test `server`, and they read notifications and tab icons through Robolectric
 * shadows.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midero.uplus.activity.CommentsAct;
import com.midero.uplus.activity.DiscussAct;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.MyMessagesAct;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.activity.TopicDiscussAct;
import com.midero.uplus.push.HeartService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class NotificationTest extends UplusTestCase {
	/** With the app in front: the unread count on the settings screen and the main tab; reading my messages resets it. */
	@Test
	public void badgesShowNewRepliesUntilRead() throws Exception {
		MainActivity main = repliedTo(true);
		SettingsAct settings = tab(main, R.id.settings_btn);
		TextView flag = (TextView) settings.findViewById(R.id.discuss_new_flag);
		// The count comes from the heartbeat service after the tab is built, so the test polls for
		// it instead of reading it once.
		waitFor(() -> flag.getVisibility() == View.VISIBLE);
		assertEquals("1", flag.getText().toString());
		assertEquals("今日讨论2条", text(settings, R.id.today_count_text));
		// The tab's top drawable is loaded from a badge resource while unread replies exist.
		assertEquals(R.drawable.settings_new_flag_btn_bg, settingsIcon(main));
		// With the app in front the reply only shows as badges, so no notification is posted under
		// the id the helper looks up.
		assertNull(notification(main));

		settings.findViewById(R.id.discuss_btn).performClick();
		next(DiscussAct.class).findViewById(R.id.messages_btn).performClick();
		MyMessagesAct messages = next(MyMessagesAct.class);
		ListView list = (ListView) messages.findViewById(R.id.comments_list_view);
		// Waiting for all three rows means the list has loaded from the server, which is the point
		// at which the messages count as read.
		waitFor(() -> list.getCount() == 3);
		Thread.sleep(1000);
		// The running service is dropped and rebuilt so a fresh heartbeat run recounts unread
		// replies after they have been read.
		heart.destroy();
		SettingsAct later = tab(main, R.id.settings_btn);
		// `getNextStartedService` takes the service intent the app queued when the tab opened
		// above. The new service is therefore built with the same intent the app itself sent.
		heart = Robolectric.buildService(HeartService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		// The total stays at two while the new-reply flag below must be gone.
		waitFor(() -> "今日讨论2条".equals(text(later, R.id.today_count_text)));
		assertEquals(View.GONE, later.findViewById(R.id.discuss_new_flag).getVisibility());
		assertEquals(R.drawable.settings_btn_bg, settingsIcon(main));
	}

	/** With the app not in front a new reply raises a notification that opens my messages. */
	@Test
	public void notificationOpensMyMessages() throws Exception {
		// The app is not in front here, so the reply is expected as a system notification.
		MainActivity main = repliedTo(false);
		waitFor(() -> notification(main) != null);
		// `getSavedIntent` unwraps the notification's pending intent. Starting an activity from it
		// stands for the user tapping the notification.
		Intent open = shadowOf(notification(main).contentIntent).getSavedIntent();
		MyMessagesAct messages = Robolectric.buildActivity(MyMessagesAct.class, open).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.comments_list_view);
		waitFor(() -> list.getCount() == 3);
		// Row 1 is expected to hold the other user's reply; `getView` with a null recycled view
		// builds the row fresh.
		assertEquals("先读全文", text(list.getAdapter().getView(1, null, list), R.id.content_text));
	}

	/** 李明 asks about a problem from its page, 张华 comments on it, 李明 logs in again; the heartbeat service the app started begins. */
	private MainActivity repliedTo(boolean appInFront) throws Exception {
		SyncExerciseAct shelf = englishUser();
		// The shelf runs inside the main activity, which is needed later for logging out and
		// switching tabs.
		MainActivity main = (MainActivity) shelf.getParent();
		section(shelf, 1).findViewById(R.id.discuss_layout).performClick();
		say(next(TopicDiscussAct.class), "这篇完形怎么做？");
		// The second user registers on a fresh account after the first logs out, so the reply
		// comes from someone else.
		main = registerByPhone(logOut(main), "13700137000", "xyz789", "张华", R.id.grade2);
		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.discuss_btn).performClick();
		ListView posts = (ListView) next(DiscussAct.class).findViewById(R.id.list_view);
		waitFor(() -> posts.getCount() == 3);
		// The second row of the discussion list is opened to reach the question posted above.
		shadowOf(posts).performItemClick(1);
		CommentsAct comments = next(CommentsAct.class);
		comments.findViewById(R.id.reply_btn).performClick();
		say(comments, "先读全文");
		// The first user logs back in, so the heartbeat runs for the account that owns the
		// question.
		logIn(logOut(main), "13800138000", "abc123");
		main = next(MainActivity.class);
		startHeart(main, appInFront);
		return main;
	}

	private static Notification notification(Context context) {
		// The result is null while no notification with this id has been posted, which the tests
		// use for both "none" and "not yet".
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x110);
	}

	private static int settingsIcon(MainActivity main) {
		// Compound drawables come in the order left, top, right, bottom, so index 1 is the icon
		// above the tab's label. The shadow reports which resource it was loaded from.
		return shadowOf(((RadioButton) main.findViewById(R.id.settings_btn)).getCompoundDrawables()[1]).getCreatedFromResId();
	}
}
