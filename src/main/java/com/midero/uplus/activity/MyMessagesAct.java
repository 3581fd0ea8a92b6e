/*
 * Shows the current user's received comments in a pull-to-refresh list whose data lives in a
 * RefreshInfosManager, fetched page by page through GetCommentsMsgAsyncTask. A refresh replaces
 * the whole list, and scrolling to the end asks for the page after the last reply's id. After a
 * successful refresh, a sticky HaveNewCommentsEvent received while the screen was resumed is
 * removed and the server unread count is reset on a background thread. Tapping a row stores it in
 * currentReply and shows a menu whose buttons open the reply or post screen with that reply.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.CommentsAdapter;
import com.midero.uplus.asynctask.GetCommentsMsgAsyncTask;
import com.midero.uplus.business.CommentMsgBusiness;
import com.midero.uplus.business.RefreshInfosManager;
import com.midero.uplus.event.HaveNewCommentsEvent;
import com.midero.uplus.model.discuss.DiscussReply;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.refreshlistview.KJListView;
import com.midero.uplus.widget.refreshlistview.KJRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyMessagesAct extends BaseActivity {
	private View backView;
	private TextView titleText;

	/**
	 * Shared with the adapter: refresh replaces its contents with setInfos, load-more passes pages
	 * to setCacheInfos, and haveMoreInfos decides whether load-more stays enabled.
	 */
	private RefreshInfosManager<DiscussReply> replyManager = new RefreshInfosManager<DiscussReply>();

	private KJListView commentsListView;
	private CommentsAdapter commentsAdapter;

	/**
	 * One slot for both refresh and load-more, so starting either cancels whichever request is
	 * still in flight.
	 */
	private GetCommentsMsgAsyncTask getCommentsMsgAsyncTask;

	private View noInfoLayout;
	private TextView noInfoText;
	private ImageView noInfoImg;
	private View menuView;
	private View replyView;
	private View seePostView;
	private View cancelView;
	/**
	 * Null until a row is tapped, and the reply and see-post buttons do nothing while it is null.
	 */
	private DiscussReply currentReply;

	/**
	 * Last event delivered by EventBus; flagNoNewMsg consumes it.
	 */
	private HaveNewCommentsEvent event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_messages);
		initData();
		initView();
		// initView must run first, because it assigns commentsListView and installs the refresh
		// listener.
		commentsListView.pullRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sticky registration delivers a HaveNewCommentsEvent posted before this screen became
		// visible; onPause unregisters, so no events arrive while paused.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	private void initData() {

	}

	private void initView() {
		backView = findViewById(R.id.back_view);
		backView.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tittle_text);
		titleText.setText(getString(R.string.my_messages));

		noInfoLayout = findViewById(R.id.no_info_layout);
		noInfoText = (TextView) findViewById(R.id.no_info_text);
		noInfoImg = (ImageView) findViewById(R.id.no_info_img);
		noInfoImg.setImageResource(R.drawable.momo_poor_256);
		noInfoText.setText(getString(R.string.no_messages_str));

		menuView = findViewById(R.id.menu_view);
		menuView.setOnClickListener(this);
		menuView.setVisibility(View.GONE);
		replyView = findViewById(R.id.reply_btn);
		replyView.setOnClickListener(this);
		seePostView = findViewById(R.id.see_post_btn);
		seePostView.setOnClickListener(this);
		cancelView = findViewById(R.id.cancel_btn);
		cancelView.setOnClickListener(this);

		commentsListView = (KJListView) findViewById(R.id.comments_list_view);
		this.commentsAdapter = new CommentsAdapter(this,
				this.replyManager.getInfos());
		commentsAdapter.showToUser(false);

		this.commentsListView.setAdapter(this.commentsAdapter);
		this.commentsListView.setPullRefreshEnable(true);
		this.commentsListView.setOnRefreshListener(new KJRefreshListener() {

			@Override
			public void onRefresh() {
				// The loading placeholder appears only while the list is still empty; otherwise
				// the existing rows stay visible.
				showLoadingView(true);
				startRefreshComments();
			}

			@Override
			public void onLoadMore() {
				startLoadMoreComments();
			}
		});

		commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentReply = (DiscussReply) parent.getItemAtPosition(position);
				menuView.setVisibility(View.VISIBLE);
			}
		});
		// With an empty manager this first shows the no-messages placeholder.
		refreshView();
	}

	private void refreshView() {
		refreshNoInfoView();
		refreshListView();
	}

	private void refreshNoInfoView() {
		if (replyManager.getInfosSize() == 0) {
			noInfoLayout.setVisibility(View.VISIBLE);
			noInfoText.setText(R.string.no_messages_str);
		} else {
			noInfoLayout.setVisibility(View.GONE);
		}
	}

	private void showLoadingView(boolean showLoading) {
		if (showLoading && replyManager.getInfosSize() == 0) {
			noInfoLayout.setVisibility(View.VISIBLE);
			noInfoText.setText(R.string.discuss_loading_str);
			noInfoImg.setImageResource(R.drawable.momo_256);
		} else {
			noInfoLayout.setVisibility(View.GONE);
		}
	}

	private void showErrorView(boolean isErrorStatus) {
		if (isErrorStatus) {
			noInfoLayout.setVisibility(View.VISIBLE);
			noInfoImg.setImageResource(R.drawable.momo_256_surprise);
			noInfoText
					.setText(getString(R.string.knowledge_share_topic_list_error));
		} else {
			noInfoLayout.setVisibility(View.GONE);
		}
	}

	private void refreshListView() {
		if (this.commentsListView != null) {
			this.commentsAdapter.setReplyList(replyManager.getInfos());
			this.commentsAdapter.notifyDataSetChanged();
			// Load-more is enabled only when the manager reports further pages.
			if (replyManager.haveMoreInfos()) {
				this.commentsListView.setPullLoadEnable(true);
			} else {
				this.commentsListView.setPullLoadEnable(false);
			}
		}
	}

	public void onEventMainThread(HaveNewCommentsEvent event) {
		this.event = event;
	}

	private void flagNoNewMsg() {
		// Acts only on an event with unread messages; removing the sticky copy stops it from being
		// delivered again on the next registerSticky. The reset call runs on its own thread to
		// keep network work off the main thread.
		if (event != null && event.getUnreadCount() > 0) {
			EventBus.getDefault().removeStickyEvent(event);
			event = null;
			new Thread() {
				@Override
				public void run() {
					super.run();
					new CommentMsgBusiness().resetUserUnreadCount(UserInfoManager.getInstance().getCurrentUserId());
				}
			}.start();
		}
		// Cleared in every case, even when no event with unread messages was received.
		NewInfoManager.haveNewComment = false;
	}

	private void startRefreshComments() {
		if (this.getCommentsMsgAsyncTask != null) {
			this.getCommentsMsgAsyncTask.cancel(true);
			this.getCommentsMsgAsyncTask = null;
		}
		this.getCommentsMsgAsyncTask = new GetCommentsMsgAsyncTask();
		this.getCommentsMsgAsyncTask
				.setType(GetCommentsMsgAsyncTask.CommentType.COMMENT_OF_USER);
		this.getCommentsMsgAsyncTask
				.setCallBack(new GetCommentsMsgAsyncTask.GetCommentsCallBack() {

					@Override
					public void getCommentsSuccess(
							List<DiscussReply> discussReplies,
							DiscussTopic relateDiscussTopic) {
						// A refresh replaces the list, then marks messages as read because the
						// newest page is now shown.
						replyManager.setInfos(discussReplies);
						commentsListView.stopPullRefresh();
						refreshView();
						flagNoNewMsg();
					}

					@Override
					public void getCommentsFailed() {
						UplusUtils.showToast(MyMessagesAct.this,
								getString(R.string.data_loaded_failed),
								Gravity.CENTER);
						commentsListView.stopPullRefresh();
						// If earlier rows exist they stay on screen and only the toast reports the
						// failure; the error view appears only for an empty list.
						if (replyManager.getInfosSize() == 0) {
							showErrorView(true);
						}
					}
				});
		this.getCommentsMsgAsyncTask.execute();
	}

	private void startLoadMoreComments() {
		if (this.getCommentsMsgAsyncTask != null) {
			this.getCommentsMsgAsyncTask.cancel(true);
			this.getCommentsMsgAsyncTask = null;
		}
		this.getCommentsMsgAsyncTask = new GetCommentsMsgAsyncTask();
		this.getCommentsMsgAsyncTask
				.setType(GetCommentsMsgAsyncTask.CommentType.COMMENT_OF_USER);
		// The next page is keyed by the id of the last reply held, so this needs at least one
		// reply loaded.
		this.getCommentsMsgAsyncTask.setReplyId(replyManager.getLastInfo().getId());
		this.getCommentsMsgAsyncTask
				.setCallBack(new GetCommentsMsgAsyncTask.GetCommentsCallBack() {

					@Override
					public void getCommentsSuccess(
							List<DiscussReply> discussReplies,
							DiscussTopic relateDiscussTopic) {
						// Load-more does not touch the unread state; only a full refresh calls
						// flagNoNewMsg.
						replyManager.setCacheInfos(discussReplies);
						commentsListView.stopLoadMore();
						refreshView();
					}

					@Override
					public void getCommentsFailed() {
						UplusUtils.showToast(MyMessagesAct.this,
								getString(R.string.data_loaded_failed),
								Gravity.CENTER);
						commentsListView.stopLoadMore();
					}
				});
		this.getCommentsMsgAsyncTask.execute();
	}

	/**
	 * Handles every view registered in initView; each menu action hides the menu first, and
	 * tapping the menu backdrop or cancel just closes it.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.menu_view:
			menuView.setVisibility(View.GONE);
			break;
		case R.id.reply_btn:
			menuView.setVisibility(View.GONE);
			if (currentReply != null) {
				Intent intent = new Intent(this, ReplyAct.class);
				intent.putExtra("discussReply", currentReply);
				startActivity(intent);
			}
			break;
		case R.id.see_post_btn:
			menuView.setVisibility(View.GONE);
			if (currentReply != null) {
				Intent intent = new Intent(this, CommentsAct.class);
				intent.putExtra("discussReply", currentReply);
				startActivity(intent);
			}
			break;
		case R.id.cancel_btn:
			menuView.setVisibility(View.GONE);
			break;
		}
	}
}
