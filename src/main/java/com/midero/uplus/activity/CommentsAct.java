/*
 * Displays one discussion post with its replies and lets the user reply to the post or to a single
 * reply. The post arrives as a DiscussTopic or, without one, a DiscussReply, and getters such as
 * getPostId read whichever is present. Pull refresh loads the first page into replyManager and may
 * replace the topic, while load more asks for replies after the last one held. Tapping a row or
 * the reply button sets currentPosition, which both the input hint and the reply built on submit
 * read. A successful submit prepends the new reply and raises the count returned through
 * setResult.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.CommentsAdapter;
import com.midero.uplus.asynctask.CommitDiscussReplyTask;
import com.midero.uplus.asynctask.GetCommentsMsgAsyncTask;
import com.midero.uplus.asynctask.ProblemsDownloadTask;
import com.midero.uplus.business.RefreshInfosManager;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.model.discuss.DiscussReply;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.model.discuss.TopicUserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ResizeSizeRelativeLayout;
import com.midero.uplus.widget.refreshlistview.KJListView;
import com.midero.uplus.widget.refreshlistview.KJRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CommentsAct extends BaseActivity {
	private View backView;// 返回按钮
	private TextView titleText;// 答疑讨论主题
	private View replyBtn;// 评论帖子按钮
	private KJListView commentsListView;// 评论列表
	private CommentsAdapter commentsAdapter;// 评论适配器
	/**
	 * Holds the loaded replies that the adapter shows; every fetch and every submit result goes
	 * through it before refreshListView pushes the list to the adapter.
	 */
	private RefreshInfosManager<DiscussReply> replyManager = new RefreshInfosManager<DiscussReply>();
	private ImageLoader imageLoader;// 图片加载器
	private DisplayImageOptions options;// 图片加载选项
	private View headView;// 评论列表头
	private ResizeSizeRelativeLayout rootView;
	private DiscussTopic discussTopic;// 帖子
	private DiscussReply discussReply;
	private ImageView postAuthorImg;// 帖子发布者图标
	private TextView nameText;// 帖子发布者昵称
	private TextView postContentText;// 帖子内容
	private TextView replyCountText;// 评论总数
	private TextView postDateText;// 帖子发布日期
	private View seeProblemBtn;// 点击查看题目

	private View editLayout;
	private EditText editText;
	private View submitBtn;
	/**
	 * Index into replyManager, not into the list view, because the header row is subtracted; -1
	 * marks the post itself as the reply target.
	 */
	private int currentPosition;// 当前点击的评论位置
	/**
	 * Null means the last input target was the post itself; otherwise it holds the id of the reply
	 * that was last targeted.
	 */
	private String lastReplyId;// 点击输入框的上一条回复Id,
	/**
	 * Measured once from the first tapped row and then used as the row height when scrolling the
	 * target above the input bar.
	 */
	private int itemHeight;
	private CommitDiscussReplyTask commitDiscussReplyTask;
	private GetCommentsMsgAsyncTask getCommentsMsgAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comments);
		initData(savedInstanceState);
		initView();
		// Starts the first load through the refresh listener, so initView must already have set
		// that listener.
		commentsListView.pullRefresh();
	}

	/**
	 * Saved state wins over the intent, so a recreated activity keeps the topic that a refresh may
	 * have replaced. Either value may be null, but the getters below need at least one of them.
	 */
	private void initData(Bundle saveInstanceState) {
		if (saveInstanceState != null) {
			discussTopic=(DiscussTopic) saveInstanceState.getSerializable("discussTopic");
			discussReply=(DiscussReply) saveInstanceState.getSerializable("discussReply");
		} else {
			discussTopic = (DiscussTopic) getIntent().getSerializableExtra(
					"discussTopic");
			discussReply=(DiscussReply) getIntent().getSerializableExtra("discussReply");
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic)
				.showImageOnLoading(R.drawable.default_head_pic)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only present values are stored, so initData reads null back for an absent one.
		if(discussTopic!=null){
			outState.putSerializable("discussTopic", discussTopic);
		}
		if(discussReply!=null){
			outState.putSerializable("discussReply", discussReply);
		}
		super.onSaveInstanceState(outState);
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	private void initView() {
		rootView = (ResizeSizeRelativeLayout) findViewById(R.id.root_view);
		rootView.setSizeChangedListener(sizeChangedListener);
		backView = findViewById(R.id.back_view);
		backView.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tittle_text);
		titleText.setText(getString(R.string.topic_discuss));
		editLayout = findViewById(R.id.foot_layout);
		editText = (EditText) findViewById(R.id.edittext);
		submitBtn = findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		replyBtn = findViewById(R.id.reply_btn);
		replyBtn.setOnClickListener(this);

		headView = LayoutInflater.from(this).inflate(R.layout.list_head_comments, null);
		nameText = (TextView) headView.findViewById(R.id.name_text);
		postAuthorImg = (ImageView) headView.findViewById(R.id.head_img);
		postContentText = (TextView) headView.findViewById(R.id.content_text);
		replyCountText = (TextView) headView.findViewById(R.id.reply_num_text);
		postDateText = (TextView) headView.findViewById(R.id.date_text);
		seeProblemBtn=headView.findViewById(R.id.see_problem_view);
		seeProblemBtn.setOnClickListener(this);

		commentsListView = (KJListView) findViewById(R.id.comments_list_view);
		commentsAdapter = new CommentsAdapter(this, replyManager.getInfos());
		// The header is not selectable, and it shifts row positions by getHeaderViewsCount, which
		// the click listener subtracts.
		commentsListView.addHeaderView(headView, null, false);
		commentsListView.setAdapter(commentsAdapter);
		commentsListView.setPullRefreshEnable(true);
		commentsListView.setOnRefreshListener(new KJRefreshListener() {
			@Override
			public void onRefresh() {
				startRefreshComments();
			}

			@Override
			public void onLoadMore() {
				startLoadMoreComments();
			}
		});
		commentsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						if (itemHeight <= 0) {
							itemHeight = itemView.getMeasuredHeight();
						}
						// For example, with one header row, tapping list position 3 targets
						// replyManager entry 2.
						currentPosition = position
								- commentsListView.getHeaderViewsCount();
						DiscussReply reply = replyManager
								.getInfo(currentPosition);
						// The input bar opens only for a reply written by someone else; tapping
						// your own reply, or a row with no reply, does nothing.
						if (reply != null
								&& !reply
										.getAuther()
										.getId()
										.equals(UserInfoManager.getInstance()
												.getCurrentUserInfo()
												.getAccountId())) {
							showInputMethod();
						}
					}
				});
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// The input bar stays hidden until the user picks a target with the reply button or a row
		// tap.
		editLayout.setVisibility(View.GONE);
		refreshListView();
		refreshHead();
	}

	/**
	 * Keeps the typed draft only when the new target is the same as the previous one. For example,
	 * going from reply A to A keeps the text, going from A to the post clears it, and going from
	 * the post to the post keeps it.
	 */
	private void clearOrNotEditText(DiscussReply discussReply) {
		if (discussReply == null) {
			if (lastReplyId != null) {
				// 之前点击的是评论, 清空输入文字
				lastReplyId = null;
				editText.setText("");
			}
		} else {
			if (!discussReply.getId().equals(lastReplyId)) {
				// 之前点击的是不同评论或者是帖子主题, 清空输入文字
				lastReplyId = discussReply.getId();
				editText.setText("");
			}
		}
	}

	private void showInputMethod() {
		// A null reply means the post is the target, and the hint is then left empty.
		DiscussReply discussReply = replyManager.getInfo(currentPosition);
		clearOrNotEditText(discussReply);
		editLayout.setVisibility(View.VISIBLE);
		editText.requestFocus();
		editText.setHint(discussReply == null ? "" : getString(
				R.string.reply_name_str, discussReply.getAuther().getName()));
		UplusUtils.showInputMethod(this);
	}

	/**
	 * Treats a large change in root height as the soft keyboard opening or closing. An old height
	 * of 10 or less, as on the first layout, is ignored. Changes must be at least a fifth of the
	 * screen height, or any change counts if that height is unknown. For example, with a height of
	 * 1920 the threshold is 384: shrinking by 700 scrolls the target into view, and growing by 700
	 * hides the input bar.
	 */
	private ResizeSizeRelativeLayout.OnSizeChangedListener sizeChangedListener = new ResizeSizeRelativeLayout.OnSizeChangedListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			LogUtil.i(TAG, "rootView size changed : " + h + "  " + oldh);
			if (oldh > 10) {
				int dis = h - oldh;
				if (UplusConfig.SCREEN_HEIGH <= 0
						|| Math.abs(dis) >= UplusConfig.SCREEN_HEIGH / 5) {
					if (dis > 0) {
						editLayout.setVisibility(View.GONE);
					} else {
						scrollListView();
					}
				}
			}
		}
	};

	/**
	 * Converts currentPosition back to a list position; with one header, -1 for the post becomes
	 * 0, the header row, and a negative result skips scrolling.
	 */
	private void scrollListView() {
		final int listItemPosition = currentPosition
				+ commentsListView.getHeaderViewsCount();
		if (listItemPosition < 0) {
			return;
		}
		// Posted so that the scroll runs after the layout has been resized for the keyboard.
		commentsListView.post(new Runnable() {
			@Override
			public void run() {
				// The top offset is the input bar's top minus the row height minus the back
				// button's bottom, which places the target row just above the input bar.
				commentsListView
						.setSelectionFromTop(
								listItemPosition,
								editLayout.getTop() - itemHeight
										- backView.getBottom());
			}
		});
	}

	/**
	 * With a topic, this fills the header and also updates the result for the caller; without one,
	 * it shows placeholders and today's date.
	 */
	private void refreshHead() {
		if (discussTopic != null) {
			imageLoader.displayImage(UserUrlHelper.getHeadPicUrl(discussTopic
					.getAuther().getProfileImg()), postAuthorImg, options);
			nameText.setText(discussTopic.getAuther().getName());
			replyCountText.setText(UplusUtils.getNumStr(
					discussTopic.getCommentCount(), 3));
			setResultData(discussTopic.getCommentCount());
			postContentText.setText(discussTopic.getContent());
			postDateText.setText(UplusUtils.getDateStr(discussTopic
					.getCreateTime()));
		} else {
			postAuthorImg.setImageResource(R.drawable.momo_team);
			nameText.setText("");
			replyCountText.setText("0");
			postContentText.setText("");
			postDateText.setText(UplusUtils.getCurrentDate());
		}
	}

	/**
	 * This getter and the ones below require discussTopic or discussReply to be non-null; the
	 * topic is preferred once a refresh has supplied it.
	 */
	private String getTopicId() {
		return discussTopic == null ? discussReply.getTopicId() : discussTopic
				.getTopic_id();
	}

	private String getTopicTitle() {
		return discussTopic == null ? discussReply.getTopicTitle()
				: discussTopic.getTopicTitle();
	}

	private String getPublisher() {
		return discussTopic == null ? discussReply.getPublisher()
				: discussTopic.getPublisher();
	}

	private String getSubject() {
		return discussTopic == null ? discussReply.getSubject()
				: discussTopic.getSubject();
	}

	private void refreshListView() {
		if (commentsListView != null) {
			commentsAdapter.setReplyList(replyManager.getInfos());
			commentsAdapter.notifyDataSetChanged();
			// Load more is enabled only while replyManager reports that more replies exist, so the
			// list stops offering it after the last page.
			if(replyManager.haveMoreInfos()){
				commentsListView.setPullLoadEnable(true);
			}else{
				commentsListView.setPullLoadEnable(false);
			}
		}
	}

	private String getPostId() {
		return discussTopic == null ? discussReply.getPostId() : discussTopic
				.getId();
	}

	private void startRefreshComments() {
		// Refresh and load more share one task field, so starting either cancels the other and
		// only one callback can update the list.
		if (getCommentsMsgAsyncTask != null) {
			getCommentsMsgAsyncTask.cancel(true);
			getCommentsMsgAsyncTask = null;
		}
		getCommentsMsgAsyncTask = new GetCommentsMsgAsyncTask();
		getCommentsMsgAsyncTask.setPostId(getPostId());
		// A null reply id asks for the first page; success replaces the whole list and redraws the
		// header from the returned topic.
		getCommentsMsgAsyncTask.setReplyId(null);
		getCommentsMsgAsyncTask
				.setCallBack(new GetCommentsMsgAsyncTask.GetCommentsCallBack() {
					@Override
					public void getCommentsSuccess(
							List<DiscussReply> discussReplies,
							DiscussTopic discussTopic) {
						setDiscussTopic(discussTopic);
						replyManager.setInfos(discussReplies);
						commentsListView.stopPullRefresh();
						refreshHead();
						refreshListView();
					}

					@Override
					public void getCommentsFailed() {
						UplusUtils.showToast(CommentsAct.this, getString(R.string.data_loaded_failed),Gravity.CENTER);
						commentsListView.stopPullRefresh();
					}

				});
		getCommentsMsgAsyncTask.execute();
	}

	private void setDiscussTopic(DiscussTopic discussTopic) {
		this.discussTopic=discussTopic;
	}
	private String getLastReplyId() {
		return replyManager.getLastInfo() == null ? null : replyManager
				.getLastInfo().getId();
	}

	private void startLoadMoreComments() {
		if (getCommentsMsgAsyncTask != null) {
			getCommentsMsgAsyncTask.cancel(true);
			getCommentsMsgAsyncTask = null;
		}
		getCommentsMsgAsyncTask = new GetCommentsMsgAsyncTask();
		getCommentsMsgAsyncTask.setPostId(getPostId());
		// The last held reply's id acts as the cursor for the next page; success hands the page to
		// setCacheInfos and leaves the header as it is.
		getCommentsMsgAsyncTask.setReplyId(getLastReplyId());
		getCommentsMsgAsyncTask
				.setCallBack(new GetCommentsMsgAsyncTask.GetCommentsCallBack() {
					@Override
					public void getCommentsSuccess(
							List<DiscussReply> discussReplies,
							DiscussTopic discussTopic) {
						setDiscussTopic(discussTopic);
						replyManager.setCacheInfos(discussReplies);
						commentsListView.stopLoadMore();
						refreshListView();
					}
					@Override
					public void getCommentsFailed() {
						UplusUtils.showToast(CommentsAct.this, getString(R.string.data_loaded_failed),Gravity.CENTER);
						commentsListView.stopLoadMore();
					}
				});
		getCommentsMsgAsyncTask.execute();
	}

	/**
	 * Downloads a single problem, opens ShowProblemActivity with its id on success, and shows a
	 * toast on failure; progress updates are ignored.
	 */
	private void downloadProblems(final String problemId){
		showProgressDialog(getString(R.string.data_loading));
		List<String> problemIds = new ArrayList<String>();
		problemIds.add(problemId);
		ProblemsDownloadTask problemsTask = new ProblemsDownloadTask(problemIds);
		problemsTask.setDownloadListener(new ProblemsDownloadTask.ProblemDownloadListener() {
			@Override
			public void updateProgress(String id, int difficultyType, int size) {
			}
			@Override
			public void downloadSuccess(String id, int difficultyType) {
				dismissProgressDialog();
				Intent intent = new Intent(CommentsAct.this,ShowProblemActivity.class);
				intent.putExtra("problemId", problemId);
				startActivity(intent);
			}

			@Override
			public void downloadFalse(String id, int difficultyType, int size) {
				dismissProgressDialog();
				UplusUtils.showToast(CommentsAct.this, getString(R.string.data_loaded_failed),Gravity.CENTER);
			}

		});
		problemsTask.execute();
	}

	private void startCommitReply(DiscussReply firstLevelReply) {
		showProgressDialog(getString(R.string.commit_feedback));
		// Any commit still running is cancelled, so only the newest submit's callback clears the
		// input and updates the list.
		if (commitDiscussReplyTask != null) {
			commitDiscussReplyTask.cancel(true);
			commitDiscussReplyTask = null;
		}
		commitDiscussReplyTask = new CommitDiscussReplyTask();
		commitDiscussReplyTask.setDiscussReply(firstLevelReply);
		commitDiscussReplyTask
				.setCommitReplyCallback(new CommitDiscussReplyTask.CommitReplyCallback() {
					@Override
					public void onSuccess(DiscussReply response) {
						dismissProgressDialog();
						editText.setText("");
						// The server's response is shown first in the list, and the local count is
						// raised by one so that refreshHead also updates the result for the
						// caller.
						replyManager.appendHeadInfo(response);
						if (discussTopic != null) {
							discussTopic.setCommentCount(discussTopic
									.getCommentCount() + 1);
						}
						refreshHead();
						refreshListView();
					}

					@Override
					public void onError() {
						dismissProgressDialog();
						UplusUtils.showToast(CommentsAct.this,
								getString(R.string.send_false),Gravity.CENTER);
					}
				});
		commitDiscussReplyTask.execute();
	}

	/**
	 * Copies the post's identifiers into a new reply and sets the current user as author. Only
	 * when currentPosition points at a loaded reply are the to-reply fields filled; otherwise the
	 * reply goes to the post.
	 */
	private DiscussReply getCommitReply(String content) {
		DiscussReply discussReply = new DiscussReply();
		DiscussReply checkedReply = replyManager.getInfo(currentPosition);
		discussReply.setContent(content);
		discussReply.setChannel(getString(R.string.channel_id));
		discussReply.setPostId(getPostId());
		discussReply.setTopicTitle(getTopicTitle());
		discussReply.setPublisher(getPublisher());
		discussReply.setPhaseId(""
				+ UserInfoManager.getInstance().getCurrentUserInfo()
						.getStudyPhase());
		discussReply.setSubject(getSubject());
		discussReply.setTopicId(getTopicId());
		TopicUserInfo topicUserInfo = new TopicUserInfo();
		topicUserInfo.setId(UserInfoManager.getInstance().getCurrentUserInfo()
				.getAccountId());
		topicUserInfo.setName(UserInfoManager.getInstance()
				.getCurrentUserInfo().getUserName());
		discussReply.setAuther(topicUserInfo);
		if (checkedReply != null) {
			discussReply.setToReplyId(checkedReply.getId());
			discussReply.setToUserId(checkedReply.getAuther().getId());
			discussReply.setToUserName(checkedReply.getAuther().getName());
		}
		return discussReply;
	}

	/**
	 * Called on every header refresh with a topic, so the caller receives the latest comment count
	 * along with the post id.
	 */
	private void setResultData(int commentCount) {
		Intent data = new Intent();
		data.putExtra("discussTopicId", getPostId());
		data.putExtra("replyCount", commentCount);
		setResult(RESULT_OK, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reply_btn:
			// Targets the post itself rather than a reply.
			currentPosition = -1;
			showInputMethod();
			break;
		case R.id.back_view:
			finish();
			break;
		case R.id.submit_btn:
			String content = editText.getText().toString();
			// Input that is only whitespace is ignored without a message, and more than 500
			// characters shows a toast instead of sending.
			if (!UplusUtils.isTrimTextEmpty(content)) {
				if(content.length()>500){
					UplusUtils.showToast(this,getString(R.string.max_content_length),Gravity.CENTER);
				}else{
					startCommitReply(getCommitReply(content));
				}
			}
			break;
		case R.id.see_problem_view:
			downloadProblems(getTopicId());
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch down that isUplusUtils.isShouldHideInput judges to be outside the input bar,
		// the keyboard is hidden. If hiding reports true, the touch is consumed so it never
		// reaches the view underneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (UplusUtils.isShouldHideInput(editLayout, ev)) {
				if (UplusUtils.hideInputMethod(this, editText)) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
