/*
 * Called by WheelView after its current item changes, with the old and new index.
 */
package com.midero.uplus.widget.wheel;

/**
 * 滚轮当前条目改变的回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
