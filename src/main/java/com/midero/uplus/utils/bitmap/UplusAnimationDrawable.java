/*
 * Plays an AnimationDrawable frame by frame in an ImageView by posting delayed handler messages,
 * waiting each frame's own duration before the next. After the last frame, the whole drawable is
 * set on the view and held on its final frame, then onAnimationEnd runs.
 */
package com.midero.uplus.utils.bitmap;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public abstract class UplusAnimationDrawable {
	private AnimationDrawable ad;
	private ImageView imgView;

	public UplusAnimationDrawable(AnimationDrawable ad, ImageView imgView) {
		this.ad = ad;
		this.imgView = imgView;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ad != null) {
				// With three frames, frames 0 to 2 are shown first; then i equals 3, frame i - 1 =
				// 2 is selected and the end callback fires.
				if (i == ad.getNumberOfFrames()) {
					imgView.setImageDrawable(ad);
					ad.selectDrawable(i - 1);
					onAnimationEnd();
				} else {
					imgView.setImageDrawable(ad.getFrame(i));
					handler.sendEmptyMessageDelayed(17, ad.getDuration(i));
					i++;
				}
			}
		};
	};

	/**
	 * Index of the next frame to show; the handler increments it after scheduling that frame's
	 * delay.
	 */
	int i = 0;

	public void start() {
		i = 0;
		handler.sendEmptyMessage(17);
	}

	protected abstract void onAnimationEnd();
}
