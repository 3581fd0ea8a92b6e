/*
 * Shows progress as a full-size background view with a second view laid over it. The second view's
 * width is the completed fraction of the background's width. That width is recomputed on every
 * layout pass and on each setProgress call.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.midero.uplus.R;

public class UplusProgressBar extends FrameLayout {

	private View backgroundView;
	private View progressView;
	private int max = 100;
	private int progress = 0;
	private int bitmapWidth;
	
	public UplusProgressBar(Context context) {
		super(context);
		init(context);
	}
	
	public UplusProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public UplusProgressBar(Context context, AttributeSet attrs , int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setProgressDrawable(int id) {
		if(progressView != null) {
			progressView.setBackgroundResource(id);
			bitmapWidth = progressView.getBackground().getIntrinsicWidth();
		}
	}
	
	private void init(Context context) {
		initView(context);
	}

	private void initView(Context context) {
		progressView = new View(context);
		backgroundView = new View(context);
		backgroundView.setBackgroundResource(R.drawable.download_progress_bg);
		progressView.setBackgroundResource(R.drawable.download_progress);
		bitmapWidth = progressView.getBackground().getIntrinsicWidth();
		addView(backgroundView);
		addView(progressView);
		progressView.setLayoutParams(new LayoutParams(20, LayoutParams.MATCH_PARENT));
		backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Requests no update; the new max applies at the next setProgress call or layout pass.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateProgress();
	}
	
	public void setProgress(int progress){
		this.progress = progress;
		updateProgress();
	}
	
	private void updateProgress() {
		// Multiplies before dividing so integer math keeps precision: a width of 300, progress of
		// 25 and max of 100 give 75. max is the divisor and must be non-zero. Before the first
		// layout pass the background width is 0, and onLayout corrects the result later.
		int width = backgroundView.getWidth() * progress / max;
		// The bar is never narrower than the progress drawable's intrinsic width, so even a
		// progress of 0 shows that much.
		if(width < bitmapWidth) {
			width = bitmapWidth;
		}
		progressView.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

}
