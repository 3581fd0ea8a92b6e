package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.activity.KnowledgeCardResultAct;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.activity.SyncTestResultShowAct;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.webview.SubProblemsView;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

/**
 * Set ids such as "CZSX-RJ-7S-C1-S1-P" and problem ids such as "T101" must match the data the test
 * server serves.
 */
public class PracticeTest extends UplusTestCase {

	/**
	 * Section 1.1 of 人教版七年级上册: three problems fetched and downloaded, a right and a wrong choice and a
	 * fill-in handed in; the result shows 2 right and bronze, the set is stored finished and the record sent;
	 * the set opens in analysis mode; redo starts it over; next set fetches a fresh one.
	 */
	@Test
	public void practiseSectionHandInReviewRedoNext() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		// result 1 means right and 0 means wrong. userSelectedIndex counts from A = 0, so "C" is
		// index 2.
		answer(practice, "{\"result\":1,\"answerContent\":{\"answer\":[\"C\"],\"userSelectedIndex\":[2]}}");
		answer(practice, "{\"result\":0,\"answerContent\":{\"answer\":[\"A\"],\"userSelectedIndex\":[0]}}");
		// The second answer is wrong, so the app stays on that problem; the swipe moves to the
		// third.
		swipe(practice);
		// A fill-in has nothing selected, so its index is an empty string.
		answer(practice, "{\"result\":1,\"answerContent\":{\"answer\":[\"-3\"],\"userSelectedIndex\":[\"\"]}}");
		SyncTestResultShowAct result = next(SyncTestResultShowAct.class);
		assertEquals("基础练习答对2题", ((TextView) result.findViewById(R.id.result_info)).getText().toString());
		// 2 of 3 right gives bronze; 3 of 3 below gives gold.
		assertEquals(R.drawable.bronze_medal_anim, medal(result));
		ProblemSet stored = DaoManager.getInstance().getProblemSetDao().getProblemSet("CZSX-RJ-7S-C1-S1-P");
		// State 4 is a handed-in set. A set left part-way is stored as 3 (see
		// unansweredSwipeNoSpaceAndNoServer).
		assertEquals(4, stored.getState());
		assertEquals(2, stored.getScore());
		// The record reaches the server in the background. Bronze is recorded as 3, gold as 1
		// (RankTest), and one of two right as 0 (below).
		waitFor(() -> Integer.valueOf(3).equals(server.getPracticeMedal(userId(), "CZSX-RJ-7S-C1-S1-P")));

