/*
 * An EditText that shows a clear icon at its right edge while it has focus and is not empty, and
 * empties itself when that icon is tapped. Text changes and focus changes both recompute the
 * icon's visibility, and the tap test requires the icon to be present, so a hidden icon cannot be
 * tapped. Focus changes are also reported to an optional listener.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 右侧带清除按钮的输入框：有焦点且有内容时显示，点击清空
 */
public class CleanableEditText extends EditText {
	private Drawable clearDrawable;
	private FocusListener focusListener;

	public interface FocusListener {
		void onFocusChanged(View v);
	}

	public CleanableEditText(Context context) {
		super(context);
		init();
	}

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 布局里设置的右侧图标，没有时用系统的删除图标
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// Bounds must be set because setCompoundDrawables, unlike its intrinsic-bounds variant,
		// draws with the drawable's own bounds.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearDrawableVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearDrawableVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setFocusListener(FocusListener listener) {
		this.focusListener = listener;
	}

	public void setClearDrawableVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot changes; the left, top and bottom drawables are passed back
		// unchanged.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Runs after the superclass update so the icon matches the new focus state; the listener
		// hears about both gaining and losing focus.
		setClearDrawableVisible(focused && length() > 0);
		if (focusListener != null) {
			focusListener.onFocusChanged(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
