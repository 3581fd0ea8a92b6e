/*
 * Shows a user's settings and profile screen inside a parent activity, and routes each tapped row
 * to another screen or to an in-place action. onResume refreshes the shared state that other parts
 * of the app can change: the study phase and subject read from the managers, the static new-info
 * flags, and the version check. Slow work such as the phase update, the version lookup and the
 * server logout runs on plain threads. The phase update and version lookup report back through
 * handler messages to handleMessage, which always dismisses any progress dialog first. Comment
 * counts arrive as EventBus events, and only while the screen is resumed.
 */
package com.midero.uplus.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.midero.uplus.R;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.event.HaveNewCommentsEvent;
import com.midero.uplus.event.PhaseChangeEvent;
import com.midero.uplus.event.SubjectChangeEvent;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.operation.SetHeadPicOperation;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.update.RemoteVersionInfo;
import com.midero.uplus.update.VersionManager;
import com.midero.uplus.utils.ActivityUtils;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.utils.bitmap.VagueBitmap;
import com.midero.uplus.widget.PhaseSelectedPopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

public class SettingsAct extends BaseActivity {
	/**
	 * Public request code that both the capability and the classmate-rank screens are started
	 * with, so either result goes through dealCapabilityResult.
	 */
	public static final int CapabilityResult = 272;
	/**
	 * Handler message code the phase-change thread uses to post its result back to handleMessage.
	 */
	private final int SUBMIT_USERINFO_RESULT = 273;
	/**
	 * Request code for the personal-info screen; on return the user info is reloaded and the view
	 * redrawn.
	 */
	private final int PERSONINFO_RESULT = 274;

	/**
	 * Phase the view currently shows; checkPhaseIdChange and a successful phase submit overwrite
	 * it, and a failed submit uses it to undo the phase change.
	 */
	private int currentPhaseType = Constant.PhaseType.JUNIOR_TYPE;
	private CircularImage cover_user_photo;
	private TextView realExamTxt;
	private TextView errorTopicsTxt;
	private View capabilityBtn;
	private Button cancleAccountBtn;
	private TextView classRank;
	private View shareLin, checkLin, aboutLin, scoreLin, personInfoLin,discussView;
	private TextView userNmaeTxt;
	private ImageView phaseView;
	private View checkNewFlag;
	private View feedBackFlag;
	private TextView discussFlag;
	private TextView feedBackTxt;
	private TextView userGradTxt;
	private View headView;
	private ImageView headImgBg;

	private SetHeadPicOperation setHeadPicOperation;
	private PreferStore ps;
	private PhaseSelectedPopWindow phaseWindow;
	private TextView todayCountText;

	private UserInfo userInfo;
	private VersionManager vm;

	/**
	 * Subject the exam view was last drawn for; checkSubjectIdChange compares it with
	 * SettingManager to detect a change.
	 */
	private int mSubjectId;

	/**
	 * The subject is read at construction, so a later subject switch is only picked up by
	 * checkSubjectIdChange.
	 */
	public SettingsAct() {
		mSubjectId = SettingManager.getInstance().getSubjectId();
	}

	/**
	 * The user info must be loaded before init and updateView read it; vm is created after init,
	 * so code that runs earlier sees it as null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ps = new PreferStore(this);
		userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		currentPhaseType = userInfo.getStudyPhase();
		init();
		vm = new VersionManager(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActivityUtils.initTabActivityMenuBtn(this);
	}

	/**
	 * Chooses the layout by phase: the junior type gets the junior layout, and any other value
	 * gets the senior layout.
	 */
	private void updateView() {
		if (currentPhaseType == Constant.PhaseType.JUNIOR_TYPE) {
			showJuniorView();
		} else {
			showSeniorView();
		}
	}

	private void showJuniorView() {
		updateExamView();
		phaseView.setImageResource(R.drawable.button_junior);
		showJuniorGradeInfo();
	}

	private void showSeniorView() {
		updateExamView();
		phaseView.setImageResource(R.drawable.button_senior);
		showSeniorGradeInfo();
	}

