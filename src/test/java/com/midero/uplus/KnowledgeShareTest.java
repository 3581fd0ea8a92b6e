/*
 * Robolectric tests that drive the knowledge-sharing screens as a user would: posting topics with
 * a type, subject, point and photo, then commenting, praising, favouriting, deleting, reporting
 * and replying, and browsing by tab and menu. Each step clicks a view, then waits with waitFor for
 * the app's asynchronous work, before it asserts on text, toasts or list counts. Every topic list
 * holds two rows besides its topics, and its newest topic sits at position 1. For that reason
 * topics waits for count + 2, and row reads from position 1. The post helper chains the add
 * screen's result back to the list, so later steps see the new topic.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.activity.KnowledgeShareAddActivity;
import com.midero.uplus.activity.KnowledgeShareInformActivity;
import com.midero.uplus.activity.KnowledgeShareMessagesAct;
import com.midero.uplus.activity.KnowledgeShareReplyCommentAct;
import com.midero.uplus.activity.KnowledgeShareSearchPointActivity;
import com.midero.uplus.activity.KnowledgeShareTopicDetailActivity;
import com.midero.uplus.activity.KnowledgeShareTopicListActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.event.KnowledgeShareNewMsgEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import de.greenrobot.event.EventBus;

public class KnowledgeShareTest extends UplusTestCase {
	/** A topic with text, a photo, a type, a subject and a knowledge point; the list and the topic show them. */
	@Test
	public void postTopic() throws Exception {
		KnowledgeShareTopicListActivity list = tab(newUser(), R.id.knowledge_share);
		// Waits until the list has loaded and is empty, which means exactly its two fixed rows.
		topics(list, 0);
		list.findViewById(R.id.add_btn).performClick();
		KnowledgeShareAddActivity add = next(KnowledgeShareAddActivity.class);
		((TextView) add.findViewById(R.id.content_text)).setText("有理数加法：同号相加取相同符号");
		((CompoundButton) add.findViewById(R.id.content_type_note)).setChecked(true);
		((CompoundButton) add.findViewById(R.id.radio_math)).setChecked(true);
		add.findViewById(R.id.add_point_btn).performClick();
		KnowledgeShareSearchPointActivity search = next(KnowledgeShareSearchPointActivity.class);
		((TextView) search.findViewById(R.id.search_view)).setText("负数");
		ListView points = (ListView) search.findViewById(R.id.point_list_view);
		assertEquals(1, points.getCount());
		// Robolectric does not pass a finished activity's result back to its caller, so the search
		// screen's result intent is handed to the add screen here.
		shadowOf(points).performItemClick(0);
		shadowOf(add).receiveResult(new Intent(add, KnowledgeShareSearchPointActivity.class), Activity.RESULT_OK,
				shadowOf(search).getResultIntent());
		// The chosen point is shown wrapped in # signs.
		assertEquals("#正数和负数#", text(add, R.id.knowledge_text));
		add.findViewById(R.id.content_img1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_pic).performClick();
		// The intent that the take-picture choice started is kept, so it can be answered once the
		// photo file exists.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A 40×30 JPEG is written to the camera file before the camera result is reported, so the
		// add screen finds an image there when it handles the result.
		try (FileOutputStream out = new FileOutputStream(UserDirHelper.getCameraFile())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera reply carries no data, so the picture comes only from the camera file.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, add.findViewById(R.id.content_img2_parent).getVisibility());
		add.findViewById(R.id.send_btn).performClick();
		waitFor(add::isFinishing);
		// The add screen's own result code is passed to the list, and the list reloads on it.
		shadowOf(list).receiveResult(new Intent(add, KnowledgeShareAddActivity.class), shadowOf(add).getResultCode(), null);

		View row = row(topics(list, 1), 1);
		assertEquals("有理数加法：同号相加取相同符号", text(row, R.id.content_text));
		// Spacing between type, subject and point is collapsed to single spaces before comparing.
		assertEquals("笔记 数学 #正数和负数#", text(row, R.id.knowledge_text).trim().replaceAll("\\s+", " "));
		assertEquals(View.VISIBLE, row.findViewById(R.id.content_img1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.content_img2).getVisibility());
		// posted from the 全部 tab, listed on the 数学 tab too
		list.findViewById(2).performClick();
		assertEquals("有理数加法：同号相加取相同符号", text(row(topics(list, 1), 1), R.id.content_text));
	}

	/** My topic: comment on it, praise and favourite it and undo both, see it among my favourites, delete it. */
	@Test
	public void commentPraiseFavourAndDelete() throws Exception {
		KnowledgeShareTopicListActivity list = tab(newUser(), R.id.knowledge_share);
		post(list, "数轴三要素：原点、正方向、单位长度");
		KnowledgeShareTopicDetailActivity detail = open(list);
		ListView comments = (ListView) detail.findViewById(R.id.comments_list_view);
		detail.findViewById(R.id.reply_btn).performClick();
		((TextView) detail.findViewById(R.id.edittext)).setText("记住了");
		detail.findViewById(R.id.submit_btn).performClick();
		// Before any comment the list has three rows. One comment makes four, and the new comment
		// is at position 2.
		waitFor(() -> comments.getCount() == 4);
		assertEquals("记住了", text(row(comments, 2), R.id.content_text));
		waitFor(() -> "1".equals(text(detail, R.id.discuss_count_text)));
		// Praising toggles, so a second tap takes the count back to 0.
		toggle(detail, R.id.praise_btn);
		assertEquals("1人赞过", text(detail, R.id.praise_count_text));
		toggle(detail, R.id.praise_btn);
		assertEquals("0人赞过", text(detail, R.id.praise_count_text));
		toggle(detail, R.id.favor_btn);
		assertEquals("收藏成功", toast());
		// Group item 3 lists the topic while it is favourited.
		menu(list, R.id.category_type_text, 3);
		assertEquals("数轴三要素：原点、正方向、单位长度", text(row(topics(list, 1), 1), R.id.content_text));
		toggle(detail, R.id.favor_btn);
		assertEquals("已取消收藏", toast());

		// On the user's own topic the pull menu's button reads 删除, as asserted below.
		detail.findViewById(R.id.pull_btn).performClick();
		PopupWindow delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("删除", text(delete.getContentView(), R.id.ok_btn));
		delete.getContentView().findViewById(R.id.ok_btn).performClick();
		waitFor(detail::isFinishing);
		assertEquals("删除成功", toast());
		// After the delete, group item 2 lists no topics.
		menu(list, R.id.category_type_text, 2);
		topics(list, 0);
	}

	/** Another's topic is reported and commented; its author sees the unread badge, reads and answers the reply. */
	@Test
	public void reportReplyAndRepliesToMe() throws Exception {
		MainActivity main = newUser();
		post(tab(main, R.id.knowledge_share), "一元一次方程的解法步骤");
		// A second account is registered in grade 2, so the topic below belongs to someone else.
		main = registerByPhone(logOut(main), "13700137000", "xyz789", "张华", R.id.grade2);
		KnowledgeShareTopicListActivity list = tab(main, R.id.knowledge_share);
		// On another user's topic the same pull menu offers 举报 instead of deletion.
		row(topics(list, 1), 1).findViewById(R.id.pull_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("举报", text(menu.getContentView(), R.id.ok_btn));
		menu.getContentView().findViewById(R.id.ok_btn).performClick();
		KnowledgeShareInformActivity inform = next(KnowledgeShareInformActivity.class);
		((CompoundButton) inform.findViewById(R.id.inform_type_content_worthless)).setChecked(true);
		inform.findViewById(R.id.ok_btn).performClick();
		waitFor(inform::isFinishing);
		assertEquals("举报成功，谢谢你的反馈", toast());
		KnowledgeShareTopicDetailActivity detail = open(list);
		ListView comments = (ListView) detail.findViewById(R.id.comments_list_view);
		detail.findViewById(R.id.reply_btn).performClick();
		((TextView) detail.findViewById(R.id.edittext)).setText("第一步去分母");
		detail.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> comments.getCount() == 4);

		// Back as the topic's author, the heartbeat is started so that the unread reply count
		// reaches the badge.
		logIn(logOut(main), "13800138000", "abc123");
		main = next(MainActivity.class);
		startHeart(main, true);
		list = tab(main, R.id.knowledge_share);
		TextView badge = (TextView) list.findViewById(R.id.msg_count_text);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		list.findViewById(R.id.messages_btn).performClick();
		KnowledgeShareMessagesAct messages = next(KnowledgeShareMessagesAct.class);
		ListView replies = (ListView) messages.findViewById(R.id.comments_list_view);
		// One reply gives three rows, and the reply itself is at position 1.
		waitFor(() -> replies.getCount() == 3);
		assertEquals("第一步去分母", text(row(replies, 1), R.id.content_text));
		// The reply is selected before reply_btn is used, and again before see_post_btn is used.
		shadowOf(replies).performItemClick(1);
		messages.findViewById(R.id.reply_btn).performClick();
		KnowledgeShareReplyCommentAct reply = next(KnowledgeShareReplyCommentAct.class);
		// the screen is turned before the reply is written
		reply = turned(KnowledgeShareReplyCommentAct.class);
		((TextView) reply.findViewById(R.id.edit_text)).setText("还要注意移项变号");
		reply.findViewById(R.id.send_btn).performClick();
		waitFor(reply::isFinishing);
		assertEquals("评论成功", toast());
		shadowOf(replies).performItemClick(1);
		messages.findViewById(R.id.see_post_btn).performClick();
		ListView thread = (ListView) next(KnowledgeShareTopicDetailActivity.class).findViewById(R.id.comments_list_view);
		// Three fixed rows plus two comments make five rows, and the newest comment is at position
		// 2.
		waitFor(() -> thread.getCount() == 5);
		assertEquals("回复张华：还要注意移项变号", text(row(thread, 2), R.id.content_text));

		// The heartbeat is restarted after the reply was read. Once its sticky event is posted,
		// the badge stays hidden.
		heart.destroy();
		startHeart(main, true);
		waitFor(() -> EventBus.getDefault().getStickyEvent(KnowledgeShareNewMsgEvent.class) != null);
		assertEquals(View.GONE, tab(main, R.id.knowledge_share).findViewById(R.id.msg_count_text).getVisibility());
	}

	/** Topics by subject tab, type and group, 20 a page and older ones on scrolling. */
	@Test
	public void browseTopics() throws Exception {
		KnowledgeShareTopicListActivity list = tab(newUser(), R.id.knowledge_share);
		post(list, "Unit 1 单词要每天读", R.id.content_type_experience, R.id.radio_english);
		// Twenty-one topics exist in all, more than one page of 20.
		for (int i = 1; i <= 20; i++) {
			post(list, "笔记" + i, R.id.content_type_note, R.id.radio_math);
		}
		ListView all = topics(list, 20);
		assertEquals("笔记20", text(row(all, 1), R.id.content_text));
		// Loading more brings the 21st, oldest topic, and the count becomes 21 + 2.
		all.findViewById(R.id.load_more_layout).performClick();
		waitFor(() -> all.getCount() == 21 + 2);
		// Position 20 holds 笔记1, the oldest note, and position 21 holds the English topic posted
		// first.
		assertEquals("笔记 数学", text(row(all, 20), R.id.knowledge_text).trim().replaceAll("\\s+", " "));
		assertEquals("Unit 1 单词要每天读", text(row(all, 21), R.id.content_text));

		// Type item 3 leaves only the experience topic, and type item 2 the 20 notes of the first
		// page.
		menu(list, R.id.content_type_text, 3);
		assertEquals("Unit 1 单词要每天读", text(row(topics(list, 1), 1), R.id.content_text));
		menu(list, R.id.content_type_text, 2);
		topics(list, 20);
		// With the notes filter still set, tab 3 shows nothing. Type item 0 then brings back that
		// tab's one topic.
		list.findViewById(3).performClick();
		topics(list, 0);
		menu(list, R.id.content_type_text, 0);
		topics(list, 1);
		menu(list, R.id.category_type_text, 1);
		topics(list, 0);
	}

	/** An empty topic and a knowledge point chosen twice get the app's messages. */
	@Test
	public void addRules() throws Exception {
		KnowledgeShareTopicListActivity list = tab(newUser(), R.id.knowledge_share);
		list.findViewById(R.id.add_btn).performClick();
		KnowledgeShareAddActivity add = next(KnowledgeShareAddActivity.class);
		// Sending with empty text only shows a toast.
		add.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入内容", toast());
		((CompoundButton) add.findViewById(R.id.radio_math)).setChecked(true);
		// The first pick is delivered to the add screen. On the second pick of the same point, the
		// search screen stays open and the duplicate message appears.
		for (int i = 0; i < 2; i++) {
			add.findViewById(R.id.add_point_btn).performClick();
			KnowledgeShareSearchPointActivity search = next(KnowledgeShareSearchPointActivity.class);
			((TextView) search.findViewById(R.id.search_view)).setText("数轴");
			shadowOf((ListView) search.findViewById(R.id.point_list_view)).performItemClick(0);
			if (i == 0) {
				shadowOf(add).receiveResult(new Intent(add, KnowledgeShareSearchPointActivity.class), Activity.RESULT_OK,
						shadowOf(search).getResultIntent());
			} else {
				assertFalse(search.isFinishing());
			}
		}
		assertEquals("这个知识点已经添加过了", toast());
	}

	/**
	 * Each id in typeAndSubject is a radio button to tick, so a call with none posts text only.
	 */
	private static void post(KnowledgeShareTopicListActivity list, String text, int... typeAndSubject) throws Exception {
		list.findViewById(R.id.add_btn).performClick();
		KnowledgeShareAddActivity add = next(KnowledgeShareAddActivity.class);
		((TextView) add.findViewById(R.id.content_text)).setText(text);
		for (int id : typeAndSubject) {
			((CompoundButton) add.findViewById(id)).setChecked(true);
		}
		add.findViewById(R.id.send_btn).performClick();
		waitFor(add::isFinishing);
		shadowOf(list).receiveResult(new Intent(add, KnowledgeShareAddActivity.class), shadowOf(add).getResultCode(), null);
		// Passing -1 accepts any count. The wait that follows holds until the new text is in the
		// newest row.
		ListView topics = topics(list, -1);
		waitFor(() -> topics.getCount() > 2 && text.equals(text(row(topics, 1), R.id.content_text)));
	}

	private static KnowledgeShareTopicDetailActivity open(KnowledgeShareTopicListActivity list) throws Exception {
		// Position 1 is the newest topic, the one just posted.
		shadowOf(topics(list, -1)).performItemClick(1);
		KnowledgeShareTopicDetailActivity detail = next(KnowledgeShareTopicDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.comments_list_view);
		// Waits for the detail list's three fixed rows, so callers can count comments from there.
		waitFor(() -> comments.getCount() >= 3);
		return detail;
	}

	/** The topics of the subject tab shown, once there are this many (-1: any). */
	private static ListView topics(KnowledgeShareTopicListActivity list, int items) throws Exception {
		ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
		// The current page's fragment may have no view yet, so the list is looked up only once it
		// has one.
		waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView() != null);
		ListView topics = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
				.findViewById(R.id.list_view);
		// A negative count skips the wait on the number of rows.
		waitFor(() -> items < 0 || topics.getCount() == items + 2);
		return topics;
	}

	/** Picks an item of the type or group menu. */
	private static void menu(KnowledgeShareTopicListActivity list, int id, int position) {
		list.findViewById(id).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		// The item's view is built by the adapter for that position, rather than taken from the
		// rows on screen, and its text view is clicked.
		menu.getAdapter().getView(position, null, menu).findViewById(R.id.base_item_text).performClick();
	}

	private static void toggle(Activity detail, int id) throws Exception {
		detail.findViewById(id).performClick();
		// Waits until the button is enabled again before callers read counts or toasts.
		waitFor(() -> detail.findViewById(id).isEnabled());
	}

	private static View row(ListView list, int position) {
		// A fresh view comes from the adapter, so rows off screen can be read as well.
		return list.getAdapter().getView(position, null, list);
	}
}
