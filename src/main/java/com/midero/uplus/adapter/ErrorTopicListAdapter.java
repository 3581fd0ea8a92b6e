/*
 * Shows each error problem set as a row with its 1-based index on a tag, its name, and its problem
 * count followed by a unit word. The list can be replaced through setErrorProblemSetList, which
 * does not refresh the view itself.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.model.ErrorProblemSet;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class ErrorTopicListAdapter extends BaseAdapter {
	private Context context;
	private List<ErrorProblemSet> errorProblemSetList;

	public ErrorTopicListAdapter(Context context, List<ErrorProblemSet> erorProblemSetList) {
		this.context = context;
		this.errorProblemSetList = erorProblemSetList;
	}

	/**
	 * A null list is accepted, because getCount treats it as empty.
	 */
	public void setErrorProblemSetList(List<ErrorProblemSet> errorProblemList) {
		this.errorProblemSetList = errorProblemList;
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows, so getView and getItem are never reached for it.
		return errorProblemSetList == null ? 0 : errorProblemSetList.size();
	}

	@Override
	public Object getItem(int position) {
		return errorProblemSetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.error_topics_item, null);
			holder.chapterNameTextView = (TextView) convertView.findViewById(R.id.chapter_name);
			holder.errorInfoTextView1 = (TextView) convertView.findViewById(R.id.error_info1);
			holder.chapterTag = (TextView) convertView.findViewById(R.id.section_tag);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ErrorProblemSet problemSet = errorProblemSetList.get(position);
		holder.chapterNameTextView.setText(problemSet.getName());
		String unit = null;
		// Word-type sets are counted in the word unit and all other sets in the problem unit; for
		// example, a set of 12 problems shows 12 followed by the problem_unit string.
		if (problemSet.getProblemSetType() == ErrorProblemSet.PROBLEM_SET_TYPE_WORD) {
			unit = ResourceUtil.getString(R.string.word_unit);
		} else {
			unit = ResourceUtil.getString(R.string.problem_unit);
		}
		holder.errorInfoTextView1.setText(problemSet.getProblemNum() + unit);
		// The tag shows position plus 1, so the first row reads "1".
		holder.chapterTag.setText("" + (position + 1));
		// The tag's background is chosen from the position through UplusUtils.
		holder.chapterTag.setBackgroundDrawable(UplusUtils.getSectionTagBgDrawable(position));
		return convertView;
	}

	class Holder {
		TextView chapterNameTextView;
		TextView errorInfoTextView1;
		TextView chapterTag;
	}
}
