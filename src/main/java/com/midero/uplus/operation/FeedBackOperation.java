/*
 * Collects a user's written feedback on one problem through a dialog and submits it on a
 * background thread. operation() stores the ProblemFeedback from its first argument and shows the
 * dialog. The dialog's content view is inflated again on every show and prefilled from
 * feedbackInfo and the problem's title. The submit button runs doFeedBack, which checks the text
 * and the network, closes the dialog and starts submitRunnable. The runnable posts a result code
 * to the shared handler, and handleMessage turns that code into a toast and closes the progress
 * dialog.
 */
package com.midero.uplus.operation;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.CheckHaveFeedInfo;
import com.midero.uplus.business.FeedbackBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.ProblemFeedback;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CommonDialog;
import com.midero.uplus.widget.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.Map;

public class FeedBackOperation extends Operation {
	/**
	 * Message codes sent from submitRunnable to handleMessage; NET_ERROR and FALSE end in the same
	 * failure toast.
	 */
	private static final int COMMIT_FEEDBACK_FALSE = 0x01;
	private static final int COMMIT_FEEDBACK_SUCCESS = 0x02;
	private static final int COMMIT_FEEDBACK_NET_ERROR = 0x03;
	
	private CommonDialog feedbackDialog;
	private EditText feedBackEditText;
	private TextView feedBackInfoText;
	private ProblemFeedback problemFeedback;
	/**
	 * Text shown in the edit box when the dialog opens; it is set by setFeedbackInfo and cleared
	 * only after a successful submit.
	 */
	protected String feedbackInfo;
	
	public FeedBackOperation(Context context) {
		super(context);
	}

	public void setFeedbackInfo(String feedbackInfo) {
		this.feedbackInfo = feedbackInfo;
	}

	@Override
	public void operation(Object... args) {
		// With no arguments nothing happens; otherwise the first argument must be a
		// ProblemFeedback, because getFeedbackContentView reads its title.
		if(args == null || args.length == 0) {
			return;
		}
		problemFeedback = (ProblemFeedback) args[0];
		showFeedbackDialog();
	}

	protected void showFeedbackDialog() {
		// The dialog is built once, but every show hands it a newly inflated view, so
		// feedBackEditText and feedBackInfoText always point at the newest view. On the first show
		// getFeedbackContentView runs twice: once for the constructor and once for showDialog.
		if(feedbackDialog == null) {
			feedbackDialog = new CommonDialog(getContext(), getFeedbackContentView(), 
					new String[] {getString(R.string.feedback_query), getString(R.string.cancel_btn), getString(R.string.submit_str)}, 0);
			feedbackDialog.setOnDialogButtonClickListener(feedBackClickListener);
		}
		feedbackDialog.showDialog(getFeedbackContentView());
	}

	protected void cancelFeedbackDialog() {
		if(feedbackDialog != null) {
			feedbackDialog.dismiss();
		}
	}

