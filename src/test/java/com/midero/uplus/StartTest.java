/*
 * Starts the launcher on a fresh install, pages the intro pager to its end and taps the start
 * button shown there, then starts the launcher a second time. The first run must finish the intro
 * before the second one, since the second start is checked against what the first one left behind.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.midero.uplus.activity.FirstTipActivity;
import com.midero.uplus.activity.IndextActivity;
import com.midero.uplus.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends UplusTestCase {

	/** A first install shows the four intro pages; the last one's start button opens the login screen; a later start goes there directly. */
	@Test
	public void launcherShowsIntroOnceThenLogin() throws Exception {
		Robolectric.buildActivity(IndextActivity.class).setup();
		FirstTipActivity intro = next(FirstTipActivity.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		// Four pages means the last has index 3, the page that the next call moves to.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		waitFor(() -> pager.getChildCount() > 0);
		View startBtn = null;
		// The pager can hold more than one page view at a time, so every attached page is checked
		// and the one whose start button is visible is kept.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.start_btn);
			if (button.getVisibility() == View.VISIBLE) {
				startBtn = button;
			}
		}
		startBtn.performClick();
		// Tapping the button must also finish the intro screen, not only open the login screen.
		assertTrue(intro.isFinishing());
		next(LoginActivity.class);

		Robolectric.buildActivity(IndextActivity.class).setup();
		next(LoginActivity.class);
	}
}
