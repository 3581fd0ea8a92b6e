/*
 * Adapts knowledge-share comments to the same row layout as the reply list. Each row shows the
 * user name, a date line with the comment's origin, an optional addressee prefix and the avatar.
 * Rows are recycled through a Holder in the view tag. The list can be replaced and the prefix
 * switched without notifying the view, so callers refresh it after either change.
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
import com.midero.uplus.knowledgeshare.KnowledgeShareComment;
import com.midero.uplus.knowledgeshare.UserInfoMini;
import com.midero.uplus.utils.UplusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 知识共享话题评论列表的Adapter
 */
public class KnowledgeShareCommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<KnowledgeShareComment> replyList;
	private boolean showToUser = true;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = UplusUtils.getHeadImageDisplayImageOptions();

	public KnowledgeShareCommentAdapter(Context mContext, List<KnowledgeShareComment> replyList) {
		this.mContext = mContext;
		this.replyList = replyList;
	}

	public void setReplyList(List<KnowledgeShareComment> replyList) {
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
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KnowledgeShareComment comment = replyList.get(position);
		Holder holder;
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
		// Both the name and the avatar URL come from the author's UserInfoMini.
		UserInfoMini userInfo = comment.getUserInfo();
		holder.nameText.setText(userInfo.getUserName());
		holder.dateText.setText(getDateText(comment));
		UserInfoMini toUserInfo = comment.getToUserInfo();
		// The addressee may be null or have no name; in either case only the content text is
		// shown.
		if (showToUser && toUserInfo != null && !TextUtils.isEmpty(toUserInfo.getUserName())) {
			holder.contentText.setText(mContext.getString(R.string.reply_to_user_str,
					toUserInfo.getUserName(), comment.getContentText()));
		} else {
			holder.contentText.setText(comment.getContentText());
		}
		imageLoader.displayImage(userInfo.getLogoUrl(), holder.headImg, options);
		return convertView;
	}

	// 时间和来源(城市、年级)
	private String getDateText(KnowledgeShareComment comment) {
		// getTime is divided by 1000 before formatting; for example, 1500000000000 becomes
		// 1500000000.
		String date = UplusUtils.getDateStr(comment.getTime() / 1000);
		if (comment.isSystemMessage()) {
			// System messages show the fixed come_from_ztmomo text and skip city and grade.
			return date + UplusUtils.getWhiteSpace() + mContext.getString(R.string.come_from_ztmomo);
		}
		// City and grade are joined with no separator; for example, city "A" and grade "B" give
		// "AB" after the come_from text.
		StringBuilder gradeSb = new StringBuilder();
		if (!TextUtils.isEmpty(comment.getCityName())) {
			gradeSb.append(comment.getCityName());
		}
		if (!TextUtils.isEmpty(comment.getGradeName())) {
			gradeSb.append(comment.getGradeName());
		}
		// With neither city nor grade, only the date is returned.
		if (gradeSb.length() > 0) {
			date = date + UplusUtils.getWhiteSpace() + mContext.getString(R.string.come_from) + gradeSb;
		}
		return date;
	}

	class Holder {
		ImageView headImg;
		TextView nameText;
		TextView dateText;
		TextView contentText;
	}
}
