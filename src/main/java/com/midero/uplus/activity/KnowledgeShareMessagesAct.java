package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.adapter.KnowledgeShareCommentAdapter;
import com.midero.uplus.business.RefreshInfosManager;
import com.midero.uplus.event.KnowledgeShareNewMsgEvent;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.OnResponseListener;
import com.midero.uplus.knowledgeshare.KnowledgeShareComment;
import com.midero.uplus.knowledgeshare.KnowledgeShareManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.refreshlistview.KJListView;
import com.midero.uplus.widget.refreshlistview.KJRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class KnowledgeShareMessagesAct extends BaseActivity {
	private KnowledgeShareComment currentReply;
	private View backView;
	private TextView titleText;
	private View noInfoLayout;
	private TextView noInfoText;
	private ImageView noInfoImg;
	private KJListView commentsListView;
	private RefreshInfosManager<KnowledgeShareComment> replyManager = new RefreshInfosManager<KnowledgeShareComment>();
	
	private View menuView;
	private View replyView;
	private View seePostView;
	private View cancelView;
	private KnowledgeShareCommentAdapter commentsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_messages);
		replyManager.setPageCount(20);
		initData();
		initView();
		commentsListView.pullRefresh();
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
		commentsAdapter = new KnowledgeShareCommentAdapter(this,replyManager.getInfos());
		commentsAdapter.showToUser(false);
		commentsListView.setAdapter(commentsAdapter);
		commentsListView.setPullRefreshEnable(true);
		commentsListView.setOnRefreshListener(new KJRefreshListener() {

			@Override
			public void onRefresh() {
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
				currentReply = (KnowledgeShareComment) parent.getItemAtPosition(position);
				if(!currentReply.isSystemMessage()){
					menuView.setVisibility(View.VISIBLE);
				}else{
					UplusUtils.showToast(KnowledgeShareMessagesAct.this,
							getString(R.string.knowledge_share_system_message_can_not_replay_tip),
							Gravity.CENTER);
				}
			}
		});
		refreshView();
	}
	
	private void refreshView() {
		refreshNoInfoView();
		refreshListView();
	}

	private void refreshNoInfoView() {
		if(replyManager.getInfosSize() ==0){
			noInfoLayout.setVisibility(View.VISIBLE);
			noInfoText.setText(R.string.no_messages_str);
			return;
		}
		noInfoLayout.setVisibility(View.GONE);
	}
	
	private void showLoadingView(boolean isLoading) {
		if(isLoading && replyManager.getInfosSize() == 0){
			noInfoLayout.setVisibility(View.VISIBLE);
			noInfoText.setText(R.string.discuss_loading_str);
			noInfoImg.setImageResource(R.drawable.momo_256);
			return;
		}
		noInfoLayout.setVisibility(View.GONE);
	}
	
	private void showErrorView(boolean isError) {
		if(isError){
			noInfoLayout.setVisibility(View.VISIBLE);
			noInfoImg.setImageResource(R.drawable.momo_256_surprise);
			noInfoText.setText(getString(R.string.knowledge_share_topic_list_error));
			return;
		}
		noInfoLayout.setVisibility(View.GONE);
	}

	
	private void refreshListView() {
		if(commentsListView != null){
			commentsAdapter.setReplyList(replyManager.getInfos());
			commentsAdapter.notifyDataSetChanged();
			if(replyManager.haveMoreInfos()){
				commentsListView.setPullLoadEnable(true);
			} else {
				commentsListView.setPullLoadEnable(false);
			}
		}
	}
	
	private void flagNoNewMsg() {
		EventBus.getDefault().removeStickyEvent(KnowledgeShareNewMsgEvent.class);
	}
	
	private void startRefreshComments() {
		OnResponseListener listener = new OnResponseListener() {

			@Override
			public void onResponse(NetResponse netResponse) {
				LogUtil.d(TAG, "onResponse " + netResponse);
				commentsListView.stopPullRefresh();
				if (netResponse == null || 110 != netResponse.getCode()) {
					String errorDesc = NetResponse.getDesc(netResponse,
							getString(R.string.data_loaded_failed));
					UplusUtils.showToast(KnowledgeShareMessagesAct.this, errorDesc,
							Gravity.CENTER);
					if(replyManager.getInfosSize() == 0){
						showErrorView(true);
					}
					return;
				}
				List<KnowledgeShareComment> replyList = null;
				Object dataObject = netResponse.getData("result");
				if (dataObject != null) {
					replyList = (List<KnowledgeShareComment>) dataObject;
				}
				replyManager.setInfos(replyList);
				commentsListView.stopPullRefresh();
				refreshView();
				flagNoNewMsg();
			}
		};
		KnowledgeShareManager.getInstance().getUnReadReplyListAsync(listener, 0);
	}
	
	private void startLoadMoreComments() {
		OnResponseListener listener = new OnResponseListener() {
			
			@Override
			public void onResponse(NetResponse netResponse) {
				LogUtil.d(TAG, "onResponse " + netResponse);
				commentsListView.stopLoadMore();
				if (netResponse == null || 110 != netResponse.getCode()) {
					String errorDesc = NetResponse.getDesc(netResponse,
							getString(R.string.data_loaded_failed));
					UplusUtils.showToast(KnowledgeShareMessagesAct.this, errorDesc,
							Gravity.CENTER);
					return;
				}
				List<KnowledgeShareComment> replyList = null;
				Object dataObject = netResponse.getData("result");
				if (dataObject != null) {
					replyList = (List<KnowledgeShareComment>) dataObject;
				}
				replyManager.setCacheInfos(replyList);
				refreshListView();
			}
		};
		KnowledgeShareComment lastReply = replyManager.getLastInfo();
		long time = 0;
		if(lastReply != null){
			time = lastReply.getTime();
		}
		KnowledgeShareManager.getInstance().getUnReadReplyListAsync(listener,time);
	}
	
    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reply_btn:
			menuView.setVisibility(View.GONE);
			if(currentReply!=null){
				Intent replyIntent = new Intent(
						KnowledgeShareMessagesAct.this,
						KnowledgeShareReplyCommentAct.class);
				replyIntent
						.putExtra("discussReply", currentReply);
				startActivity(replyIntent);
			}
			break;
		case R.id.back_view:
			finish();
			break;
		case R.id.menu_view:
			menuView.setVisibility(View.GONE);
			break;
		case R.id.see_post_btn:
			menuView.setVisibility(View.GONE);
			if(currentReply!=null){
				Intent seeIntent = new Intent(
						KnowledgeShareMessagesAct.this,
						KnowledgeShareTopicDetailActivity.class);
				seeIntent
						.putExtra("discussReply", currentReply);
				startActivity(seeIntent);
			}
			break;
		case R.id.cancel_btn:
			menuView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
}
