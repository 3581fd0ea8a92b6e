/*
 * Lists comment messages read-only: isEnabled returns false for every row, so no row can be
 * clicked or selected. Rows are recycled through Holder, and updateView fills in the content, a
 * cycling head picture, the formatted date and the creator name.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.CircularImage;
import com.midero.uplus.model.CommentMessage;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Context context;
	private List<CommentMessage> commentMsgs;

	public CommentListAdapter(Context c, List<CommentMessage> list) {
		context = c;
		this.commentMsgs = list;
	}

	public void setCommentMsgs(List<CommentMessage> commentMsgs) {
		this.commentMsgs = commentMsgs;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return commentMsgs == null ? 0 : commentMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return commentMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentMessage cmt = commentMsgs.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		updateView(cmt, holder, position);
		return convertView;
	}

	private void updateView(CommentMessage cmt, Holder holder, int position) {
		if (cmt != null) {
			// Cycles through four drawables starting at student_sample1, which needs the next
			// three IDs to follow it in R. For example, position 5 gives 5 % 4 = 1, so
			// student_sample1 + 1.
			int headImgeId = R.drawable.student_sample1 + position % 4;
			holder.contentText.setText(cmt.getContent());
			holder.headImage.setImageResource(headImgeId);
			// The shown date comes from the update time string, converted to milliseconds and then
			// formatted by getDateStr.
			long createTime = UplusDateUtils.convertTimeString(cmt.getUpdateTime());
			holder.dateText.setText(UplusUtils.getDateStr(createTime));
			// Concatenating with "" yields a String even when the name is null, which then shows
			// as "null".
			holder.nameText.setText("" + cmt.getCreatorName());
		}
	}

	private Holder createHolder(View view) {
		Holder holder = new Holder();
		holder.headImage = (CircularImage) view.findViewById(R.id.cover_server_photo);
		holder.contentText = (TextView) view.findViewById(R.id.content_text);
		holder.dateText = (TextView) view.findViewById(R.id.date_text);
		holder.nameText = (TextView) view.findViewById(R.id.name_text);
		return holder;
	}

	class Holder {
		CircularImage headImage;
		TextView nameText;
		TextView dateText;
		TextView contentText;
	}
}
