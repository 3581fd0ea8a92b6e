/*
 * Lists exam points from a cursor that must have the columns "examPoint" and "_id", showing each
 * point's name in a row. A row is drawn in a different color when its id appears in the list given
 * to setExamPointInfos. refreshData swaps in a new cursor together with its search constraint and
 * returns the new row count.
 */
package com.midero.uplus.knowledgeshare;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class SearchKnowledgePointAdapter extends CursorAdapter {
	private static final String TAG = SearchKnowledgePointAdapter.class.getSimpleName();

	private Context context;
	private String constraint;

	/**
	 * Called with a ViewHolder's stockId when that holder receives a click.
	 */
	private OnItemClickListener listener;

	private List<ExamPointInfo> examPointInfos;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {

		public void onItemClick(long gradeFlowId);
	}

	public SearchKnowledgePointAdapter(Context context, Cursor c) {
		super(context, c);
		this.context = context;
		// Starts with an empty constraint and runs the same path as later refreshes.
		refreshData(c, "");
	}

	public int refreshData(Cursor cursor, String constraint) {
		this.constraint = constraint;
		// changeCursor closes the previous cursor, so callers must not use the old cursor after
		// passing in a new one.
		changeCursor(cursor);
		return getCount();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// getColumnIndex returns -1 for a column the cursor lacks, so the cursor must contain both
		// of these columns.
		String name = cursor.getString(cursor.getColumnIndex("examPoint"));
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		holder.nameTex.setText(name);
		boolean isContain = containExamPoint(id);
		// A point whose id is not found is drawn in text_color2, and a point that is found in
		// text_color3.
		if (!isContain) {
			holder.nameTex.setTextColor(ResourceUtil.getColor(R.color.text_color2));
		} else {
			holder.nameTex.setTextColor(ResourceUtil.getColor(R.color.text_color3));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.knowledge_point_list_item_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.nameTex = (TextView) view.findViewById(R.id.name);
		// The holder is stored as the view tag so that bindView can reuse the TextView without
		// looking it up again.
		view.setTag(holder);
		return view;
	}

	private class ViewHolder implements OnClickListener {
		private TextView nameTex;
		private long stockId;

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick(stockId);
			}
		}
	}

	public void setExamPointInfos(List<ExamPointInfo> examPointInfos) {
		// Does not notify the adapter, so rows already shown keep their colors until they are
		// bound again.
		this.examPointInfos = examPointInfos;
	}

	private boolean containExamPoint(String id) {
		// Scans the list in order and stops at the first id that matches; a null or empty list
		// gives false.
		boolean isContain = false;
		if (!UplusUtils.isEmpty(examPointInfos)) {
			for (ExamPointInfo pointInfo : examPointInfos) {
				if (id.equals(pointInfo.getExamPointId())) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}
}
