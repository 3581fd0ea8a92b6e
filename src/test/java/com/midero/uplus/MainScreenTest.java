package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.KnowledgeAnalyseAct;
import com.midero.uplus.activity.KnowledgeShareTopicListActivity;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.service.UserInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView subjects = (ListView) main.findViewById(R.id.menu_list);
		subjects.performItemClick(subjects.getChildAt(1), 1, 1);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		waitFor(() -> ((TextView) shelf.findViewById(R.id.book_text)).getText().toString().equals("初中英语"));

		shelf.findViewById(R.id.menu_btn).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.phase).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.seniorImg).performClick();
		waitFor(() -> !main.getSlidingMenu().isMenuShowing());
		assertEquals("高中", ((TextView) main.findViewById(R.id.phase)).getText().toString());
		String userId = UserInfoManager.getInstance().getCurrentUserInfo().getAccountId();
		assertEquals(142, server.getUserPhase(userId));
		assertEquals("暂时没有这本教材", toast());

		assertTrue(tab(main, R.id.knowledge_analyse) instanceof KnowledgeAnalyseAct);
		assertTrue(tab(main, R.id.knowledge_share) instanceof KnowledgeShareTopicListActivity);
		assertTrue(tab(main, R.id.settings_btn) instanceof SettingsAct);
		assertTrue(tab(main, R.id.sync_test) instanceof SyncExerciseAct);

		main.onBackPressed();
		assertEquals("再按一次退出优+", toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
