/*
 * Runs the app's main screen: four tabs behind a row of radio buttons, with a left sliding menu.
 * onCreate finishes at once when there is no current user. Otherwise it builds the tabs and starts
 * a background feedback check. It also offers an optional data update, listens for logout, sends
 * push tags off the main thread and builds the menu. Each onResume checks whether a forced data
 * update is pending; if so, ForceUpdateDataAsyncTask runs it and reports progress back through the
 * listener callbacks, and a failure reopens the forced dialog. The selected tab lives in
 * currentActTab and is mirrored onto the buttons by refleshButtonView.
 */
package com.midero.uplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.asynctask.DataUpdateTask;
import com.midero.uplus.asynctask.ForceUpdateDataAsyncTask;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.event.AddBookEvent;
import com.midero.uplus.event.HaveNewCommentsEvent;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.service.SingleDownloadManager;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.sliddingmenu.MenuVO;
import com.midero.uplus.sliddingmenu.MenuViewHolder;
import com.midero.uplus.update.VersionManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusActivityManager;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CommonDialog;
import com.midero.uplus.widget.DownloadInfoDialog;
import com.midero.uplus.widget.OnDialogButtonClickListener;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingTabActivity;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SlidingTabActivity implements View.OnClickListener,ForceUpdateDataAsyncTask.OnUpdateDataListener,
	OnDialogButtonClickListener {
    /**
     * Intent extra read in onNewIntent; only the value TAB_SYNC_EXERCISE has any effect there.
     */
    public static final String INTENT_PARAM_TAB = "INTENT_PARAM_TAB";
    /**
     * These tags name each tab spec in initTabHost, and getIdByTag maps them back to button ids.
     */
    public static final String TAB_SYNC_EXERCISE = "SyncExercise";
    public static final String TAB_KNOWLEDGE_ANALYSE = "KnowledgeAnalyse";
    private static final String TAB_KNOWLEDGE_SHARE = "KnowledgeShare";
    public static final String TAB_SETTING = "Settings";
    private static final String TAG = MainActivity.class.getSimpleName();
    private TabHost mTabHost;
    private RadioButton mSyncBtn;
    private RadioButton mSimulateBtn;
    private RadioButton mSettingsBtn;
    private RadioButton mKnowledgeShareBtn;
    private List<RadioButton> buttonList = new ArrayList<RadioButton>();
    /**
     * Tag of the selected tab; onCreate applies this starting value before any click happens.
     */
    private String currentActTab = TAB_SYNC_EXERCISE;
    private DownloadInfoDialog infoDialog;
    private CommonDialog updateDataDialog;
    /**
     * True from doForceUpdateData until updateSuccess or updateFalse, so checkForceUpdateData in
     * onResume does not reopen the forced dialog while the task is still running.
     */
    private boolean doingForceUpdateData = false;
    private CommonDialog forceUpdateDataDialog;
    private ForceUpdateDataAsyncTask forceUpdateDataAsyncTask;
    private PreferStore preferStore;
    /**
     * When true, the next onResume refreshes the menu view once and clears the flag.
     */
    private boolean phaseTypeChanged = false;
    private Runnable haveFeedInfo = new Runnable() {
	@Override
	public void run() {
	    // Runs on the thread started in onCreate and reads userId, so that thread must start after
	    // userId is assigned. The result goes into a static flag that updateSettingNewInfoTag also
	    // reads, and the broadcast lets other listeners refresh.
	    NewInfoManager.haveNewFeedBack = new CheckHaveFeedInfo(MainActivity.this).checkFeedInfo(userId);
	    sendBroadcast(new Intent("com.midero.uplus.datachanged"));
	}
    };
    /**
     * Time of the last counted back press. Example: a press at 5000 ms is stored; a second at 5800
     * ms gives 800 < 1000 and exits; a second at 6200 ms gives 1200, so the toast shows again and
     * 6200 is stored.
     */
    private long firstBackClickTime = 0;
    private final long TWO_CLICK_TIME = 1000;
    private String userId;
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    // A logout closes the user, common and area databases, then closes this screen.
	    if ("com.midero.uplus.logout".equals(action)) {
		DaoManager.getInstance().closeUserDB();
		DaoManager.getInstance().closeCommonDB();
		DaoManager.getInstance().closeAreaDb();
		finish();
	    }
	};
    };
    /**
     * Set in onResume and cleared in onPause; read through isForeground().
     */
    private boolean isForeground;
	private MenuViewHolder menuViewHolder;
	/**
	 * Set once a subject or phase is picked in the menu, so the close listener skips posting
	 * AddBookEvent.
	 */
	private boolean isUpdateBook = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView; called afterwards it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        UplusActivityManager.getInstance().addActivity(this);
        preferStore = new PreferStore(this);
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
        // With no user, nothing else is set up. Android then goes straight to onDestroy, where the
        // logout receiver was never registered.
        if (userInfo == null) {
            finish();
        } else {
            userId = userInfo.getAccountId();
            // initView must come first: it assigns mTabHost and buttonList, which the next steps
            // use.
            initView();
            clearMemoryData();
            mTabHost.setCurrentTabByTag(currentActTab);
            refleshButtonView(getIdByTag(currentActTab));
            // Started only after userId is set above, because the runnable reads it.
            new Thread(haveFeedInfo).start();
            showDataUpdateDialog();
            registerLogoutReceiver();
            // 注册别名
            uploadPushInfo();
            initSliddingMenu();
        }
    }

    @Override
    protected void onStart() {
	super.onStart();
	LogUtil.i("uplus", "MainActivity start");
    }

    /**
     * 注册别名、标签
     */
    private void uploadPushInfo() {
	// The agent is fetched here; the tag and alias calls run on a separate thread.
	final PushAgent pushAgent = PushAgent.getInstance(this);
	new Thread() {
	    @Override
		public void run() {
		    // Reads the user again inside the thread. When there is none, nothing is sent.
		    UserInfo info = UserInfoManager.getInstance().getCurrentUserInfo();
		    if (info != null) {
			String gradeStr = info.getGrade();
			try {
			    // The grade tag is sent only when the grade is non-empty. The alias is sent either
			    // way, and any exception from either call is caught and printed.
			    if (!TextUtils.isEmpty(gradeStr)) {
				// 上传标签
				pushAgent.getTagManager().add(info.getGrade());
			    }
			    // 注册别名
			    pushAgent.addAlias(userId + "", "ztmomo_id");
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		}
	}.start();

    }

    private void showDataUpdateDialog() {
        // Shown only on the first display after the flag is set, only when an update is flagged,
        // and never while a forced update is pending, since onResume handles that path. The flag
        // is cleared after showing, so the prompt appears once.
        if (preferStore.isMainActFirstShow() && preferStore.getNeedUpdateDataFlag()
                && (!preferStore.isForceUpdateData())) {
            // Created lazily and reused; the button handlers tell it apart from the forced dialog
            // by reference.
            if (updateDataDialog == null) {
                updateDataDialog = new CommonDialog(this, UplusUtils.getTextView(
                        getResources().getString(R.string.data_update_immediately), this),
                        new String[]{getResources().getString(R.string.cancel_button_str),
                                getResources().getString(R.string.sure_button_str)}, 1);
            }
            updateDataDialog.setOnDialogButtonClickListener(this);
            updateDataDialog.showDialog();
            preferStore.setMainActFirstShowFlag(false);
        }
    }

    private void clearMemoryData() {
	// Resets the static feedback flag at the start of each main-screen session.
	CheckHaveFeedInfo.HAVE_NEW＿FEEDBACK = false;
    }

    @Override
    protected void onResume() {
	super.onResume();
	// registerSticky also delivers the last sticky HaveNewCommentsEvent right away, so a comment
	// event posted while paused still updates the badge. It is paired with unregister in onPause.
	EventBus.getDefault().registerSticky(this);
	isForeground = true;
	checkForceUpdateData();
	updateSettingNewInfoTag();
	// Consumed once: the flag is cleared before the menu refreshes.
	if (phaseTypeChanged) {
	    phaseTypeChanged = false;
	    menuViewHolder.refreshView();
	}
    }

    // 设置上的自有粉色有新信息或新版本标签
    public void updateSettingNewInfoTag() {
	// The settings button shows the badged drawable while any of the three static new-info flags
	// is set.
	if (NewInfoManager.haveNewComment || NewInfoManager.haveNewFeedBack || NewInfoManager.haveNewVersion) {
	    mSettingsBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
		    R.drawable.settings_new_flag_btn_bg), null, null);
	} else {
	    mSettingsBtn.setCompoundDrawablesWithIntrinsicBounds(null,
		    getResources().getDrawable(R.drawable.settings_btn_bg), null, null);
	}
    }

    private void checkForceUpdateData() {
	// Needs three things: no forced update already running, the force flag set, and no forced app
	// version update. A required app update therefore suppresses this dialog.
	if (!doingForceUpdateData && preferStore.isForceUpdateData() && !new VersionManager(this).needForceUpdate()) {
	    showForceUpdateDataDialog();
	}
    }

    private void showForceUpdateDataDialog() {
        if (forceUpdateDataDialog == null) {
            forceUpdateDataDialog = new CommonDialog(this, UplusUtils.getTextView(
                    getResources().getString(R.string.data_update_immediately), this),
                    new String[]{getResources().getString(R.string.cancel_button_str),
                            getResources().getString(R.string.sure_button_str)}, 1);
        }
        forceUpdateDataDialog.setOnDialogButtonClickListener(this);
        // Swallowing every key, back included, plus the outside-touch setting below, means only
        // the two buttons can close this dialog.
        forceUpdateDataDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	    }
        });
        forceUpdateDataDialog.showDialog();
        forceUpdateDataDialog.setCanceledOnTouchOutside(false);
    }

    private void showProgressInfoDialog() {
        // Reused across runs; the message is set after showing so each run starts with the generic
        // updating text.
        if (infoDialog == null) {
            infoDialog = new DownloadInfoDialog(this);
        }
        infoDialog.showDialog();
        infoDialog.updateMessage(getString(R.string.data_updating));
    }

    private void dismissProgressInfoDialog() {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Pairs with registerSticky in onResume, so events are not delivered while the screen is
	// paused.
	EventBus.getDefault().unregister(this);
	isForeground = false;
    }

    /**
     * Each button is added to buttonList, which refleshButtonView scans by view id, so list order
     * has no effect.
     */
    private void initView() {
        mSyncBtn = (RadioButton) findViewById(R.id.sync_test);
        mSyncBtn.setOnClickListener(this);
        buttonList.add(mSyncBtn);

        mSimulateBtn = (RadioButton) findViewById(R.id.knowledge_analyse);
        mSimulateBtn.setOnClickListener(this);
        buttonList.add(mSimulateBtn);

        mSettingsBtn = (RadioButton) findViewById(R.id.settings_btn);
        mSettingsBtn.setOnClickListener(this);
        buttonList.add(mSettingsBtn);
        
        mKnowledgeShareBtn = (RadioButton) findViewById(R.id.knowledge_share);
        mKnowledgeShareBtn.setOnClickListener(this);
        buttonList.add(mKnowledgeShareBtn);

        mTabHost = getTabHost();
        initTabHost();
    }

    private void initTabHost() {
        if (mTabHost != null) {
            // Each tab hosts an activity started from its Intent, and each tag is one of the
            // constants, so setCurrentTabByTag and getIdByTag stay in step.
            mTabHost.addTab(mTabHost.newTabSpec(TAB_SYNC_EXERCISE).setIndicator(TAB_SYNC_EXERCISE, null)
                    .setContent(new Intent(this, SyncExerciseAct.class)));
            mTabHost.addTab(mTabHost.newTabSpec(TAB_KNOWLEDGE_ANALYSE).setIndicator(TAB_KNOWLEDGE_ANALYSE, null)
                    .setContent(new Intent(this, KnowledgeAnalyseAct.class)));
            mTabHost.addTab(mTabHost.newTabSpec(TAB_KNOWLEDGE_SHARE).setIndicator(TAB_KNOWLEDGE_SHARE, null)
                    .setContent(new Intent(this, KnowledgeShareTopicListActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec(TAB_SETTING).setIndicator(TAB_SETTING, null)
                    .setContent(new Intent(this, SettingsAct.class)));
        }
    }

    @Override
    public void onClick(View v) {
        // Each known button logs an analytics event and switches tab; the share and settings
        // buttons log the same event id. The final refleshButtonView(id) would uncheck every
        // button for an id that matches none.
        int id = v.getId();
        switch (id) {
            case R.id.sync_test:
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_MAINTAB_EXERCISE, "c_maintab_exercise", "");
                currentActTab = TAB_SYNC_EXERCISE;
                mTabHost.setCurrentTabByTag(currentActTab);
                break;
            case R.id.knowledge_analyse:
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_MAINTAB_DIAGNOSE, "c_maintab_diagnose", "");
                currentActTab = TAB_KNOWLEDGE_ANALYSE;
                // The static flag on KnowledgeAnalyseAct is set before switching, so it is already
                // set when the tab comes up.
                KnowledgeAnalyseAct.fromTabSelected =true;
                mTabHost.setCurrentTabByTag(currentActTab);
                break;
            case R.id.knowledge_share:
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_MAINTAB_PERSONAL_CENTER, "c_maintab_personal_center", "");
                currentActTab = TAB_KNOWLEDGE_SHARE;
                mTabHost.setCurrentTabByTag(currentActTab);
                break;
            case R.id.settings_btn:
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_MAINTAB_PERSONAL_CENTER, "c_maintab_personal_center", "");
                currentActTab = TAB_SETTING;
                mTabHost.setCurrentTabByTag(currentActTab);
                break;
            default:
                break;
        }
        refleshButtonView(id);
    }

    /**
     * Used by the menu callback and by onNewIntent to jump to the exercise tab and check its
     * button.
     */
    public void toSyncTest() {
	currentActTab = TAB_SYNC_EXERCISE;
	mTabHost.setCurrentTabByTag(currentActTab);
	refleshButtonView(R.id.sync_test);
    }

    private int getIdByTag(String tag) {
        // An unknown or null tag falls back to the exercise button id.
        int id = R.id.sync_test;
        if (TAB_SYNC_EXERCISE.equals(tag)) {
            id = R.id.sync_test;
        } else if (TAB_KNOWLEDGE_ANALYSE.equals(tag)) {
            id = R.id.knowledge_analyse;
        } else if (TAB_SETTING.equals(tag)) {
            id = R.id.settings_btn;
        } else if (TAB_KNOWLEDGE_SHARE.equals(tag)) {
            id = R.id.knowledge_share;
        }
        return id;
    }

    private void refleshButtonView(int id) {
        for (RadioButton button : buttonList) {
            // Works as a manual radio group: only the button whose id matches stays checked.
            button.setChecked((button.getId() == id));
        }
    }

    @Override
    protected void onDestroy() {
        UplusActivityManager.getInstance().removeActivity(this);
        SingleDownloadManager downloadManager = SingleDownloadManager.getInstance();
        // Every download is closed when the main screen goes away.
        downloadManager.closeAllDownload();
        // Wrapped because unregistering a receiver that was never registered throws. That happens
        // when onCreate finished early without a user.
        try {
            unregisterReceiver(logoutReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataCollectionHelper.exit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	// While the menu is open, back only closes it; the double-press exit timing applies only
    	// to the content view.
    	if(getSlidingMenu().isMenuShowing()){
    		showContent();
    	}else{
	        long secondBackClickTime = System.currentTimeMillis();
	        if (secondBackClickTime - firstBackClickTime < TWO_CLICK_TIME) {
	            exitApp();
	        } else {
	            UplusUtils.showToast(this, getString(R.string.back_click_one_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	            firstBackClickTime = secondBackClickTime;
	        }
    	}
    }

    public void exitApp() {
    	// The cast assumes the application class is AppContext; its exitApp runs after this screen
    	// is finishing.
    	finish();
        AppContext ctx = (AppContext) getApplication();
        ctx.exitApp();
    }

    @Override
    public void onLeftButtonClick(Object obj) {
        // Dialogs are matched by reference. Cancel on the optional dialog just closes it. Cancel
        // on the forced dialog leaves the main screen, so the app cannot be used without the
        // update.
        if (updateDataDialog != null && updateDataDialog == obj) {
            updateDataDialog.dismiss();
        } else if (forceUpdateDataDialog != null && forceUpdateDataDialog == obj) {
            finish();
            forceUpdateDataDialog.dismiss();
        }
    }

    @Override
    public void onRightButtonClick(Object obj) {
        if (updateDataDialog != null && updateDataDialog == obj) {
            // The update task starts only with a network, otherwise a toast shows. The dialog is
            // dismissed either way.
            if (NetworkStatus.getInstance(this).isNetWorkEnable()) {
                new DataUpdateTask(this).execute();
            } else {
                UplusUtils.showToast(this, getString(R.string.no_network), Gravity.CENTER);
            }
            updateDataDialog.dismiss();
        } else if (forceUpdateDataDialog != null && forceUpdateDataDialog == obj) {
            // Runs the forced update; the progress dialog it opens replaces this one.
            doForceUpdateData();
            forceUpdateDataDialog.dismiss();
        }
    }

    @Override
    public void onDialogDismiss(Object obj) {

    }

    private void doForceUpdateData() {
        // Set before anything else so a resume during the task does not ask again.
        doingForceUpdateData = true;
        // Any earlier task is cancelled and dropped before a new one starts, so one at most
        // reports progress.
        if (forceUpdateDataAsyncTask != null) {
            forceUpdateDataAsyncTask.cancel(true);
            forceUpdateDataAsyncTask = null;
        }
        forceUpdateDataAsyncTask = new ForceUpdateDataAsyncTask(this, this);
        forceUpdateDataAsyncTask.execute();
        showProgressInfoDialog();
    }

    private void registerLogoutReceiver() {
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("com.midero.uplus.logout");
	registerReceiver(logoutReceiver, intentFilter);
    }

    // 强制刷新数据监听回调
    @Override
    public void onUpdateProgress(String info, int progress) {
	// Progress is ignored if the dialog was never created. An empty info keeps the previous
	// message, but the bar still moves.
	if (infoDialog != null) {
	    if (!TextUtils.isEmpty(info)) {
		infoDialog.updateMessage(info);
	    }
	    infoDialog.updateProgressBar(progress);
	}
    }

    @Override
    public void updateSuccess() {
	doingForceUpdateData = false;
	dismissProgressInfoDialog();
    }

    @Override
    public void updateFalse() {
	// Clears the running flag and reopens the forced dialog with the failure text, so the user can
	// retry or leave. showForceUpdateDataDialog creates the dialog if needed, so the next call
	// cannot hit null.
	doingForceUpdateData = false;
	dismissProgressInfoDialog();
	showForceUpdateDataDialog();
	forceUpdateDataDialog.updateContentMessage(getString(R.string.data_update_failed));
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// Only the exercise tab value is acted on; any other or missing value leaves the current tab.
	String tab = intent.getStringExtra(INTENT_PARAM_TAB);
	if (TAB_SYNC_EXERCISE.equals(tab)) {
	    toSyncTest();
	}
    }

/**
 * EventBus calls this by name on the main thread, which the badge update needs because it touches
 * views.
 */
public void onEventMainThread(HaveNewCommentsEvent event){
	updateSettingNewInfoTag();
}

    /**
     * 显示收藏提醒
     */
    private void showFavorTip(){
    	// Checked on every window focus gain, so the tip keeps coming back while ProblemManager
    	// reports it should.
    	if(ProblemManager.getInstance().isShowFavorTopicTip()){
	    showPopup();
    	}
    }
    /**
     * 在设置按钮上方显示收藏提示弹窗，点击后关闭
     */
    public PopupWindow showPopup(){
	View root = getLayoutInflater().inflate(R.layout.favor_topic_tip_popup, null);
	TextView tipView = (TextView) root.findViewById(R.id.tip_text);
	tipView.setText(getImageText()); 
	
	ImageView tipsArrow = (ImageView) root.findViewById(R.id.tip_arrow);
	Drawable arrow = tipsArrow.getDrawable();

	//设置popupwindow的显示位置
	Rect rect = new Rect();
	mSettingsBtn.getGlobalVisibleRect(rect);
	int arrowWidth = arrow.getIntrinsicWidth();
	// Centres the arrow over the settings button. Example: screen width 1080, button centreX 945,
	// arrow width 40 gives 1080 - 945 - 20 = 115 px right margin.
	int rightMargin = UplusConfig.SCREEN_WIDTH -rect.centerX() - arrowWidth/2;
	ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipsArrow.getLayoutParams();
	layoutParams.rightMargin = rightMargin;
	
	int tipHeight = (int) getResources().getDimension(R.dimen.favor_topic_tip_height);
	
	// showAsDropDown places the popup below the anchor, so a negative offset lifts it above.
	// Example: button height 120, tip height 150, arrow height 30 gives -(120 + 150 + 15) = -285.
	int yOff = -(rect.height() + tipHeight + arrow.getIntrinsicHeight()/2);

	final PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setFocusable(true);
        // PopupWindow on older Android only closes on outside touches and back when it has a
        // background, so an empty one is set.
        popup.setBackgroundDrawable(new BitmapDrawable());
	popup.showAsDropDown(mSettingsBtn, 0, yOff);
	LogUtil.d(TAG, "rect:" + rect);
	LogUtil.d(TAG, "arrowWidth = " + arrowWidth);
	LogUtil.d(TAG, "rightMargin = " + rightMargin);
	LogUtil.d(TAG, "tipHeight = " + tipHeight);
	LogUtil.d(TAG, "yOff = " + yOff);
	
	// Tapping anywhere on the tip closes it.
	root.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    popup.dismiss();
		}
	});
	return popup;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	if(hasFocus){
	    showFavorTip();
	}
    }
    
    private SpannableStringBuilder getImageText(){
	String topicDescriptionDown = getString(R.string.favor_topic_tip);
	Drawable drawable = getResources().getDrawable(R.drawable.icon_favor_white);
	// The favourite icon is placed into the tip text by UplusUtils.getImageText.
	SpannableStringBuilder stateSb = UplusUtils.getImageText(topicDescriptionDown, drawable);
	return stateSb;
    }
    
    private void initSliddingMenu(){
	MenuViewHolder.IMenuCallBacks menuCallBacks = new MenuViewHolder.IMenuCallBacks() {
	    
	    @Override
	    public void onMenuItemCheckedChanged(MenuVO menu) {
		// A subject or phase change jumps to the exercise tab and marks isUpdateBook. Every item,
		// matched or not, then closes the menu.
		switch (menu.getId()) {
		case MenuViewHolder.MENU_ID_SUBJECT_MATH:
		case MenuViewHolder.MENU_ID_SUBJECT_ENGLISH:
		case MenuViewHolder.MENU_ID_PHASE:
		    toSyncTest();
		    isUpdateBook = true;
		    break;
		default:
		    break;
		}
		showContent();
	    }
	};
	menuViewHolder = new MenuViewHolder(this, menuCallBacks);
	View view = menuViewHolder.getView();
	setBehindContentView(view);
	SlidingMenu sm = getSlidingMenu();
	sm.setMode(SlidingMenu.LEFT);
	// With margin touch mode, a swipe opens the menu only from the screen edge, not from anywhere
	// over the tab content.
	sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	// Half the screen width stays covered by content when open; for example, 1080 px gives 540 px.
	int margin = UplusConfig.SCREEN_WIDTH / 2;
	sm.setBehindOffset(margin);
	
	sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {
	    
	    @Override
	    public void onClose() {
		// Acts only after the first-run menu: it clears the flag so this runs once. It posts
		// AddBookEvent unless a subject or phase was just chosen.
		if(PreferStoreManager.getInstance().isShowSliddingMenu()){
		    PreferStoreManager.getInstance().setShowSliddingMenu(false);
		    if(!isUpdateBook){
			EventBus.getDefault().post(new AddBookEvent());
		    }
		}
		
	    }
	});
	// Runs last, after the menu view and close listener are in place.
	showSlidingMenuInFirst();
    }

	public boolean isForeground() {
		return isForeground;
	}
	
    /**
     * 判断是否第一次进入，如果是则弹出侧滑菜单
     */
    public void showSlidingMenuInFirst(){
    	if(PreferStoreManager.getInstance().isShowSliddingMenu()){
    		// Runs only while the first-run flag is set. The Handler posts to this thread, and
    		// showMenu(false) opens the menu without animation after 30 ms.
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MainActivity.this.getSlidingMenu().showMenu(false);
				}
			}, 30);
        }
    }

}
