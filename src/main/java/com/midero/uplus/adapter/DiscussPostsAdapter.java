/*
 * Lists discussion topics, showing for each row the author name, head picture, creation date,
 * content and comment count. init fetches the ImageLoader and head-image display options once, and
 * all rows share them. Rows are recycled through Holder, and head pictures load asynchronously
 * into the reused ImageView. setDiscussTopics swaps the list without notifying, so callers must
 * call notifyDataSetChanged.
 */
package com.midero.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.utils.UplusUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 互动界面帖子列表的Adapter
 * 
 */
public class DiscussPostsAdapter extends BaseAdapter {
	private Context mContext;
	private List<DiscussTopic> discussTopicList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public DiscussPostsAdapter(Context mContext, List<DiscussTopic> discussTopicList) {
		this.mContext = mContext;
		this.discussTopicList = discussTopicList;
		init();
	}
	
	private void init(){
		imageLoader = ImageLoader.getInstance();
		options = UplusUtils.getHeadImageDisplayImageOptions();
	}

	public void setDiscussTopics(List<DiscussTopic> discussTopicList) {
		this.discussTopicList = discussTopicList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return discussTopicList == null ? 0 : discussTopicList.size();
	}

	@Override
	public Object getItem(int position) {
		return discussTopicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item must be non-null and have an author, since getAuther is dereferenced twice
		// below.
		DiscussTopic discussTopic = (DiscussTopic) getItem(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_discuss_post, null);
			holder = creatNewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The comment count is formatted by getNumStr with 3 as its second argument.
		holder.countText.setText(UplusUtils.getNumStr(discussTopic.getCommentCount(), 3));
		holder.nameText.setText(discussTopic.getAuther().getName());
		holder.dateText.setText(UplusUtils.getDateStr(discussTopic.getCreateTime()));
		holder.contentText.setText(discussTopic.getContent());
		// The head picture URL is built from the author's profile image path, and the shared
		// options supply the placeholder.
		imageLoader.displayImage(UserUrlHelper.getHeadPicUrl(discussTopic.getAuther().getProfileImg()), holder.headImg, options);
		return convertView;
	}

	/**
	 * Looks up the five views once for each inflated row, so recycled rows skip findViewById.
	 */
	private Holder creatNewHolder(View convertView) {
		Holder holder = new Holder();
		holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
		holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
		holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
		holder.countText = (TextView) convertView.findViewById(R.id.discuss_count_text);
		holder.headImg = (ImageView) convertView.findViewById(R.id.head_img);
		return holder;
	}

	class Holder {
		private TextView nameText;
		private TextView dateText;
		private TextView contentText;
		private TextView countText;
		private ImageView headImg;
	}
}
