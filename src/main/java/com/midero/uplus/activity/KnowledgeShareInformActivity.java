/*
 * Lets the user report a knowledge-share topic by picking a reason and sending it with the topic's
 * id. The topic comes from the saved instance state when the activity is recreated, otherwise from
 * the launching intent, and is saved again under the same "topic" key. The radio group sets an
 * integer reason code, and the ok button posts a KnowledgeShareInform through
 * KnowledgeShareManager. The ok button stays disabled behind a progress dialog until the response
 * arrives; success shows a toast and finishes, failure shows the server's description or a default
 * message and keeps the screen open.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;

import com.midero.uplus.R;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.httpservice.OnResponseListener;
import com.midero.uplus.knowledgeshare.KnowledgeShareInform;
import com.midero.uplus.knowledgeshare.KnowledgeShareManager;
import com.midero.uplus.knowledgeshare.KnowledgeShareTopic;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

/**
 * 举报话题界面
 * 
 * 
 */
public class KnowledgeShareInformActivity extends BaseActivity {

    private View okBtn;
    private View cancelBtn;
    /**
     * Starts with the same code the study-unrelated button sets, so this code is sent if the
     * selection is never changed.
     */
    private int informType = 10007;
    private RadioGroup informTypeGroup;
    private ProgressDialog cpd;
    private KnowledgeShareTopic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_share_inform_activity);
        // Runs before initView so the topic is in place before the ok button can call sendInform.
        initData(savedInstanceState);
        cpd = new ProgressDialog(this, ProgressDialog.DIALOG_ICON);
        initView();
    }

    private void initData(Bundle saveInstanceState) {
        // 恢复话题数据
        if (saveInstanceState != null) {
            // A recreated activity uses the copy stored in onSaveInstanceState instead of the
            // intent extra.
            topic = (KnowledgeShareTopic) saveInstanceState.getSerializable("topic");
        } else {
            topic = (KnowledgeShareTopic) getIntent().getSerializableExtra("topic");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored only when present, under the same key initData reads.
        if (topic != null) {
            outState.putSerializable("topic", topic);
        }
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);
        cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        informTypeGroup = (RadioGroup) findViewById(R.id.inform_type_group);
        informTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each reason button maps to its code; an id not listed keeps the code already
                // chosen.
                switch (checkedId) {
                    case R.id.inform_type_study_unrealated:
                        informType = 10007;
                        break;
                    case R.id.inform_type_ask_problem:
                        informType = 10000;
                        break;
                    case R.id.inform_type_content_worthless:
                        informType = 10001;
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel_btn:
                onBackPressed();
                break;
            case R.id.ok_btn:
                sendInform();
                break;
            default:
                break;
        }
    }

    /**
     * 举报
     */
    private void sendInform() {
        // Disabled before the async call so a second tap cannot send a duplicate report;
        // mOnResponseListener enables it again.
        okBtn.setEnabled(false);
        cpd.show();
        KnowledgeShareInform inform = new KnowledgeShareInform();
        inform.setTopicId(topic.getId());
        inform.setType(informType);
        KnowledgeShareManager.getInstance().addInformAsync(mOnResponseListener, inform);
        LogUtil.d(TAG, "sendInform inform:" + inform);
    }

    private OnResponseListener mOnResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(NetResponse response) {
            // Restored on both outcomes; on failure the activity stays open so the user can send
            // again.
            okBtn.setEnabled(true);
            cpd.dismiss();
            if (UplusUtils.isResponseSucess(response)) {
                UplusUtils.showToast(KnowledgeShareInformActivity.this, getString(R.string.inform_tip_sucess), Gravity.CENTER);
                finish();
            } else {
                String desc = NetResponse.getDesc(response, getString(R.string.knowledge_share_opt_topic_failed));
                UplusUtils.showToast(KnowledgeShareInformActivity.this, desc, Gravity.CENTER);
            }
        }
    };
}
