package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.CapabilityAnalysisAct;
import com.midero.uplus.activity.ClassmateRankAct;
import com.midero.uplus.activity.HandPaperActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.MockExaminationResultActivity;
import com.midero.uplus.activity.PersonalInfoActivity;
import com.midero.uplus.activity.RealExamPaperActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.ShowExaminationDetailActivity;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.activity.SyncTestResultShowAct;
import com.midero.uplus.fragment.SyncUnitTestFragment;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.widget.SchoolChoiceDialog;
import com.midero.uplus.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

public class RankTest extends UplusTestCase {

	/** All of 1.1 right: gold, and the result screen tells how many gold medals the server counts for the set. */
	@Test
	public void goldMedalCountOfAPracticeSet() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		// All three problems right gives gold.
		practise(shelf, 1, 1, 1);
		String userId = UserInfoManager.getInstance().getCurrentUserInfo().getAccountId();
		// The server counts gold as medal 1. It is sent in the background, so it is waited for.
		waitFor(() -> Integer.valueOf(1).equals(server.getPracticeMedal(userId, "CZSX-RJ-7S-C1-S1-P")));
		SyncTestResultShowAct result = next(SyncTestResultShowAct.class);
		waitFor(() -> text(result, R.id.honor_text).equals("李明已获得1枚金牌"));
	}

	/**
	 * 1.1 practised for bronze. Without an exam the exam rank tab counts who sat one and offers the test;
	 * the classmate tab ranks 李明 with the server's medals. With his school and first target school set,
	 * after the first unit test the exam tab shows the paper with its date and score, and the server's
	 * figures for his school and target school. Switched to English, the settings screen offers the
	 * classmate rank alone, with the same medals.
	 */
	@Test
	public void examAndClassmateRanks() throws Exception {
		SyncExerciseAct shelf = juniorBook();
		MainActivity main = (MainActivity) shelf.getParent();
		// Two of three right gives bronze, which the classmate rank counts below as 0 gold, 0
		// silver, 1 bronze.
		practise(shelf, 1, 0, 1);
		next(SyncTestResultShowAct.class).findViewById(R.id.back_view).performClick();
		SettingsAct settings = tab(main, R.id.settings_btn);
		CapabilityAnalysisAct capability = capability(settings);
		// Student count "0" means no one has sat an exam.
		waitFor(() -> text(capability, R.id.student_num).equals("0"));
		assertEquals(View.VISIBLE, capability.findViewById(R.id.no_exam_info_layout).getVisibility());
		capability.findViewById(R.id.classmate_text).performClick();
		classmates(capability, "0", "0", "1");
		capability.findViewById(R.id.exam_text).performClick();
		capability.findViewById(R.id.start_test_btn).performClick();
		// The exam paper opened from the rank screen is closed again. The unit test below takes
		// its place.
		returnTo(settings, capability);
		next(RealExamPaperActivity.class).finish();

		school(settings);
		unitTest(shelf);
		CapabilityAnalysisAct after = capability(settings);
		waitFor(() -> text(after, R.id.exam_name).equals("第一章 有理数 单元测试"));
		assertEquals(UplusDateUtils.formatDate(System.currentTimeMillis()), text(after, R.id.exam_date));
		// Two of the unit test's three problems right (see unitTest) gives 60.
		assertEquals("60分", text(after, R.id.exam_result));
		assertEquals(View.GONE, after.findViewById(R.id.no_exam_info_layout).getVisibility());
		waitFor(() -> text(after, R.id.count).equals("1"));
		// As the only one to sit the exam, the user is above 0% of others.
		assertEquals("0%", text(after, R.id.over_percent));
		assertEquals("60", text(after, R.id.school_average));
		assertEquals("北京朝阳区/北京市朝阳区第一中学", text(after, R.id.school_name1));
		assertEquals("1", text(after, R.id.firstschool_student_num));
		assertEquals("1", text(after, R.id.part_exam_num1));
		assertEquals("60分", text(after, R.id.firstschool_average));
		// Only the first target school is set, so the second still offers to be set.
		assertEquals(View.VISIBLE, after.findViewById(R.id.set_now2).getVisibility());

		shelf.findViewById(R.id.menu_btn).performClick();
		ListView subjects = (ListView) main.findViewById(R.id.menu_list);
		// Item 1 of the subject menu switches to English.
		subjects.performItemClick(subjects.getChildAt(1), 1, 1);
		settings = tab(main, R.id.settings_btn);
		// The capability entry is hidden for English, so only the classmate rank is left.
		assertEquals(View.GONE, settings.findViewById(R.id.capability).getVisibility());
		settings.findViewById(R.id.classRank).performClick();
		classmates(next(ClassmateRankAct.class), "0", "0", "1");
		// the rank screens' refreshes end with this run of the app, not in the next one
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
	}

	// --- helpers ---

	private static CapabilityAnalysisAct capability(SettingsAct settings) throws Exception {
		settings.findViewById(R.id.capability).performClick();
		return next(CapabilityAnalysisAct.class);
	}

	/** 李明's school and first target school, picked on the personal info screen and saved. */
	private static void school(SettingsAct settings) throws Exception {
		settings.findViewById(R.id.person_info).performClick();
		PersonalInfoActivity info = next(PersonalInfoActivity.class);
		info.findViewById(R.id.boy_select).performClick();
		// Both rows take item 1 on both wheels: the same area and the same school.
		for (int row : new int[] { R.id.junior_choice_lin, R.id.first_choice_lin }) {
			info.findViewById(row).performClick();
			Dialog area = ShadowDialog.getLatestDialog();
			((WheelView) area.findViewById(R.id.wheel_view2)).setCurrentItem(1);
			area.findViewById(R.id.common_dialog_right_btn).performClick();
			// The confirm on the area opens the school dialog asynchronously, so it is waited for.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof SchoolChoiceDialog && ShadowDialog.getLatestDialog() != area);
			Dialog school = ShadowDialog.getLatestDialog();
			((WheelView) school.findViewById(R.id.wheel_view)).setCurrentItem(1);
			school.findViewById(R.id.common_dialog_right_btn).performClick();
		}
		info.findViewById(R.id.save).performClick();
		// Saving shows a dialog until the server answers.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		info.onBackPressed();
		// Hands the info screen's result back to settings.
		returnTo(settings, info);
	}

	/** The classmate rank shows 李明 first of one, with the gold, silver and bronze medals the server counts. */
	private static void classmates(Activity rank, String gold, String silver, String bronze) throws Exception {
		waitFor(() -> {
			View row = rank.findViewById(R.id.classmate_item_layout);
			// "1/1" is first of a single ranked user.
			return text(rank, R.id.rank).equals("1/1") && row != null
					&& ((TextView) row.findViewById(R.id.goldNum)).getText().toString().equals(gold)
					&& ((TextView) row.findViewById(R.id.sliverNum)).getText().toString().equals(silver)
					&& ((TextView) row.findViewById(R.id.bronzeNum)).getText().toString().equals(bronze);
		});
		assertEquals("李明", ((TextView) rank.findViewById(R.id.classmate_item_layout).findViewById(R.id.name)).getText().toString());
	}

	/** The first unit test on the book's last page: two of its three problems right, handed in. */
	private static void unitTest(SyncExerciseAct shelf) throws Exception {
		((ViewPager) shelf.findViewById(R.id.viewPager)).setCurrentItem(2);
		// The pager's new page creates its fragment only when the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : shelf.getSupportFragmentManager().getFragments()) {
			// Child 1 of the section list is the first unit test.
			if (f instanceof SyncUnitTestFragment) {
				((ExpandableListView) f.getView().findViewById(R.id.section_list)).getChildAt(1).performClick();
			}
		}
		ShowExaminationDetailActivity exam = next(ShowExaminationDetailActivity.class);
		for (int right : new int[] { 1, 0, 1 }) {
			// Each answer shows the next problem, so the WebView is looked up again each time.
			WebView web = find(exam.getSupportFragmentManager().findFragmentById(R.id.problem_content).getView(), WebView.class, 0);
			js(web, "onUserAnswered", "{\"result\":" + right + ",\"answerContent\":{\"answer\":[\"C\"],\"userSelectedIndex\":[2]}}");
		}
		// The third answer opens the hand-in screen.
		HandPaperActivity hand = next(HandPaperActivity.class);
		hand.findViewById(R.id.handpaper_btn).performClick();
		// The hand-in result goes back to the exam screen, which then opens the result.
		returnTo(exam, hand);
		next(MockExaminationResultActivity.class).finish();
	}
}
