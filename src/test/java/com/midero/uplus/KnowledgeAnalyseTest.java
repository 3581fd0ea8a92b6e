package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.activity.KnowledgeAnalyseAct;
import com.midero.uplus.activity.KnowledgePracticeResultAct;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.activity.SyncTestResultShowAct;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.ExamPointInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KnowledgeAnalyseTest extends UplusTestCase {

	/**
	 * 1.1 practised: 正数和负数 half right, 数轴 wrong. The diagnosis over all days (the range chosen in its
	 * popup) puts 正数和负数 in "有待加强" and 数轴 in "没有掌握"; back on the tab the kept result shows with
	 * its redo button, in the chosen range.
	 */
	@Test
	public void diagnoseAndSeeTheKeptResult() throws Exception {
		// T101 is right and T102 and T103 are wrong. 正数和负数 is thus one right of two, 有待加强, and 数轴
		// none of one, 没有掌握.
		MainActivity main = practised(1, 0, 0);
		KnowledgeAnalyseAct analyse = tab(main, R.id.knowledge_analyse);
		analyse.findViewById(R.id.change_statics_type_view).performClick();
		View range = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Entry 3 of the range popup is the all-days range.
		assertEquals("全部", find(range, TextView.class, 3).getText().toString());
		find(range, TextView.class, 3).performClick();
		ExpandableListView list = diagnose(analyse);
		assertEquals("没有掌握（1）", group(list, 0));
		assertEquals("有待加强（1）", group(list, 1));
		assertEquals("掌握较好（0）", group(list, 2));
		// Each weak point is listed after its parent 有理数.
		assertEquals(Arrays.asList("有理数", "数轴"), points(list, 0));
		assertEquals(Arrays.asList("有理数", "正数和负数"), points(list, 1));

		KnowledgeAnalyseAct again = tab(main, R.id.knowledge_analyse);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("今天诊断：练习了0个知识点，2个没掌握", ((TextView) again.findViewById(R.id.info_text)).getText().toString());
		assertEquals("重新诊断", ((TextView) again.findViewById(R.id.start_btn)).getText().toString());
		// The all-range icon shows that the chosen range was kept.
		assertEquals(R.drawable.icon_knowledge_all_selector, shadowOf(((ImageView) again.findViewById(R.id.change_statics_type_view)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * 数轴 wrong in 1.1 is practised from "没有掌握": the server's problem for it answered right clears it, as
	 * the result screen shows; the diagnosis strikes it through, and the next one counts it as mastered.
	 */
	@Test
	public void practiseTheWeakPoints() throws Exception {
		// Both 正数和负数 problems are right, so only 数轴 stays 没有掌握 and 正数和负数 counts as mastered.
		MainActivity main = practised(1, 0, 1);
		KnowledgeAnalyseAct analyse = tab(main, R.id.knowledge_analyse);
		ExpandableListView list = diagnose(analyse);
		assertEquals("没有掌握（1）", group(list, 0));
		assertEquals("掌握较好（1）", group(list, 2));
		// View 1 is the first row under the head of 没有掌握.
		list.getChildAt(1).findViewById(R.id.practice_view).performClick();
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		assertTrue(page(practice).contains("点A表示的数是"));
		answer(practice, "{\"result\":1,\"answerContent\":{\"answer\":[\"B\"],\"userSelectedIndex\":[1]}}");
		KnowledgePracticeResultAct result = next(KnowledgePracticeResultAct.class);
		assertEquals("消灭了1个薄弱知识点", ((TextView) result.findViewById(R.id.clear_num_text)).getText().toString());
		assertEquals("没掌握的知识点已全部消灭！", ((TextView) result.findViewById(R.id.reset_num)).getText().toString());
		TextView cleared = (TextView) ((LinearLayout) result.findViewById(R.id.clear_layout)).getChildAt(0);
		assertEquals("数轴", cleared.getText().toString());
		assertEquals(1, DaoManager.getInstance().getKnowledgeStatusDao().getStatusById("KP1002"));

		result.findViewById(R.id.back_view).performClick();
		// Expanding the group again lays its rows out, because point() searches only the child
		// views on screen.
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((point(list, "数轴").getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		list.findViewById(R.id.redo_btn).performClick();
		// Redoing the diagnosis loads again, so its end is awaited before the counts are read.
		waitFor(() -> list.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		assertEquals("没有掌握（0）", group(list, 0));
		assertEquals("掌握较好（2）", group(list, 2));
	}

	/** A wrong answer clears nothing and leaves the point; going on, the server deals the point's next problem. */
	@Test
	public void aWrongAnswerLeavesTheWeakPoint() throws Exception {
		ExpandableListView list = diagnose(tab(practised(1, 0, 1), R.id.knowledge_analyse));
		list.getChildAt(1).findViewById(R.id.practice_view).performClick();
		ProblemDetailShowAct practice = next(ProblemDetailShowAct.class);
		answer(practice, "{\"result\":0,\"answerContent\":{\"answer\":[\"A\"],\"userSelectedIndex\":[0]}}");
		// After a wrong answer a swipe is needed to finish the practice.
		swipe(practice);
		KnowledgePracticeResultAct result = next(KnowledgePracticeResultAct.class);
		assertEquals("这次没有消灭薄弱知识点", ((TextView) result.findViewById(R.id.clear_num_text)).getText().toString());
		assertEquals("还剩1个薄弱知识点", ((TextView) result.findViewById(R.id.reset_num)).getText().toString());
		assertEquals("继续消灭薄弱点", ((TextView) result.findViewById(R.id.continu_clear_knowledge)).getText().toString());
		result.findViewById(R.id.continu_clear_knowledge).performClick();
		// Going on gives the point's next problem, not the one just answered.
		assertTrue(page(next(ProblemDetailShowAct.class)).contains("数轴上到原点的距离等于3的点表示的数是"));
	}

	/** With nothing practised the diagnosis does not start and says so. */
	@Test
	public void nothingPractisedToDiagnose() throws Exception {
		KnowledgeAnalyseAct analyse = tab(newUser(), R.id.knowledge_analyse);
		analyse.findViewById(R.id.start_btn).performClick();
		assertEquals("还没有练习记录，先去做题吧", toast());
		assertEquals("开始诊断", ((TextView) analyse.findViewById(R.id.start_btn)).getText().toString());
	}

	// --- helpers ---

	/** A junior student practises section 1.1 of 人教版七年级上册 (T101 正数和负数, T102 数轴, T103 正数和负数), right (1) or wrong (0). */
	private MainActivity practised(int... rights) throws Exception {
		SyncExerciseAct shelf = juniorBook();
		practise(shelf, rights);
		next(SyncTestResultShowAct.class).findViewById(R.id.back_view).performClick();
		return (MainActivity) shelf.getParent();
	}

	/** Starts the diagnosis and waits for its result list. */
	private static ExpandableListView diagnose(KnowledgeAnalyseAct analyse) throws Exception {
		analyse.findViewById(R.id.start_btn).performClick();
		// list_view does not exist until the diagnosis result is shown, so it is checked for null
		// first.
		waitFor(() -> analyse.findViewById(R.id.list_view) != null && analyse.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		ExpandableListView list = (ExpandableListView) analyse.findViewById(R.id.list_view);
		// Lets the list lay out its rows before callers use getChildAt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return list;
	}

	/** The points a group lists (0 没有掌握, 1 有待加强, 2 掌握较好), each under its parent. */
	private static List<String> points(ExpandableListView list, int group) {
		List<String> points = new ArrayList<>();
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
			points.add(((ExamPointInfo) list.getExpandableListAdapter().getChild(group, i)).getExamPoint());
		}
		return points;
	}

	/** The row of a point in the expanded groups. */
	private static TextView point(ExpandableListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Only the exact TextView class matches, so rows built from TextView subclasses are
			// skipped.
			if (child.getClass() == TextView.class && ((TextView) child).getText().toString().equals(name)) {
				return (TextView) child;
			}
		}
		throw new AssertionError("no point " + name);
	}

	/** The text of a group's head (0 没有掌握, 1 有待加强, 2 掌握较好). */
	private static String group(ExpandableListView list, int group) {
		// Turns the group index into a flat position. getChildAt takes it as a view index, so the
		// list must be scrolled to the top.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		return ((TextView) list.getChildAt(position).findViewById(R.id.info_text)).getText().toString();
	}
}
