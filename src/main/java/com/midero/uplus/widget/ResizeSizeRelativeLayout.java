/*
 * Forwards each size change of this RelativeLayout to one optional listener, after the superclass
 * has handled it, so the owner can react when the window shrinks; comparing h with oldh tells a
 * shrink from a growth.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 大小改变时（如弹出软键盘）通知监听者的RelativeLayout
 */
public class ResizeSizeRelativeLayout extends RelativeLayout {
	/**
	 * Only one listener is held; setting another replaces it, and null stops notifications.
	 */
	private OnSizeChangedListener sizeChangedListener;

	public ResizeSizeRelativeLayout(Context context) {
		super(context);
	}

	public ResizeSizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSizeChangedListener(OnSizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// On the first layout the old sizes arrive as 0.
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangedListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
