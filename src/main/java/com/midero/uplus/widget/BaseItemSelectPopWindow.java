/*
 * Builds a full-screen popup whose top band shows a label followed by a row of item buttons. The
 * rest of the screen is a dimmed view that closes the popup when tapped. The constructor stores
 * the label and items and builds every view at once, keeping the item TextViews in itemViews.
 * selectedPosition is shared between setSelected and item clicks, and updateItems restyles every
 * item from it. Tapping an item records its position, reports it to the listener, restyles the row
 * and dismisses the popup.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup with a row of selectable items; tapping an item or the
 * dimmed area below it dismisses the popup.
 */
public class BaseItemSelectPopWindow extends PopupWindow {
	/**
	 * Item views are kept in the same order as items, so a list index equals the item position;
	 * updateItems relies on that.
	 */
	private List<TextView> itemViews = new ArrayList<TextView>();
	private Context mContext;
	private String infoTag;
	private String[] items;
	private LinearLayout popView;
	/**
	 * Index of the highlighted item; a value outside the item range leaves every item unselected.
	 */
	private int selectedPosition = 0;
	private BaseItemSelectedListener selectedListener;

	public BaseItemSelectPopWindow(Context context, String infoTag,
			String... items) {
		super(context);
		this.mContext = context;
		this.infoTag = infoTag;
		this.items = items;
		// init runs after the field initializers, so itemClickListener is already set when the
		// item views are built.
		init();
	}

	public void setSelected(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		updateItems();
	}

	public void setOnItemSelecteListener(
			BaseItemSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	private void init() {
		initSettings();
		initPopView();
		setContentView(this.popView);
	}

	private void initSettings() {
		// Focusable with a non-null background, so the popup receives the back key and a touch
		// outside closes it; the fully transparent color adds no visible background of its own.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
	}

	private void initPopView() {
		popView = new LinearLayout(mContext);
		popView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		popView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout contentLayout = new LinearLayout(mContext);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		int padding = UplusUtils.dip2px(mContext, 10);
		contentLayout.setPadding(padding, padding, padding, padding);
		contentLayout.setBackgroundResource(R.color.popwindow_white);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(getTagView());
		// The weighted spacer takes all free width, which keeps the label at the left edge and
		// pushes the items to the right.
		contentLayout.addView(getSpaceView());
		// Cleared so the list holds only views from this build, keeping indexes aligned with
		// positions.
		itemViews.clear();
		// With null items nothing is added to popView, so the popup shows an empty full-screen
		// root.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TextView baseView = getBaseView(items[i], i);
				contentLayout.addView(baseView);
				itemViews.add(baseView);
			}
			popView.addView(contentLayout);

			// dimmed area below the items; tapping it closes the popup
			View view = new View(mContext);
			// Zero height with weight 1 lets this view take all the height left under the content
			// row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			lp.weight = 1;
			view.setLayoutParams(lp);
			view.setBackgroundResource(R.color.popwindow_black);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseItemSelectPopWindow.this.dismiss();
				}
			});
			popView.addView(view);
			setContentView(popView);
		}
	}

	private Resources getResources() {
		return mContext.getResources();
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
	}

	private View getTagView() {
		TextView tagView = new TextView(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		tagView.setText(this.infoTag + ":");
		tagView.setTextColor(getResources().getColor(R.color.text_color2));
		tagView.setLayoutParams(lp);
		return tagView;
	}

	private View getSpaceView() {
		View view = new View(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 1);
		lp.weight = 1;
		view.setLayoutParams(lp);
		return view;
	}

	private TextView getBaseView(String item, int position) {
		TextView baseView = new TextView(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// dip2px converts dp to pixels for this screen: 10dp side padding, 5dp top and bottom
		// padding, and 5dp side margins.
		int padding = UplusUtils.dip2px(mContext, 10),margin=UplusUtils.dip2px(mContext, 5);
		int paddingTop=UplusUtils.dip2px(mContext, 5);
		lp.setMargins(margin, 0, margin, 0);
		baseView.setBackgroundResource(R.drawable.round_rect_btn_bg);
		baseView.setGravity(Gravity.CENTER);
		baseView.setPadding(padding, paddingTop, padding,
				paddingTop);
		// The position travels in the view tag and is read back by itemClickListener.
		baseView.setTag(Integer.valueOf(position));
		baseView.setOnClickListener(this.itemClickListener);
		setTextViewStyle(baseView, position == this.selectedPosition);
		baseView.setLayoutParams(lp);
		baseView.setText(item);
		return baseView;
	}

	private void updateItems() {
		for (int i = 0; i < itemViews.size(); i++) {
			TextView itemView = itemViews.get(i);
			setTextViewStyle(itemView, i == this.selectedPosition);
		}
	}

	private void setTextViewStyle(TextView itemView, boolean selected) {
		if (selected) {
			itemView.setTextColor(getResources().getColor(R.color.text_color1));
			itemView.setSelected(true);
		} else {
			itemView.setTextColor(getResources().getColor(R.color.text_color3));
			itemView.setSelected(false);
		}
	}

	/**
	 * The position is set before the listener is called, so selectedPosition already holds the new
	 * value during the callback; the row is then restyled and the popup closed.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectedPosition = (Integer) v.getTag();
			if (selectedListener != null) {
				selectedListener.onItemSelected(v, selectedPosition);
			}
			updateItems();
			dismiss();
		}
	};

}
