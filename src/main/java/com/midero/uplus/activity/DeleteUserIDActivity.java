/*
 * Shows the current account's name, creation date and days of use, and offers to delete the
 * account, change it or open feedback. Deletion is confirmed in a CommonDialog, whose right button
 * starts a worker thread that calls deleteAccount and reports through handler messages. On success
 * handleMessage logs out the Tencent session for account type 2, deletes the local user record,
 * clears a saved account slot and the session, broadcasts a logout and finishes. Failures only
 * show a toast.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CommonDialog;
import com.midero.uplus.widget.OnDialogButtonClickListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public class DeleteUserIDActivity extends BaseActivity implements OnDialogButtonClickListener{

	TextView del_feedback;
	Button del_deluser;
	TextView del_already_login_tv;
	TextView tittle_text;
	View backView;
	TextView user_creattime;
	TextView use_time;
	Button del_changeuser;
	String ps_account ; 
	String ps_account2 ;
	PreferStore ps;
	UserInfo userInfo ;
	 CommonDialog cdialog ;
	 
	 /**
	  * Labels for the confirm dialog's cancel and delete buttons.
	  */
	 String[] strArr ;
	UserBusiness ub;
	/**
	 * Written on the worker thread and read in handleMessage when DELETE_ERROR arrives.
	 */
	String  errorMsg;//服务器返回的错误信息
	
	/**
	 * These codes share one switch with Constant.NET_ERROR and Constant.NO_NET, so all four must
	 * differ.
	 */
	private final int DELETE_SUCCESS = 0;//刪除成功
	private final int DELETE_ERROR = 1;//刪除失敗
	
	Map<String, String> mapdel = new HashMap<String, String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleteuserid);
		strArr=new String[]{getString(R.string.cancel_button_str),getString(R.string.delete_account)};
		initview();
	}
	private void initview(){
		ps = new PreferStore(this);
	
		ub = new  UserBusiness(this);
		userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		
		// Drops everything from the last '.', so a value in the form "yyyy-MM-dd HH:mm:ss.S" loses
		// its fractional seconds.
		String ctime = userInfo.getCreateTime();
		if(ctime!=null && ctime.contains(".")){
			ctime = ctime.substring(0, ctime.lastIndexOf("."));
			
		}

		ps_account = ps.getFirestAccount();
		ps_account2 = ps.getSecondAccount();
		LinearLayout view = (LinearLayout)View.inflate(this, R.layout.del_activity_dialog, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		view.setLayoutParams(lp);
		cdialog = new  CommonDialog(this,view,strArr, 1);
		del_already_login_tv = (TextView)findViewById(R.id.del_already_login_tv);
		user_creattime = (TextView)findViewById(R.id.user_creattime);
		use_time = (TextView)findViewById(R.id.use_time);
		tittle_text = (TextView)findViewById(R.id.tittle_text);
		tittle_text.setText(getString(R.string.delete_id_str));
		backView = findViewById(R.id.back_view);
		del_deluser =(Button)findViewById(R.id.del_deluser);
		del_changeuser = (Button)findViewById(R.id.del_changeuser);
		del_feedback = (TextView)findViewById(R.id.del_feedback);
		setAccountName();
		if(ctime!=null){
			// Joins the year, month and day parts with "/", which needs a creation time that
			// starts with yyyy-MM-dd.
			user_creattime.setText(ctime.substring(0, 4)+"/"+ctime.substring(5, 7)+"/"+ctime.substring(8, 11));
			use_time.setText("已使用"+dayDiff(UplusDateUtils.convertTimeString(ctime), System.currentTimeMillis())+"天");
		}
		cdialog.setOnDialogButtonClickListener(this);
		del_deluser.setOnClickListener(this);
		del_changeuser.setOnClickListener(this);
		del_feedback.setOnClickListener(this);
		backView.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Reloads the user by the stored current id, so the name is current when this screen
		// returns from another one.
		userInfo = DaoManager.getInstance().getUserDao().getUserInfo(new PreferStore(this).getCurrentUserId());
		setAccountName();
		super.onResume();
	}
	/**
	 * Types 0 and 1 show the account; types 2 and 3 show the saved nickname, or the user name when
	 * none is saved; any other type leaves the text as it is.
	 */
	private void setAccountName(){
		if(userInfo!=null){
			int type = userInfo.getAccountType();
			switch(type){
			case 0:
			case 1:
				del_already_login_tv.setText(userInfo.getAccount());
				break;
			case 2:
				String nickName = new PreferStore(this).getThiradPartNickName();
				String showName = nickName!=null?nickName:userInfo.getUserName();
				del_already_login_tv.setText(showName);
				break;
			case 3:
				String nickName2 = new PreferStore(this).getThiradPartNickName();
				String showName2 = nickName2!=null?nickName2:userInfo.getUserName();
				del_already_login_tv.setText(showName2);
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.back_view:
			finish();
			break;
			
		case R.id.del_deluser:
			
			cdialog.showDialog();
			
			break;
			
		case R.id.del_changeuser:
			
			toChangeUserAccount();
			
			break;
		case R.id.del_feedback:			//反馈
			
			Intent intent = new Intent(this,FeedbackActivity.class);
			startActivity(intent);
			
			break;
		}
		
	}

	/**
	 * Types 2 and 3 only show a toast; every other type opens ChangeUserIDActivity.
	 */
	private void toChangeUserAccount(){
		int accounttype = userInfo.getAccountType();
		switch(accounttype){
		  case 0:
		  case 1:
		  default:
			//非第三方账号可以跳转到修改账号界面
			  Intent intents = new Intent(this,ChangeUserIDActivity.class);
			  startActivity(intents);
			  break;
		  case 2:
		  case 3:
			  //用户无法多次修改第三方账号的信息，此时弹出toast提示。
			  UplusUtils.showToast(this,getString(R.string.userinfo_cannot_be_changed), Gravity.CENTER);
			  break;
		}
	}
	@Override
	protected  void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case DELETE_SUCCESS:
			// Read again here because UserInfoManager.destroy() below clears the current user.
			UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
			if(userInfo!=null && userInfo.getAccountType()==2){
				Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
				mTencent.logout(this);
			}
			if(userInfo!=null){
				DaoManager.getInstance().getUserDao().delete(userInfo.getAccountId());
			}
			cdialog.dismiss();
			UplusUtils.showToast(this,"删除成功", Gravity.CENTER);
			// Works on the account slots read in initview, not on fresh values.
			DeleteAccount();
			ps.SaveisIscancel(true);
			UserInfoManager.getInstance().destroy();
			setResult(102);
			Intent intent = new Intent("com.midero.uplus.DeleteAccount");
			startActivity(intent);
			sendLogoutBroadCast();	
			
			finish();
			break;
		case DELETE_ERROR:
			UplusUtils.showToast(this,errorMsg, Gravity.CENTER);
			break;
		case Constant.NET_ERROR:
			UplusUtils.showToast(this,getString(R.string.toakt_net_error), Gravity.CENTER);
			break;
		case Constant.NO_NET:
          	
			UplusUtils.showToast(this,getString(R.string.nonet_desc), Gravity.CENTER);
          	break;
          	
		}
	}
    /**
     * Runs on a plain thread, so it only posts messages, and all toasts and screen changes happen
     * in handleMessage.
     */
    private Runnable deluseridRunnable = new Runnable() {
		
		@Override
		public void run() {
				try {
					
					mapdel = ub.deleteAccount(ps.getCurrentUserId());
					if(mapdel.size()<1){
						
					}
					
					String resultData  = mapdel.get("resultCode");
						if("110".equals(resultData)){
							handler.sendEmptyMessage(DELETE_SUCCESS);
						}
						errorMsg = mapdel.get("errorMsg");
						if(!TextUtils.isEmpty(errorMsg)){
							handler.sendEmptyMessage(DELETE_ERROR);
						}
					
							
				} catch (JsondataException e) {
					e.printStackTrace();
		
				} catch (NetworkException e) {
					// A NetworkException shows the network error toast and a
					// NetworkConnectException shows the no-network toast; a JsondataException is
					// only logged, so the user sees nothing.
					handler.sendEmptyMessage(Constant.NET_ERROR);
					
				}
				 catch(NetworkConnectException e){
					 handler.sendEmptyMessage(Constant.NO_NET);
					
				 }
			
			
		}
	};
	private void sendLogoutBroadCast(){
		Intent intent = new Intent("com.midero.uplus.logout");
		sendBroadcast(intent);
	}
	/**
	 * Whole days between two millisecond times, rounded down and at least 1: 36 hours gives
	 * 129600000 / 86400000 = 1, 10 hours gives 0 and is raised to 1, 3 days gives 3.
	 */
	public static long dayDiff(long time,long date) {
		long longday = (date-time) / (24 * 60 * 60 * 1000);
		//此处防止差距不足一天的问题
		if( longday < 1){
			longday = 1l;
		}
		System.out.println("------>"+(date-time));
		return longday;
	}
	@Override
	public void onLeftButtonClick(Object obj) {
		cdialog.dismiss();
		
	}
	@Override
	public void onRightButtonClick(Object obj) {
		
		 // Each confirmation starts a new thread running the same Runnable.
		 new  Thread(deluseridRunnable).start();
		
	}
	@Override
	public void onDialogDismiss(Object obj) {
		
	}
	
	/**
	 * Clears the second slot if it holds an account, and otherwise the first slot if that one
	 * does; both values must be non-null for these comparisons.
	 */
	private void DeleteAccount(){
		if(!ps_account2.equals(PreferStore.NOACCOUNT)){
			ps.saveSecondAccount(null);
		}else if(ps_account2.equals(PreferStore.NOACCOUNT)&&!ps_account.equals(PreferStore.NOACCOUNT)){
			ps.saveFirstAccount(null);
		}
	}
}
