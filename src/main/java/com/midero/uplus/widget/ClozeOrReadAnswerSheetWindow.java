/*
 * Shows a full-screen popup answer sheet that lists problems under month headings taken from each
 * problem's update time. Callers pass the problems to setProblems, mark the current one with
 * setCurrentProblemPosition and register a listener. Each row's number is its position in the
 * flattened grouped list, and tapping a row reports that position. Showing it through
 * showAsDropDown rebuilds the content if the background theme changed, refreshes the adapter and
 * expands every group. Tapping the popup's root view dismisses it.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.model.Problem;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClozeOrReadAnswerSheetWindow extends PopupWindow {
	private Context mContext;
	private View popView;
	private ExpandableListView listView;
	/**
	 * Problems keyed by month label; dateStrList keeps the labels in order of first appearance and
	 * fixes the group order.
	 */
	private Map<String, List<Problem>> problemsMap = new HashMap<>();
	private List<String> dateStrList = new ArrayList<>();
	/**
	 * Flattened position whose row is drawn highlighted.
	 */
	private int currentProblemPosition = 0;
	private BaseItemSelectedListener baseItemSelectedListener;
	/**
	 * Theme type in effect when popView was last inflated.
	 */
	private String currentThemeType;

	public ClozeOrReadAnswerSheetWindow(Context context) {
		super(context);
		init(context);
	}

	public void setCurrentProblemPosition(int currentProblemPosition) {
		this.currentProblemPosition = currentProblemPosition;
	}

	/**
	 * Groups keep first-appearance order, so flattened positions match input indexes only when
	 * problems of one month are adjacent. With months A, B, A, the two A problems get positions 0
	 * and 1 and the B problem gets 2. A null list leaves the sheet empty. The adapter is refreshed
	 * only on the next showAsDropDown.
	 */
	public void setProblems(List<Problem> problems) {
		problemsMap.clear();
		dateStrList.clear();
		if(problems != null) {
			String dateStr;
			List<Problem> list;
			for(Problem problem : problems) {
				dateStr = getDateStr(problem.getUpdateTime());
				list = problemsMap.get(dateStr);
				if(list == null) {
					list = new ArrayList<Problem>();
					problemsMap.put(dateStr, list);
					dateStrList.add(dateStr);
				}
				list.add(problem);
			}
		}
	}
	
	public void setOnItemClickListener(BaseItemSelectedListener listener) {
		baseItemSelectedListener = listener;
	}
	
	private void init(Context context) {
		mContext = context;
		initSettings();
		initPopView();
		setContentView(popView);
	}

	/**
	 * The transparent background drawable lets outside touches dismiss a focusable PopupWindow.
	 */
	private void initSettings() {
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		currentThemeType = BgThemeManager.getInstance().getType();
	}

	/**
	 * Inflates a fresh view tree each time it is called and reattaches the same adapter.
	 */
	private void initPopView() {
		popView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_cloze_or_read_answersheet, null, false);
		listView = (ExpandableListView) popView.findViewById(R.id.listview);
		listView.setAdapter(expandableListAdapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so groups cannot be collapsed by
				// tapping.
				return true;
			}
		});
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		// This overload refreshes after showing, while the offset overload refreshes before
		// showing.
		super.showAsDropDown(anchor);
		notifyDateChanged();
	}
	
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		notifyDateChanged();
		super.showAsDropDown(anchor, xoff, yoff);
	}
	
	private void notifyDateChanged() {
		// A changed theme type forces a re-inflate so theme colours are resolved again.
		if(!BgThemeManager.getInstance().getType().equals(currentThemeType)) {
			currentThemeType = BgThemeManager.getInstance().getType();
			initPopView();
			setContentView(popView);
		}
		expandableListAdapter.notifyDataSetChanged();
		// Re-expands every group because the group count may have changed since the last show.
		for(int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * 时间转换
	 */
	private String getDateStr(long time) {
		// A problem from the current year gets a zero-padded month plus the month string; other
		// years are prefixed with the year and the year string. Calendar.MONTH is zero-based, so
		// March gives 2 + 1 = 3, shown as "03".
		String dateStr;
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(time);
		Calendar currentCalendar = Calendar.getInstance(Locale.CHINA);
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		String monthStr;
		if (month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = "" + month;
		}
		
		if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
			dateStr = monthStr + mContext.getString(R.string.month);
		} else {
			dateStr = calendar.get(Calendar.YEAR)
					+ mContext.getString(R.string.year) + monthStr
					+ mContext.getString(R.string.month);
		}

		return dateStr;
	}
	
	private BaseExpandableListAdapter expandableListAdapter = new BaseExpandableListAdapter() {

		@Override
		public int getGroupCount() {
			return dateStrList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getGroup(groupPosition).size();
		}

		@Override
		public List<Problem> getGroup(int groupPosition) {
			return problemsMap.get(dateStrList.get(groupPosition));
		}

		@Override
		public Problem getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// Child ids repeat across groups, which matches hasStableIds returning false.
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// Adds the child counts of all earlier groups to the child index. With groups of 3 and 2,
		// group 1 child 1 gives 3 + 1 = 4, shown as "5".
		public int getProblemPosition(int groupPosition, int childPosition) {
			int position = 0;

			for(int i = 0; i < groupPosition; i++) {
				position += getChildrenCount(i);
			}

			return position + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			// Reuses a recycled row's holder through its tag.
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_group_cloze_answersheet, parent, false);
				groupHolder.dateText = (TextView) convertView.findViewById(R.id.date_text);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.dateText.setText(dateStrList.get(groupPosition));

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
								 final int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
			Problem problem = getChild(groupPosition, childPosition);
			Holder holder;
			final int problemPosition = getProblemPosition(groupPosition, childPosition);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_cloze_answersheet, parent, false);
				holder = new Holder();
				holder.tagView = (TextView) convertView
						.findViewById(R.id.tag_text);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.content_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Only the row whose flattened position equals currentProblemPosition gets the green
			// circle and green text.
			if (problemPosition == currentProblemPosition) {
				holder.tagView.setBackgroundResource(R.drawable.green_circle3);
				holder.tagView.setTextColor(mContext.getResources().getColor(
						R.color.white));
				holder.contentView.setTextColor(UplusUtils.getColorFromTheme(
						mContext, R.attr.green_text_color));
			} else {
				holder.tagView.setBackgroundResource(R.drawable.gray_circle);
				holder.tagView.setTextColor(mContext.getResources().getColor(
						R.color.text_color2));
				holder.contentView
						.setTextColor(UplusUtils
								.getColorFromTheme(mContext,
										R.attr.cloze_or_read_answersheet_text_color));
			}

			holder.tagView.setText("" + (problemPosition + 1));
			holder.contentView.setText(problem.getSummary());
			holder.position = problemPosition;//必须要的

			// The handler reads the position from the view's tag holder, so holder.position must
			// be updated on every bind of a recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Holder holder2 = (Holder) v.getTag();
					int problemPosition2 = holder2.position;
					if (baseItemSelectedListener != null) {
						baseItemSelectedListener.onItemSelected(v,
								problemPosition2);
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable; taps reach the listener only through each row's own click
			// handler.
			return false;
		}

		class Holder {
			TextView contentView;
			TextView tagView;
			int position;
		}
		
		class GroupHolder {
			TextView dateText;
		}
	};
	
}
