/*
 * Holds a list and answers WheelView's count, text and colour queries. Text is the item's
 * toString, or empty for an out-of-range or null item. The colour marks currentSelect, which the
 * owner sets separately from the wheel's currentItem.
 */
package com.midero.uplus.widget.wheel.adapters;

import android.content.Context;

import com.midero.uplus.R;

import java.util.List;

/**
 * 滚轮的数据，条目文字取toString()，选中的条目显示为绿色
 */
public class ArrayWheelAdapter<T> {
	private Context context;
	private List<T> items;
	/**
	 * Not tied to WheelView's current item; the owner must update it to move the green highlight.
	 */
	private int currentSelect = 0;

	public ArrayWheelAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public void setCurrentSelect(int position) {
		this.currentSelect = position;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public T getItemObject(int index) {
		// The bounds check makes a stray index give null, and so empty text, instead of throwing.
		return (index >= 0 && index < getItemsCount()) ? items.get(index) : null;
	}

	public String getItemText(int index) {
		T item = getItemObject(index);
		return item == null ? "" : item.toString();
	}

	public int getItemTextColor(int index) {
		return context.getResources().getColor(index == currentSelect ? R.color.app_green : R.color.gray_color);
	}
}
