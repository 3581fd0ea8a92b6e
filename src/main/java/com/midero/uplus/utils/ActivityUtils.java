/*
 * Static helpers that wire the shared menu and back buttons on an activity's layout and open the
 * full-size picture screen.
 */
package com.midero.uplus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.midero.uplus.R;
import com.midero.uplus.activity.ShowPictureActivity;
import com.slidingmenu.lib.app.SlidingTabActivity;

public class ActivityUtils {
	private static final String TAG = ActivityUtils.class.getSimpleName();

	public static void initTabActivityMenuBtn(final Activity activity) {
		// Needs a view with id menu_btn, and the activity's parent must be a SlidingTabActivity,
		// or the cast throws on click.
		View view = activity.findViewById(R.id.menu_btn);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SlidingTabActivity)activity.getParent()).toggle();
			}
		});
	}
	
	public static void initActivityBackBtn(final Activity activity) {
		View backView = activity.findViewById(R.id.back_view);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}
	
	public static void toLargePictureActivity(final Context context, Bitmap bm, String imageUrl){
		Intent showPicIntent = new Intent(context, ShowPictureActivity.class);
		showPicIntent.putExtra("imageUrl", imageUrl);
		// The bitmap goes to ShowPictureActivity through a static field rather than the intent, so
		// it must be set before startActivity.
		ShowPictureActivity.staticBm = bm;
		context.startActivity(showPicIntent);
	}
	/**
	 * Opens the picture screen with a null imageUrl.
	 */
	public static void toLargePictureActivity(final Context context, Bitmap bm){
		toLargePictureActivity(context,bm,null);
	}
	
}
