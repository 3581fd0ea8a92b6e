/*
 * A custom-drawn picker that shows items from an ArrayWheelAdapter in rows twice the text size
 * high, with the current item centred between two lines. Drags add up in scrollOffset, which
 * shifts all rows; each full row height of offset moves currentItem by one and is removed from the
 * offset. On release, a tap selects the row under the finger; otherwise an offset beyond half a
 * row moves one more item, then the offset resets. All selection changes go through
 * changeCurrentItem, which wraps in cyclic mode, ignores out-of-range indices otherwise, and
 * notifies listeners only on a real change.
 */
package com.midero.uplus.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.midero.uplus.R;
import com.midero.uplus.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或点击选择条目，当前条目显示在中间
 */
public class WheelView extends View {
	/** 选中行右侧显示绿色竖条 */
	public boolean showRightGreenBar = false;

	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	/**
	 * Zero means not yet computed; getItemHeight fills it lazily.
	 */
	private int itemHeight = 0;
	/**
	 * Positive when the rows are dragged down; during drags it stays under one row height in size.
	 */
	private int scrollOffset = 0;// 拖动时条目的偏移
	private float lastY;
	/**
	 * The position where the press began, used on release to tell a tap from a drag.
	 */
	private float downY;
	private int touchSlop;
	private TextPaint textPaint;
	private Paint linePaint;
	private Paint barPaint;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(getResources().getDimension(R.dimen.big_text_size));
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.gray_color3));
		barPaint = new Paint();
		barPaint.setColor(getResources().getColor(R.color.app_green));
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.viewAdapter = adapter;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		this.visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 不做滚动动画，直接选中 */
	public void setCurrentItem(int index, boolean animated) {
		scrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	/** 重新计算条目高度 */
	public void resetItemHeight() {
		// The next getItemHeight recomputes the height from the current text size.
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			// E.g. a text size of 24 px gives rows of 48 px.
			itemHeight = (int) (textPaint.getTextSize() * 2);
		}
		return itemHeight;
	}

	/** 循环时取余，否则超出范围不变 */
	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// The double modulo also wraps negatives: with count 5, -1 becomes 4 and 7 becomes 2.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			int oldItem = currentItem;
			currentItem = index;
			// Listeners run synchronously, including from inside touch handling.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, oldItem, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// Width is the widest item text plus one row height as margin, e.g. 100 + 48 = 148;
		// resolveSize lets the parent's exact or at-most spec win.
		for (int i = 0; i < getItemsCount(); i++) {
			width = Math.max(width, (int) textPaint.measureText(viewAdapter.getItemText(i)));
		}
		width += getItemHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int h = getItemHeight();
		int centerY = getHeight() / 2;
		// 选中行的上下分隔线
		canvas.drawLine(0, centerY - h / 2, width, centerY - h / 2, linePaint);
		canvas.drawLine(0, centerY + h / 2, width, centerY + h / 2, linePaint);
		if (showRightGreenBar) {
			// The bar is a tenth of a row height wide, along the right edge of the selected row.
			canvas.drawRect(width - h / 10, centerY - h / 2, width, centerY + h / 2, barPaint);
		}
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Enough rows to cover half the view plus one more for rows sliding in; e.g. height 240
		// and h 48 give centerY 120 and half 3, so 7 rows are drawn.
		int half = centerY / h + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Ascent is negative, so subtracting half of ascent plus descent puts the middle of
			// the glyph box on the row's centre line.
			float baseline = centerY + i * h + scrollOffset - (fm.ascent + fm.descent) / 2;
			textPaint.setColor(viewAdapter.getItemTextColor(index));
			CharSequence text = TextUtils.ellipsize(viewAdapter.getItemText(index), textPaint, width - h,
					TextUtils.TruncateAt.END);
			// The text was shortened to width - h, leaving half a row height free on each side of
			// the centred text.
			canvas.drawText(text, 0, text.length(), width / 2f, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getItemsCount();
		if (!isEnabled() || count == 0) {
			return false;
		}
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			downY = lastY;
			// Keeps parents such as scroll containers from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			// 偏移每满一个条目高度，换一个当前条目
			int steps = scrollOffset / h;
			// Integer division truncates toward zero: offset 100 with h 48 gives 2 steps and 4
			// left; offset -60 gives -1 step and -12 left.
			if (!isCyclic) {
				// Without wrapping, steps are bounded so currentItem - steps stays within 0 to
				// count - 1.
				steps = Math.max(currentItem - count + 1, Math.min(currentItem, steps));
			}
			// Dragging down (positive steps) moves to earlier items.
			scrollOffset -= steps * h;
			changeCurrentItem(currentItem - steps);
			// At either end, offset that would pull past the first or last item is dropped, so the
			// wheel stops there.
			if (!isCyclic && ((currentItem == 0 && scrollOffset > 0)
					|| (currentItem == count - 1 && scrollOffset < 0))) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap selects by rounding its distance from the centre to whole rows, e.g. 100 px
			// below the centre with h 48 gives round(2.08) = 2, so currentItem + 2.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < touchSlop) {
				// 点击上下的条目直接选中
				changeCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / h));
			} else if (scrollOffset > h / 2) {
				// A drag that leaves more than half a row of offset snaps to the neighbouring
				// item.
				changeCurrentItem(currentItem - 1);
			} else if (scrollOffset < -h / 2) {
				changeCurrentItem(currentItem + 1);
			}
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
