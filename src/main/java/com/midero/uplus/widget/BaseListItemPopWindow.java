/*
 * Shows a wrap-content popup holding a ListView inflated from a layout, with one row per string
 * given to the constructor. The adapter builds each row's text view, tags it with its position and
 * attaches the shared click listener. That listener hands the position and string to the
 * registered OnItemClickCallback. showAsDropDown places the popup below an anchor with a
 * horizontal offset and a small upward shift.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.utils.UplusUtils;

public class BaseListItemPopWindow extends PopupWindow {
	private Context mContext;
	private String[] items;
	private View popView;
	private ListView listView;
	private OnItemClickCallback onItemClickListener;

	public BaseListItemPopWindow(Context context, String... items) {
		super(context);
		this.mContext = context;
		this.items = items;
		init();
	}

	private void init() {
		initSettings();
		initPopView();
	}

	private void initSettings() {
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void initPopView() {
		popView = LayoutInflater.from(mContext).inflate(R.layout.pop_base_list,
				null);
		listView = (ListView) popView.findViewById(R.id.list_view);
		// listAdapter is a field initializer, so it is set before the constructor calls init.
		listView.setAdapter(listAdapter);
		setContentView(popView);
	}

	public void setOnItemClickListener(OnItemClickCallback itemClickLister) {
		this.onItemClickListener = itemClickLister;
	}

	public interface OnItemClickCallback {
		void onItemClick(int position, String content);
	}

	private BaseAdapter listAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.pop_base_list_item, null);
			TextView textView = (TextView) view.findViewById(R.id.base_item_text);
			textView.setText(getItem(position));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.big_text_size));
			// The tag holds the position for clickListener, which reads it back to index items.
			textView.setTag(Integer.valueOf(position));
			textView.setOnClickListener(clickListener);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			return items[position];
		}

		@Override
		public int getCount() {
			// Null items give an empty list rather than an exception.
			return items == null ? 0 : items.length;
		}

		// clicks are handled by the item text views, not the list rows
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(position, items[position]);
			}

		}
	};

	@Override
	public void showAsDropDown(View anchor) {
		// The X offset is (anchor width minus getWidth()) / 2. Here getWidth() returns the
		// WRAP_CONTENT value -2 set in initSettings, so a 200px anchor gives (200 + 2) / 2 =
		// 101px. The Y offset raises the popup by 4dp.
		super.showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2,
				UplusUtils.dip2px(mContext, 4) * (-1));

	}

}
