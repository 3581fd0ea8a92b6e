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
	private List<List<ProblemSet>> groupList = new ArrayList<List<ProblemSet>>();
	private List<String> groupNames = new ArrayList<String>();

	public PastExamListAdapter(Context context, List<ProblemSet> realExamList, List<ProblemSet> mockExamList) {
		this.context = context;
		setExamList(realExamList, mockExamList);
	}

	public void setExamList(List<ProblemSet> realExamList, List<ProblemSet> mockExamList) {
		groupList.clear();
		groupNames.clear();
		addGroup(realExamList, context.getString(R.string.real_exam_group));
		addGroup(mockExamList, context.getString(R.string.mock_exam_group));
	}

	// 没有试卷的组不显示
	private void addGroup(List<ProblemSet> examList, String name) {
		if (examList != null && !examList.isEmpty()) {
			groupList.add(examList);
			groupNames.add(name);
		}
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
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

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.examination_list_item, null);
			holder = new Holder();
			holder.examinationNum = (TextView) convertView.findViewById(R.id.examination_num);
			holder.examinationName = (TextView) convertView.findViewById(R.id.examination_name);
			holder.scoreText = (TextView) convertView.findViewById(R.id.score_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ProblemSet problemSet = groupList.get(groupPosition).get(childPosition);
		holder.examinationNum.setBackgroundResource(R.drawable.problem_num);
		holder.examinationNum.setText("" + (childPosition + 1));
		holder.examinationName.setText(problemSet.getName());
		setScoreView(holder.scoreText, problemSet);
		if (childPosition % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.chapter_item_bg1);
		} else {
			convertView.setBackgroundResource(R.drawable.chapter_item_bg2);
		}
		return convertView;
	}

	// 已完成显示得分，做了一半显示未完成
	private void setScoreView(TextView textView, ProblemSet problemSet) {
		if (problemSet.getState() == 4) {
			textView.setVisibility(View.VISIBLE);
			textView.setTextColor(context.getResources().getColor(R.color.black_color));
			textView.setText(problemSet.getScore() + context.getResources().getString(R.string.score_str));
		} else if (problemSet.getState() == 3) {
			textView.setVisibility(View.VISIBLE);
			textView.setTextColor(context.getResources().getColor(R.color.app_green));
			textView.setText(context.getString(R.string.no_finish));
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
	}

	class Holder {
		TextView examinationNum;
		TextView examinationName;
		TextView scoreText;
	}
}
