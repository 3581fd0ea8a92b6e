/*
 * Adapts a list of discussion replies to rows showing the author's name, date, avatar and text.
 * Rows are recycled through a Holder kept in the view tag. The list can be swapped and the
 * addressee prefix switched off, and neither change notifies the view, so callers refresh it
 * themselves.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.model.discuss.DiscussReply;
import com.midero.uplus.utils.UplusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 帖子评论列表的Adapter
 */
public class CommentsAdapter extends BaseAdapter {
	private Context mContext;
	private List<DiscussReply> replyList;
	/**
	 * Defaults to true, so replies addressed to someone get a prefix until showToUser(false) is
	 * called.
	 */
	private boolean showToUser = true;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = UplusUtils.getHeadImageDisplayImageOptions();

	public CommentsAdapter(Context mContext, List<DiscussReply> replyList) {
		this.mContext = mContext;
		this.replyList = replyList;
	}

	public void setReplyList(List<DiscussReply> replyList) {
		this.replyList = replyList;
	}

	/** 是否在内容前显示回复的对象 */
	public void showToUser(boolean showToUser) {
		this.showToUser = showToUser;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return replyList == null ? 0 : replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussReply reply = replyList.get(position);
		Holder holder;
		// Inflates only when no recycled view is offered, and caches the child lookups in the
		// Holder so binding skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_list_item, null);
			holder = new Holder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.cover_server_photo);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameText.setText(reply.getAuther().getName());
		holder.dateText.setText(UplusUtils.getDateStr(reply.getCreateTime()));
		// The prefix needs both the flag and a non-empty addressee name; otherwise only the
		// content is shown.
		if (showToUser && !TextUtils.isEmpty(reply.getToUserName())) {
			holder.contentText.setText(mContext.getString(R.string.reply_to_user_str,
					reply.getToUserName(), reply.getContent()));
		} else {
			holder.contentText.setText(reply.getContent());
		}
		// The avatar is set on every bind, so a recycled row is reloaded for the current reply.
		imageLoader.displayImage(UserUrlHelper.getHeadPicUrl(reply.getAuther().getProfileImg()),
				holder.headImg, options);
		return convertView;
	}

	/**
	 * Holds the four child views, looked up once per inflated row.
	 */
	class Holder {
		ImageView headImg;
		TextView nameText;
		TextView dateText;
		TextView contentText;
	}
}
