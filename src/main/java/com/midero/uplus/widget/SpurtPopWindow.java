/*
 * Shows a popup list of strings, each drawn with a fixed localized suffix appended, followed by a
 * footer row. The constructor that takes the content view wires everything in order: window flags,
 * then the list with its adapter, then the suffix text, then a tap-to-dismiss handler on the root
 * view. Picking a row dismisses the popup and reports both the suffixed label and the raw string
 * to the registered listener. The footer instead dismisses the popup and opens
 * MoreResourceActivity for the past-exam type. The optional current area only changes row text
 * color.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.MoreResourceActivity;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ResourceUtil;

import java.util.List;

public class SpurtPopWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	private View popView = null;
	private Context mContext;
	private ListView mListView;
	private SpurtPopListener mListener;
	private GradeListAdapter adapter;
	/**
	 * The adapter reads this list directly, so changes to it show up only when rows are bound
	 * again.
	 */
	private List<String> dataList;
	private String paperPostfixStr;
	
	private View bottomView;
	private View bottomLine;
	
	/**
	 * Compared with equals against each raw entry, without the suffix, to choose the highlight
	 * color.
	 */
	private String currentArea;
	
	public static final int POP_WINDOW_ITEM_HEIGHT = 40;

	/**
	 * Skips initView, so the list, the adapter and the suffix stay unset on popups built this way.
	 */
	public SpurtPopWindow(Context context){
	    super(context);
	}
	public SpurtPopWindow(View popView, Context context, int w, int h, List<String> dataList){
		super(popView, w, h);
		this.mContext = context;
		this.popView = popView;
		this.dataList = dataList;
		// Runs last because initListView and setPaperPostfixStr read popView and mContext, which
		// are assigned above.
		initView();
	}

	private void setProperty() {
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background together with outside touchability lets taps outside the popup
		// dismiss it. Color value 0 is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
	}
	
	/**
	 * Takes effect the next time rows are bound; it does not refresh the list itself.
	 */
	public void setCurrentArea(String area) {
		currentArea = area;
	}

	private void initListView() {
		mListView = (ListView) popView.findViewById(R.id.grade_list);
		//添加listview的footView
		bottomView = LayoutInflater.from(mContext).inflate(R.layout.paper_area_list_foot_layout, null);
		// Added before setAdapter and placed after all data rows.
		mListView.addFooterView(bottomView);
		adapter = new GradeListAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		//添加点击事件
		bottomView.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == bottomView) {
				dismiss();
				toMoreResourceActivity(MoreResourceActivity.PAST_EXAM_TYPE);
			}
		}
	};
	
	private void setPaperPostfixStr() {
		paperPostfixStr = mContext.getResources().getString(R.string.real_past_exam);
	}

	private void initView() {
		setProperty();
		if (popView != null) {
			initListView();
			setPaperPostfixStr();
			// A tap that reaches the root view itself, rather than a list row, closes the popup.
			popView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d("zha", "onClick");
					dismiss();
				}
			});
		}
	}

	public void setmListener(SpurtPopListener listener) {
		this.mListener = listener;
	}

	@Override
	public void showAsDropDown(View parent) {   
		// Centers the popup under the anchor. An anchor width of 300 and a popup width of 200 give
		// x = 50; a popup wider than the anchor gives a negative x and shifts it left.
		int x = (parent.getWidth() - this.getWidth()) / 2;
	    super.showAsDropDown(parent, x, 0);   
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	class GradeListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.spurt_pop_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.paperText = (TextView) convertView.findViewById(R.id.paper_text);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row shows the raw entry followed by the suffix loaded from
			// R.string.real_past_exam.
			holder.paperText.setText((String)getItem(position) + paperPostfixStr);
			
			// When no current area is set, the color is left untouched, so a recycled row keeps
			// the color from its last binding.
			if (currentArea != null) {
				if (currentArea.equals((String)getItem(position))) {
					holder.paperText.setTextColor(ResourceUtil.getColor(R.color.text_color1));
				}else{
					holder.paperText.setTextColor(ResourceUtil.getColor(R.color.text_color2));
				}
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView paperText;
		}

	}

	public interface SpurtPopListener{
		/**
		 * alias receives the entry with the suffix appended, and postfix receives the raw entry.
		 */
		public void onItemSelected(String alias, String postfix);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismisses before notifying, so the listener runs with the popup already closed.
		dismiss();
		if(mListener != null){
			mListener.onItemSelected(dataList.get(position) + paperPostfixStr, dataList.get(position));	
		}
	}

	private void toMoreResourceActivity(int type) {
		Intent intent = new Intent();
		intent.setClass(mContext, MoreResourceActivity.class);
		intent.putExtra(MoreResourceActivity.MORE_TYPE, type);
		mContext.startActivity(intent);
	}
}