	/**
	 * Precondition: operation() must have set problemFeedback, since its title is read here. A
	 * null feedbackInfo or title is shown as an empty string.
	 */
	protected View getFeedbackContentView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.feedback_dialog_content, null);
		feedBackEditText = (EditText) view.findViewById(R.id.feed_back_edit);
		feedBackEditText.setText(feedbackInfo != null ? feedbackInfo : "");
		feedBackInfoText =(TextView) view.findViewById(R.id.feed_back_info);
		String infoText = problemFeedback.getTitle();
		if(infoText == null) {
			infoText = "";
		}
		feedBackInfoText.setText(infoText);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}
	
	/**
	 * The progress dialog is shown first and closed on every early exit. Empty text or text over
	 * 250 characters leaves the feedback dialog open so the user can edit it; for example 251
	 * characters is rejected and 250 is accepted. Because the caller trims first, surrounding
	 * spaces do not count toward the limit.
	 */
	protected void doFeedBack(String feedbackWordStr) {
		showProgressDialog(getString(R.string.commit_feedback));
		if(TextUtils.isEmpty(feedbackWordStr)) {
			UplusUtils.showToast(getContext(), getString(R.string.toast_feedback_null), Gravity.CENTER);
			dismissProgressDialog();
			return;
		}
		if(feedbackWordStr.length() > 250) {
			UplusUtils.showToast(getContext(), getString(R.string.feedback_content_limite), Gravity.CENTER);
			dismissProgressDialog();
			return;	
		}
		
		// With no network the feedback dialog is closed as well, unlike the two checks above.
		if(!NetworkStatus.getInstance(getContext()).isNetWorkEnable()) {
			UplusUtils.showToast(getContext(), getResources().getString(R.string.submit_feed_error), Gravity.CENTER);
			cancelFeedbackDialog();
			dismissProgressDialog();
			return;
		}
		
		// submitRunnable reads the EditText again instead of using feedbackWordStr, so the text it
		// sends is not trimmed. A new thread is started for each submit.
		cancelFeedbackDialog();
		new Thread(submitRunnable).start();
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case COMMIT_FEEDBACK_SUCCESS:
			clearFeedbackContent();
			dismissProgressDialog();
			UplusUtils.showToast(getContext(), getString(R.string.send_success), Gravity.CENTER);
			dismissProgressDialog();
			break;
		case COMMIT_FEEDBACK_NET_ERROR:
		case COMMIT_FEEDBACK_FALSE:
			dismissProgressDialog();
			UplusUtils.showToast(getContext(), getString(R.string.send_false), Gravity.CENTER);
			break;
		default:
			dismissProgressDialog();
			break;
		}
		super.handleMessage(msg);
	}

	private void clearFeedbackContent() {
		feedbackInfo = null;
	}

	/**
	 * Right button submits the trimmed text; left button empties the edit box and closes the
	 * dialog.
	 */
	private OnDialogButtonClickListener feedBackClickListener = new OnDialogButtonClickListener() {
		public void onRightButtonClick(Object msg) {
			LogUtil.i(TAG, "feedback submit btn clicked!");
			doFeedBack(feedBackEditText.getText().toString().trim());
		}
		public void onLeftButtonClick(Object msg) {
			feedBackEditText.setText(null);
			cancelFeedbackDialog();
		}
		public void onDialogDismiss(Object msg) {
		}
	};
	
	/**
	 * Builds the request map from the current user's account id, the edit text and the problem's
	 * type, id, title and publisher, then sends it through FeedbackBusiness.
	 */
	private Runnable submitRunnable = new Runnable() {
		public void run() {
			try {
				LogUtil.i(TAG, "feedback submit thread is Run!");
				FeedbackBusiness feedbackBusiness = new FeedbackBusiness(getContext());
				PreferStore ps = PreferStoreManager.getInstance().getPreferStore();
				Map<String, Object> paramters = new HashMap<String, Object>();
				paramters.put("userId", UserInfoManager.getInstance().getCurrentUserInfo().getAccountId());
				paramters.put("text", feedBackEditText.getText().toString());
				paramters.put("type", problemFeedback.getType());
				paramters.put("problemId", problemFeedback.getProblemId());
				paramters.put("title", problemFeedback.getTitle());
				paramters.put("publishers", problemFeedback.getPublisher());
				Map<String, ?> params = feedbackBusiness.commitFeedback(paramters);
				String resultCode = (String) params.get("resultCode");
				// Only the result code string "110" counts as success, and any other value, null
				// included, posts FALSE. On success checkFeedInfo runs on this worker thread
				// before the success message is posted.
				if("110".equals(resultCode)) {
					new CheckHaveFeedInfo(getContext()).checkFeedInfo(ps.getCurrentUserId());
					handler.sendEmptyMessage(COMMIT_FEEDBACK_SUCCESS);
				}else{
					handler.sendEmptyMessage(COMMIT_FEEDBACK_FALSE);
				}
			} catch (JsondataException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(COMMIT_FEEDBACK_FALSE);
			} catch (NetworkException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(COMMIT_FEEDBACK_NET_ERROR);
			} catch (NetworkConnectException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(COMMIT_FEEDBACK_NET_ERROR);
			}
		}
	};
	
}
