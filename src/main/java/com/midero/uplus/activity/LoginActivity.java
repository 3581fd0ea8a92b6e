/*
 * Runs the login screen. It reads an account and password, requires the account to be a phone
 * number or email, and runs UserBusiness.login on a background thread; the outcome comes back as a
 * message code that handleMessage turns into a toast or a jump to the main screen. Up to two
 * remembered accounts from PreferStore fill a dropdown PopupWindow backed by UserLoginAdapter.
 * Third-party login goes through QQHandler or SinaHandler behind a 1.5 second click lock. The
 * fields userName, password and USERTYPE are written on the UI thread before the worker thread
 * starts, and LoginRunnable reads them there.
 */
package com.midero.uplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.thirdpart.qq.QQHandler;
import com.midero.uplus.thirdpart.sina.SinaHandler;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CleanableEditText;
import com.midero.uplus.widget.ProgressDialog;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>
 * 描述：用户登录界面 主界面
 * <p/>
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
    /**
     * Request code for RegisterActivity. onActivityResult closes this screen on
     * RegisterActivity.IRESULTCODE whatever the request code was.
     */
    public static final int REQUESTCODE = 101;
    private Button login_begin;// 登陆按钮
    private TextView login_register;// 免费注册
    private RelativeLayout login_rootname;// 根布局
    private CleanableEditText input_username;// 输入账号
    private CleanableEditText input_sercet;// 输入密码
    private TextView login_forgetpwd; // 忘记密码
    /**
     * Filled by ValidateForm with trimmed field text, then read by LoginRunnable on the worker
     * thread and cached by getUserName.
     */
    private String userName;
    private String password;
    /**
     * 登陆时的登陆者类型
     */
    private int USERTYPE = 0;
    private LinearLayout scrol_inner;
    private ScrollView scroll_longin;
    private UserInfo userInfo;
    private UserLoginAdapter ulAdapter;
    private UserBusiness ub;
    /**
     * Holds zero, one or two remembered accounts and is filled only in initview. The same list
     * object becomes the adapter's displayed list.
     */
    private List<String> allUserList = new ArrayList<String>();
    private PreferStore ps;
    private ListView listview;
    /**
     * Stays null until the pull arrow is first tapped. It is set back to null on every dismissal,
     * so the next tap builds a new window.
     */
    public PopupWindow pop;
    /**
     * Blocks repeated third-party login taps. It is cleared when such a login starts and restored
     * by the timer after 1500 ms or by onResume.
     */
    private boolean clickEnable = true;

    private View usernameParent;
    private LinearLayout qqLoginBtn, sinaLoginBtn;
    /**
     * Kept as a field because onActivityResult forwards results it does not handle itself to this
     * handler. The QQ handler is not kept.
     */
    private SinaHandler sinaHandler;
    /**
     * Inflated once and reused as the content of every popup window built from it.
     */
    private View loginListParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Must exist before initview, which reads the stored accounts and user id from it.
        ps = new PreferStore(this);
        initview();
    }

    private void initview() {
        initDebugView();
        // Each stored account is compared with the ps.NOACCOUNT marker. The second one is listed
        // only when the first also exists, so a lone second account leaves the list empty.
        String ps_account = ps.getFirestAccount();
        String ps_account2 = ps.getSecondAccount();
        if (!ps_account.equals(ps.NOACCOUNT)
                && ps_account2.equals(ps.NOACCOUNT)) {// 只有第一个账号
            allUserList.add(ps_account);
        } else if (!ps_account2.equals(ps.NOACCOUNT)
                && !ps_account.equals(ps.NOACCOUNT)) {// 两个值都存在的情况下
            allUserList.add(ps_account);
            allUserList.add(ps_account2);
        }
        // Inflated without a parent because it becomes the content of a PopupWindow rather than
        // part of this layout.
        loginListParent = getLayoutInflater().inflate(R.layout.login_user_name_listview, null);
        listview = (ListView) loginListParent.findViewById(R.id.user_name_list);
        ulAdapter = new UserLoginAdapter(allUserList);
        listview.setAdapter(ulAdapter);
        userInfo = new UserInfo();
        ub = new UserBusiness(this);
        // The progress dialog shown by login and dismissed at the start of handleMessage.
        cpd = new ProgressDialog(this, ProgressDialog.DIALOG_ICON);
        login_begin = (Button) findViewById(R.id.login_begin);
        login_register = (TextView) findViewById(R.id.login_register);
        login_forgetpwd = (TextView) findViewById(R.id.login_forgetpwd);
        login_rootname = (RelativeLayout) findViewById(R.id.login_rootname);
        scrol_inner = (LinearLayout) findViewById(R.id.scrol_inner);
        scroll_longin = (ScrollView) findViewById(R.id.scroll_longin);
        scroll_longin.setVerticalScrollBarEnabled(false);
        input_username = (CleanableEditText) findViewById(R.id.input_username);
        input_sercet = (CleanableEditText) findViewById(R.id.input_sercet);
        this.usernameParent = findViewById(R.id.username_parent);
        // The intent action picks the prefill. A cancelled-login return puts the passed "account"
        // extra in the username field, and a delete return clears both fields.
        String action = getIntent().getAction();
        if ("com.midero.uplus.CancleAccount".equals(action)) {// 取消登录返回
            String account = getIntent().getStringExtra("account");
            input_username.setText(account);
            input_sercet.setText(null);
        } else if ("com.midero.uplus.DeleteAccount".equals(action)) {// 删除返回
            input_username.setText(null);
            input_sercet.setText(null);
        } else {// 不是删除返回,或取消登录
            String accountId = ps.getCurrentUserId();
            // A stored user id means someone logged in before. If they did not cancel and
            // UserInfoManager still has their info, the screen goes straight to the main activity.
            // If that info is null, both fields are blanked.
            if (!TextUtils.isEmpty(accountId)) {//已有账户登录过
                if (!ps.getIscancel()) {// 是否点击了取消登录
                    UserInfo user = UserInfoManager.getInstance().getCurrentUserInfo();
                    if (user == null) {
                        input_username.setText("");
                        input_sercet.setText("");
                    } else {
                        toMainActivity();
                    }
                } else if (!ps_account2.equals(ps.NOACCOUNT)) {//保留的是第二个账号
                    // After a cancel, the second remembered account (index 1) is preferred;
                    // otherwise the first one is used.
                    input_username.setText(allUserList.get(1));
                    input_username.setSelection(allUserList.get(1).length());
                } else if (allUserList.size() > 0) {
                    input_username.setText(allUserList.get(0));
                    input_username.setSelection(allUserList.get(0).length());
                }
            }
        }
        login_begin.setOnClickListener(this);
        login_register.setOnClickListener(this);
        login_forgetpwd.setOnClickListener(this);
        login_rootname.setOnClickListener(this);
        scrol_inner.setOnClickListener(this);
        input_username.setFocusListener(focusChangeListener);
        input_sercet.setFocusListener(focusChangeListener);
        qqLoginBtn = (LinearLayout) findViewById(R.id.qq_login);
        qqLoginBtn.setOnClickListener(this);
        sinaLoginBtn = (LinearLayout) findViewById(R.id.sinaweibo_login);
        sinaLoginBtn.setOnClickListener(this);
        View userNamPull = findViewById(R.id.user_name_pull);
        // With no remembered accounts the pull arrow is hidden. Otherwise each tap shows the
        // popup, building it first if needed.
        if (allUserList.size() == 0) {
        	userNamPull.setVisibility(View.GONE);
        }else {
        	userNamPull.setOnClickListener(new OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			if (pop == null) {
        				int height = getListHeight();
        				// The width is read at tap time, after layout, so the popup matches the
        				// username row. The height comes from getListHeight.
        				pop = new PopupWindow(loginListParent, usernameParent.getWidth(), height);
        				// A background drawable is set together with setOutsideTouchable so that a
        				// touch outside the window closes it.
        				pop.setBackgroundDrawable(new BitmapDrawable());
        				pop.setOutsideTouchable(true);
        			}
        			pop.showAsDropDown(usernameParent);
        		}
        	});
		}
        // Moves the cursor to the end of whatever text the branches above left in the field.
        input_username.setSelection(input_username.getText().toString().length());
    }

    /**
     * Both debug buttons always get listeners; only the visibility of their container follows
     * UplusConfig.isDebug.
     */
    private void initDebugView() {
        View debugLL = findViewById(R.id.debug_ll);
        View debugSettingsBtn = findViewById(R.id.debug_settings_btn);
        debugSettingsBtn.setOnClickListener(this);
		findViewById(R.id.debug_show_problem).setOnClickListener(this);
        if (UplusConfig.isDebug) {
            debugLL.setVisibility(View.VISIBLE);
        } else {
            debugLL.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        try{
            cpd.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The local codes LOGIN_SUCCESS, ERROR and LOGIN_FALSE share this switch with
        // Constant.NET_ERROR and Constant.NO_NET. Any new code must differ from all of them, since
        // a switch cannot hold duplicate labels.
        switch (msg.what) {
            case LOGIN_SUCCESS:
                toMainActivity();
                break;
            case ERROR:
                // For ERROR, msg.obj carries the server's errorMsg string, which is shown as it
                // is.
                String errorMsg = (String) msg.obj;
                UplusUtils.showToast(LoginActivity.this, errorMsg,
                        Gravity.CENTER);
                break;
            case LOGIN_FALSE:
                UplusUtils.showToast(LoginActivity.this,
                        getString(R.string.login_failed), Gravity.CENTER);
                break;
            case Constant.NET_ERROR:
                UplusUtils.showToast(LoginActivity.this,
                        getString(R.string.toakt_net_error2), Gravity.CENTER);
                break;
            case Constant.NO_NET:
                UplusUtils.showToast(LoginActivity.this, getString(R.string.nonet_desc),
                        Gravity.CENTER);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Making the background focusable and requesting focus pulls focus away from the input
            // fields.
            case R.id.login_rootname:// 根布局获取焦点
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                break;
            case R.id.scrol_inner:// 内容容器获取焦点
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                break;
            case R.id.login_begin:// 登陆
                // Each tracked button logs its analytics event before starting its action.
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_LOGIN, "click_login", "");
                login();
                break;
            case R.id.login_register:// 免费注册
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER, "click_register", "");
                Intent intent = new Intent(this, RegisterActivity.class);
                // Started for a result so that onActivityResult can close this screen when
                // registration reports IRESULTCODE.
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.login_forgetpwd:// 忘记密码
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_FORGOT_PASSWORD, "click_forgot_password", "");
                toFindPwdActivity();
                break;
            case R.id.debug_settings_btn:
                Intent intent1 = new Intent(this, DebugSettingsAct.class);
                startActivity(intent1);
                break;
            case R.id.debug_show_problem:
                startActivity(new Intent(this, CheckProblemsAct.class));
                break;
            case R.id.sinaweibo_login:
                // Type 3 starts SinaHandler and type 2 starts QQHandler; thirdPartLogin acts on no
                // other value.
                thirdPartLogin(3);
                break;
            case R.id.qq_login:
                thirdPartLogin(2);
                break;
        }
    }

    /**
     * 第三方登录
     *
     * @param loginType
     */
    private void thirdPartLogin(int loginType) {
        // Without network it only shows a toast and leaves clickEnable unchanged. With network, a
        // tap while clickEnable is false is ignored. For example, taps at 0 s and 1 s start one
        // login, and a tap at 1.6 s starts another.
        if (NetworkStatus.getInstance(this).isNetWorkEnable()) {
            if (clickEnable) {
                clickEnable = false;
                if (loginType == 2) {
                    DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_OPENID_QQ_LOGIN, "c_openid_qq_login", "");
                    new QQHandler(this).login();
                } else if (loginType == 3) {
                    DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_OPENID_SINA_LOGIN, "c_openid_sina_login", "");
                    sinaHandler = new SinaHandler(this);
                    sinaHandler.login();
                }
                //按钮设置1.5秒后可以重新点击
                startButtonEnbaleTimer();
            }
        } else {
            UplusUtils.showToast(this, getString(R.string.toakt_net_error), Gravity.CENTER);
        }
    }

    /**
     * 登陆页面按钮可用定时器
     */
    private void startButtonEnbaleTimer() {
        // Each call makes a new Timer. Its TimerTask runs on the Timer's own background thread,
        // not the UI thread, and flips the flag after 1500 ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                clickEnable = true;
            }
        }, 1500);
    }

    @Override
    protected void onResume() {
        // Re-enables the third-party buttons at once, so coming back from another screen within
        // 1.5 seconds still allows a new attempt.
        clickEnable=true;
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode test comes first, so IRESULTCODE finishes the screen whatever the
        // request. Request 32973 is taken with no action and is not forwarded to sinaHandler.
        if (resultCode == RegisterActivity.IRESULTCODE) {// 关闭登陆界面
            finish();
        } else if(requestCode == 32973){
        }else if (requestCode == 1100) {
            // For request 1100, only result 112 goes on to the main screen and closes this one;
            // any other result shows the third-party failure toast.
            if (resultCode == 112) {//QQ登录成功
                toMainActivity();
                finish();
            }else {
            	UplusUtils.showToast(this, getString(R.string.thirdpart_login_failed), Gravity.CENTER);
            }
        } else {// 其它页面回来
            // All remaining results go to sinaHandler, but only after a Sina login has created it
            // in this activity.
            if (sinaHandler != null) {
                sinaHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Runs only when ValidateForm passes, and ValidateForm requires a phone or email match, so one
     * branch always sets USERTYPE. The phone check comes first, so text matching both patterns
     * counts as a phone number (type 1).
     */
    private void login() {
        if (ValidateForm()) {
            cpd.show();
            if (UplusUtils.matchPhone(userName)) {
                USERTYPE = 1;
            } else if (UplusUtils.matchEmail(userName)) {
                USERTYPE = 0;
            }
            DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_LOGIN, "e_login", "");
            // A new thread per login keeps the network call off the UI thread. Its result comes
            // back only through handler messages.
            new Thread(LoginRunnable).start();
        }
    }

    /**
     * Message codes for the login outcome, handled in handleMessage.
     */
    private final int LOGIN_SUCCESS = 0, ERROR = 1, LOGIN_FALSE = 2;

    /**
     * Copies the validated fields into the shared userInfo and calls ub.login. Only the resultCode
     * value "110" counts as success; any other value posts ERROR with the map's errorMsg. A
     * JsondataException posts LOGIN_FALSE, a NetworkException posts NET_ERROR and a
     * NetworkConnectException posts NO_NET. A NoSuchAlgorithmException only logs the "NAE" event
     * and prints the stack trace.
     */
    private Runnable LoginRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                userInfo.setAccount(userName);
                userInfo.setPwd(password);
                userInfo.setAccountType(USERTYPE);
                Map<String, String> result = null;
                result = ub.login(userInfo);
                String resultCode = result.get("resultCode");
                if (result.size() < 0) {
                    handler.sendEmptyMessage(LOGIN_FALSE);
                }
                if ("110".equals(resultCode)) {
                    handler.sendEmptyMessage(LOGIN_SUCCESS);
                    DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_LOGIN_OK, "e_login_ok", "");
                } else {
                    String errorMsg = (String) result.get("errorMsg");
                    DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_LOGIN_FAILED, "e_login_failed",
                            errorMsg, errorMsg);
                    Message msg = new Message();
                    msg.what = ERROR;
                    msg.obj = errorMsg;
                    handler.sendMessage(msg);
                }
            } catch (JsondataException e) {
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_LOGIN_FAILED, "e_login_failed", "JE");
                e.printStackTrace();
                handler.sendEmptyMessage(LOGIN_FALSE);
            } catch (NetworkException e) {
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_LOGIN_FAILED, "e_login_failed", "NE");
                handler.sendEmptyMessage(Constant.NET_ERROR);
            } catch (NetworkConnectException e) {
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_LOGIN_FAILED, "e_login_failed", "NCE");
                handler.sendEmptyMessage(Constant.NO_NET);
            } catch (NoSuchAlgorithmException e) {
                DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_LOGIN_FAILED, "e_login_failed", "NAE");
                e.printStackTrace();
            }
        }
    };
    /**
     * Created in initview. handleMessage dismisses it for every outcome message.
     */
    private ProgressDialog cpd;

    /**
     * 输入框焦点变化时 隐藏popupwindow
     */
    private CleanableEditText.FocusListener focusChangeListener = new CleanableEditText.FocusListener() {

        @Override
        public void onFocusChanged(View v) {
            popWindowDismiss();
        }
    };

    /**
     * Does nothing when no popup exists. Clearing the field makes the next arrow tap build a fresh
     * window.
     */
    private void popWindowDismiss() {
        if (pop != null) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * Checks run in order and only the first failure shows a toast: empty account, then an account
     * that is neither phone nor email, then an empty password. Both values are trimmed, so an
     * account of only spaces becomes empty and gets the input-account toast. Spaces around the
     * password are dropped before it is sent.
     */
    private boolean ValidateForm() {
        boolean flag = false;
        userName = input_username.getText().toString().trim();
        password = input_sercet.getText().toString().trim();
        if (userName == null || userName.length() == 0) {
            UplusUtils.showToast(this, getString(R.string.toakt_input_account), Gravity.CENTER);
        } else if (UplusUtils.matchPhone(userName)
                || UplusUtils.matchEmail(userName)) {
            if (password == null || password.length() == 0) {
                UplusUtils.showToast(this, getString(R.string.toakt_input_pwd),
                        Gravity.CENTER);
            } else {
                flag = true;
            }
        } else {
            UplusUtils.showToast(this,
                    getString(R.string.toakt_input_true_account), Gravity.CENTER);
        }
        return flag;
    }

    /**
     * 说明:登录成功，进入主界面
     */
    private void toMainActivity() {
        DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_LOGIN_OK, "e_login_ok", "");
        UplusUtils.toMainActivity(this);
    }

    /**
     * Returns the value cached by ValidateForm if there is one. Otherwise it reads and caches the
     * trimmed field, so later edits show only after ValidateForm runs again.
     */
    public String getUserName() {
        if(userName == null){
            this.userName = input_username.getText().toString().trim();
        }

        return userName;
    }

    /**
     * getCount, getItem and getView all read filteredSchoolList. That is the exact list passed in,
     * here allUserList, while loginlist holds a copy taken at construction.
     */
    class UserLoginAdapter extends BaseAdapter {
        private List<String> loginlist = new ArrayList<String>();
        private List<String> filteredSchoolList = new ArrayList<String>();

        public UserLoginAdapter(List<String> list) {
            this.filteredSchoolList = list;
            // A snapshot: later changes to the passed list reach filteredSchoolList but not
            // loginlist.
            this.loginlist = new ArrayList<String>(filteredSchoolList);
        }

        public List<String> getLoginlist() {
            return loginlist;
        }

        public List<String> getFilteredSchoolList() {
            return filteredSchoolList;
        }

        public void setFilteredSchoolList(List<String> filteredSchoolList) {
            this.filteredSchoolList = filteredSchoolList;
        }

        public void setLoginlist(List<String> loginlist) {
            this.loginlist = loginlist;
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            return this.filteredSchoolList.size();

        }

        /**
         * Get the data itemservice associated with the specified position in the data
         * set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data itemservice at the specified position.
         */
        @Override
        public Object getItem(int position) {
            return this.filteredSchoolList.get(position);
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row
         *                 id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            // The row id is just the position, since the items are plain strings with no ids of
            // their own.
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the data
         * set. You can either create a View manually or inflate it from an XML
         * layout file. When the View is inflated, the parent View (GridView,
         * ListView...) will apply layout parameters defined in the layout file if
         * you supply the right parent. You can also create your own LayoutParams
         * and set them on the returned View, but this is not recommended if you
         * inflated the view with the proper parent.
         *
         * @param position    The position of the item within the adapter's data set of the
         *                    item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check that
         *                    this view is non-null and of an appropriate type before using. If it
         *                    is not possible to convert this view to display the correct data, this
         *                    method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder reuse: a new row is inflated only when no recycled view is offered, and the
            // TextView is then fetched from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.simple_list_item_for_autocomplete, null);
                holder.tv = (TextView) convertView.findViewById(R.id.list_account);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String value = filteredSchoolList.get(position);
            holder.tv.setText(value);
            holder.tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rows can only be clicked while the popup is showing, so pop is set here.
                    // Dismissing it and clearing the field lets the next arrow tap rebuild the
                    // window.
                    pop.dismiss();
                    pop = null;
                    input_username
                            .setText(filteredSchoolList.get(position));
                }
            });
            // The last row gets the bottom-rounded background. Both branches set a background so a
            // recycled row never keeps the wrong one. With two accounts, position 1 is rounded and
            // position 0 is plain.
            if (position == getCount() - 1) {
                holder.tv.setBackgroundResource(R.drawable.rounded_rect_white_bottom_bg);
            } else {
                holder.tv
                        .setBackgroundResource(R.drawable.white_item_bg1);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the analytics helper before the base class tears the activity down.
        DataCollectionHelper.exit();
        super.onDestroy();
    }

    private void toFindPwdActivity() {
        Intent intentFindPwd = new Intent(this, FindPwdTabsActivity.class);
        // The password recovery screen is opened with the "type" extra set to "phone".
        intentFindPwd.putExtra("type", "phone");
        startActivity(intentFindPwd);
    }

    /**
     * The row count is clamped to between 2 and 3.5 and multiplied by the row height dimension.
     * For example, 1 row becomes 2 and 5 rows become 3.5. Since initview loads at most two
     * accounts, the result here is always two rows' height.
     */
    private int getListHeight() {
        float lines = this.ulAdapter.getCount();
        if (lines < 2) {
            lines = 2;
        } else if (lines > 3.5) {
            lines = 3.5f;
        }
        // The int cast truncates. With a 45 px row, 3.5 rows gives 157.5, which becomes 157.
        int height = (int) (lines * getResources().getDimension(R.dimen.user_name_list_item_height));
        LogUtil.d(TAG, " lines = " + lines);
        LogUtil.d(TAG, " height = " + height);
        return height;
    }
}
