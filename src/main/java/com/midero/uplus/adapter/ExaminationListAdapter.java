/*
 * Lists an examination's problem sets as rows, each with a number badge, the set's name, and a
 * score line that depends on answer state; rows alternate between two backgrounds.
 * setProblemSetList replaces the list without refreshing the view.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;

import java.util.List;

public class ExaminationListAdapter extends BaseAdapter {
	private Context context;
	private List<ProblemSet> problemSetList;

	public ExaminationListAdapter(Context context, List<ProblemSet> problemSetList) {
		this.context = context;
		this.problemSetList = problemSetList;
	}

	/**
	 * The list must not be null, because getCount calls size on it directly.
	 */
	public void setProblemSetList(List<ProblemSet> problemSetList) {
		this.problemSetList = problemSetList;
	}

	@Override
	public int getCount() {
		return problemSetList.size();
	}

	@Override
	public Object getItem(int position) {
		return problemSetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		// The badge background and text are reset on every bind, since the view may be recycled.
		holder.examinationNum.setBackgroundResource(R.drawable.problem_num);
		// The badge shows position plus 1, so the first row reads "1".
		holder.examinationNum.setText("" + (position + 1));
		holder.examinationName.setText(problemSetList.get(position).getName());
		setScoreView(holder.scoreText, problemSetList.get(position));
		// Even positions get bg1 and odd positions get bg2, so the first row, at index 0, uses
		// bg1.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.chapter_item_bg1);
		} else {
			convertView.setBackgroundResource(R.drawable.chapter_item_bg2);
		}
		return convertView;
	}

	/**
	 * An answered set shows its score followed by the score_str unit in black. A set still being
	 * answered shows the no_finish text in green. Any other state makes the view INVISIBLE, which
	 * keeps its space in the layout. Every branch sets visibility explicitly, so a recycled row
	 * does not keep an old score.
	 */
	private void setScoreView(TextView textView, ProblemSet problemSet) {
		if (problemSet.getState() == UPlusNodeState.NODE_ANSWERED) {
			textView.setVisibility(View.VISIBLE);
			textView.setTextColor(context.getResources().getColor(R.color.black_color));
			textView.setText(problemSet.getScore() + context.getResources().getString(R.string.score_str));
		} else if (problemSet.getState() == UPlusNodeState.NODE_ANSWERING) {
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
