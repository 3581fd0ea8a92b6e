/*
 * Drives the wrong-problem book and the favourites from end to end. Problems are answered wrong in
 * a book practice or left open in a real paper, or starred from a practice menu. The book screen
 * is then opened from settings, and its two tab pages are read as a single string of book,
 * chapters and counts. A problem is opened in the detail screen, deleted or unmarked through its
 * popup menu, and the count is checked again after the book screen is resumed. The helpers read
 * fragments and popup windows only after the main looper is idled, so pending UI work is done
 * first.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.midero.uplus.activity.ErrorTopicDetailAct;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.RealExamPaperActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.ShowExaminationDetailActivity;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.activity.SyncTestResultShowAct;
import com.midero.uplus.activity.TopicsAct;
import com.midero.uplus.model.ErrorProblemSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TopicsTest extends UplusTestCase {
	/**
	 * An answer record with result 0, used as the wrong answer, while ExamPaperTest.RIGHT gives
	 * the right one.
	 */
	static final String WRONG = "{\"result\":0,\"answerContent\":{\"answer\":[\"A\"],\"userSelectedIndex\":[0]}}";

	/**
	 * A wrong choice in section 1.1 and two problems of Beijing's real paper left open: the book lists the
	 * practice's chapter under the textbook and the exam's under 中考总复习. One of the two is studied in
	 * analysis mode and deleted; the chapter then lists one.
	 */
	@Test
	public void wrongProblemsByBookAndChapterStudiedAndDeleted() throws Exception {
		// Of the three answers given in the practice, only the second is wrong, which is why the
		// book's chapter later shows "1题".
		SyncExerciseAct shelf = juniorBook();
		MainActivity main = (MainActivity) shelf.getParent();
		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		answer(practice, ExamPaperTest.RIGHT);
		answer(practice, WRONG);
		swipe(practice);
		answer(practice, ExamPaperTest.RIGHT);
		next(SyncTestResultShowAct.class).findViewById(R.id.back_view).performClick();
		// One problem of the Beijing paper is answered and the paper is handed in after the
		// unanswered-problems prompt, so the open problems count as wrong in 中考总复习.
		ActivityController<RealExamPaperActivity> papers = ExamPaperTest.papersWith(main, "2015年北京市中考数学试卷");
		ActivityController<ShowExaminationDetailActivity> sitting = ExamPaperTest.sit(papers.get());
		js(ExamPaperTest.web(sitting.get()), "onUserAnswered", ExamPaperTest.RIGHT);
		ExamPaperTest.sheet(sitting.get()).findViewById(R.id.commit_button).performClick();
		ExamPaperTest.handIn(sitting, "还有题目没有作答，确定交卷吗？");

		ActivityController<TopicsAct> topics = topics(main);
		View errors = tab(topics.get(), 0);
		assertEquals("数学人教版七年级上册 第一章 有理数 1题", list(errors));
		// The second cover in the book strip switches the page from the textbook to 中考总复习.
		cover(errors.findViewById(R.id.book_click_view), 1).performClick();
		assertEquals("中考总复习 第一章 数与式 2题", list(errors));

		((ListView) errors.findViewById(R.id.error_topic_list)).performItemClick(null, 0, 0);
		// The book screen is paused while the detail screen is in front and resumed only after it
		// closes, as on a real return; the count is read only after resume.
		topics.pause();
		ErrorTopicDetailAct detail = next(ErrorTopicDetailAct.class);
		// "1/2" reads as the first of the chapter's two problems.
		assertEquals("1/2", text(detail, R.id.answer_paper_text));
		// The loaded page carries the analysis flag set to 'true', so the problem opens in
		// analysis mode.
		assertTrue(page(detail).contains("var isAnalyse = 'true'"));
		itemOfMenu(detail, R.id.delete_btn);
		assertEquals("已移除这道题", toast());
		// After the delete, the detail screen moves on to the one problem left, so it reads "1/1".
		assertEquals("1/1", text(detail, R.id.answer_paper_text));
		detail.findViewById(R.id.back_ll).performClick();
		returnTo(topics.get(), detail);
		topics.resume();
		// The chapter's count drops from 2 to 1 after the delete.
		assertEquals("中考总复习 第一章 数与式 1题", list(errors));
	}

	/**
	 * A problem of section 1.1 is marked from its menu; the favourites tab lists its chapter; opened there,
	 * it is unmarked from its menu, and the tab is empty again.
	 */
	@Test
	public void favouriteMarkedFoundOpenedUnmarked() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		menu(practice, R.id.favor_btn);
		assertEquals("收藏成功", toast());
		practice.onBackPressed();

		ActivityController<TopicsAct> topics = topics((MainActivity) shelf.getParent());
		// Switching to favourites selects the page that tab then reads at index 1.
		topics.get().findViewById(R.id.favorite_topics).performClick();
		View favourites = tab(topics.get(), 1);
		assertEquals("数学人教版七年级上册 第一章 有理数 1题", list(favourites));
		((ListView) favourites.findViewById(R.id.error_topic_list)).performItemClick(null, 0, 0);
		topics.pause();
		ErrorTopicDetailAct detail = next(ErrorTopicDetailAct.class);
		assertEquals("1/1", text(detail, R.id.answer_paper_text));
		assertTrue(page(detail).contains("下列各数中，是负数的是"));
		itemOfMenu(detail, R.id.favor_btn);
		assertEquals("已取消收藏", toast());
		detail.findViewById(R.id.back_ll).performClick();
		topics.resume();
		// Once the only favourite is unmarked, the page hides its list and shows the empty view.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_error_topic_ll).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.error_topic_list).getVisibility());
	}

	// --- helpers ---

	/** The wrong-problem book, from the settings tab. */
	private static ActivityController<TopicsAct> topics(MainActivity main) throws Exception {
		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.error_topics).performClick();
		// Returns a controller rather than the activity so that the callers can pause and resume
		// the book screen themselves.
		return ExamPaperTest.open(TopicsAct.class);
	}

	/** A chapter's set with no problems left: the screen says there are none, and the menu's delete deletes nothing. */
	@Test
	public void emptySetShowsNoProblem() throws Exception {
		newUser();
		// An empty ErrorProblemSet with set type 1 gives the detail screen nothing to show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorTopicDetailAct.class)
				.putExtra(ErrorTopicDetailAct.ERROR_TOPIC_SET, new ErrorProblemSet())
				.putExtra(ErrorTopicDetailAct.PROBLEM_SET_TYPE_KEY, 1);
		ErrorTopicDetailAct detail = Robolectric.buildActivity(ErrorTopicDetailAct.class, intent).setup().get();
		// Delete with no current problem must leave the screen up and showing its empty view,
		// without throwing.
		itemOfMenu(detail, R.id.delete_btn);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.no_error_topic_ll).getVisibility());
	}

	/** The page of the wrong-problem book's tab: 0 wrong problems, 1 favourites. */
	private static View tab(TopicsAct topics, int n) {
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment manager lists the pages in the order the tab indices give: 0 for wrong
		// problems, 1 for favourites.
		Fragment page = topics.getSupportFragmentManager().getFragments().get(n);
		return page.getView();
	}

	/** The book shown and its chapters with their numbers of problems. */
	private static String list(View page) {
		ListView list = (ListView) page.findViewById(R.id.error_topic_list);
		String s = text(page, R.id.book_text);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh by the adapter, so every chapter is read, even one that is off
			// screen.
			View row = list.getAdapter().getView(i, null, list);
			s += " " + text(row, R.id.chapter_name) + " " + text(row, R.id.error_info1);
		}
		return s;
	}

	/**
	 * Opens the menu, taps the item in the popup the application showed most recently, then idles
	 * the main looper so the item's work is done before the caller checks toasts or text.
	 */
	private static void itemOfMenu(ErrorTopicDetailAct detail, int item) {
		detail.findViewById(R.id.menu_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String page(ErrorTopicDetailAct detail) {
		// The first WebView under the problem fragment's view is taken; the shadow returns the
		// HTML last given to loadDataWithBaseURL.
		WebView web = find(detail.getSupportFragmentManager().findFragmentById(R.id.problem_content).getView(), WebView.class, 0);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
