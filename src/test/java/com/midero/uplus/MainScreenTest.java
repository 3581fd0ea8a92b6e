package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.KnowledgeAnalyseAct;
import com.midero.uplus.activity.KnowledgeShareTopicListActivity;
import com.midero.uplus.activity.HandPaperActivity;
import com.midero.uplus.activity.LoginActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.MockExaminationResultActivity;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.ShowExaminationDetailActivity;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.business.CacheInfoBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.fragment.SyncUnitTestFragment;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.widget.CommonDialog;
import com.midero.uplus.widget.DeleteBookDialog;
import com.midero.uplus.widget.GradeWheelDialog;
import com.midero.uplus.widget.PublisherWheelDialog;
import com.midero.uplus.widget.SeniorBookWheelDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends UplusTestCase {

	/**
	 * The menu opens by itself on the first visit; English chosen there adds the English book; the menu
	 * button opens it again; senior chosen there is sent to the server; the four tabs open their screens;
	 * back twice leaves the app.
	 */
	@Test
	public void menuSubjectPhaseTabsAndBack() throws Exception {
		MainActivity main = newUser();
		SyncExerciseAct shelf = tab(main, R.id.sync_test);
		// The menu opens by itself after a short delay. The main looper is run 100 ms ahead before
		// it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView subjects = (ListView) main.findViewById(R.id.menu_list);
		// English is row 1 of the subject menu.
		subjects.performItemClick(subjects.getChildAt(1), 1, 1);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		waitFor(() -> ((TextView) shelf.findViewById(R.id.book_text)).getText().toString().equals("初中英语"));
		assertEquals(3, ((ViewPager) shelf.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("词汇", text(chapter(shelf), R.id.chapter_name));

		shelf.findViewById(R.id.menu_btn).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		phase(shelf, R.id.seniorImg);
		assertEquals("高中", ((TextView) main.findViewById(R.id.phase)).getText().toString());
		String userId = UserInfoManager.getInstance().getCurrentUserInfo().getAccountId();
		waitFor(() -> "暂时没有这本教材".equals(toast()));
		// The server holds 142 for the user. That is the same value the senior book later stores
		// as its study phase.
		assertEquals(142, server.getUserPhase(userId));

		assertTrue(tab(main, R.id.knowledge_analyse) instanceof KnowledgeAnalyseAct);
		assertTrue(tab(main, R.id.knowledge_share) instanceof KnowledgeShareTopicListActivity);
		assertTrue(tab(main, R.id.settings_btn) instanceof SettingsAct);
		assertTrue(tab(main, R.id.sync_test) instanceof SyncExerciseAct);

		main.onBackPressed();
		assertEquals("再按一次退出优+", toast());
		assertFalse(main.isFinishing());
		// Only a second back press leaves. The first one only shows the toast.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * The junior book of the first add (人教版 七年级 上册, 提高) shows its chapters, their sections and the
	 * unit page; after the change to senior the book chosen in the senior wheel (人教A版 必修1) shows its own.
	 */
	@Test
	public void juniorAndSeniorBooksShowTheirChapters() throws Exception {
		SyncExerciseAct shelf = juniorBook(true);
		assertEquals(3, ((ViewPager) shelf.findViewById(R.id.viewPager)).getAdapter().getCount());
		View chapter = chapter(shelf);
		assertEquals("第一章", text(chapter, R.id.chapter_index));
		assertEquals("有理数", text(chapter, R.id.chapter_name));
		assertEquals("正数和负数", text(chapter, R.id.section_name));
		assertEquals("提高练习", text(chapter, R.id.basic_practice));

		shelf.findViewById(R.id.menu_btn).performClick();
		phase(shelf, R.id.seniorImg);
		// This picks the first entry of both wheels of the senior book dialog.
		choose(SeniorBookWheelDialog.class, 0, 0);
		waitFor(() -> text(shelf, R.id.book_text).equals("人教A版必修1"));
		assertEquals(1, ((ViewPager) shelf.findViewById(R.id.viewPager)).getAdapter().getCount());
		chapter = chapter(shelf);
		assertEquals("集合与函数概念", text(chapter, R.id.chapter_name));
		assertEquals("集合", text(chapter, R.id.section_name));
		assertEquals(142, DaoManager.getInstance().getPackageDao().getPackage("GZSX-RJA-BX1").getStudyPhase());
	}

	/**
	 * The book on the shelf can't be added again; a second book (中考总复习) added from the shelf's add cover
	 * becomes the current one; a tap on the first
	 * cover switches back; the first book, with the set practised in it, is removed; the difficulty is set.
	 */
	@Test
	public void switchRemoveAndSetDifficulty() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		chapter(shelf).findViewById(R.id.problemSet_btn).performClick();
		next(ProblemDetailShowAct.class).findViewById(R.id.head_back_btn).performClick();
		// A set opened and left at once is stored with state 3. The book's removal below must
		// delete it.
		assertEquals(3, DaoManager.getInstance().getProblemSetDao().getProblemSet("CZSX-RJ-7S-C1-S1-P").getState());

		cover(shelf, 1).findViewById(R.id.book_cover).performClick();
		// Publisher 1 with the first grade and term is the book already on the shelf, so it is
		// refused.
		choose(PublisherWheelDialog.class, 1);
		choose(GradeWheelDialog.class, 0, 0);
		assertEquals("这本教材已在书架上", toast());
		cover(shelf, 1).findViewById(R.id.book_cover).performClick();
		choose(PublisherWheelDialog.class, 0);
		choose(GradeWheelDialog.class);
		waitFor(() -> text(shelf, R.id.book_text).equals("中考总复习"));
		assertEquals("有理数", text(chapter(shelf), R.id.section_name));
		View first = cover(shelf, 0);
		assertEquals("数学人教版七年级上册", text(first, R.id.book_name));
		first.performClick();
		assertEquals("数学人教版七年级上册", text(shelf, R.id.book_text));

		first = cover(shelf, 0);
		// A long press shows the delete mark on the cover.
		first.performLongClick();
		first.findViewById(R.id.book_deleted).performClick();
		choose(DeleteBookDialog.class);
		waitFor(() -> text(shelf, R.id.book_text).equals("中考总复习"));
		assertTrue(DaoManager.getInstance().getPackageDao().getPackage("CZSX-RJ-7S").isDelete());
		// Removing a book takes its practised sets and content file with it, not only its shelf
		// entry.
		assertEquals(null, DaoManager.getInstance().getProblemSetDao().getProblemSet("CZSX-RJ-7S-C1-S1-P"));
		assertFalse(UserDirHelper.getInnerPkgContentFile("CZSX-RJ-7S").exists());

		shelf.findViewById(R.id.difficulty_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(1).performClick();
		assertEquals(1, SettingManager.getInstance().getDifficultyType());
		assertEquals("提高练习", text(chapter(shelf), R.id.basic_practice));
	}

	/**
	 * Caching chapter one: started, paused while its problems download (the download held back), continued
	 * to the end; the chapter shows each state and the problems are on the device.
	 */
	@Test
	public void cacheChapterStartPauseContinue() throws Exception {
		View chapter = chapter(juniorBook());
		List<Runnable> held = new ArrayList<>();
		chapter.findViewById(R.id.wifi_cache).performClick();
		// The executor is replaced after the click, so only tasks handed over from here on are
		// held.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		CacheInfoBusiness caches = new CacheInfoBusiness();
		// the chapter's record is made as its download task is handed to the (held) executor
		waitFor(() -> caches.getCacheInfoById("CZSX-RJ-7S-C1", 0) != null);
		// Nothing held has run yet, so progress stays at 0%.
		assertEquals("正在缓存 0%", text(chapter, R.id.progress));
		chapter.findViewById(R.id.progress_pause).performClick();
		// The executor is restored before the held tasks run, so any task they start runs
		// normally. They run after the pause, so they see it.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		assertEquals("已暂停", text(chapter, R.id.progress));
		assertEquals("继续", text(chapter, R.id.progress_pause));
		// A paused chapter is stored with state 4, and a finished one with state 3.
		assertEquals(4, caches.getCacheInfoById("CZSX-RJ-7S-C1", 0).getState());

		chapter.findViewById(R.id.progress_pause).performClick();
		waitFor(() -> text(chapter, R.id.cache_prompt).equals("已缓存100%，没网也能练"));
		assertEquals(3, caches.getCacheInfoById("CZSX-RJ-7S-C1", 0).getState());
		for (String topic : new String[] { "T101", "T102", "T103" }) {
			assertTrue(UserDirHelper.getProblemEntityFile(topic).exists());
		}
	}

	/**
	 * From the book's last page the first unit test is taken (two right, one wrong; after the last one the
	 * hand-in screen opens) and handed in: the
	 * result shows the score kept with the finished paper. The term test opens there too.
	 */
	@Test
	public void unitAndTermTestsFromTheLastPage() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		((ViewPager) shelf.findViewById(R.id.viewPager)).setCurrentItem(2);
		// Idling lets the last page's fragment be created before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView tests = null;
		for (Fragment f : shelf.getSupportFragmentManager().getFragments()) {
			if (f instanceof SyncUnitTestFragment) {
				tests = (ExpandableListView) f.getView().findViewById(R.id.section_list);
			}
		}
		assertEquals("第一章 有理数 单元测试", text(tests.getChildAt(1), R.id.examination_name));
		tests.getChildAt(1).performClick();
		ShowExaminationDetailActivity exam = next(ShowExaminationDetailActivity.class);
		for (int right : new int[] { 1, 0, 1 }) {
			WebView web = find(exam.getSupportFragmentManager().findFragmentById(R.id.problem_content).getView(), WebView.class, 0);
			Object bridge = shadowOf(web).getJavascriptInterface("uplusInterface");
			Method answered = bridge.getClass().getMethod("onUserAnswered", String.class);
			answered.setAccessible(true);
			answered.invoke(bridge, "{\"result\":" + right + ",\"answerContent\":{\"answer\":[\"C\"],\"userSelectedIndex\":[2]}}");
			// The next problem appears after a delay, so a second is run after each answer. After
			// the third answer, the hand-in screen opens.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		HandPaperActivity hand = next(HandPaperActivity.class);
		hand.findViewById(R.id.handpaper_btn).performClick();
		returnTo(exam, hand);
		assertTrue(exam.isFinishing());
		MockExaminationResultActivity result = next(MockExaminationResultActivity.class);
		// the result screen marks and keeps the paper in the background
		waitFor(() -> DaoManager.getInstance().getProblemSetDao().getProblemSet("CZSX-RJ-7S-DY-1-P").getState() == 4);
		ProblemSet paper = DaoManager.getInstance().getProblemSetDao().getProblemSet("CZSX-RJ-7S-DY-1-P");
		// The score is shown as the stored number followed by "分", e.g. 2 becomes "2分".
		waitFor(() -> text(result, R.id.mock_exam_result_score_text).equals(paper.getScore() + "分"));

		assertEquals("七年级上册期末测试", text(tests.getChildAt(5), R.id.examination_name));
		tests.getChildAt(5).performClick();
		// The term test opens on the first of its four problems.
		assertEquals("1/4", text(next(ShowExaminationDetailActivity.class), R.id.title_text));
	}

	/**
	 * With the update flag set (as the upgrade of an older user database sets it) the main screen offers
	 * the data update at the next login; accepted, it runs to its end: the update file is fetched, the
	 * book on the shelf gets its cover from the catalogue, the flag is cleared.
	 */
	@Test
	public void dataUpdateOfferedByTheMainScreen() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		// The flag is set before a new process starts, so only the next login can see it.
		new PreferStore(shelf).setNeesUpdateDataFlag(true);
		newProcess();
		LoginActivity login = startApp();
		type(login.getWindow().getDecorView(), R.id.input_username, "13800138000");
		type(login.getWindow().getDecorView(), R.id.input_sercet, "abc123");
		login.findViewById(R.id.login_begin).performClick();
		MainActivity main = next(MainActivity.class);
		ViewGroup offer = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content);
		assertEquals("题库有更新，是否立即更新？", ((TextView) offer.getChildAt(0)).getText().toString());
		choose(CommonDialog.class);
		waitFor(() -> "数据更新成功".equals(toast()));
		assertFalse(new PreferStore(main).getNeedUpdateDataFlag());
		// The fetched update file is kept in the entity cache directory.
		assertTrue(new File(UserDirHelper.getEntityCacheDir(), "topic_exampoint_relation").exists());
		assertEquals("/ztmomo/cover/CZSX-RJ-7S.png", DaoManager.getInstance().getPackageDao().getPackage("CZSX-RJ-7S").getCover());
	}

	// --- helpers ---

	/** Opens the bookshelf from the book title and gives its n-th cover. */
	private static View cover(SyncExerciseAct shelf, int n) throws Exception {
		return cover(shelf.findViewById(R.id.book_text), n);
	}

	/**
	 * In the open menu, the phase chosen in its popup; waits until the server took it and the menu closed.
	 * The shelf's own downloads are in first: one that ends while the change is on its way takes the new
	 * phase without the shelf's reaction to it.
	 */
	private static void phase(SyncExerciseAct shelf, int phaseImg) throws Exception {
		MainActivity main = (MainActivity) shelf.getParent();
		settle();
		main.findViewById(R.id.phase).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(phaseImg).performClick();
		waitFor(() -> !main.getSlidingMenu().isMenuShowing());
	}
}
