/*
 * Shows a pull-to-refresh, load-more list of discussion topics for the current scope, subject and
 * object id. A RefreshInfosManager holds the topics; refresh replaces them, load-more asks for
 * topics after the last one, and both run through a single GetPostsMsgAsyncTask that is cancelled
 * when a new request starts or the fragment detaches. One placeholder layout is reused for the
 * empty, loading and error states. The scope used for the last load is kept so onFragShow reloads
 * only after the scope changes.
 */
package com.midero.uplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.CommentsAct;
import com.midero.uplus.adapter.DiscussPostsAdapter;
import com.midero.uplus.asynctask.GetPostsMsgAsyncTask;
import com.midero.uplus.business.RefreshInfosManager;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.service.DiscussManager;
import com.midero.uplus.service.DiscussType;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.refreshlistview.KJListView;
import com.midero.uplus.widget.refreshlistview.KJRefreshListener;

import java.util.List;

/**
 * topic 板块
 * 
 * 
 */
public class DiscussFragment extends BaseFragment {

	private KJListView listView;

	private DiscussPostsAdapter postsAdapter;

	/**
	 * Single store for the topics; the adapter, the placeholder and load-more paging all read from
	 * it.
	 */
	private RefreshInfosManager<DiscussTopic> infosManager = new RefreshInfosManager<DiscussTopic>();

	/**
	 * Scope captured when a load starts; compared with the manager's current scope to decide
	 * whether a reload is needed.
	 */
	private DiscussType.PostType postType;

	private GetPostsMsgAsyncTask getPostsMsgAsyncTask;

	private View noContentView;

	private TextView noInfoText;

	private TextView noInfoText1;

	private ImageView noInfoImg;

	/**
	 * Stays -1 until setSubjectId is called, and is passed unchanged to every request.
	 */
	private int subjectId = -1;

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * A newly posted topic goes to the head of the list, and the list scrolls to it only while the
	 * fragment is attached and its view exists.
	 */
	public void commitDiscussSucess(DiscussTopic discussTopic) {
		if (discussTopic != null) {
			infosManager.appendHeadInfo(discussTopic);
			refreshView();
			if (this.isAdded() && listView != null) {
				listView.setSelection(0);
			}
		}
	}

	private String objectId;

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * True while attached when nothing has loaded yet or the scope changed since the last load;
	 * for example, last load All and current My_Questions gives true.
	 */
	private boolean shouldRefresh() {
		if (this.isAdded()
				&& (postType == null || postType != DiscussManager
						.getInstance(getActivity()).getCurrentScopType())) {
			return true;
		} else {
			return false;
		}
	}

	public void pullRefresh() {
		if (listView != null && this.isAdded()) {
			// Recorded before refreshing so requests use the new scope and shouldRefresh turns
			// false until the scope changes again.
			postType = DiscussManager.getInstance(getActivity())
					.getCurrentScopType();
			listView.pullRefresh();
		}
	}

	public void onFragShow() {
		if (shouldRefresh()) {
			pullRefresh();
		}
	}

	private void refreshView() {
		// Skipped when detached, because the placeholder code calls getString and getResources,
		// which need an attached fragment.
		if (this.isAdded()) {
			refreshListView();
			showNoContentView(infosManager.getInfosSize() == 0);
		}
	}

	private void refreshListView() {
		postsAdapter.setDiscussTopics(infosManager.getInfos());
		postsAdapter.notifyDataSetChanged();
		// Load-more is offered only while the manager reports more topics.
		listView.setPullLoadEnable(infosManager.haveMoreInfos());
	}

