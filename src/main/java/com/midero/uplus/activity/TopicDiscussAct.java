/*
 * Screen for reading and posting comments on a problem's discussion topic. The problem, topic
 * title and publisher come from the intent on first launch, or from saved state after recreation.
 * The problem id becomes the object id of a DiscussFragment shown in R.id.frag_content. Submitting
 * text builds a DiscussTopic from that data plus the current user, subject and phase, and sends it
 * with CommitDiscussTask; on success the input is cleared and the fragment receives the new entry.
 * A touch outside the input bar can dismiss the soft keyboard.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.asynctask.CommitDiscussTask;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.fragment.DiscussFragment;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.model.discuss.TopicUserInfo;
import com.midero.uplus.service.DiscussManager;
import com.midero.uplus.service.DiscussType;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.UplusUtils;

import java.io.Serializable;

public class TopicDiscussAct extends BaseActivity {

	private View backView;
	private TextView titleText;
	private View editLayout;
	private EditText editText;
	private View submitView;
	/**
	 * Created together with the activity, so initData can set its object id before initView
	 * attaches it.
	 */
	private DiscussFragment discussFragment = new DiscussFragment();
	private String objectId;
	private String topicTittle;
	private String publisher;
	private CommitDiscussTask  commitDiscussTask;
	private Problem problem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_topicdiscuss);
		initData(savedInstanceState);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initData( Bundle saveInstanceState ) {
		Serializable obj;
		// Saved state takes priority so the values survive recreation. Its keys match those
		// written in onSaveInstanceState.
		if(saveInstanceState!=null){
			obj = saveInstanceState.getSerializable("problem");
			topicTittle = saveInstanceState.getString("topic_tittle");
			publisher = saveInstanceState.getString("publisher");
		}else{
			obj = getIntent().getSerializableExtra("problem");
			topicTittle = getIntent().getStringExtra("topic_tittle");
			publisher = getIntent().getStringExtra("publisher");
		}
		if(obj!=null){
			problem  = (Problem)obj;
		}
		// A missing problem leaves objectId null, and that null is passed to the fragment and to
		// every topic posted from this screen.
		objectId = problem == null ? null : problem.getId();
		// Switches the shared DiscussManager instance to topic scope before the fragment is
		// attached.
		DiscussManager.getInstance(this).setCurrentScopType(DiscussType.PostType.TopicType);
		discussFragment.setObjectId(objectId);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		 outState.putString("topic_tittle",topicTittle);
		 outState.putString("publisher",publisher);
		 // The problem is stored as a Serializable, which matches the getSerializable read in
		 // initData.
		 outState.putSerializable("problem",problem); 
		super.onSaveInstanceState(outState);
	}
	
	private void initView(){
		backView = findViewById(R.id.back_view);
		backView.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tittle_text);
		titleText.setText(getString(R.string.study_tittle));

		editLayout = findViewById(R.id.foot_layout);
		editText = (EditText) findViewById(R.id.edittext);
		submitView = findViewById(R.id.submit_btn);
		submitView.setOnClickListener(this);
		
		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		tran.replace(R.id.frag_content, discussFragment);
		tran.commit();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_view:
			this.finish();
			break;
		case R.id.submit_btn://发送评论
			String content = editText.getText().toString();
			// Blank or whitespace-only text is ignored without any message.
			if(UplusUtils.isTrimTextEmpty(content)){
				break;
			}
			// Length is checked on the untrimmed text, so 501 characters counting spaces is
			// rejected with a toast.
			if(content.length()>500){//不能大于500
				UplusUtils.showToast(this, getString(R.string.max_content_length), Gravity.CENTER);
				break;
			}
			startCommitDiscuss(createCommitDiscuss(content));
			break;
		}
	}
	

	public void startCommitDiscuss(DiscussTopic discussTopic){
		// The progress dialog is shown before the task starts, and both callback paths dismiss it.
		showProgressDialog(getString(R.string.commit_feedback));
		// Any earlier task is cancelled and dropped, so the activity tracks at most one commit
		// task at a time.
		if(commitDiscussTask!=null){
			commitDiscussTask.cancel(true);
			commitDiscussTask = null;
		}
		commitDiscussTask = new CommitDiscussTask();
		commitDiscussTask.setDiscussTopic(discussTopic);
		commitDiscussTask.setCallback(new CommitDiscussTask.CommitDiscussCallback() {
			
			@Override
			public void onSuccess(DiscussTopic discussTopic) {
				dismissProgressDialog();
				// The input is cleared only on success, so text from a failed send stays in the
				// field and can be sent again.
				editText.setText("");
				discussFragment.commitDiscussSucess(discussTopic);
			}
			
			@Override
			public void onError() {
				dismissProgressDialog();
				UplusUtils.showToast(TopicDiscussAct.this, getString(R.string.send_false), Gravity.CENTER);
			}
		});
		commitDiscussTask.execute();
		
	}
	
	public DiscussTopic createCommitDiscuss(String content){
		DiscussTopic discussTopic = new DiscussTopic();
		TopicUserInfo userInfo = new TopicUserInfo();
		// Reads the current user info three times, so it must be non-null whenever a comment is
		// submitted.
		userInfo.setName(UserInfoManager.getInstance().getCurrentUserInfo().getUserName());
		userInfo.setId(UserInfoManager.getInstance().getCurrentUserInfo().getAccountId());
		discussTopic.setAuther(userInfo);
		discussTopic.setTopic_id(objectId);
		discussTopic.setTopicTitle(topicTittle);
		discussTopic.setPublisher(publisher);
		// Appending "" turns the numeric ids into strings; a subject id of 3 becomes "3".
		discussTopic.setSubject(SettingManager.getInstance().getSubjectId()+"");
		discussTopic.setPhaseId(UserInfoManager.getInstance().getCurrentUserInfo().getStudyPhase()+"");
		discussTopic.setChannel(getResources().getString(R.string.channel_id));
		discussTopic.setContent(content);
		return discussTopic;
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {//全局分发事件
		// Only ACTION_DOWN is checked. Returning true consumes the touch when the keyboard was
		// actually hidden, so the tap that closes the keyboard does not reach other views.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(UplusUtils.isShouldHideInput(editLayout, ev)){
				if(UplusUtils.hideInputMethod(this, editText)){//隐藏输入法
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
