package com.midero.uplus;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.midero.uplus.activity.FirstTipActivity;
import com.midero.uplus.activity.IndextActivity;
import com.midero.uplus.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start in its host: the launcher created with the real Application, pointed at the stub
 * server, through the intro pages to the login screen. Run by the README's start command; it prints
 * the screens it reaches.
 */
public class Start extends UplusTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + server.getUrl());
		show(Robolectric.buildActivity(IndextActivity.class).setup().get());
		FirstTipActivity intro = next(FirstTipActivity.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		show(intro, pager.getAdapter().getCount() + " intro pages");
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor(() -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View startBtn = pager.getChildAt(i).findViewById(R.id.start_btn);
			if (startBtn.getVisibility() == View.VISIBLE) {
				startBtn.performClick();
			}
		}
		show(next(LoginActivity.class));
	}

	private static void show(Activity activity, String... notes) {
		System.out.println("screen: " + activity.getClass().getSimpleName() + (notes.length > 0 ? " (" + notes[0] + ")" : ""));
	}
}
