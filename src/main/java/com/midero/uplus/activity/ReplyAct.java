/*
 * Lets the user write a reply to a discussion entry passed in the launching intent as the
 * serializable extra discussReply. The send button stays disabled until text is entered. On send,
 * the text is checked, wrapped by getCommitReply into a new DiscussReply addressed to the original
 * entry and its author, and posted by a CommitDiscussReplyTask. Its callback closes the screen on
 * success, or shows an error toast and leaves the text in place on failure.
 */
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
import com.midero.uplus.asynctask.CommitDiscussReplyTask;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.model.discuss.DiscussReply;
import com.midero.uplus.model.discuss.TopicUserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

public class ReplyAct extends BaseActivity {
    private View cancelView;
    private View sendView;
    private EditText editText;
    /**
     * The entry being replied to, not the reply being written; it is kept across recreation under
     * the key discussReply.
     */
    private DiscussReply discussReply;
    private CommitDiscussReplyTask commitDiscussReplyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reply);
        initData(savedInstanceState);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("discussReply", discussReply);
    }

    private void initData(Bundle savedInstanceState) {
        // Saved state wins over the intent so a recreated screen keeps the entry it was opened
        // for; getCommitReply needs the result to be non-null.
        if (savedInstanceState != null) {
            discussReply = (DiscussReply) savedInstanceState.getSerializable("discussReply");
        } else {
            discussReply = (DiscussReply) getIntent().getSerializableExtra("discussReply");
        }
    }

    private void initView() {
        cancelView = findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(this);
        sendView = findViewById(R.id.send_btn);
        sendView.setOnClickListener(this);
        // Send starts disabled, and onTextChanged switches clickable and selected together, so the
        // selected state gives the enabled look; any non-empty text, even only spaces, enables it.
        sendView.setClickable(false);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    sendView.setSelected(false);
                    sendView.setClickable(false);
                } else {
                    sendView.setSelected(true);
                    sendView.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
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
                String content = editText.getText().toString();
                // Whitespace-only text is ignored without a message, and anything over 500
                // characters is refused with a toast, so 501 characters never reach the task.
                if (!UplusUtils.isTrimTextEmpty(content)) {
                    if (content.length() > 500) {
                        UplusUtils.showToast(this, getString(R.string.max_content_length), Gravity.CENTER);
                        return;
                    }
                    startCommitReply(getCommitReply(content));
                }
                break;
        }
    }

    private void startCommitReply(DiscussReply discussReply){
        showProgressDialog(getString(R.string.commit_feedback));
        // A task still held from an earlier tap is cancelled and dropped first, so the earlier
        // request is abandoned before the new one starts.
        if (commitDiscussReplyTask != null) {
            commitDiscussReplyTask.cancel(true);
            commitDiscussReplyTask = null;
        }
        commitDiscussReplyTask = new CommitDiscussReplyTask();
        commitDiscussReplyTask.setDiscussReply(discussReply);
        commitDiscussReplyTask.setCommitReplyCallback(new CommitDiscussReplyTask.CommitReplyCallback() {
            @Override
            public void onSuccess(DiscussReply reply) {
                // Success closes the screen; on error it stays open so the user can retry with the
                // same text.
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onError() {
                dismissProgressDialog();
                UplusUtils.showToast(ReplyAct.this, getString(R.string.data_loaded_failed), Gravity.CENTER);
            }
        });
        commitDiscussReplyTask.execute();
    }
    private DiscussReply getCommitReply(String content) {
        DiscussReply reply = new DiscussReply();
        reply.setContent(content);
        reply.setChannel(getString(R.string.channel_id));
        // Post, topic and publisher are copied from the entry being answered, while phase and
        // subject come from the current user and the settings, turned into strings by
        // concatenation with an empty string.
        reply.setPostId(discussReply.getPostId());
        reply.setTopicTitle(discussReply.getTopicTitle());
        reply.setPublisher(discussReply.getPublisher());
        reply.setPhaseId("" + UserInfoManager.getInstance().getCurrentUserInfo().getStudyPhase());
        reply.setSubject("" + SettingManager.getInstance().getSubjectId());
        reply.setTopicId(discussReply.getTopicId());
        TopicUserInfo topicUserInfo = new TopicUserInfo();
        // The current user becomes the author, and the entry's own id and author become the reply
        // target, so the entry must carry an author.
        topicUserInfo.setId(UserInfoManager.getInstance().getCurrentUserInfo().getAccountId());
        topicUserInfo.setName(UserInfoManager.getInstance().getCurrentUserInfo().getUserName());
        reply.setAuther(topicUserInfo);
        reply.setToReplyId(discussReply.getId());
        reply.setToUserId(discussReply.getAuther().getId());
        reply.setToUserName(discussReply.getAuther().getName());
        return reply;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG,"onKeyDown");
        // Back finishes the screen, and the key is still passed on to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
