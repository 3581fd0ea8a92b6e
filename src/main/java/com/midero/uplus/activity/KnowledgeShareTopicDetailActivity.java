/*
 * Shows one knowledge-share topic in a list header, with its comments below, and lets the user
 * reply, praise, favor, delete or report it. onCreate starts from either a whole topic or a
 * comment, read from saved state or the intent. With only a comment, it first fetches the topic by
 * the comment's topic id. Both paths then fill the header through initTopicView and ask the list
 * to pull-refresh. replyManager holds the paged comments, which the adapter, the refresh and
 * load-more callbacks and the reply code all share. Every server call is asynchronous, and its
 * listener updates topic and the views.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.KnowledgeShareCommentAdapter;
import com.midero.uplus.business.RefreshInfosManager;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.OnResponseListener;
import com.midero.uplus.knowledgeshare.ImageSize;
import com.midero.uplus.knowledgeshare.KnowledgeShareComment;
import com.midero.uplus.knowledgeshare.KnowledgeShareManager;
import com.midero.uplus.knowledgeshare.KnowledgeShareTopic;
import com.midero.uplus.knowledgeshare.UserInfoMini;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.ActivityUtils;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.HeadImgsLayout;
import com.midero.uplus.widget.ProgressDialog;
import com.midero.uplus.widget.ResizeSizeRelativeLayout;
import com.midero.uplus.widget.refreshlistview.KJListView;
import com.midero.uplus.widget.refreshlistview.KJRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class KnowledgeShareTopicDetailActivity extends BaseActivity{
	/**
	 * Keys of the result intent built by setResultData; the incoming intent and saved state read
	 * the literal "topic", which equals DATA_KEY_TOPIC.
	 */
	public final static String DATA_KEY_TOPIC = "topic";
	public final static String DATA_KEY_IS_DELETE = "is_delete";
	public static final int RESULT_CODE_TOPIC_DETAIL = 0x0501;
	
	/**
	 * Caches the header layout's views in the header view's tag, so initTopicView looks them up
	 * only on its first run; contentImg has three slots, so at most three content images are
	 * shown.
	 */
	class Holder{
		private TextView nameText;
		private TextView dateText;
		private TextView contentText;
		private TextView contentTypeText;
		private TextView knowledgetText;
		private TextView countText;
		private View pullBtn;
		private CheckBox favorBtn;
		private CheckBox praiseBtn;
		private ImageView headImg;
		private ImageView[] contentImg = new ImageView[3];
		private ImageView isSystem;
	}

	/**
	 * Topic on screen; it stays null until loadTopic succeeds when the screen was opened from a
	 * comment, and praise, favor and commit callbacks change its counts in place.
	 */
	private KnowledgeShareTopic  topic;

	private HeadImgsLayout headImgLayout;
	private KJListView commentsListView;
	private TextView praiseCountText;
	
	private View backView;
	private View headView;
	private View editLayout;
	private View submitBtn;
	private View replyBtn;
	private EditText editText;
	private ResizeSizeRelativeLayout rootView;
	
	/**
	 * Topic captured when the pull button is tapped; the delete and report menu buttons read it
	 * later, at their own click time.
	 */
	private KnowledgeShareTopic selectTopic;
	/**
	 * Index into replyManager of the comment being replied to, with header rows already
	 * subtracted; it is set to -1 for a reply to the topic, and showInputMethod and getCommitReply
	 * treat a null getInfo result as a topic reply.
	 */
	private int currentPosition;
	/**
	 * Id of the comment whose reply draft is in editText, or null for a topic draft;
	 * clearOrNotEditText compares against it to decide whether to keep the draft.
	 */
	private String lastReplyId;
	/**
	 * Comment passed in when the screen opens from a comment instead of a topic; only its topic id
	 * is used, to fetch the topic.
	 */
	private KnowledgeShareComment discussReply;
	private ProgressDialog cpd;
	private PopupWindow mInformMenu, mDeleteMenu;
	private KnowledgeShareCommentAdapter commentsAdapter;
	private RefreshInfosManager<KnowledgeShareComment> replyManager = new RefreshInfosManager<KnowledgeShareComment>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = UplusUtils.getKnowledgeShareDisplayImageOptions();
	private DisplayImageOptions headImageOptions = UplusUtils.getHeadImageDisplayImageOptions();
	/**
	 * Measured height of the first tapped comment row, taken once; scrollListView uses it to place
	 * the tapped row just above the input bar.
	 */
	private int itemHeight;
	/**
	 * Lets showContentImage lay out the content images only on the first initTopicView call, so
	 * later background reloads of the topic skip it.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Read once when the activity object is built; userId decides between the delete and report
	 * menus, and userLogo is added to or removed from the praise avatar list.
	 */
	private String userId = UserInfoManager.getInstance().getCurrentUserInfo().getAccountId();
	private String userLogo = UserUrlHelper.getHeadPicUrl(PreferStoreManager.getInstance().getPreferStore().getUserHeadPicUrl());
	/**
	 * Set only after a successful delete and sent back through setResultData.
	 */
	private boolean isDelete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_share_topic_detail_activity);
		
		cpd = new ProgressDialog(this , ProgressDialog.DIALOG_ICON);
		replyManager.setPageCount(20);
		
		initData(savedInstanceState);
		initView();
		if(topic != null){
			initTopicView(headView, topic);
			commentsListView.pullRefresh();
		}else if(discussReply != null){
			commentsListView.setVisibility(View.INVISIBLE);
			loadTopic(discussReply.getTopicId() , false);
		}else{
			finish();
		}
	}
	
	/**
	 * Saved state is read before the intent, so a recreated activity gets back the last saved
	 * topic with its praise and favor changes rather than the launch extras.
	 */
	private void initData(Bundle saveInstanceState){
		if(saveInstanceState != null){
			topic= (KnowledgeShareTopic) saveInstanceState.getSerializable("topic");
			discussReply = (KnowledgeShareComment) saveInstanceState.getSerializable("discussReply");
		}else{
			topic = (KnowledgeShareTopic) this.getIntent().getSerializableExtra("topic");
			discussReply = (KnowledgeShareComment) this.getIntent().getSerializableExtra("discussReply");
		}
		replyManager.setPageCount(20);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(topic != null){
			outState.putSerializable("topic", topic);
		}
		if(discussReply != null){
			outState.putSerializable("discussReply", discussReply);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * The header is added before the adapter is set. Load-more stays off until refreshListView
	 * learns that more pages exist. The edit bar stays hidden until a reply target is chosen.
	 */
	private void initView(){
		rootView = (ResizeSizeRelativeLayout) findViewById(R.id.root_view);
		rootView.setSizeChangedListener(sizeChangedListener);
		backView = findViewById(R.id.back_view);
		backView.setOnClickListener(this);
		
		editLayout = findViewById(R.id.foot_layout);
		editText = (EditText) findViewById(R.id.edittext);
		submitBtn = findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		replyBtn = findViewById(R.id.reply_btn);
		replyBtn.setOnClickListener(this);
		
		headView = LayoutInflater.from(this).inflate(R.layout.knowledge_share_topic_detail_head_layout, null);
		commentsListView = (KJListView) findViewById(R.id.comments_list_view);
		commentsAdapter = new KnowledgeShareCommentAdapter(this ,replyManager.getInfos());
		commentsListView.addHeaderView(headView, null, false);
		commentsListView.setAdapter(commentsAdapter);
		commentsListView.setPullRefreshEnable(true);
		commentsListView.setPullLoadEnable(false);
		commentsListView.setOnRefreshListener(new KJRefreshListener(){

			@Override
			public void onRefresh() {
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
				if(itemHeight <= 0){
					itemHeight = view.getMeasuredHeight();
				}
				// List positions count the header rows, so they are subtracted to index
				// replyManager; for example, with one header, tapping list row 3 selects comment
				// 2.
				currentPosition = position - commentsListView.getHeaderViewsCount();
				KnowledgeShareComment reply = replyManager.getInfo(currentPosition);
				// Tapping one's own comment opens no input; tapping a row that maps to no comment
				// does nothing either.
				if(reply != null && 
						!reply.getUserInfo().getAccountId().equals(UserInfoManager.getInstance().getCurrentUserInfo().getAccountId())){
					showInputMethod();		
				}
			}
		});
		
		//编辑框触摸事件
		editText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		editLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the draft when the same target is opened again and clears it when the target changes.
	 * For example, after typing a reply to comment A and closing the bar, tapping A again keeps
	 * the text, while tapping B clears it and stores B's id. Repeated topic replies, where reply
	 * is null, also keep their draft.
	 */
	private void clearOrNotEditText(KnowledgeShareComment reply){
		if(reply == null){
			if(lastReplyId != null){
				lastReplyId = null;
				editText.setText("");
			}
		}else{
			if(!reply.getId().equals(lastReplyId)){
				lastReplyId = reply.getId();
				editText.setText("");
			}
		}
	}
	
	/**
	 * The target comes from currentPosition, so callers set that first; the hint shows the replied
	 * user's name, or a general tip for a topic reply.
	 */
	private void showInputMethod(){
		KnowledgeShareComment reply = replyManager.getInfo(currentPosition);
		clearOrNotEditText(reply);
		editLayout.setVisibility(View.VISIBLE);
		editText.requestFocus();
		editText.setHint(reply == null ? 
				ResourceUtil.getString(R.string.knowledge_share_add_comment_input_tip) 
				: getString(R.string.reply_name_str, reply.getUserInfo().getUserName()));
		UplusUtils.showInputMethod(KnowledgeShareTopicDetailActivity.this);
	}
	
	/**
	 * Runs when the keyboard shrinks the root view and turns currentPosition back into a list
	 * position. The row is put at editLayout's top minus the row height minus the back view's
	 * bottom, so its bottom meets the input bar. For example, 900 - 120 - 100 puts it 680 px down.
	 * The call is posted so it runs after the relayout for the keyboard.
	 */
	private void scrollListView(){
		final int listItemPosition = currentPosition + commentsListView.getHeaderViewsCount();
		if(listItemPosition >= 0){
			commentsListView.post(new Runnable() {
				@Override
				public void run() {
					commentsListView.setSelectionFromTop(listItemPosition, editLayout.getTop() - itemHeight - backView.getBottom());
				}
			});
		}
	}
	
	private String getTopicId(){
		return topic.getId();
	}
	
	/**
	 * Copies the comment list into topic as well, so the result intent carries it; load-more is
	 * switched on only while replyManager reports more pages.
	 */
	private void refreshListView(){
		if(commentsListView != null){
			topic.setComments(replyManager.getInfos());
			commentsAdapter.setReplyList(replyManager.getInfos());
			commentsAdapter.notifyDataSetChanged();
			if(replyManager.haveMoreInfos()){
				commentsListView.setPullLoadEnable(true);
			}else{
				commentsListView.setPullLoadEnable(false);
			}
		}
	}
	
	private void startRefreshComments(){
		// A successful response replaces the whole list with the first page; on failure a toast
		// shows and the current list stays as it was.
		OnResponseListener onReponse = new OnResponseListener() {

			@Override
			public void onResponse(NetResponse response) {
				commentsListView.stopPullRefresh();
				if (response != null && 110 == response.getCode()) {
					List<KnowledgeShareComment> discussReplies = null;
					Object value = response.getData("result");
					if (value != null) {
						discussReplies = (List<KnowledgeShareComment>) value;
					}
					replyManager.setInfos(discussReplies);
					commentsListView.stopPullRefresh();
					refreshListView();
				} else {
					String desc = NetResponse.getDesc(response, getString(R.string.data_loaded_failed));
					UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, desc, Gravity.CENTER);
				}
			}
		};
		// The true flag asks for the first page; the topic is also reloaded in the background so
		// header counts and avatars follow the server, and being a background load, it starts no
		// further refresh.
		KnowledgeShareManager.getInstance().getCommentListAsync(onReponse, topic, true);
		loadTopic(topic.getId(), true);
	}
	
	private void startLoadMoreComments(){
		// 请求服务直接请求下一页数据
		OnResponseListener onReponse = new OnResponseListener() {
			@Override
			public void onResponse(NetResponse response) {
				commentsListView.stopLoadMore();
				if (response != null && 110 == response.getCode()) {
					List<KnowledgeShareComment> discussReplies = null;
					Object value = response.getData("result");
					if (value != null) {
						discussReplies = (List<KnowledgeShareComment>) value;
					}
					replyManager.setCacheInfos(discussReplies);
					refreshListView();
				} else {
					String desc = NetResponse.getDesc(response, getString(R.string.data_loaded_failed));
					UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, desc, Gravity.CENTER);
				}
			}
		};
		KnowledgeShareManager.getInstance().getCommentListAsync(onReponse, topic, false);
	}
	
	
	/**
	 * Shows a progress dialog until the server answers. On success the draft is cleared, the
	 * comments refresh, and the local comment count goes up by one. The background topic reload
	 * started by the refresh may later replace that count with the server's.
	 */
	private void startCommitReply(KnowledgeShareComment discussReply){
		showProgressDialog(getString(R.string.commit_feedback));
		OnResponseListener onResponse = new OnResponseListener() {
			
			@Override
			public void onResponse(NetResponse response) {
				dismissProgressDialog();
				if (UplusUtils.isResponseSucess(response)) {
					editText.setText("");
					startRefreshComments();
					topic.setCommentCount(topic.getCommentCount() + 1);
				} else {
					String desc = NetResponse.getDesc(response, getString(R.string.send_false));
					UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, desc, Gravity.CENTER);
				}
			}
		};
		KnowledgeShareManager.getInstance().addCommentAsync(onResponse,discussReply);
	}
	
	/**
	 * A comment id is set only when currentPosition maps to a comment; otherwise the new comment
	 * is attached to the topic alone.
	 */
	private KnowledgeShareComment getCommitReply(String content){
		KnowledgeShareComment reply = new KnowledgeShareComment();
		KnowledgeShareComment selectedReply = replyManager.getInfo(currentPosition);
		reply.setContentText(content);
		reply.setTopicId(topic.getId());
		if(selectedReply != null){
			reply.setCommentId(selectedReply.getId());
		}
		return reply;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.reply_btn:
			currentPosition = -1;
			showInputMethod();
			break;
		case R.id.back_view:
			finish();
			break;
		case R.id.submit_btn : 
			String content = editText.getText().toString();
			if(!UplusUtils.isTrimTextEmpty(content)){
				if(content.length() > 500){
					UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, getString(R.string.max_content_length), Gravity.CENTER);
					return;
				}
				startCommitReply(getCommitReply(content));
			}
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger-down that UplusUtils.isShouldHideInput marks, the keyboard is hidden; if it
		// was hidden, the event is consumed so the same tap does not also reach the view beneath.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(UplusUtils.isShouldHideInput(editLayout, ev)){
				if(UplusUtils.hideInputMethod(KnowledgeShareTopicDetailActivity.this ,editText)){
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * Besides filling the holder, this sets the activity fields headImgLayout and praiseCountText,
	 * which updatePraiseCount and updatePraiseUserLogo use later; the two check boxes and the
	 * praise count text are looked up from the activity's layout.
	 */
	private Holder createNewHolder(View convertView){
		Holder holder = new Holder();
		holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
		holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
		holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
		holder.countText = (TextView) convertView.findViewById(R.id.discuss_count_text);
		holder.knowledgetText = (TextView) convertView.findViewById(R.id.knowledge_text);
		holder.praiseBtn = (CheckBox) findViewById(R.id.praise_btn);
		holder.favorBtn = (CheckBox) findViewById(R.id.favor_btn);
		holder.pullBtn = convertView.findViewById(R.id.pull_btn);
		holder.headImg = (ImageView) convertView.findViewById(R.id.head_img);
		holder.contentImg[0] = (ImageView) convertView.findViewById(R.id.content_img1);
		holder.contentImg[1] = (ImageView) convertView.findViewById(R.id.content_img2);
		holder.contentImg[2] = (ImageView) convertView.findViewById(R.id.content_img3);
		headImgLayout = (HeadImgsLayout) headView.findViewById(R.id.head_img_layout);
		praiseCountText = (TextView) findViewById(R.id.praise_count_text);
		holder.isSystem = (ImageView) convertView.findViewById(R.id.is_system);
		return holder;
	}
	
	/**
	 * setResultData runs first, so the result already holds this topic if the user leaves right
	 * away. The holder is built only when the header has no tag yet, so later calls reuse the same
	 * views.
	 */
	private void initTopicView(View convertView , final KnowledgeShareTopic topic){
		LogUtil.d(TAG , "initTopicView");
		setResultData();
		Holder holder ;
		if(convertView.getTag() == null){
			holder = createNewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (Holder)convertView.getTag();
		final UserInfoMini userInfo = topic.getUserInfo();
		holder.countText.setText(UplusUtils.getCommentNumStr(topic.getCommentCount()));
		
		//点赞
		holder.praiseBtn.setOnCheckedChangeListener(null);
		holder.praiseBtn.setChecked(topic.isPraise());
		// The user's tap has already toggled the box. The listener toggles it back, disables the
		// box and sends the request; isHandle makes the listener ignore the change events that
		// this toggling causes. On success the count moves by one and is set to 0 if it falls
		// below 0, so unpraising at a count of 5 gives 4. On failure a toast shows and the box
		// keeps its old state.
		holder.praiseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			private boolean isHandle = false;
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					final boolean isChecked) {
				LogUtil.d(TAG, "onCheckedChanged start isHandle:" + isHandle);
				if(!isHandle){
					isHandle = true;
					buttonView.setChecked(!isChecked);
					buttonView.setEnabled(false);
					OnResponseListener onPraise = new OnResponseListener() {

						@Override
						public void onResponse(NetResponse response) {
							if (UplusUtils.isResponseSucess(response)) {
								int praiseCount ;
								if(isChecked){
									praiseCount = topic.getPraiseCount() + 1;
								}else{
									praiseCount = topic.getPraiseCount() - 1;
								}
								if(praiseCount < 0){
									praiseCount = 0;
								}
								topic.setPraise(isChecked);
								topic.setPraiseCount(praiseCount);
								updatePraiseCount();
								buttonView.setChecked(isChecked);
								
								updatePraiseUserLogo(isChecked);
							}else{
								String desc = NetResponse.getDesc(response, getString(R.string.knowledge_share_opt_topic_failed));
								UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, desc, Gravity.CENTER);
							}
							buttonView.setEnabled(true);
							isHandle = false;
							LogUtil.d(TAG, "onCheckedChanged end isHandle:" + isHandle);
						}
					};
					KnowledgeShareManager.getInstance().optPraiseAsync(onPraise, topic, isChecked);
				}
			}
		});

		//收藏
		holder.favorBtn.setOnCheckedChangeListener(null);
		holder.favorBtn.setChecked(topic.isFavor());
		// Works like the praise listener: it reverts the tap, sends the request, and applies the
		// new state only on success. It also shows a toast for adding or removing a favor and
		// keeps the count at 0 or above.
		holder.favorBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			private boolean isHandle = false;
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					final boolean isChecked) {
				LogUtil.d(TAG, "onCheckedChanged start isHandle:" + isHandle);
				if(!isHandle){
					isHandle = true;
					buttonView.setChecked(!isChecked);
					buttonView.setEnabled(false);
					OnResponseListener onFavor = new OnResponseListener() {
						@Override
						public void onResponse(NetResponse response) {
							if (UplusUtils.isResponseSucess(response)) {
								int count;
								if(isChecked){
									count = topic.getFavorCount() + 1;
									UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, KnowledgeShareTopicDetailActivity.this.getString(R.string.knowledge_share_favor_sucess), Gravity.CENTER);
								}else{
									count = topic.getFavorCount() - 1;
									UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, KnowledgeShareTopicDetailActivity.this.getString(R.string.knowledge_share_cancel_favor_sucess), Gravity.CENTER);
								}
								if(count < 0){
									count = 0;
								}
								topic.setFavor(isChecked);
								topic.setFavorCount(count);
								buttonView.setChecked(isChecked);
							}else{
								String desc = NetResponse.getDesc(response, getString(R.string.knowledge_share_opt_topic_failed));
								UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, desc, Gravity.CENTER);
							}
							buttonView.setEnabled(true);
							isHandle = false;
							LogUtil.d(TAG, "onCheckedChanged end isHandle:" + isHandle);
						}
					};
					KnowledgeShareManager.getInstance().optFavorAsync(onFavor, topic, isChecked);
				}
			}
		});
		
		holder.nameText.setText(userInfo.getUserName());
		String date = UplusUtils.getDateStr(topic.getTime() / 1000);
		// System topics show a badge, a fixed source label and a red name. Other topics add the
		// city and grade after a "from" label, and leave the label out when both are empty.
		if(topic.isSystem()){
			holder.isSystem.setVisibility(View.VISIBLE);
			holder.dateText.setText(date + UplusUtils.getWhiteSpace() + ResourceUtil.getString(R.string.come_from_ztmomo));
			holder.nameText.setTextColor(ResourceUtil.getColor(R.color.text_color_red));
		}else{
			StringBuilder gradeSb = new StringBuilder();
			if(!TextUtils.isEmpty(topic.getCityName())){
				gradeSb.append(topic.getCityName());
			}
			if(!TextUtils.isEmpty(topic.getGradeName())){
				gradeSb.append(topic.getGradeName());
			}
			String grade = "";
			if(gradeSb.length() > 0){
				grade = UplusUtils.getWhiteSpace() + ResourceUtil.getString(R.string.come_from) + gradeSb.toString();
			}
			holder.isSystem.setVisibility(View.INVISIBLE);
			holder.dateText.setText(date + grade);		
			holder.nameText.setTextColor(ResourceUtil.getColor(R.color.text_color2));
		}
		String content = topic.getContentText();
		holder.contentText.setText(content);
		if(TextUtils.isEmpty(content)){
			holder.contentText.setVisibility(View.GONE);
		}else{
			holder.contentText.setVisibility(View.VISIBLE);
		}
		
		//设置类型与知识点
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
		int contentType = topic.getContentType();
		String typeName = KnowledgeShareManager.getInstance().getContentTypeName(contentType);
		if(!TextUtils.isEmpty(typeName)){
			typeName = UplusUtils.getWhiteSpace() + typeName + UplusUtils.getWhiteSpace();
			spannableString.append(typeName);
			int colorId = KnowledgeShareManager.getInstance().getContentTypeBgColor(contentType);
			BackgroundColorSpan bgSpan = new BackgroundColorSpan(ResourceUtil.getColor(colorId));
			spannableString.setSpan(bgSpan, 0, typeName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan textColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.text_color_white));
			spannableString.setSpan(textColorSpan, 0, typeName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		String subjectName = UplusUtils.getSubjectName(topic.getSubjectId());
		appendStr(spannableString,subjectName);
		
		String knowledgeText = KnowledgeShareManager.getInstance().getKnowledgeText(topic).toString();
		appendStr(spannableString,knowledgeText);
		
		holder.knowledgetText.setText(spannableString);
		if(spannableString.length() > 0){
			holder.knowledgetText.setVisibility(View.VISIBLE);
		}else{
			holder.knowledgetText.setVisibility(View.GONE);
		}
		
		//显示头像
		imageLoader.displayImage(userInfo.getLogoUrl(), holder.headImg ,headImageOptions);
		
		//多个图片的设置
		showContentImage(holder, topic);
		final boolean selfFlag;
		// An empty userId never counts as the owner.
		if(!TextUtils.isEmpty(userId) && userId.equals(userInfo.getAccountId())){
			selfFlag = true;
		}else{
			selfFlag = false;
		}
		
		// Owners get the delete menu and everyone else the report menu; selectTopic is set first
		// because the menu buttons read it.
		holder.pullBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTopic = topic;
				if(selfFlag){
					showDeleteMenu();
				}else{
					showInformMenu();
				}
			}
		});
		// Only system topics by someone else hide the button.
		if(topic.isSystem() && !selfFlag){
			holder.pullBtn.setVisibility(View.INVISIBLE);
		}else{
			holder.pullBtn.setVisibility(View.VISIBLE);
			holder.isSystem.setVisibility(View.INVISIBLE);
		}
		
		//显示赞人员头像列表
		List<String> headUrls = topic.getPraiseUserLogos();
		headImgLayout.setHeadUrls(headUrls);

		updatePraiseCount();
	}

	/**
	 * Runs once per activity because of isFirstLoad. Several images become squares of maxWidth. A
	 * single image keeps its aspect ratio within maxWidth by maxHeight. For example, with 600 by
	 * 300 bounds, 400x800 becomes 150x300 and 1200x300 becomes 600x150. A single image with no
	 * known size falls back to a maxWidth square.
	 */
	private void showContentImage(final Holder holder , final KnowledgeShareTopic topic){
		if(isFirstLoad){
			isFirstLoad = false;
		}else{
			return;
		}
		LogUtil.d(TAG , "showContentImage");
		final List<String> contentImageUrls = topic.getContentImageUrls();
		final List<ImageSize> contentImageSizes = topic.getContentImageSizes();
		final int size = UplusUtils.getListSize(contentImageUrls);
		final int maxWidth = getImageMaxWidth(size);
		final int maxHeight = (int)getResources().getDimension(R.dimen.knowledge_share_topic_list_img_max_height);
		final float maxWhRatio = 1.0f * maxWidth / maxHeight ;
		for (int i = 0; i < holder.contentImg.length; i++) {
			if(i < size){
				imageLoader.displayImage(contentImageUrls.get(i), holder.contentImg[i], options);
				holder.contentImg[i].setVisibility(View.VISIBLE);
				int width = maxWidth;
				int height = width;
				if(size == 1){
					ImageSize imageSize = UplusUtils.getListItem(contentImageSizes, 0);
					if(imageSize != null){
						float  whRatio = 1.0f * imageSize.getWidth() / imageSize.getHeight();
						if(maxWhRatio >= whRatio){
							height = Math.min(imageSize.getHeight(), maxHeight) ;
							width = (int) (height * whRatio);
						}else{ 
							width = Math.min(imageSize.getWidth(), maxWidth) ;
							height = (int) (width / whRatio);
						}
					}
				}else if(size > 1){
					width = maxWidth;
					height = width;
				}
				ViewGroup.LayoutParams params = holder.contentImg[i].getLayoutParams();
				params.width = width ;
				params.height = height;
				final ImageView imageView = holder.contentImg[i];
				final String url = UplusUtils.getLargeBmUrl(contentImageUrls.get(i));
				// Opens the large picture only once a bitmap has been loaded into the view,
				// passing both the bitmap and the large-image URL.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Drawable drawable = imageView.getDrawable();
						if(drawable != null && drawable instanceof BitmapDrawable){
							Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
							if(bm != null){
								ActivityUtils.toLargePictureActivity(KnowledgeShareTopicDetailActivity.this, bm ,url);
							}
						}
					}
				});
			}else{
				holder.contentImg[i].setVisibility(View.GONE);
			}
		}
		
		holder.pullBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPosition = -1;
				showInputMethod();
			}
		});
	}
	
	/**
	 * Splits the screen width, less both edge margins and the gaps between images, evenly among
	 * them; for example, (1080 - 2*30 - 2*10) / 3 = 333 for three images.
	 */
	private int getImageMaxWidth(int size){
		float edgeMargin = this.getResources().getDimension(R.dimen.general_edge_horizontal_margin);
		float childMargin = this.getResources().getDimension(R.dimen.general_content_left_margin_small);
		int maxWidth = (int) ((UplusConfig.SCREEN_WIDTH - 2 * edgeMargin - (size - 1)  * childMargin) / size);
		return maxWidth;
	}
	
	/**
	 * 拉取讨论详情
	 * @param topicId
	 * @param isBackground 是否后台拉取
	 */
	private void loadTopic(String topicId , final boolean isBackground){
		OnResponseListener onResponse = new OnResponseListener() {
			@Override
			public void onResponse(NetResponse response) {
				if(!isFinishing()){
					if(!isBackground){
						cpd.dismiss();
					}
					if(UplusUtils.isResponseSucess(response)){
						Object value = response.getData("result");
						if (value != null) {
							topic = (KnowledgeShareTopic) value;
							initTopicView(headView, topic);
							if(!isBackground){
								commentsListView.setVisibility(View.VISIBLE);
								commentsListView.pullRefresh();
							}
						}
					}else if(!isBackground){
						String desc = NetResponse.getDesc(response, getString(R.string.data_loaded_failed));
						UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, desc , Gravity.CENTER);
						finish();
					}
				}
			}
		};
		if(!isBackground){
			cpd.show();
		}
		KnowledgeShareManager.getInstance().getTopicDetailAsync(onResponse, topicId);
	}
	
	/**
	 * The popup is built on first use and reused later. Its delete button reads selectTopic at
	 * click time, so it always acts on the topic whose button was tapped last. The popup is
	 * focusable and closes on outside touches, with a transparent background.
	 */
	private void showDeleteMenu(){
		if(mDeleteMenu == null){
			View view = getLayoutInflater().inflate(R.layout.knowledge_share_opt_menu_layout, null);
			mDeleteMenu = new PopupWindow(view , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
			mDeleteMenu.setFocusable(true);
			mDeleteMenu.setOutsideTouchable(true);
			mDeleteMenu.setBackgroundDrawable(new ColorDrawable(0));
			View delete = view.findViewById(R.id.ok_btn);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteTopic(selectTopic);
					mDeleteMenu.dismiss();
				}
			});
			View cancel = view.findViewById(R.id.cancel_btn);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeleteMenu.dismiss();
				}
			});
			
			View backgroud = view.findViewById(R.id.backgroud);
			backgroud.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDeleteMenu.dismiss();
				}
			});
		}
		mDeleteMenu.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * On success isDelete and the result are set before finish, so the caller receives the
	 * deletion; a null topic sends nothing.
	 */
	private void deleteTopic(final KnowledgeShareTopic topic){
		if(topic != null){
			OnResponseListener onResponse = new OnResponseListener() {
				@Override
				public void onResponse(NetResponse response) {
					if (response != null && 110 == response.getCode()) {
						isDelete = true;
						setResultData();
						finish();
						UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, getString(R.string.knowledge_share_delete_topic_sucess), Gravity.CENTER);
					}else{
						String desc = NetResponse.getDesc(response, getString(R.string.knowledge_share_opt_topic_failed));
						UplusUtils.showToast(KnowledgeShareTopicDetailActivity.this, desc, Gravity.CENTER);
					}
				}
			};
			KnowledgeShareManager.getInstance().deleteKnowledgeShareTopicAsync(onResponse, topic);
		}
	}
	
	/**
	 * Reuses the same menu layout with the first button relabeled; it passes selectTopic to the
	 * report screen under the "topic" key.
	 */
	private void showInformMenu(){
		if(mInformMenu == null){
			View view = getLayoutInflater().inflate(R.layout.knowledge_share_opt_menu_layout, null);
			mInformMenu = new PopupWindow(view , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
			mInformMenu.setFocusable(true);
			mInformMenu.setOutsideTouchable(true);
			mInformMenu.setBackgroundDrawable(new ColorDrawable(0));
			TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
			okBtn.setText(R.string.knowledge_share_inform);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(KnowledgeShareTopicDetailActivity.this , KnowledgeShareInformActivity.class);
					intent.putExtra("topic", selectTopic);
					startActivity(intent);
					mInformMenu.dismiss();
				}
			});
			View cancel = view.findViewById(R.id.cancel_btn);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mInformMenu.dismiss();
				}
			});
			
			View backgroud = view.findViewById(R.id.backgroud);
			backgroud.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mInformMenu.dismiss();
				}
			});
		}
		mInformMenu.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
	/**
	 * Depends on praiseCountText having been set by createNewHolder.
	 */
	private void updatePraiseCount(){
		praiseCountText.setText(UplusUtils.getCommentNumStr(topic.getPraiseCount())+ ResourceUtil.getString(R.string.praise_num));
	}
	
	/**
	 * Changes the topic's avatar list in place: praising puts the user's avatar first, and
	 * unpraising removes the first entry equal to it. A null list is left untouched, and no
	 * avatars are updated.
	 */
	private void updatePraiseUserLogo(boolean isCheckecd){
		List<String> praiseUserLogos = topic.getPraiseUserLogos();
		if(praiseUserLogos != null){
			if(isCheckecd){
				praiseUserLogos.add(0, userLogo);
			}else{
				praiseUserLogos.remove(userLogo);
			}
			headImgLayout.setHeadUrls(praiseUserLogos);
		}
	}
	
	/**
	 * Blank strings are skipped; a space is added before the new text only when the builder
	 * already holds text.
	 */
	private void appendStr(SpannableStringBuilder spannableString , String str){
		if(!UplusUtils.isTrimTextEmpty(str)){
			spannableString.append(spannableString.length() > 0 ? (UplusUtils.getWhiteSpace() + str) : str);
		}
	}
	
	/**
	 * Each call replaces the previous result, so the intent sent back is the one from the last
	 * call.
	 */
	private void setResultData(){
		Intent intent = new Intent();
		intent.putExtra(DATA_KEY_TOPIC, topic);
		intent.putExtra(DATA_KEY_IS_DELETE, isDelete);
		this.setResult(RESULT_OK, intent);
	}
	
	/**
	 * A height change of at least a fifth of the screen counts as the keyboard opening or closing.
	 * For example, on a 1920 px screen the limit is 384, so going from 1800 to 1000 scrolls the
	 * list. A taller view hides the edit bar. The check on oldh skips the first layout, and an
	 * unknown screen height lets any change through.
	 */
	private ResizeSizeRelativeLayout.OnSizeChangedListener sizeChangedListener = new ResizeSizeRelativeLayout.OnSizeChangedListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldW, int oldh) {
			LogUtil.i(TAG, "rootView size changed : " + h + "  " + oldh);
			if(oldh > 10){
				int changedSize = h - oldh;
				if(UplusConfig.SCREEN_HEIGH <= 0 || Math.abs(changedSize) >= UplusConfig.SCREEN_HEIGH / 5){
					if(changedSize > 0){//虚拟键盘关闭
						editLayout.setVisibility(View.GONE);
					}else{
						scrollListView();
					}
				}
			}
		}
	};
}
