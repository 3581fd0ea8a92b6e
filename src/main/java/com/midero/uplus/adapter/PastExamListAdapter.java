/*
 * Expandable list with at most two groups, real exams and mock exams, each backed by its own
 * ExaminationListAdapter. Group headers come from a parallel list of names. Child counts, items
 * and row views are delegated to the group's adapter. setExamList rebuilds both lists, and callers
 * refresh the view after calling it.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.model.ProblemSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 真题试卷列表：历年真题、模拟测试两组
 */
public class PastExamListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Index-aligned with groupNames; addGroup always appends to both together.
	 */
	private List<ExaminationListAdapter> groupList = new ArrayList<ExaminationListAdapter>();
	private List<String> groupNames = new ArrayList<String>();

	public PastExamListAdapter(Context context, List<ProblemSet> realExamList, List<ProblemSet> mockExamList) {
		this.context = context;
		setExamList(realExamList, mockExamList);
	}

	public void setExamList(List<ProblemSet> realExamList, List<ProblemSet> mockExamList) {
		groupList.clear();
		// Both lists are cleared, so repeated calls replace the groups instead of appending to
		// them.
		groupNames.clear();
		addGroup(realExamList, context.getString(R.string.real_exam_group));
		addGroup(mockExamList, context.getString(R.string.mock_exam_group));
	}

	// 没有试卷的组不显示
	private void addGroup(List<ProblemSet> examList, String name) {
		// Skipping empty groups shifts indexes; with no real exams, group 0 is the mock group.
		if (examList != null && !examList.isEmpty()) {
			groupList.add(new ExaminationListAdapter(context, examList));
			groupNames.add(name);
		}
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Position-based ids, consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, because they are only the child's position within its
		// group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.past_exam_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.group_name_text)).setText(groupNames.get(groupPosition));
		return convertView;
	}

	// 每组的试卷行与试卷列表相同
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Delegates to the group's adapter, which also handles recycling, so a child row is built
		// the same way as in a plain exam list.
		return groupList.get(groupPosition).getView(childPosition, convertView, parent);
	}
}