	/**
	 * The real-exam and capability entries appear only for a junior user on the math subject;
	 * every other combination shows the class-rank entry instead.
	 */
	private void updateExamView() {
		if (currentPhaseType == Constant.PhaseType.JUNIOR_TYPE
				&& mSubjectId == Constant.SubjectId.MATH) {
			showhasExamView();
		} else {
			showNoExamView();
		}
	}

	private void showNoExamView() {
		realExamTxt.setVisibility(View.GONE);
		classRank.setVisibility(View.VISIBLE);
		capabilityBtn.setVisibility(View.GONE);
	}

	private void showhasExamView() {
		realExamTxt.setVisibility(View.VISIBLE);
		classRank.setVisibility(View.GONE);
		capabilityBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * A null school name is turned into an empty string, so both cases show the no-school text;
	 * otherwise the grade suffix for seventh to ninth grade is appended, and an unknown grade id
	 * shows the school name alone.
	 */
	private void showJuniorGradeInfo() {
		int userGradeId = userInfo.getGradeId();
		String schoolName = userInfo.getSchoolName();
		if (schoolName == null) {
			schoolName = "";
		}
		if (TextUtils.isEmpty(schoolName)) {
			userGradTxt.setText(getString(R.string.no_school_info1));
		} else {
			if (userGradeId == Constant.GradeType.Seventh_Grade) {
				userGradTxt.setText(schoolName
						+ getString(R.string.seven_grade));
			} else if (userGradeId == Constant.GradeType.Eighth_Grade) {
				userGradTxt.setText(schoolName
						+ getString(R.string.eight_grade));
			} else if (userGradeId == Constant.GradeType.Ninth_Grade) {
				userGradTxt.setText(schoolName + getString(R.string.nine_grade));
			} else {
				userGradTxt.setText(schoolName);
			}
		}
	}

	/**
	 * Same pattern as the junior info but with the senior school and grade fields; each of the
	 * three senior grades appends its own fixed literal suffix.
	 */
	private void showSeniorGradeInfo() {
		int seniorGradeId = userInfo.getSeniorGradeId();
		String schoolName = userInfo.getSeniorSchoolName();
		if (schoolName == null) {
			schoolName = "";
		}
		if (TextUtils.isEmpty(schoolName)) {
			userGradTxt.setText(getString(R.string.no_school_info1));
		} else {
			if (seniorGradeId == Constant.SeniorGradeType.Senior_One) {
				userGradTxt.setText(schoolName
						+ "\u9ad8\u4e00");
			} else if (seniorGradeId == Constant.SeniorGradeType.Senior_Two) {
				userGradTxt.setText(schoolName
						+ "\u9ad8\u4e8c");
			} else if (seniorGradeId == Constant.SeniorGradeType.Senior_Three) {
				userGradTxt.setText(schoolName + "\u9ad8\u4e09");
			} else {
				userGradTxt.setText(schoolName);
			}
		}
	}

	/**
	 * Runs on every start, so the head picture and user name are reloaded each time the screen
	 * comes back, not only at creation.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		StatService.onEvent(this, "page_setting", "page_setting");
		setUserHeadPic();
	}

	/**
	 * Reads the static NewInfoManager flag, so the badge shows whatever the last writer of that
	 * flag set.
	 */
	private void updateFeedbackView() {
		if (NewInfoManager.haveNewFeedBack) {
			feedBackFlag.setVisibility(View.VISIBLE);
		} else {
			feedBackFlag.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Wires every clickable row to this activity's onClick; the phase icon starts hidden, and the
	 * default head picture is set at once so the header is never empty while the real one loads.
	 */
	private void init() {
		headView = findViewById(R.id.head_ll);
		headView.setOnClickListener(this);
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		cover_user_photo.setImageResource(R.drawable.default_head_pic);
		cover_user_photo.setOnClickListener(this);
		userNmaeTxt = (TextView) findViewById(R.id.userName_txt);
		userGradTxt = (TextView) findViewById(R.id.userGrade_txt);
		personInfoLin = findViewById(R.id.person_info);
		personInfoLin.setOnClickListener(this);
		headImgBg = (ImageView) findViewById(R.id.head_img_bg);

		realExamTxt = (TextView) findViewById(R.id.real_exam);
		realExamTxt.setOnClickListener(this);
		errorTopicsTxt = (TextView) findViewById(R.id.error_topics);
		errorTopicsTxt.setOnClickListener(this);
		capabilityBtn = findViewById(R.id.capability);
		capabilityBtn.setOnClickListener(this);
		classRank = (TextView) findViewById(R.id.classRank);
		classRank.setOnClickListener(this);

		discussView = findViewById(R.id.discuss_btn);
		discussView.setOnClickListener(this);
		todayCountText = (TextView) findViewById(R.id.today_count_text);
		todayCountText.setText(getString(R.string.today_discuss_count, "0"));

		checkLin = findViewById(R.id.check_lin);
		checkLin.setOnClickListener(this);

		scoreLin = findViewById(R.id.score_Lin);
		scoreLin.setOnClickListener(this);

		shareLin = findViewById(R.id.share_lin);
		shareLin.setOnClickListener(this);

		aboutLin = findViewById(R.id.about_lin);
		aboutLin.setOnClickListener(this);
		feedBackTxt = (TextView) findViewById(R.id.feedback);
		feedBackTxt.setOnClickListener(this);
		
		cancleAccountBtn = (Button) findViewById(R.id.cancle_account_btn);
		cancleAccountBtn.setOnClickListener(this);
		checkNewFlag = findViewById(R.id.check_new_new_falg);
		discussFlag = (TextView) findViewById(R.id.discuss_new_flag);
		feedBackFlag = findViewById(R.id.feedback_new_flag);
		phaseView = (ImageView) findViewById(R.id.phase_view);
		phaseView.setOnClickListener(this);
		phaseView.setVisibility(View.GONE);
		
		View operationActionFavorView = findViewById(R.id.operation_action_favor);
		operationActionFavorView.setOnClickListener(this);
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_head_pic);
		setUserHeadPic(bm);
	}

	/**
	 * A fresh Intent is built per click and filled in only by the branches that start an activity.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Intent intent = new Intent();
		switch (viewId) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.cover_user_photo:
			doChangeHeadPic();
			break;
		// Both the header and the person-info row open the same screen, with a result code so
		// onActivityResult can refresh the displayed info.
		case R.id.head_ll:
		case R.id.person_info:
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.CLICK_SETTING_PERSONAL,
					"click_setting_personal", "");
			intent.setClass(this, PersonalInfoActivity.class);
			startActivityForResult(intent, PERSONINFO_RESULT);
			break;
		case R.id.phase_view:
			showPhaseSeletedWindow();
			break;
		case R.id.real_exam:
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.C_MY_SPRINT,
					"c_my_sprint", "");
			intent.setClass(this, RealExamPaperActivity.class);
			startActivity(intent);
			break;
		case R.id.error_topics:
			DataCollectionHelper
					.onEvent(DataCollectionEventIdRelation.C_MY_WRONG_NOTEBOOK,
							"c_my_wrong_notebook", "");
			intent.setClass(this, TopicsAct.class);
			startActivity(intent);
			break;
		case R.id.operation_action_favor:
			intent.setClass(this, OperationActionFavorActivity.class);
			startActivity(intent);
			break;
		case R.id.discuss_btn:
			discussFlag.setVisibility(View.GONE);
			intent.setClass(this, DiscussAct.class);
			startActivity(intent);
			break;
		case R.id.capability:
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.C_MY_RANK, "c_my_rank",
					"");
			intent.setClass(this, CapabilityAnalysisAct.class);
			startActivityForResult(intent, CapabilityResult);
			break;
		case R.id.classRank:
			intent.setClass(this, ClassmateRankAct.class);
			startActivityForResult(intent, CapabilityResult);
			break;
		case R.id.feedback:
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.CLICK_SETTING_FEEDBACK,
					"click_setting_feedback", "");
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.share_lin:
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.C_SET_SHARE,
					"c_set_share", "");
			gotoSystemShare();
			break;
		case R.id.score_Lin:
			// 去应用市场评分
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.CLICK_SETTING_SCORE,
					"click_setting_score", "");
			// The market URI carries this app's package name; the activity is started only if at
			// least one installed app resolves it, otherwise a NO_MARKET message makes
			// handleMessage show a toast.
			final Uri uri = Uri.parse("market://details?id="
					+ getApplicationContext().getPackageName());
			final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				Log.e("market-->", "" + uri);
				if (getPackageManager().queryIntentActivities(rateAppIntent, 0)
						.size() > 0) {
					startActivity(rateAppIntent);
				} else {
					handler.sendEmptyMessage(NO_MARKET);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.check_lin:
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.CLICK_SETTING_CHECK_VERSION,
					"click_setting_check_version", "");
			checkNewVersion();
			break;
		case R.id.about_lin:
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.CLICK_SETTING_ABOUT,
					"click_setting_about", "");
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.cancle_account_btn:
			DataCollectionHelper.onEvent(
					DataCollectionEventIdRelation.CLICK_SETTING_LOGOUT,
					"click_setting_logout", "");
			cancleCurrentAccount();
			break;
		default:
			break;
		}
	}

	/**
	 * The window is created once and reused; its phase and callback are reset on each show so it
	 * reflects the latest currentPhaseType.
	 */
	private void showPhaseSeletedWindow() {
		if (phaseWindow == null) {
			phaseWindow = new PhaseSelectedPopWindow(this);
		}
		phaseWindow.setPhaseType(currentPhaseType);
		phaseWindow
				.setPhaseSelectedCallBack(new PhaseSelectedPopWindow.OnPhaseSelectedCallBack() {

					@Override
					public void onPhaseChanged(int phaseType) {
						changePhaseType(phaseType);
					}
				});
		phaseWindow.showAsDropDown(phaseView);
	}

	/**
	 * Shows a progress dialog and then submits the new phase on a worker thread; the result goes
	 * back to handleMessage as SUBMIT_USERINFO_RESULT with the phase type and a success flag in
	 * the bundle.
	 */
	private void changePhaseType(final int type) {
		showProgressDialog(getString(R.string.changing_pahsetype));
		new Thread() {
			@Override
			public void run() {
				Bundle data = new Bundle();
				data.putInt("phaseType", type);
				long beginTime = System.currentTimeMillis();
				try {
					userInfo = UserInfoManager.getInstance()
							.getCurrentUserInfo();
					// The new phase is written to the user info object before the server call; a
					// failure later restores it in doSubmitUserInfoFalse.
					userInfo.setStudyPhase(type);
					UserBusiness userBusiness = new UserBusiness(
							SettingsAct.this);
					String resultCode = (String) userBusiness
							.updateUserInfo(userInfo).get("resultCode");
					// Only a resultCode of "110" counts as success; any other value or any
					// exception is reported as a failure.
					if ("110".equals(resultCode)) {
						data.putBoolean("result", true);
					} else {
						data.putBoolean("result", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					data.putBoolean("result", false);
				}
				long endTime = System.currentTimeMillis();
				// Makes the dialog stay up for at least one second: if the update took 300 ms, the
				// thread sleeps 700 ms; if it took over a second, it posts at once.
				if (endTime - beginTime < 1 * 1000) {
					try {
						Thread.sleep(1 * 1000 - (endTime - beginTime));
					} catch (Exception e) {

					}
				}
				Message msg = handler.obtainMessage();
				msg.what = SUBMIT_USERINFO_RESULT;
				msg.setData(data);
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * A missing bundle is treated as a failure; a missing phase defaults to the junior type.
	 */
	private void doSubmitUserInfoResult(Bundle data) {
		if (data == null) {
			doSubmitUserInfoFalse();
		} else {
			boolean result = data.getBoolean("result", false);
			int phaseType = data.getInt("phaseType",
					Constant.PhaseType.JUNIOR_TYPE);
			if (result) {
				doSubmitUserInfoSuccess(phaseType);
			} else {
				doSubmitUserInfoFalse();
			}
		}
	}

	/**
	 * Puts the phase the screen still shows back onto the shared user info object, undoing the
	 * change the worker thread made.
	 */
	private void doSubmitUserInfoFalse() {
		userInfo.setStudyPhase(currentPhaseType);
		UplusUtils.showToast(this, getString(R.string.changed_phasetyoe_false),
				Gravity.CENTER);
	}

	/**
	 * The screen's phase is updated only once the server accepts the change; the managers and the
	 * knowledge-analysis screen are then told that the phase changed before the view is redrawn.
	 */
	private void doSubmitUserInfoSuccess(int phaseType) {
		currentPhaseType = phaseType;
		UserInfoManager.getInstance().onPhaseChange();
		KnowledgeAnalyseAct.phaseTypeChanged = true;
		updateView();
	}

	/**
	 * The operation object is created once, but its listener is replaced on every call; choosing a
	 * picture does nothing here, and only a non-null committed bitmap replaces the header images.
	 */
	private void doChangeHeadPic() {
		if (setHeadPicOperation == null) {
			setHeadPicOperation = new SetHeadPicOperation(this);
		}
		setHeadPicOperation
				.setOnOperationListener(new SetHeadPicOperation.OnSetHeadPicListener() {

					@Override
					public void choiceHeadPic(Bitmap bitmap) {

					}

					@Override
					public void startCommitHeadPic() {
						showProgressDialog(getString(R.string.submit_loading));
					}

					@Override
					public void commitHeadPicSuccess(Bitmap bitmap) {
						dismissProgressDialog();
						if (bitmap != null) {
							cover_user_photo.setImageBitmap(bitmap);
							VagueBitmap vag = new VagueBitmap();
							Bitmap vagueBitmap = vag.deal(bitmap);
							headImgBg.setImageBitmap(vagueBitmap);
						}
					}

					@Override
					public void commitHeadPicFalse() {
						dismissProgressDialog();
						UplusUtils.showToast(SettingsAct.this,
								getString(R.string.submit_loading_error),
								Gravity.CENTER);
					}
				});
		setHeadPicOperation.operation();
	}

	/**
	 * Back is passed to the parent activity, so this screen assumes it is hosted inside one.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	/**
	 * Shares plain text made of the share text plus the friends URL filled in with the channel id;
	 * if no app accepts ACTION_SEND, a toast is shown instead of a crash.
	 */
	private void gotoSystemShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(
				Intent.EXTRA_TEXT,
				getString(R.string.share_text)
						+ getString(R.string.share_frientds_url,
								getString(R.string.channel_id)));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UplusUtils.showToast(this, getString(R.string.no_app_to_share),
					Gravity.CENTER);
		}
	}

	/**
	 * Every result goes first to the head-picture operation once it exists, since it starts its
	 * own picker activities; then the request code picks the refresh path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (setHeadPicOperation != null) {
			setHeadPicOperation.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == CapabilityResult) {
			dealCapabilityResult(resultCode, data);
		} else if (requestCode == PERSONINFO_RESULT) {
			userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
			updateView();
		}
	}

	/**
	 * The user info is reloaded whatever the result; the capability screen can also ask to start a
	 * real exam, or to have the parent, which must be a MainActivity, switch to the sync test.
	 */
	private void dealCapabilityResult(int resultCode, Intent data) {
		userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		updateView();
		if (resultCode == CapabilityAnalysisAct.RESULT_TO_TEST_NOW) {
			Intent intent = new Intent(this, RealExamPaperActivity.class);
			startActivity(intent);
		}else if(resultCode == CapabilityAnalysisAct.RESULT_TO_SYNC_NOW){
			((MainActivity) getParent()).toSyncTest();
		}
	}

	/**
	 * Every message dismisses the progress dialog first, including NO_MARKET, which was sent
	 * without one being shown.
	 */
	@Override
	public void handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case NO_MARKET:
			UplusUtils.showToast(this, getString(R.string.no_market),
					Gravity.CENTER);
			break;
		case VersionManager.NEED_UPDATE:
			showNewVersonInfo();
			break;
		case VersionManager.NOT_NEED_UPDATE:
			UplusUtils.showToast(this, getString(R.string.not_need_update),
					Gravity.CENTER);
			break;
		case SUBMIT_USERINFO_RESULT:
			doSubmitUserInfoResult(msg.getData());
			break;
		default:
			break;
		}
	}

	/**
	 * 检查新版本
	 * */
	private void checkNewVersion() {
		// A remote version already cached on VersionManager with a pending update skips the
		// network and opens the update screen at once.
		if (VersionManager.remoteVersion != null && vm.needUpdate()) {
			showNewVersonInfo();
		} else {
			if (!NetworkStatus.getInstance(this).isNetWorkEnable()) {
				UplusUtils.showToast(this, getString(R.string.toakt_net_error),
						Gravity.CENTER);
			} else {
				showProgressDialog(getString(R.string.check_new_version));
				new Thread(new Runnable() {
					public void run() {
						// A null remote info counts as no update; a remote version code higher
						// than the installed one posts NEED_UPDATE, and an equal or lower one
						// posts NOT_NEED_UPDATE.
						RemoteVersionInfo remoteInfo = vm.getRemoteAppVersion();
						if (remoteInfo == null
								|| remoteInfo.getVersionCode() <= PhoneUtils
										.getVersionCode()) {
							handler.sendEmptyMessage(VersionManager.NOT_NEED_UPDATE);
						} else {
							if (remoteInfo.getVersionCode() > PhoneUtils
									.getVersionCode()) {
								handler.sendEmptyMessage(VersionManager.NEED_UPDATE);
							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Opens the screen that shows the new version's details.
	 */
	private void showNewVersonInfo() {
		Intent intent = new Intent();
		intent.setClass(this, NewVersionShowAct.class);
		startActivity(intent);
	}

	/**
	 * Registering as sticky delivers the last posted sticky event for each handled type at once;
	 * the phase is read again before updateView so the redraw uses the current phase.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().registerSticky(this);
		updateCheckNewVersionFlag();
		updateDiscussNewFlag();
		updateFeedbackView();
		checkPhaseIdChange();
		checkSubjectIdChange();
		updateView();
	}

	/**
	 * Unregistering here means the onEventMainThread handlers only run while the screen is
	 * resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Refreshes the same badges as onResume, then has the parent MainActivity update its own
	 * settings tag.
	 */
	@Override
	protected void onDataChanged() {
		super.onDataChanged();
		updateCheckNewVersionFlag();
		updateDiscussNewFlag();
		updateFeedbackView();
		((MainActivity) getParent()).updateSettingNewInfoTag();
	}

	/**
	 * vm is null until onCreate has built it, and then the flag stays hidden.
	 */
	private void updateCheckNewVersionFlag() {
		if (vm != null && vm.needUpdate()) {
			checkNewFlag.setVisibility(View.VISIBLE);
		} else {
			checkNewFlag.setVisibility(View.GONE);
		}
	}

	private void updateDiscussNewFlag() {
		if (NewInfoManager.haveNewComment) {
			discussFlag.setVisibility(View.VISIBLE);
		} else {
			discussFlag.setVisibility(View.GONE);
		}
	}

	/**
	 * The unread count sets the discuss badge number, and zero or less hides it; the today count
	 * is shown in the discuss row.
	 */
	public void onEventMainThread(HaveNewCommentsEvent event) {
		LogUtil.i(TAG, event.getUnreadCount() + "  " + event.getTodayCount());
		setTodayCountText(event.getTodayCount());
		if (discussFlag != null) {
			if (event.getUnreadCount() > 0) {
				discussFlag.setVisibility(View.VISIBLE);
				discussFlag.setText("" + event.getUnreadCount());
			} else {
				discussFlag.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Counts of 10000 or more are divided by 10000.0 and given the R.string.wan suffix, so 12345
	 * shows as 1.2345 with that suffix; 9999 shows as 9999.
	 */
	private void setTodayCountText(int count) {
		if (todayCountText != null) {
			String todayCountStr;
			if (count >= 10000)
				todayCountStr = count / 10000.0 + getString(R.string.wan);
			else
				todayCountStr = count + "";
			todayCountText.setText(getString(R.string.today_discuss_count,
					todayCountStr));
		}
	}

	/**
	 * The account is read first because the local session state is cleared right after; the server
	 * logout runs on a worker thread whose errors are only printed, so the screen leaves without
	 * waiting for it.
	 */
	private void cancleCurrentAccount() {
		final String userAccount = userInfo.getAccount();
		ps.SaveisIscancel(true);
		ps.storedCurrentUserId(null);

		NewInfoManager.haveNewComment = false;
		NewInfoManager.haveNewFeedBack = false;

		DaoManager.getInstance().closeUserDB();
		// For account type 2, a Tencent instance is created and its logout is called as well.
		if (userInfo.getAccountType() == 2) {
			Tencent mTencent = Tencent.createInstance(
					"YOUR_QQ_APP_ID", this);
			mTencent.logout(SettingsAct.this);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserBusiness ub = new UserBusiness(SettingsAct.this);
				try {
					ub.logout(userAccount);
				} catch (JsondataException e) {
					e.printStackTrace();
				} catch (NetworkException e) {
					e.printStackTrace();
				} catch (NetworkConnectException e) {
					e.printStackTrace();
				}
			}
		}).start();
		sendLogoutBroadCast();
		// Starts whatever activity handles this action, passing the account that was just logged
		// out, then finishes this screen and tells the application to log out.
		Intent intent = new Intent("com.midero.uplus.CancleAccount");
		intent.putExtra("account", userAccount);
		startActivity(intent);
		finish();
		loginOut();
	}

	private void loginOut() {
		((AppContext) getApplication()).loginOut();
	}

	private void sendLogoutBroadCast() {
		Intent intent = new Intent("com.midero.uplus.logout");
		sendBroadcast(intent);
	}

	/**
	 * Uses the cached head picture file when it exists, and otherwise downloads it; a null decode
	 * result is ignored by setUserHeadPic.
	 */
	private void setUserHeadPic() {
		if (UserDirHelper.getUserHeadPicFile().exists()) {
			setUserHeadPic(BitmapFactory.decodeFile(UserDirHelper
					.getUserHeadPicFile().getAbsolutePath()));
		} else {
			loadNewHeadFormUrl();
		}
		userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		if (userInfo != null) {
			String userName = userInfo.getUserName();
			userNmaeTxt.setText(userName);
		}
	}

	/**
	 * A successful download is saved to the user's head picture file so later starts read it
	 * locally; a failure falls back to the default picture.
	 */
	private void loadNewHeadFormUrl() {
		ImageLoader.getInstance().loadImage(
				UserUrlHelper.getHeadPicUrl(ps.getUserHeadPicUrl()),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Bitmap bm = BitmapFactory.decodeResource(
								getResources(), R.drawable.default_head_pic);
						setUserHeadPic(bm);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							UplusUtils.saveBitmapAsFile(loadedImage, UserDirHelper.getUserHeadPicFile());
							setUserHeadPic(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * A null bitmap leaves both images as they are; otherwise the header background shows the
	 * bitmap as processed by VagueBitmap.deal.
	 */
	private void setUserHeadPic(Bitmap bm) {
		if (bm != null) {
			cover_user_photo.setImageBitmap(bm);
			VagueBitmap vagueBit = new VagueBitmap();
			Bitmap vagueBitmap = vagueBit.deal(bm);
			headImgBg.setImageBitmap(vagueBitmap);
		}
	}

	/**
	 * Message code sent when no app can open the market link, and the matching case label in
	 * handleMessage.
	 */
	public final static int NO_MARKET = 11;

	public void onEventMainThread(SubjectChangeEvent event) {

		LogUtil.i(TAG, "onEvent SubjectChangeEvent");
		checkSubjectIdChange();
	}

	/**
	 * Only a real subject change triggers a redraw, and only of the exam entries, since only those
	 * depend on the subject.
	 */
	private void checkSubjectIdChange() {
		int subjectId = SettingManager.getInstance().getSubjectId();
		if (mSubjectId != subjectId) {
			mSubjectId = subjectId;
			updateExamView();
		}

	}

	/**
	 * Only the exam entries are redrawn here; the phase icon and grade text are redrawn by
	 * updateView in onResume.
	 */
	public void onEventMainThread(PhaseChangeEvent event) {
		LogUtil.i(TAG, "onEvent PhaseChangeEvent");
		boolean isChange = checkPhaseIdChange();
		if (isChange) {
			updateExamView();
		}
	}

	/**
	 * Always stores the latest phase in currentPhaseType, and returns whether it differed from the
	 * value shown before.
	 */
	private boolean checkPhaseIdChange() {
		UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		int phaseId = userInfo.getStudyPhase();
		boolean isChange = currentPhaseType != phaseId;
		currentPhaseType = phaseId;
		return isChange;
	}
}
