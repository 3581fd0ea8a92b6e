/*
 * Feeds an expandable list with three groups of exam points, ordered bad, normal, good once
 * setInfos has run. setInfos stores the three lists (null becomes empty) and counts the entries
 * that have a category id; those counts fill each group header's text. Entries without a category
 * id are drawn as sub-headings that show how many entries follow them. Each group header carries a
 * practice view tagged with its group name, and onClick maps that tag to a
 * KnowledgePracticeListener callback.
 */
package com.midero.uplus.widget.knowledgeStatics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.service.SyncTestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the practice views in group headers.
 */
public class KnowledgeAnalyseListAdapter extends BaseExpandableListAdapter
		implements View.OnClickListener {

	private Context mContext;
	/**
	 * Entries with an empty category id act as sub-headings inside their group.
	 */
	private List<ExamPointInfo> badPointInfos;
	private List<ExamPointInfo> normalPointInfos;
	private List<ExamPointInfo> goodPointInfos;
	/**
	 * Header counts. setInfos recomputes them from the lists, so values from setNum last only
	 * until the next setInfos call.
	 */
	private int goodNum = 0;
	private int normalNum = 0;
	private int badNum = 0;
	private KnowledgePracticeListener listener;

	public KnowledgeAnalyseListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void setKnowledgePracticeListener(KnowledgePracticeListener listener) {
		this.listener = listener;
	}

	public void setNum(int numGood, int numMiddle, int numBad) {

		this.goodNum = numGood;
		this.normalNum = numMiddle;
		this.badNum = numBad;
	}

	public void setInfos(List<ExamPointInfo> goodInfos,
			List<ExamPointInfo> normalPointInfos,
			List<ExamPointInfo> badInfos) {
		// Null lists become empty ones, so getChildrenCount and getChild never meet null.
		this.goodPointInfos = goodInfos == null ? new ArrayList<ExamPointInfo>()
				: goodInfos;
		this.normalPointInfos = normalPointInfos == null ? new ArrayList<ExamPointInfo>()
				: normalPointInfos;
		this.badPointInfos = badInfos == null ? new ArrayList<ExamPointInfo>()
				: badInfos;
		// Sub-heading entries are skipped, so a count can be smaller than its list size.
		this.goodNum = getCountOfKnowledge(this.goodPointInfos);
		this.normalNum = getCountOfKnowledge(this.normalPointInfos);
		this.badNum = getCountOfKnowledge(this.badPointInfos);
		setShowTags();
	}

	/**
	 * For a list of a sub-heading followed by two entries with category ids, the result is 2.
	 */
	private static int getCountOfKnowledge(List<ExamPointInfo> infos) {
		if (infos == null) {
			return 0;
		}
		int count = 0;
		for (ExamPointInfo examPointInfo : infos) {
			if (!TextUtils.isEmpty(examPointInfo.getCategoryId())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Group order. It is empty until setInfos fills it, so getGroupCount is 0 before then.
	 */
	private List<String> showTags = new ArrayList<String>();

	private void setShowTags() {
		// Clearing first keeps repeated setInfos calls from adding duplicate groups.
		showTags.clear();
		showTags.add("bad");
		showTags.add("normal");
		showTags.add("good");
	}

	@Override
	public int getGroupCount() {
		return showTags == null ? 0 : showTags.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition indexes showTags: 0 is bad, 1 is normal and 2 is good.
		String tag = this.showTags.get(groupPosition);
		List<ExamPointInfo> examPointInfos = getInfosByTag(tag);

		return examPointInfos.size();
	}

	/**
	 * Returns the stored list itself rather than a copy; an unknown tag or a null list yields a
	 * new empty list.
	 */
	private List<ExamPointInfo> getInfosByTag(String tag) {
		List<ExamPointInfo> resultInfos = new ArrayList<ExamPointInfo>();
		if ("good".equals(tag)) {
			resultInfos = this.goodPointInfos;
		} else if ("normal".equals(tag)) {
			resultInfos = this.normalPointInfos;
		} else if ("bad".equals(tag)) {
			resultInfos = this.badPointInfos;
		}
		if (resultInfos == null) {
			resultInfos = new ArrayList<ExamPointInfo>();
		}
		return resultInfos;
	}

	@Override
	public Object getGroup(int groupPosition) {
		String tag = this.showTags.get(groupPosition);
		// The group object is the whole list, which getChildView uses to count the entries under a
		// sub-heading.
		return getInfosByTag(tag);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String tag = this.showTags.get(groupPosition);
		List<ExamPointInfo> examPointInfos = getInfosByTag(tag);
		return examPointInfos.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group; hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	class GroupHolder {
		TextView infoView;
		View practiceView;
		View expandDividerView;
		View footDividerView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.knowledge_analyse_list_grup, null);
			holder.infoView = (TextView) convertView
					.findViewById(R.id.info_text);
			holder.practiceView = convertView.findViewById(R.id.practice_view);
			holder.expandDividerView = convertView
					.findViewById(R.id.expand_divider_view);
			holder.footDividerView = convertView
					.findViewById(R.id.divider_view);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		String tag = this.showTags.get(groupPosition);
		// The tag tells onClick which group's practice view was tapped. It is set on every bind
		// because header views are recycled.
		holder.practiceView.setTag(tag);
		holder.practiceView.setOnClickListener(this);
		setGroupInfo(tag, holder);
		showOrHidePractice(tag, getChildrenCount(groupPosition), holder);
		if (isExpanded) {
			holder.expandDividerView.setVisibility(View.VISIBLE);
		} else {
			holder.expandDividerView.setVisibility(View.GONE);
		}
		// The foot divider shows only under the last group while it is collapsed.
		if (groupPosition == getGroupCount() - 1 && !isExpanded) {
			holder.footDividerView.setVisibility(View.VISIBLE);
		} else {
			holder.footDividerView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setGroupInfo(String tag, GroupHolder holder) {
		String infoStr = "";
		// The good styling is the default, so an unknown tag keeps it with empty text.
		int color = getResources().getColor(R.color.good_info_color);
		Drawable leftDraw = getResources().getDrawable(
				R.drawable.icon_know_good);
		if ("good".equals(tag)) {
			// The count is passed as a string into the format resource.
			infoStr = getResources().getString(R.string.knowledge_good_info,
					this.goodNum + "");
			color = getResources().getColor(R.color.good_info_color);
			leftDraw = getResources().getDrawable(R.drawable.icon_know_good);
		} else if ("normal".equals(tag)) {
			infoStr = getResources().getString(R.string.knowledge_normal_info,
					this.normalNum + "");
			color = getResources().getColor(R.color.normal_info_color);
			leftDraw = getResources().getDrawable(R.drawable.icon_know_normal);
		} else if ("bad".equals(tag)) {
			infoStr = getResources().getString(R.string.knowledge_bad_info,
					this.badNum + "");
			color = getResources().getColor(R.color.bad_info_color);
			leftDraw = getResources().getDrawable(R.drawable.icon_know_bad);
		}
		holder.infoView.setText(infoStr);
		holder.infoView.setTextColor(color);
		holder.infoView.setCompoundDrawablesWithIntrinsicBounds(
				leftDraw, null, null, null);
	}

	private void showOrHidePractice(String tag, int childrenCount,
			GroupHolder holder) {
		// The practice view shows only for the bad and normal groups, and only when they have at
		// least one entry, sub-headings included.
		if (!"good".equals(tag)
				&& childrenCount > 0) {
			holder.practiceView.setVisibility(View.VISIBLE);
		} else {
			holder.practiceView.setVisibility(View.GONE);
		}
	}

	private Resources getResources() {
		return this.mContext.getResources();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view keeps its earlier padding, size and colour, so each branch below sets
		// them again.
		if (convertView == null) {
			convertView = new TextView(mContext);
		}
		TextView textView = (TextView) convertView;
		ExamPointInfo info = (ExamPointInfo) getChild(groupPosition,
				childPosition);
		textView.setText(info.getExamPoint());
		textView.setSingleLine();
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.small_text_size));
		textView.setTextColor(getResources().getColor(R.color.text_color3));
		// pLeft is twice text_padding_left_size. For example, 10px gives 20px side padding and 6px
		// (20/3 in integer division) top or bottom padding.
		int pLeft = getResources().getDimensionPixelSize(
				R.dimen.text_padding_left_size) * 2;
		// An entry without a category id is a sub-heading. It gets larger, darker text and the
		// number of entries that follow it.
		if (TextUtils.isEmpty(info.getCategoryId())) {
			List<ExamPointInfo> infos = (List<ExamPointInfo>) getGroup(groupPosition);

			int count = getCountNotContainsParentInfo(infos, childPosition);

			textView.setPadding(pLeft, pLeft / 3, pLeft, 0);
			textView.setTextColor(getResources()
					.getColor(R.color.text_color2));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.middle_text_size));
			textView.setText(info.getExamPoint() + "("
					+ count + getResources().getString(R.string.ge) + ")");
		} else {
			// The last child gets bottom padding to separate the group from the next header.
			if (getChildrenCount(groupPosition) == childPosition + 1) {
				textView.setPadding(pLeft, 0, pLeft, pLeft / 3);
			} else {
				textView.setPadding(pLeft, 0, pLeft, 0);
			}

		}
		// setFlags replaces the paint's whole flag set. The else branch resets it so a recycled
		// view does not keep the strike-through.
		if(SyncTestManager.isHandleKnowledge(info.getExamPointId())){
			textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}else{
			textView.getPaint().setFlags(0);
		}
		return convertView;
	}

	/**
	 * Counts the consecutive entries after position that have a category id, stopping at the next
	 * sub-heading. For [H, a, b, H2, c], position 0 gives 2 and position 3 gives 1.
	 */
	public int getCountNotContainsParentInfo(List<ExamPointInfo> infos,
			int position) {
		int count = 0;
		for (int i = position + 1; i < infos.size(); i++) {
			if (!TextUtils.isEmpty(infos.get(i).getCategoryId())) {
				count++;
			} else {
				break;
			}
		}
		return count;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	@Override
	public void onClick(View v) {

		Object obj = v.getTag();
		// The good tag is ignored here; its practice view is never shown.
		if (obj != null && obj instanceof String && listener != null) {
			String tag = (String) obj;
			if ("normal".equals(tag)) {

				listener.onNormalPractice();
			} else if ("bad".equals(tag)) {

				listener.onBadPractice();
			}

		}

	}

	/**
	 * Receives taps on the practice views of the normal and bad groups.
	 */
	public interface KnowledgePracticeListener {

		/**
		 * 轻松一下
		 */
		public void onNormalPractice();

		/***
		 * 强化训练
		 */
		public void onBadPractice();
	}
}
