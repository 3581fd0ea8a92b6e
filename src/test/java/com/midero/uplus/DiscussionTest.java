/*
 * Robolectric tests of problem discussions: posting questions and comments, replying, paging, and
 * the board of posts and messages reached from settings. Most tests post as one user, log out, and
 * continue as a second user (OTHER). What that user sees therefore comes from the stub server and
 * not from local state. Helpers chain the navigation: problemPage opens the English book's cloze
 * in the exercise tab, discussion and board open the two entry screens, and scope picks a filter
 * from a popup menu. list waits until a ListView holds an exact number of data rows, which is how
 * most steps wait for server responses.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.CommentsAct;
import com.midero.uplus.activity.DiscussAct;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.MyMessagesAct;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.ReplyAct;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.ShowProblemActivity;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.activity.TopicDiscussAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class DiscussionTest extends UplusTestCase {
	/**
	 * Phone number of the second account, registered with password xyz789 as 张华 wherever a test
	 * needs another poster.
	 */
	private static final String OTHER = "13700137000";

	/** A problem's discussion: another user's question and comment are read, answered and the problem seen from the post. */
	@Test
	public void problemDiscussion() throws Exception {
		// The other user posts first, so the main account later reads a post and comment it did
		// not write.
		MainActivity main = registerByPhone(startApp(), OTHER, "xyz789", "张华", R.id.grade2);
		TopicDiscussAct discuss = discussion(main);
		say(discuss, "第1空为什么选A？");
		// Index 1 is the first post because position 0 is the list's header row; later, row 21
		// holds the 21st post for the same reason.
		shadowOf(list(discuss, R.id.list_view, 1)).performItemClick(1);
		CommentsAct comments = next(CommentsAct.class);
		comments.findViewById(R.id.reply_btn).performClick();
		say(comments, "看后面一句");

		main = registerByPhone(logOut(main), "13800138000", "abc123", "李明", R.id.grade2);
		discuss = discussion(main);
		ListView posts = list(discuss, R.id.list_view, 1);
		assertEquals("第1空为什么选A？", text(row(posts, 1), R.id.content_text));
		assertEquals("张华", text(row(posts, 1), R.id.name_text));
		shadowOf(posts).performItemClick(1);
		comments = next(CommentsAct.class);
		ListView replies = list(comments, R.id.comments_list_view, 1);
		// With one comment counted it sits at row 2, the first position after the rows that
		// precede comments in this list.
		assertEquals("看后面一句", text(row(replies, 2), R.id.content_text));
		shadowOf(replies).performItemClick(2);
		// Clicking a comment aims the reply at its author through the input hint; the sent text
		// carries that prefix, as the reloaded list at row 2 shows.
		assertEquals("回复张华：", ((TextView) comments.findViewById(R.id.edittext)).getHint().toString());
		say(comments, "谢谢，明白了");
		// The count becomes 2: the original comment plus this reply.
		assertEquals("2", text(comments.getWindow().getDecorView(), R.id.reply_num_text));

		// A fresh activity built from the same intent reloads the comments from the server, so the
		// reply must have been stored, not just shown.
		CommentsAct again = Robolectric.buildActivity(CommentsAct.class, comments.getIntent()).setup().get();
		ListView fromServer = list(again, R.id.comments_list_view, 2);
		// The newer reply comes first, at row 2.
		assertEquals("回复张华：谢谢，明白了", text(row(fromServer, 2), R.id.content_text));
		again.findViewById(R.id.see_problem_view).performClick();
		ShowProblemActivity problem = next(ShowProblemActivity.class);
		assertFalse(problem.isFinishing());
		// The problem screen stays open and hosts its content fragment, so the link from the post
		// leads to a real problem.
		assertNotNull(problem.getSupportFragmentManager().findFragmentById(R.id.problem_content));
	}

	/** The problem page shows the number of posts and comments the server counts for the problem. */
	@Test
	public void commentCountOnProblemPage() throws Exception {
		MainActivity main = newUser();
		ProblemDetailShowAct page = problemPage(main);
		TextView count = (TextView) page.findViewById(R.id.discuss_num_text);
		// A new user's problem starts at 0; after one question the reopened page must show 1.
		waitFor(() -> count.getText().toString().equals("0"));
		page.findViewById(R.id.discuss_layout).performClick();
		say(next(TopicDiscussAct.class), "第2空为什么选B？");
		// The first page is finished and a new one opened, so the count is read fresh rather than
		// relying on the old view updating.
		page.finish();
		TextView later = (TextView) problemPage(main).findViewById(R.id.discuss_num_text);
		waitFor(() -> later.getText().toString().equals("1"));
	}

	/** An empty question is refused, a long one gets the app's message; posts come 20 a page, older ones on scrolling. */
	@Test
	public void questionsAndPages() throws Exception {
		MainActivity main = newUser();
		TopicDiscussAct discuss = discussion(main);
		ListView posts = list(discuss, R.id.list_view, 0);
		((TextView) discuss.findViewById(R.id.edittext)).setText("  ");
		// A question of spaces only must not be posted; the total of 21 posts after paging
		// confirms it.
		discuss.findViewById(R.id.submit_btn).performClick();
		((TextView) discuss.findViewById(R.id.edittext)).setText(new String(new char[501]).replace('\0', '问'));
		// 501 copies of one character exceed the 500-character limit by one.
		discuss.findViewById(R.id.submit_btn).performClick();
		assertEquals("内容不能超过500字", toast());
		for (int i = 1; i <= 21; i++) {
			say(discuss, "问题" + i);
		}
		// Reopened from the same intent, so the list is the server's first page: 20 of the 21
		// posts, newest first, putting 问题21 at row 1.
		discuss = Robolectric.buildActivity(TopicDiscussAct.class, discuss.getIntent()).setup().get();
		posts = list(discuss, R.id.list_view, 20);
		assertEquals("问题21", text(row(posts, 1), R.id.content_text));
		final ListView page = posts;
		// The footer's load-more row fetches the next page; 21 + 2 counts the 21 posts plus one
		// header and one footer row, and the oldest post, 问题1, lands at row 21.
		page.findViewById(R.id.load_more_layout).performClick();
		waitFor(() -> page.getCount() == 21 + 2);
		assertEquals("问题1", text(row(page, 21), R.id.content_text));
	}

	/** The board from the settings screen: all posts, my questions, posts I joined, by subject; my messages answered. */
	@Test
	public void discussionBoardAndMyMessages() throws Exception {
		MainActivity main = newUser();
		say(discussion(main), "这篇完形怎么做？");
		main = registerByPhone(logOut(main), OTHER, "xyz789", "张华", R.id.grade2);
		DiscussAct board = board(main);
		ListView posts = list(board, R.id.list_view, 1);
		assertEquals("这篇完形怎么做？", text(row(posts, 1), R.id.content_text));
		// Scope 1 lists the user's own questions; the second user has none, so the empty message
		// shows.
		scope(board, 1);
		waitFor(() -> "你还没有提问".equals(text(board.getWindow().getDecorView(), R.id.no_info_text)));
		scope(board, 0);
		list(board, R.id.list_view, 1);
		shadowOf(posts).performItemClick(1);
		CommentsAct comments = next(CommentsAct.class);
		comments.findViewById(R.id.reply_btn).performClick();
		say(comments, "先读全文");
		// Scope 2 lists posts the user joined; after commenting, the first user's post appears
		// there.
		scope(board, 2);
		assertEquals("这篇完形怎么做？", text(row(list(board, R.id.list_view, 1), 1), R.id.content_text));
		// Math empties the list while English brings the post back, since the question was asked
		// on an English problem.
		board.findViewById(R.id.subject_math).performClick();
		list(board, R.id.list_view, 0);
		board.findViewById(R.id.subject_english).performClick();
		list(board, R.id.list_view, 1);

		logIn(logOut(main), "13800138000", "abc123");
		main = next(MainActivity.class);
		board(main).findViewById(R.id.messages_btn).performClick();
		MyMessagesAct messages = next(MyMessagesAct.class);
		ListView replies = list(messages, R.id.comments_list_view, 1);
		assertEquals("先读全文", text(row(replies, 1), R.id.content_text));
		shadowOf(replies).performItemClick(1);
		messages.findViewById(R.id.reply_btn).performClick();
		ReplyAct reply = next(ReplyAct.class);
		// the screen is turned before the reply is written
		reply = turned(ReplyAct.class);
		((TextView) reply.findViewById(R.id.edit_text)).setText("懂了");
		// Sent from the activity recreated after the turn; the screen closes once the reply is
		// sent.
		reply.findViewById(R.id.send_btn).performClick();
		waitFor(reply::isFinishing);
		// The message is selected again so see_post_btn opens its post.
		shadowOf(replies).performItemClick(1);
		messages.findViewById(R.id.see_post_btn).performClick();
		comments = next(CommentsAct.class);
		assertEquals("这篇完形怎么做？", text(comments.getWindow().getDecorView(), R.id.content_text));
		assertEquals("回复张华：懂了", text(row(list(comments, R.id.comments_list_view, 2), 2), R.id.content_text));
	}

	/** My messages come 20 a page; scrolling to the end loads the older ones. */
	@Test
	public void olderMessagesOnScrolling() throws Exception {
		MainActivity main = newUser();
		say(discussion(main), "求讲解");
		main = registerByPhone(logOut(main), OTHER, "xyz789", "张华", R.id.grade2);
		DiscussAct board = board(main);
		shadowOf(list(board, R.id.list_view, 1)).performItemClick(1);
		CommentsAct comments = next(CommentsAct.class);
		ListView replies = list(comments, R.id.comments_list_view, 0);
		for (int i = 1; i <= 21; i++) {
			// Each of the 21 replies needs the reply button first; together they give the post's
			// author 21 messages, one more than a page.
			comments.findViewById(R.id.reply_btn).performClick();
			say(comments, "第" + i + "条");
		}
		logIn(logOut(main), "13800138000", "abc123");
		main = next(MainActivity.class);
		board(main).findViewById(R.id.messages_btn).performClick();
		// The first page holds 20 messages; loading more brings the 21st, the oldest, 第1条, to row
		// 21 after one header.
		ListView messages = list(next(MyMessagesAct.class), R.id.comments_list_view, 20);
		messages.findViewById(R.id.load_more_layout).performClick();
		waitFor(() -> messages.getCount() == 21 + 2);
		assertEquals("第1条", text(row(messages, 21), R.id.content_text));
	}

	/** The problem page of the cloze (E101) in the English book of the exercise tab. */
	private static ProblemDetailShowAct problemPage(MainActivity main) throws Exception {
		SyncExerciseAct shelf = tab(main, R.id.sync_test);
		// Idles the main looper for 100 ms so the menu list has its children before getChildAt(1)
		// reads one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Item 1 of the menu picks the English book, which the wait on book_text for 初中英语 checks.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		waitFor(() -> ((TextView) shelf.findViewById(R.id.book_text)).getText().toString().equals("初中英语"));
		return section(shelf, 1);
	}

	/** The problem's discussion, opened from its page. */
	private static TopicDiscussAct discussion(MainActivity main) throws Exception {
		problemPage(main).findViewById(R.id.discuss_layout).performClick();
		return next(TopicDiscussAct.class);
	}

	private static DiscussAct board(MainActivity main) throws Exception {
		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.discuss_btn).performClick();
		return next(DiscussAct.class);
	}

	/** Picks a scope from the title's menu. */
	private static void scope(DiscussAct board, int position) {
		// Tapping the title opens the scope popup, which is then read as the application's latest
		// popup window.
		board.findViewById(R.id.tittle_text).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		// Builds the row for position from the menu's adapter and clicks its text view.
		menu.getAdapter().getView(position, null, menu).findViewById(R.id.base_item_text).performClick();
	}

	/** The list once it shows this many items (besides its header and footer rows). */
	private static ListView list(Activity activity, int id, int items) throws Exception {
		ListView list = (ListView) activity.findViewById(id);
		// Counts only data rows, so the same call works for lists with or without header and
		// footer rows; the wait ends only on an exact match.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == items);
		return list;
	}

	private static android.view.View row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so any
		// position works, even one off screen.
		return list.getAdapter().getView(position, null, list);
	}
}
