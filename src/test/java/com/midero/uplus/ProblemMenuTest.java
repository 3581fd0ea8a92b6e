/*
 * Tests of the problem screen's popup menu, each run from a new user's first practice. `practice`
 * gets there by accepting the three first-visit dialogs, pressing the practice button of the
 * chapter fragment that is in front, and waiting for the download. The night-mode test plays the
 * page's load-finished call itself, then switches the background from the menu. It checks the
 * screen colour, the stored preference and the message sent to the page, and then checks the theme
 * after a new start and login. The share test follows the share dialog to a target app that is not
 * installed.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.fragment.SyncChapterContentFragment;
import com.midero.uplus.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class ProblemMenuTest extends UplusTestCase {

	/** Night mode from a problem's menu recolours the problem screen and its page, and is kept for the user. */
	@Test
	public void nightModeFromProblemMenu() throws Exception {
		ProblemDetailShowAct problem = practice(newUser());
		WebView page = web(problem);
		// The bridge is added to the page asynchronously, so it may not exist yet right after the
		// activity starts.
		waitFor(() -> shadowOf(page).getJavascriptInterface("uplusInterface") != null);
		Object bridge = shadowOf(page).getJavascriptInterface("uplusInterface");
		// The bridge is reached by reflection because its class is not referenced here;
		// `setAccessible` allows the call even if that class is not public.
		Method loadFinish = bridge.getClass().getMethod("loadFinish");
		loadFinish.setAccessible(true);
		loadFinish.invoke(bridge); // the page's script, when the problem has loaded
		int night = color(R.style.NightTheme, R.attr.bgColor);
		// If the two themes shared a colour, the later colour check could pass without night mode
		// being applied.
		assertNotEquals(color(R.style.DayTheme, R.attr.bgColor), night);
		problem.findViewById(R.id.menu_btn).performClick();
		// The menu is a popup window, so it is taken from the application's latest popup rather
		// than from the activity's views.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.bg_type).performClick();
		assertEquals(night, ((ColorDrawable) problem.findViewById(R.id.root_view).getBackground()).getColor());
		assertEquals("night_mode", new PreferStore(problem).getBackgroundType());
		// The app passes the mode to the page as a javascript: URL, and the whole URL, including
		// its JSON, must match.
		waitFor(() -> ("javascript:main.javaCallJs(\"client_msg_style_mode\",{\"style_mode\":\"night_mode\"})").equals(shadowOf(page).getLastLoadedUrl()));

		newProcess();
		SettingsAct settings = tab(login("13800138000", "abc123"), R.id.settings_btn);
		TypedValue bg = new TypedValue();
		// Resolving the attribute on the settings screen's theme shows that the mode was read back
		// from storage for this user, not left over in memory.
		settings.getTheme().resolveAttribute(R.attr.bgColor, bg, true);
		assertEquals(night, bg.data);
	}

	/** Shared from a problem's menu, the problem goes through the share dialog to WeChat, which this device lacks. */
	@Test
	public void shareProblem() throws Exception {
		ProblemDetailShowAct problem = practice(newUser());
		problem.findViewById(R.id.menu_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog && share.isShowing());
		share.findViewById(R.id.mms_friends_zone).performClick();
		waitFor(() -> "没有安装微信".equals(toast()));
	}

	/** A new user's first practice: the bookshelf's first book chosen through its dialogs, then its first section. */
	private static ProblemDetailShowAct practice(MainActivity main) throws Exception {
		SyncExerciseAct shelf = tab(main, R.id.sync_test);
		waitFor(() -> true);
		// The sliding menu is closed so the shelf's content, which holds the dialogs and
		// fragments, is in front.
		main.getSlidingMenu().showContent(false);
		for (int i = 0; i < 3; i++) {
			Dialog[] dialog = new Dialog[1];
			// A one-slot array lets the lambda hand the dialog it found back to the loop. Each
			// round waits for a showing dialog that has a confirm button.
			waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing() && dialog[0].findViewById(R.id.common_dialog_right_btn) != null);
			dialog[0].findViewById(R.id.common_dialog_right_btn).performClick();
		}
		View[] practice = new View[1];
		waitFor(() -> {
			// The pager holds several chapter fragments; only one that is resumed and has a view
			// is in front. If several match, the last one wins.
			for (Fragment f : shelf.getSupportFragmentManager().getFragments()) {
				if (f instanceof SyncChapterContentFragment && f.isResumed() && f.getView() != null) {
					practice[0] = f.getView().findViewById(R.id.problemSet_btn);
				}
			}
			return practice[0] != null;
		});
		practice[0].performClick();
		Callable<Boolean> loaded = () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		try {
			// A timeout from `waitFor` comes as an `AssertionError`. The single retry doubles the
			// waiting time, and a second timeout fails the test.
			waitFor(loaded);
		} catch (AssertionError slow) {
			waitFor(loaded); // the section's problems are downloaded one by one
		}
		return next(ProblemDetailShowAct.class);
	}

	private static int color(int theme, int attr) {
		// A fresh theme built from the application's resources gives each theme's colour without
		// depending on any activity's current theme.
		Resources.Theme t = RuntimeEnvironment.getApplication().getResources().newTheme();
		t.applyStyle(theme, true);
		TypedValue value = new TypedValue();
		t.resolveAttribute(attr, value, true);
		// For a colour attribute, `data` holds the packed ARGB value that is compared with the
		// view's `ColorDrawable`.
		return value.data;
	}
}