	private void showNoContentView(boolean show) {
		if (show) {
			noContentView.setVisibility(View.VISIBLE);
			noInfoText.setVisibility(View.VISIBLE);
			noInfoText1.setVisibility(View.VISIBLE);
			noInfoImg.setImageResource(R.drawable.momo_256);
			// Text follows the manager's current scope, not postType: All and My_Questions put an
			// inline drawable in the second line, My_Joined uses two plain lines, and any other
			// scope hides the second line, which is why both lines are made visible first.
			if (DiscussManager.getInstance(mActivity).getCurrentScopType() == DiscussType.PostType.All) {
				noInfoText.setText(getString(R.string.all_posts_no_info_str1));
				Drawable drawable = getResources().getDrawable(
						R.drawable.discuss);
				noInfoText1.setText(UplusUtils.getImageText(
						getString(R.string.all_posts_no_info_str2), drawable));
			} else if (DiscussManager.getInstance(mActivity)
					.getCurrentScopType() == DiscussType.PostType.My_Joined) {
				noInfoText.setText(getString(R.string.my_reply_no_info_str1));
				noInfoText1.setText(getString(R.string.my_reply_no_info_str2));
			} else if (DiscussManager.getInstance(mActivity)
					.getCurrentScopType() == DiscussType.PostType.My_Questions) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.discuss);
				noInfoText.setText(getResources().getString(
						R.string.my_posts_no_info_str1));
				noInfoText1.setText(UplusUtils.getImageText(
						getString(R.string.my_posts_no_info_str2), drawable));
			} else {
				noInfoText.setText(getString(R.string.topic_posts_no_info_str1));
				noInfoText1.setVisibility(View.GONE);
			}
		} else {
			noContentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the message with the no-network image and text, hiding the first line.
	 */
	private void showErrorView(boolean show) {
		if (show) {
			noContentView.setVisibility(View.VISIBLE);
			noInfoImg.setImageResource(R.drawable.discuss_no_net);
			noInfoText1.setVisibility(View.VISIBLE);
			noInfoText.setVisibility(View.GONE);
			noInfoText1.setText(getString(R.string.discuss_no_net_str1));
		} else {
			noContentView.setVisibility(View.GONE);
		}
	}

	private void showLoadingView(boolean show) {
		// Loading text appears only over an empty list; with topics present, even a show request
		// hides the placeholder.
		if (show && infosManager.getInfosSize() == 0) {
			noContentView.setVisibility(View.VISIBLE);
			noInfoImg.setImageResource(R.drawable.momo_256);
			noInfoText1.setVisibility(View.VISIBLE);
			noInfoText.setVisibility(View.GONE);
			noInfoText1.setText(getString(R.string.discuss_loading_str));
		} else {
			noContentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.frag_discuss, null);
		listView = (KJListView) rootView.findViewById(R.id.list_view);

		noContentView = rootView.findViewById(R.id.no_info_layout);
		noInfoImg = (ImageView) rootView.findViewById(R.id.no_info_img);
		noInfoText = (TextView) rootView.findViewById(R.id.no_info_text);
		noInfoText1 = (TextView) rootView.findViewById(R.id.no_info_text1);

		postsAdapter = new DiscussPostsAdapter(mActivity,
				infosManager.getInfos());
		listView.setAdapter(postsAdapter);

		listView.setOnRefreshListener(new KJRefreshListener() {

			@Override
			public void onRefresh() {
				startToGetNewPosts();
			}

			@Override
			public void onLoadMore() {
				startToLoadMore();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DiscussTopic discussTopic = (DiscussTopic) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mActivity, CommentsAct.class);
				intent.putExtra("discussTopic", discussTopic);
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent, 17);
			}
		});
		// The scope is captured, the refresh started and the current contents drawn, and the
		// loading placeholder is shown last so it overrides the empty-content text from
		// refreshView while the list is empty.
		postType = DiscussManager.getInstance(getActivity()).getCurrentScopType();
		listView.pullRefresh();
		refreshView();
		showLoadingView(true);

		return rootView;
	}

	/**
	 * 开始刷新
	 */
	private void startToGetNewPosts() {
		LogUtil.d(TAG, "startToGetNewPosts");
		showLoadingView(true);
		// Cancels the earlier request, whether refresh or load-more, so only one task is
		// outstanding.
		if (getPostsMsgAsyncTask != null) {
			getPostsMsgAsyncTask.cancel(true);
			getPostsMsgAsyncTask = null;
		}

		getPostsMsgAsyncTask = new GetPostsMsgAsyncTask();
		getPostsMsgAsyncTask.setType(postType);
		// No id here, unlike load-more, which passes the last topic's id.
		getPostsMsgAsyncTask.setId(null);
		getPostsMsgAsyncTask.setObjectId(objectId);
		getPostsMsgAsyncTask.setSubject(subjectId);
		getPostsMsgAsyncTask
				.setCallBack(new GetPostsMsgAsyncTask.GetPostsCallBack() {

					@Override
					public void getPostsSuccess(List<DiscussTopic> discussTopics) {
						// Success replaces the whole list with the returned topics.
						infosManager.setInfos(discussTopics);
						listView.stopPullRefresh();
						refreshView();
					}

					@Override
					public void getPostsFailed() {
						showToast(getString(R.string.data_loaded_failed));
						listView.stopPullRefresh();
						// Shows the error placeholder whatever the list already holds.
						showErrorView(true);
					}
				});
		getPostsMsgAsyncTask.execute();
	}

	/**
	 * 开始加载更多
	 */
	private void startToLoadMore() {
		LogUtil.d(TAG, "startToLoadMore");
		if (getPostsMsgAsyncTask != null) {
			getPostsMsgAsyncTask.cancel(true);
			getPostsMsgAsyncTask = null;
		}

		getPostsMsgAsyncTask = new GetPostsMsgAsyncTask();
		getPostsMsgAsyncTask.setType(postType);
		getPostsMsgAsyncTask.setObjectId(objectId);
		getPostsMsgAsyncTask
				.setId(infosManager.getLastInfo() != null ? infosManager
						.getLastInfo().getId() : null);
		getPostsMsgAsyncTask.setSubject(subjectId);
		getPostsMsgAsyncTask
				.setCallBack(new GetPostsMsgAsyncTask.GetPostsCallBack() {

					@Override
					public void getPostsSuccess(List<DiscussTopic> discussTopics) {
						// The page goes to setCacheInfos rather than setInfos; on failure the list
						// and placeholder are left as they were.
						infosManager.setCacheInfos(discussTopics);
						listView.stopLoadMore();
						refreshView();
					}

					@Override
					public void getPostsFailed() {
						showToast(getString(R.string.data_loaded_failed));
						listView.stopLoadMore();
					}
				});
		getPostsMsgAsyncTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the returned topic by id and stores its new reply count, 0 if the extra is
		// missing; only the first match changes, and the list is redrawn even when none matches.
		if (resultCode == Activity.RESULT_OK) {
			String discussTopicId = data.getStringExtra("discussTopicId");
			int replyCount = data.getIntExtra("replyCount", 0);
			for (int i = 0; i < infosManager.getInfosSize(); i++) {
				DiscussTopic discussTopic = infosManager.getInfo(i);
				if (discussTopic.getId().equals(discussTopicId)) {
					discussTopic.setCommentCount(replyCount);
					break;
				}
			}
			refreshListView();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels the task still pending, unless it is already cancelled.
		if (getPostsMsgAsyncTask != null
				&& !getPostsMsgAsyncTask.isCancelled()) {
			getPostsMsgAsyncTask.cancel(true);
		}
	}
}
