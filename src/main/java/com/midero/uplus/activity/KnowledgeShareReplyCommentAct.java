package com.midero.uplus.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.midero.uplus.R;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.OnResponseListener;
import com.midero.uplus.knowledgeshare.KnowledgeShareComment;
import com.midero.uplus.knowledgeshare.KnowledgeShareManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

public class KnowledgeShareReplyCommentAct extends BaseActivity{
	private EditText editText;
	private View sendView;
	private View cancelView;
	private KnowledgeShareComment discussReply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reply);
		initData(savedInstanceState);
		initView();
	}
	
	private void initData(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			discussReply = (KnowledgeShareComment) savedInstanceState.getSerializable("discussReply");
		}
		if(discussReply == null){
			discussReply = (KnowledgeShareComment) getIntent().getSerializableExtra("discussReply");
		}
	}
	
	private void initView() {
		cancelView = findViewById(R.id.cancel_btn);
		cancelView.setOnClickListener(this);
		sendView = findViewById(R.id.send_btn);
		sendView.setOnClickListener(this);
		sendView.setClickable(false);
		editText = (EditText) findViewById(R.id.edit_text);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s)){
					sendView.setSelected(false);
					sendView.setClickable(false);
				} else {
					sendView.setSelected(true);
					sendView.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.send_btn:
			String commitText = editText.getText().toString();
			if(!UplusUtils.isTrimTextEmpty(commitText)){
				if(commitText.length() > 500){
					UplusUtils.showToast(KnowledgeShareReplyCommentAct.this, getString(R.string.max_content_length), Gravity.CENTER);
					return;
				}
				KnowledgeShareComment commitReply = getCommitReply(commitText);
				startCommitReply(commitReply);
			}
			break;

		default:
			break;
		}
	}
	
	private void startCommitReply(KnowledgeShareComment reply) {
		showProgressDialog(getString(R.string.commit_feedback));
		OnResponseListener listener = new OnResponseListener() {
			
			@Override
			public void onResponse(NetResponse netResponse) {
				LogUtil.d(TAG, "onResponse " + netResponse);
				dismissProgressDialog();
				if (netResponse == null || 110 != netResponse.getCode()) {
					String errorDesc = NetResponse.getDesc(netResponse,
							getString(R.string.knowledge_share_add_comment_failed));
					UplusUtils.showToast(KnowledgeShareReplyCommentAct.this, errorDesc,
							Gravity.CENTER);
					return;
				}
				editText.setText("");
				dismissProgressDialog();
				finish();
				UplusUtils.showToast(KnowledgeShareReplyCommentAct.this, getString(R.string.knowledge_share_add_comment_sucess),
						Gravity.CENTER);
			}
		};
		KnowledgeShareManager.getInstance().addCommentAsync(listener, reply);
	}
	
	private KnowledgeShareComment getCommitReply(String commitText) {
		KnowledgeShareComment replyBean = new KnowledgeShareComment();
		KnowledgeShareComment replyKnowledgeShareComment = discussReply;
		replyBean.setContentText(commitText);
		if(replyKnowledgeShareComment != null){
			replyBean.setTopicId(replyKnowledgeShareComment.getTopicId());
			replyBean.setCommentId(replyKnowledgeShareComment.getId());
		}
		return replyBean;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "onKeyDown");
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
