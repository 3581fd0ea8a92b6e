/*
 * Shows the user's feedback conversation and sends new feedback. onResume loads stored feedback
 * through FeedbackBusiness, sorts it oldest first, marks every record as sent and binds it to a
 * FeedbackAdapter that holds the same feedbackRecordList by reference. Submit checks the text and
 * the optional QQ number, appends a pending record to that shared list, then runs submitRunnable
 * on a new thread. The thread reports the outcome only by sending message 1 (success) or 2
 * (failure) to handler, and handleMessage then either marks the last record as sent or removes it.
 * Because the adapter reads the shared list, each change to it is followed by an adapter notify
 * call.
 */
package com.midero.uplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midero.uplus.R;
import com.midero.uplus.adapter.NoFacePicTextWatcher;
import com.midero.uplus.business.FeedbackBusiness;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.Feedback;
import com.midero.uplus.model.FeedbackRecord;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends BaseActivity {
	private EditText qqNumTxt;
	private EditText feedbackWord;
	private TextView submitBtn;
	private Map<String, String> mapResult;
	FeedbackRecord feedbackRecord;
	private RelativeLayout rootRel;
	private View setBackView;
	private TextView tittleText;
	private ListView feedbackServerLin;
	private String userQq;
	private String userId;
	private FeedbackBusiness feedbackBusiness;
	private FeedbackAdapter feedbackAdapter;
	private List<FeedbackRecord> feedbackRecordList;

	/**
	 * Used only by showKeyboard to delay the keyboard toggle; its tasks run on the Timer's own
	 * thread, not the UI thread.
	 */
	Timer timer = new Timer();
	// 点击空白处隐藏软键盘
	View.OnTouchListener ontouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Moving focus to the parent takes it away from the EditTexts, which fires
			// focusChangeListener and hides the keyboard; returning false leaves the touch to the
			// ListView for scrolling and item clicks.
			View view = (View) v.getParent();
			if (view != null) {
				view.requestFocus();
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferStore prefStore = new PreferStore(this);
		userId = prefStore.getCurrentUserId();
		// getQq is called on this result without a null check, so a stored user for the current id
		// is expected.
		UserInfo userInfo = DaoManager.getInstance().getUserDao()
				.getUserInfo(userId);
		setContentView(R.layout.feedback_receive);
		// init() does every findViewById lookup, so it must run before any view field is used
		// below.
		init();

		// 读取缓存中QQ让其显示最近登录的QQ号
		if (!TextUtils.isEmpty(userInfo.getQq())) {
			qqNumTxt.setText(userInfo.getQq());
		}
		// 初始化业务类
		feedbackBusiness = new FeedbackBusiness(this);
		feedbackServerLin.setItemsCanFocus(true);
		feedbackServerLin
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						feedbackServerLin.requestFocus();
					}

				});
		feedbackServerLin.setOnTouchListener(ontouchListener);
		setBackView.setOnClickListener(listener);
		submitBtn.setOnClickListener(listener);
		rootRel.setOnClickListener(listener);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The static flag is cleared on every start, so new feedback counts as seen once this
		// screen is visible.
		NewInfoManager.haveNewFeedBack = false;
	}

	private void init() {
		setBackView = findViewById(R.id.back_view);
		tittleText = (TextView) findViewById(R.id.tittle_text);
		tittleText.setText(getString(R.string.feedback));
		qqNumTxt = (EditText) findViewById(R.id.qq_num_txt);
		feedbackServerLin = (ListView) findViewById(R.id.feedback_server_lin);
		feedbackServerLin.setDivider(null);
		feedbackWord = (EditText) findViewById(R.id.feedback_word2);
		submitBtn = (TextView) findViewById(R.id.submit_btn);
		rootRel = (RelativeLayout) findViewById(R.id.root_layout);
		feedbackWord.setOnFocusChangeListener(focusChangeListener);
		feedbackWord.addTextChangedListener(new NoFacePicTextWatcher(this,
				feedbackWord));
		qqNumTxt.setOnFocusChangeListener(focusChangeListener);
	}

	/**
	 * Called when history exists, so the list rather than the input box has the screen.
	 */
	private void notAutoShowKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(feedbackWord.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showKeyboard() {
		feedbackWord.setFocusable(true);
		feedbackWord.setFocusableInTouchMode(true);
		feedbackWord.requestFocus();
		// requestFocus is called first, and the keyboard toggle follows 500 ms later on the Timer
		// thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Feedback fb = feedbackBusiness.getFeedback();
		// A missing Feedback and a null record list are both treated as an empty history.
		feedbackRecordList = (fb == null) ? null : fb.getRecord();
		if (feedbackRecordList != null && !feedbackRecordList.isEmpty()) {
			// Sorting oldest first puts the newest record last, which the setSelection call below
			// scrolls to.
			sortList(feedbackRecordList);
			for (FeedbackRecord record : feedbackRecordList) {
				// Loaded records are not in flight, so each flag is reset to 0, which the adapter
				// draws as sent instead of a progress bar.
				record.setFlag(0);
			}
			notAutoShowKeyboard();
		} else {
			// A new mutable list is needed because submit adds to it and handleMessage removes
			// from it; with no history the input is focused and the keyboard shown.
			feedbackRecordList = new ArrayList<FeedbackRecord>();
			showKeyboard();
		}

		// 初始化列表视图
		feedbackAdapter = new FeedbackAdapter(getApplicationContext(),
				feedbackRecordList);
		feedbackServerLin.setAdapter(feedbackAdapter);
		feedbackAdapter.notifyDataSetInvalidated();
		// Selects the last index so the newest record is visible; for an empty list the argument
		// is -1.
		feedbackServerLin.setSelection(feedbackRecordList.size() - 1);
	}

	private void sortList(List<FeedbackRecord> recordList) {
		Collections.sort(recordList, new Comparator<FeedbackRecord>() {

			@Override
			public int compare(FeedbackRecord lhs, FeedbackRecord rhs) {
				// Compares parsed millisecond values: lhs 1000 and rhs 2000 gives -1, keeping the
				// earlier record first, so the order is ascending by time.
				int result = -1;
				long time1 = UplusDateUtils.convertTimeString(lhs.getDateTime());
				long time2 = UplusDateUtils.convertTimeString(rhs.getDateTime());
				if (time1 > time2) {// 前面大于后面重新排列
					result = 1;
				} else if (time1 < time2) {// 前小后大不用排
					result = -1;
				} else if (time1 == time2) {// 毫秒数相等
					result = 0;
				}
				return result;
			}

		});

	}

	/**
	 * Runs off the UI thread, so it touches no views and only signals handler; it reads
	 * feedbackRecord, which the click handler sets just before starting the thread.
	 */
	private Runnable submitRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				LogUtil.i("uplus", "feedback submit thread is Run!");
				Map<String, Object> paramters = new HashMap<String, Object>();
				paramters.put("userId", userId);
				paramters.put("text", feedbackRecord.getText());
				paramters.put("type", "10");
				mapResult = feedbackBusiness.commitFeedback(paramters);
				String resultCode = mapResult.get("resultCode");
				// Only result code "110" counts as success; any other code, including null when
				// the key is absent, is logged with that code and sent as message 2.
				if ("110".equals(resultCode)) {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_FEEDBACK_MENU_OK, "e_feedback_menu_ok", "");
					// The check for new feedback for this user runs before message 1 is sent.
					new CheckHaveFeedInfo(FeedbackActivity.this)
							.checkFeedInfo(userId);
					handler.sendEmptyMessage(1);
				} else {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_FEEDBACK_MENU_FAILED, "e_feedback_menu_failed",
							"" + resultCode, "" + resultCode);
					handler.sendEmptyMessage(2);
				}
			} catch (JsondataException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_FEEDBACK_MENU_FAILED, "e_feedback_menu_failed",
						"JE");
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} catch (NetworkException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_FEEDBACK_MENU_FAILED, "e_feedback_menu_failed",
						"NE");
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} catch (NetworkConnectException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_FEEDBACK_MENU_FAILED, "e_feedback_menu_failed",
						"NCE");
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	};
	protected View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.submit_btn:// 提交反馈按钮
				LogUtil.i("uplus", "feedback submit btn clicked!");
				// The 250-character limit applies to the trimmed text before any QQ suffix is
				// appended.
				String feedbackWordStr = feedbackWord.getText().toString()
						.trim();
				String qqNumStr = qqNumTxt.getText().toString();
				if (TextUtils.isEmpty(feedbackWordStr)) {// 反馈内容为空
					UplusUtils.showToast(FeedbackActivity.this,
							getString(R.string.toast_feedback_null),
							Gravity.CENTER);
				} else if (feedbackWordStr.length() > 250) {
					UplusUtils.showToast(FeedbackActivity.this,
							getString(R.string.feedback_content_limite),
							Gravity.CENTER);
				} else if (!TextUtils.isEmpty(qqNumStr) && qqNumStr.length() > 0
						&& qqNumStr.length() < 5) {
					UplusUtils.showToast(FeedbackActivity.this,
							getString(R.string.toast_reight_qq), Gravity.CENTER);
					// 还原QQ填写
					qqNumTxt.setText(userQq);
				} else { // 用户反馈
					if (!TextUtils.isEmpty(qqNumStr)) {
						// The number is appended as "  QQ:" plus the number; the adapter cuts
						// displayed text at the last "QQ:", so this marker form must stay in step
						// with it.
						feedbackWordStr += "  QQ:" + qqNumStr;
					}
					feedbackRecord = new FeedbackRecord();
					feedbackRecord.setText(feedbackWordStr);
					feedbackRecord.setDateTime(UplusDateUtils
							.formatTime(System.currentTimeMillis()));
					feedbackRecord.setId("ID-"
							+ UplusDateUtils.formatTime(System
									.currentTimeMillis()));
					// Flag 1 marks the record as pending; the adapter shows a progress bar for it
					// until message 1 resets the flag to 0.
					feedbackRecord.setFlag(1);
					// Without a network nothing is added and no thread starts, so the list and the
					// typed text stay unchanged.
					if (!NetworkStatus.getInstance(FeedbackActivity.this)
							.isNetWorkEnable()) {
						UplusUtils.showToast(FeedbackActivity.this,
								getResources().getString(
										R.string.submit_feed_error),
								Gravity.CENTER);
					} else {
						// handleMessage acts on the last element, so this record must still be
						// last when the result message arrives.
						feedbackRecordList.add(feedbackRecord);
						feedbackServerLin
								.setSelection(feedbackServerLin.getBottom());
						DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_FEEDBACK_MENU,
								"e_feedback_menu", "");
						new Thread(submitRunnable).start();// 提交反馈
					}
				}
				break;
			case R.id.back_view:
				finish();
				break;
			case R.id.root_layout:
				// Focusing the root layout takes focus from the EditTexts, which triggers
				// focusChangeListener and hides the keyboard.
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				break;
			default:
				break;
			}
		}
	};

	// EditText获得焦点
	protected View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		    // The keyboard is hidden on every focus change, gained or lost, for both fields using
		    // this listener.
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(v.getWindowToken(),
		        InputMethodManager.HIDE_NOT_ALWAYS);
			int id = v.getId();
			switch (id) {
			case R.id.qq_num_txt:
				String qqStr = qqNumTxt.getText().toString();
				if (!hasFocus) {
					// On losing focus, a length outside 5 to 15 shows a warning, e.g. 4 or 16
					// characters; an empty field has length 0 and also warns, though submit
					// accepts an empty QQ.
					if (qqStr.length() < 5 || qqStr.length() > 15) {
						Toast.makeText(FeedbackActivity.this,
								getString(R.string.toast_reight_qq),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

		}
	};

	@Override
	protected void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 1:
			// 清空反馈文本框
			feedbackWord.setText(null);
			feedbackWord.clearFocus();
			feedbackRecordList
					.get(feedbackRecordList.size() - 1).setFlag(0);
			feedbackAdapter.notifyDataSetChanged();
			feedbackServerLin.setSelection(feedbackServerLin.getBottom());
			break;
		case 2:
			UplusUtils.showToast(this,
					getString(R.string.submit_feed_error),
					Gravity.CENTER);
			// Failure: the pending record that submit appended is dropped from the shared list.
			feedbackRecordList.remove(feedbackRecordList.size() - 1);
			feedbackAdapter.notifyDataSetChanged();
			feedbackServerLin.setSelection(feedbackServerLin.getBottom());
		default:
			break;
		}
	}

}
