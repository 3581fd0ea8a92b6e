package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.HandPaperActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.MockExaminationResultActivity;
import com.midero.uplus.activity.MoreResourceActivity;
import com.midero.uplus.activity.PersonalInfoActivity;
import com.midero.uplus.activity.RealExamPaperActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.ShowExaminationDetailActivity;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.widget.SchoolChoiceDialog;
import com.midero.uplus.widget.blackboard.BlackBoardFragment;
import com.midero.uplus.widget.wheel.WheelView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class ExamPaperTest extends UplusTestCase {
	/**
	 * A right answer that chose option A at index 0. It stands for any choice problem answered
	 * right.
	 */
	static final String RIGHT = "{\"result\":1,\"answerContent\":{\"answer\":[\"A\"],\"userSelectedIndex\":[0]}}";

	/**
	 * The exam list is empty at first; its tip leads to the store, where two Beijing papers and a Shanghai
	 * one are downloaded. Back on the list, Beijing is chosen from the area menu: its real and mock papers.
	 * The memory card is changed, so opening the real paper fetches it again and the exam starts.
	 */
	@Test
	public void choosePapersByAreaAndOpenOne() throws Exception {
		ActivityController<RealExamPaperActivity> list = papers(newUser());
		RealExamPaperActivity papers = list.get();
		assertEquals(View.VISIBLE, papers.findViewById(R.id.no_paper_ll).getVisibility());
		papers.findViewById(R.id.no_paper_tip).performClick();
		download(next(MoreResourceActivity.class), "2015年北京市中考数学试卷", "2015年北京市中考数学模拟试卷", "2015年上海市中考数学试卷");
		// Pause and resume make the list read the downloads again, because they were done on the
		// store screen.
		list.pause().resume();
		assertEquals(View.GONE, papers.findViewById(R.id.no_paper_ll).getVisibility());

		papers.findViewById(R.id.title_text).performClick();
		ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grade_list);
		// The order of the areas is not fixed, so Beijing's position is looked up instead of
		// assumed.
		int beijing = "北京".equals(areas.getAdapter().getItem(0)) ? 0 : 1;
		areas.performItemClick(null, beijing, beijing);
		assertEquals("北京中考真题", text(papers, R.id.title_text));
		ExpandableListView exams = (ExpandableListView) papers.findViewById(R.id.exam_listview);
		assertEquals("历年真题 2015年北京市中考数学试卷", group(exams, 0));
		assertEquals("模拟测试 2015年北京市中考数学模拟试卷", group(exams, 1));

		// Deleting both entity folders stands for a changed memory card. Opening the paper must
		// then fetch Z101 again, which is checked below.
		FileUtils.deleteDirectory(new File(UserDirHelper.getAppDir(), "Entity"));
		FileUtils.deleteDirectory(UserDirHelper.getEntityCacheDir());
		// Flat position 1 is the first paper of group 0, since position 0 is the group's head.
		exams.performItemClick(null, 1, 0);
		ShowExaminationDetailActivity exam = open(ShowExaminationDetailActivity.class).get();
		assertTrue(UserDirHelper.getProblemEntityFile("Z101").exists());
		assertEquals("1/3", text(exam, R.id.title_text));
		assertTrue(page(exam).contains("var isAnalyse = 'false'"));
	}

	/**
	 * Beijing's real paper, 90 minutes: the clock counts; the first two answers move on; the sheet jumps
	 * back to the first problem, pauses the exam and goes on; the draft board opens and closes. Handed in
	 * at the limit the clock turns red. Handed in with the written answer left open: 60 of the problems'
	 * points, no school yet, so the way to set one; with the school set, the server's rank of the school.
	 * The paper shows finished with 60; the open problem counts as a wrong one.
	 */
	@Test
	public void sitTimedExamAndHandIn() throws Exception {
		ActivityController<RealExamPaperActivity> list = papersWith(newUser(), "2015年北京市中考数学试卷");
		ActivityController<ShowExaminationDetailActivity> sitting = sit(list.get());
		ShowExaminationDetailActivity exam = sitting.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// 60 idled seconds read 00:01:01. Later, 30 more running seconds read 00:01:32, or 92
		// seconds, while the 30 paused seconds add nothing.
		assertEquals("00:01:01", text(exam, R.id.time_or_delete));
		js(web(exam), "onUserAnswered", RIGHT);
		// A written answer, so its userSelectedIndex holds an empty string instead of an index.
		js(web(exam), "onUserAnswered", "{\"result\":1,\"answerContent\":{\"answer\":[\"1\"],\"userSelectedIndex\":[\"\"]}}");
		// Two answers move on to the last of the three problems, which stays unanswered.
		assertEquals("3/3", text(exam, R.id.title_text));
		find(sheet(exam).findViewById(R.id.multi_choice_sheet), TextView.class, 0).performClick();
		assertEquals("1/3", text(exam, R.id.title_text));
		sheet(exam).findViewById(R.id.parse_button).performClick();
		Dialog pause = ShadowDialog.getLatestDialog();
		String paused = text(exam, R.id.time_or_delete);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(paused, text(exam, R.id.time_or_delete));
		pause.findViewById(R.id.common_dialog_right_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("00:01:32", text(exam, R.id.time_or_delete));
		exam.findViewById(R.id.draft_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BlackBoardFragment board = (BlackBoardFragment) exam.getSupportFragmentManager().findFragmentById(R.id.draft_view);
		board.getView().findViewById(R.id.board_close_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(exam.getSupportFragmentManager().findFragmentById(R.id.draft_view));
		// 89 more minutes take the clock from 1:32 past the 90-minute limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(89));
		assertEquals(exam.getString(R.string.exam_timeout), text(exam, R.id.answertime_or_errornum));
		assertEquals(exam.getResources().getColor(R.color.red_color), ((TextView) exam.findViewById(R.id.time_or_delete)).getCurrentTextColor());

		sheet(exam).findViewById(R.id.commit_button).performClick();
		// The note warns of the problem left open.
		MockExaminationResultActivity result = handIn(sitting, "还有题目没有作答，确定交卷吗？");
		// Each of the two answered problems gives 30 here, so two right make 60. One right gives
		// 30, as the later tests show.
		assertEquals("60分", text(result, R.id.mock_exam_result_score_text));
		assertEquals(View.VISIBLE, result.findViewById(R.id.no_school_info_ll).getVisibility());
		result.findViewById(R.id.set_school).performClick();
		PersonalInfoActivity info = next(PersonalInfoActivity.class);
		info.findViewById(R.id.junior_choice_lin).performClick();
		Dialog area = ShadowDialog.getLatestDialog();
		((WheelView) area.findViewById(R.id.wheel_view2)).setCurrentItem(1);
		area.findViewById(R.id.common_dialog_right_btn).performClick();
		// The school dialog only follows the area choice after a load, so it is awaited.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SchoolChoiceDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right_btn).performClick();
		info.findViewById(R.id.save).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		info.onBackPressed();
		// Hands the info screen's result back to the result screen, as when it comes on top again.
		returnTo(result, info);
		waitFor(() -> result.findViewById(R.id.average).getVisibility() == View.VISIBLE);
		// This user is the school's only taker, so the average is the own 60 and no one is beaten.
		assertEquals("平均分：60 参考人数：1 超过了0%的考生", text(result, R.id.average) + " " + text(result, R.id.count) + " " + text(result, R.id.over_percent));
		result.findViewById(R.id.back_ll).performClick();
		list.pause().resume();
		assertEquals("60分", text(row(list.get(), 0), R.id.score_text));
		ProblemSet stored = DaoManager.getInstance().getProblemSetDao().getProblemSet("ZK-BJ-2015-ZT");
		assertEquals(4, stored.getState());
		// The problem left open is stored as failed once.
		assertEquals(1, DaoManager.getInstance().getProblemDao().getProblemById("Z103", stored.getId(), stored.getPackageId()).getFailedCount());
	}

	/**
	 * A handed-in paper opens in analysis mode with its score on the sheet; "again" from the sheet starts
	 * it over as an exam, and the new hand-in gives the new score.
	 */
	@Test
	public void reviewFinishedPaperAndSitAgain() throws Exception {
		ActivityController<RealExamPaperActivity> list = papersWith(newUser(), "2015年北京市中考数学模拟试卷");
		ActivityController<ShowExaminationDetailActivity> sitting = sit(list.get());
		js(web(sitting.get()), "onUserAnswered", RIGHT);
		sheet(sitting.get()).findViewById(R.id.commit_button).performClick();
		handIn(sitting, "还有题目没有作答，确定交卷吗？").findViewById(R.id.back_dir_btn).performClick();
		list.pause().resume();

		ShowExaminationDetailActivity review = sit(list.get()).get();
		// A finished paper opens in analysis mode, and the page's flag shows it.
		assertTrue(page(review).contains("var isAnalyse = 'true'"));
		assertEquals(View.GONE, review.findViewById(R.id.time_or_delete).getVisibility());
		View sheet = sheet(review);
		assertEquals("30", text(sheet, R.id.score_text));
		sheet.findViewById(R.id.sheet_test_again_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(review).contains("var isAnalyse = 'false'"));
		assertEquals(View.VISIBLE, review.findViewById(R.id.time_or_delete).getVisibility());
		js(web(review), "onUserAnswered", RIGHT);
		js(web(review), "onUserAnswered", RIGHT);
		// The last answer, even an empty wrong one, opens the hand-in screen by itself with no
		// commit press. Since every problem has an answer, the note differs.
		js(web(review), "onUserAnswered", "{\"result\":0,\"answerContent\":{\"answer\":[\"\"],\"userSelectedIndex\":[\"\"]}}");
		HandPaperActivity hand = next(HandPaperActivity.class);
		assertEquals("题目都已作答，确定交卷吗？", text(hand, R.id.hand_paper_info));
		hand.findViewById(R.id.handpaper_btn).performClick();
		MockExaminationResultActivity result = next(MockExaminationResultActivity.class);
		waitFor(() -> result.findViewById(R.id.result_ll).getVisibility() == View.VISIBLE);
		// Two right at 30 each give 60, against 30 in the first sitting.
		assertEquals("60分", text(result, R.id.mock_exam_result_score_text));
	}

	/**
	 * Left after a minute and one answer, through the back dialog: the paper shows unfinished; reopened, it
	 * goes on at the second problem with its clock and the first answer, which counts at the hand-in.
	 */
	@Test
	public void leftMidExamGoesOnWhereLeft() throws Exception {
		ActivityController<RealExamPaperActivity> list = papersWith(newUser(), "2015年北京市中考数学试卷");
		ActivityController<ShowExaminationDetailActivity> sitting = sit(list.get());
		ShowExaminationDetailActivity exam = sitting.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		js(web(exam), "onUserAnswered", RIGHT);
		exam.findViewById(R.id.back_view).performClick();
		// The left button of the back dialog leaves the exam with its progress kept.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_left_btn).performClick();
		// Ends the exam screen as the system would once it is left.
		sitting.pause().stop().destroy();
		list.pause().resume();
		assertEquals("未完成", text(row(list.get(), 0), R.id.score_text));

		sitting = sit(list.get());
		assertEquals("2/3", text(sitting.get(), R.id.title_text));
		// Only the minute is fixed here; the seconds carried over can differ by a tick.
		assertTrue(text(sitting.get(), R.id.time_or_delete).startsWith("00:01:0"));
		sheet(sitting.get()).findViewById(R.id.commit_button).performClick();
		assertEquals("30分", text(handIn(sitting, "还有题目没有作答，确定交卷吗？"), R.id.mock_exam_result_score_text));
	}

	// --- helpers ---

	/** The exam papers screen, from the settings tab. */
	static ActivityController<RealExamPaperActivity> papers(MainActivity main) throws Exception {
		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.real_exam).performClick();
		return open(RealExamPaperActivity.class);
	}

	/** The exam papers screen with the papers downloaded from the store. */
	static ActivityController<RealExamPaperActivity> papersWith(MainActivity main, String... names) throws Exception {
		ActivityController<RealExamPaperActivity> list = papers(main);
		list.get().findViewById(R.id.no_paper_tip).performClick();
		download(next(MoreResourceActivity.class), names);
		list.pause().resume();
		return list;
	}

	/** Downloads the store's papers of these names, and leaves the store. */
	static void download(MoreResourceActivity store, String... names) throws Exception {
		ListView list = (ListView) store.findViewById(R.id.resource_list_view);
		for (String name : names) {
			// Names are matched against every item except the last, which is never clicked.
			for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
				if (name.equals(((Commidity) list.getAdapter().getItem(i)).getName())) {
					final int n = i;
					// getView with no view to reuse builds a fresh row. The wait below rebuilds
					// the row on every poll, so it reads the current download state.
					list.getAdapter().getView(n, null, list).findViewById(R.id.click_view).performClick();
					waitFor(() -> list.getAdapter().getView(n, null, list).findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
				}
			}
		}
		store.findViewById(R.id.back_view).performClick();
	}

	/** Opens the first paper of the list. */
	static ActivityController<ShowExaminationDetailActivity> sit(RealExamPaperActivity papers) throws Exception {
		((ExpandableListView) papers.findViewById(R.id.exam_listview)).performItemClick(null, 1, 0);
		return open(ShowExaminationDetailActivity.class);
	}

	/**
	 * Hands in from the hand-in screen (its note checked), and gives the result once marked. The exam
	 * screen gets the hand-in's result and goes, as on a device once it is on top again.
	 */
	static MockExaminationResultActivity handIn(ActivityController<ShowExaminationDetailActivity> sitting, String note) throws Exception {
		HandPaperActivity hand = open(HandPaperActivity.class).get();
		assertEquals(note, text(hand, R.id.hand_paper_info));
		hand.findViewById(R.id.handpaper_btn).performClick();
		MockExaminationResultActivity result = next(MockExaminationResultActivity.class);
		waitFor(() -> result.findViewById(R.id.result_ll).getVisibility() == View.VISIBLE);
		// Gives the exam screen the hand-in's result before destroying it. Without this, the exam
		// screen never sees the hand-in.
		returnTo(sitting.get(), hand);
		sitting.pause().stop().destroy();
		return result;
	}

	/** The answer sheet, opened from the title. */
	static View sheet(ShowExaminationDetailActivity exam) {
		exam.findViewById(R.id.title_text).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The next activity the app starts, created as the system would (its extras copies, passed through a parcel), with its controller. */
	static <T extends Activity> ActivityController<T> open(Class<T> cls) throws Exception {
		// A one-slot array so the lambda can hand the intent out.
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		// Writing the intent to a parcel and reading it back gives the activity copies of its
		// extras. Extras that do not survive a parcel fail here, as they would on a device.
		Parcel parcel = Parcel.obtain();
		intent[0].writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ActivityController<T> controller = Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel));
		// Creates, starts and resumes the activity, then makes it visible.
		controller.setup();
		return controller;
	}

	static View row(RealExamPaperActivity papers, int n) {
		ExpandableListView exams = (ExpandableListView) papers.findViewById(R.id.exam_listview);
		// Child n of group 0, built fresh from the adapter.
		return exams.getExpandableListAdapter().getChildView(0, n, false, null, exams);
	}

	/** A group's name and its papers' names. */
	static String group(ExpandableListView exams, int g) {
		String s = text(exams.getExpandableListAdapter().getGroupView(g, true, null, exams), R.id.group_name_text);
		for (int c = 0; c < exams.getExpandableListAdapter().getChildrenCount(g); c++) {
			s += " " + text(exams.getExpandableListAdapter().getChildView(g, c, false, null, exams), R.id.examination_name);
		}
		return s;
	}

	static WebView web(ShowExaminationDetailActivity exam) {
		return find(exam.getSupportFragmentManager().findFragmentById(R.id.problem_content).getView(), WebView.class, 0);
	}

	static String page(ShowExaminationDetailActivity exam) {
		// The HTML of the last loadDataWithBaseURL call, so only the newest page is seen.
		return shadowOf(web(exam)).getLastLoadDataWithBaseURL().data;
	}
}