		result.findViewById(R.id.back_view).performClick();
		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		ProblemDetailShowAct review = next(ProblemDetailShowAct.class);
		// The page's isAnalyse flag tells review mode from answering mode.
		assertTrue(page(review).contains("var isAnalyse = 'true'"));
		menu(review, R.id.redo_btn);
		assertTrue(page(review).contains("var isAnalyse = 'false'"));
		for (int i = 0; i < 3; i++) {
			answer(review, "{\"result\":1,\"answerContent\":{\"answer\":[\"C\"],\"userSelectedIndex\":[2]}}");
		}
		result = next(SyncTestResultShowAct.class);
		assertEquals(R.drawable.gold_medal_anim, medal(result));
		// The redo replaces the stored score, 2 becomes 3.
		assertEquals(3, DaoManager.getInstance().getProblemSetDao().getProblemSet("CZSX-RJ-7S-C1-S1-P").getScore());
		result.findViewById(R.id.do_next).performClick();
		ProblemDetailShowAct nextSet = next(ProblemDetailShowAct.class);
		assertTrue(page(nextSet).contains("var isAnalyse = 'false'"));
	}

	/** The written answers of 2.2 are marked by the student, one right and one wrong; the result counts one. */
	@Test
	public void writtenAnswersMarkedByTheStudent() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		((ViewPager) shelf.findViewById(R.id.viewPager)).setCurrentItem(1);
		// Page 1 of the pager shows chapter 2.
		ExpandableListView sections = (ExpandableListView) chapter(shelf).findViewById(R.id.section_list);
		// Flat position 2 of the expandable list opens section 2.2, the set "CZSX-RJ-7S-C2-S2-P".
		sections.performItemClick(null, 2, 1);
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		// The score buttons show only for answers the student marks.
		assertEquals(View.VISIBLE, practice.findViewById(R.id.score_layout).getVisibility());
		practice.findViewById(R.id.problem_right).performClick();
		// The app moves on after a delay, so 3 simulated seconds are idled for it to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		practice.findViewById(R.id.problem_wrong).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		KnowledgeCardResultAct result = next(KnowledgeCardResultAct.class);
		assertEquals("本次答对1题", ((TextView) result.findViewById(R.id.result_info)).getText().toString());
		ProblemSet stored = DaoManager.getInstance().getProblemSetDao().getProblemSet("CZSX-RJ-7S-C2-S2-P");
		assertEquals(4, stored.getState());
		assertEquals(1, stored.getScore());
		Problem wrong = DaoManager.getInstance().getProblemDao().getProblemById("T207", stored.getId(), stored.getPackageId());
		// The wrong mark is stored like a wrong choice: answer state 0 and one failure.
		assertEquals(0, wrong.getAnswerSate());
		assertEquals(1, wrong.getFailedCount());
		// One right of two is recorded on the server as medal 0.
		waitFor(() -> Integer.valueOf(0).equals(server.getPracticeMedal(userId(), stored.getId())));
	}

	/**
	 * English, chosen in the first-visit menu, adds its book. The cloze: a tap on the passage's second blank
	 * opens that sub-question; one right, one wrong, the first right, then Commit: 2 of 3, bronze. The
	 * reading passage: both sub-questions right, gold.
	 */
	@Test
	public void clozeAndReadingWithSubQuestions() throws Exception {
		SyncExerciseAct shelf = englishUser();

		ProblemDetailShowAct cloze = section(shelf, 1);
		SubProblemsView subs = (SubProblemsView) cloze.findViewById(R.id.sub_problems_view);
		// Blanks count from 0, so index 1 is the second blank and opens sub-question 2 of 3.
		js((WebView) cloze.findViewById(R.id.content_web), "callJava", "js_msg_completion_user_click_blank", "{\"index\":1}");
		assertEquals("2/3", ((TextView) cloze.findViewById(R.id.num_text)).getText().toString());
		// Sub-question 2 is answered right, then the view moves to 3, which is answered wrong.
		sub(subs, 1);
		sub(subs, 0);
		// Sub-question 1 is still unanswered, so the set can't be finished yet.
		assertEquals("还有小题没有作答", ((TextView) cloze.findViewById(R.id.result_info_text)).getText().toString());
		subs.setCurrentItem(0);
		sub(subs, 1);
		// Pages 0–2 hold the sub-questions; the commit button is used from page 3.
		subs.setCurrentItem(3);
		cloze.findViewById(R.id.commit_btn).performClick();
		SyncTestResultShowAct result = next(SyncTestResultShowAct.class);
		assertEquals("本次答对了2题", ((TextView) result.findViewById(R.id.result_info)).getText().toString());
		assertEquals(R.drawable.bronze_medal_anim, medal(result));
		ProblemSet stored = DaoManager.getInstance().getProblemSetDao().getProblemSet("CZYYZK2014B-WX-1-P");
		assertEquals(2, stored.getScore());
		assertEquals(3, stored.getFullMark());
		// One wrong sub-question marks the whole cloze problem wrong.
		assertEquals(0, DaoManager.getInstance().getProblemDao().getProblemById("E101", stored.getId(), stored.getPackageId()).getAnswerSate());
		result.findViewById(R.id.back_view).performClick();

		ProblemDetailShowAct reading = section(shelf, 2);
		subs = (SubProblemsView) reading.findViewById(R.id.sub_problems_view);
		sub(subs, 1);
		// Both sub-questions are right, so the passage is stored right (state 1) and gets gold.
		sub(subs, 1);
		reading.findViewById(R.id.commit_btn).performClick();
		result = next(SyncTestResultShowAct.class);
		assertEquals(R.drawable.gold_medal_anim, medal(result));
		assertEquals(1, DaoManager.getInstance().getProblemDao().getProblemById("E201", "CZYYZK2014B-YD-1-P", "CZYYZK2014B").getAnswerSate());
	}

	/**
	 * Rules and errors: without free space the section isn't fetched; a swipe past an unanswered problem
	 * shows its analysis and counts it wrong, the next swipe moves on; leaving keeps the set in progress;
	 * without the server the app says so.
	 */
	@Test
	public void unansweredSwipeNoSpaceAndNoServer() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		File storage = Environment.getExternalStorageDirectory();
		// registerStats takes the block count, free blocks and available blocks. With 0 available
		// the fetch is refused before it starts.
		ShadowStatFs.registerStats(storage, 1000, 0, 0);
		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		assertEquals("存储空间不足", toast());
		// Half the blocks free is enough for the section to be fetched.
		ShadowStatFs.registerStats(storage, 2097152, 1048576, 1048576);

		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		// the page's reply to main.getResult(), which the swipe asks for: nothing chosen
		js(web(practice), "confirmProblemResult", "{\"result\":0,\"answerContent\":{\"answer\":[\"\"],\"userSelectedIndex\":[\"\"]}}");
		swipe(practice);
		// The first swipe stays on problem 1 and shows its analysis. The page still holds its
		// text.
		assertTrue(page(practice).contains("是负数的是"));
		swipe(practice);
		// The second swipe reaches problem 2.
		assertTrue(page(practice).contains("点A表示的数是"));
		practice.findViewById(R.id.head_back_btn).performClick();
		ProblemSet stored = DaoManager.getInstance().getProblemSetDao().getProblemSet("CZSX-RJ-7S-C1-S1-P");
		// State 3 is a set left part-way. The last answer index is 1, the problem it was left on.
		assertEquals(3, stored.getState());
		assertEquals(1, stored.getLastAnswerIndex());
		Problem skipped = DaoManager.getInstance().getProblemDao().getProblemById("T101", stored.getId(), stored.getPackageId());
		// A skipped problem counts wrong, like an answered one.
		assertEquals(0, skipped.getAnswerSate());
		assertEquals(1, skipped.getFailedCount());

		// Chapter 2's set has not been fetched yet, so opening it needs the stopped server.
		server.stop();
		((ViewPager) shelf.findViewById(R.id.viewPager)).setCurrentItem(1);
		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		// The failure comes from a background fetch, so the toast is waited for.
		waitFor(() -> "网络未连接，无法获取题目".equals(toast()));
	}

	// --- helpers ---

	/** The sub-question's page reports an answer, right (1) or wrong (0). */
	private static void sub(SubProblemsView subs, int right) throws Exception {
		js(subs.getCurrentWebView(), "onUserAnswered", "{\"result\":" + right + ",\"answerContent\":{\"answer\":[\"A\"],\"userSelectedIndex\":[0]}}");
		// One simulated second lets the move to the next sub-question run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String userId() {
		return com.midero.uplus.service.UserInfoManager.getInstance().getCurrentUserInfo().getAccountId();
	}

	/** The medal animation the result screen shows, once its first run has ended. */
	private static int medal(SyncTestResultShowAct result) throws Exception {
		ImageView img = (ImageView) result.findViewById(R.id.medal_img);
		// This polls at most 50 × 100 ms = 5 simulated seconds until the medal image is the
		// animation.
		for (int i = 0; i < 50 && !(img.getDrawable() instanceof AnimationDrawable); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}
}
