package com.midero.uplus.push;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.midero.uplus.business.CommentMsgBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.event.HaveNewCommentsEvent;
import com.midero.uplus.event.KnowledgeShareNewMsgEvent;
import com.midero.uplus.httpservice.NetResponse;
import com.midero.uplus.knowledgeshare.KnowledgeShareManager;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.UplusUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 用于跳动的服务，在此查询web，看是否有新的消息
 */
public class HeartService extends Service implements Runnable {

	protected final String TAG = getClass().getSimpleName();
	private final long SHORT_HEARTBET_INTERVAL = 30 * 1000;
	private final long LONG_HEARTBEAT_INTERVAL = 60 * 1000;
	private long time = 0;
	private HeartBroadCastReceiver receiver;
	private Thread heartThread;
	private PreferStore preferStore;
	private boolean stop = false;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver();
		stop = false;
		heartThread = new Thread(this);
		heartThread.start();
		preferStore = new PreferStore(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public void run() {
		while (!stop) {
			try {
				doHeart();
				if (time < LONG_HEARTBEAT_INTERVAL) {
					Thread.sleep(SHORT_HEARTBET_INTERVAL);
				} else {
					Thread.sleep(LONG_HEARTBEAT_INTERVAL);
					time = 0;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	class HeartBroadCastReceiver extends BroadcastReceiver {
		// 每分钟接收一次时间广播，心跳线程不在运行时重新启动线程
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action)) {
				// 接到广播，如果发现没有跳起来，或者stop=true，则启动线程
				if (heartThread == null || stop || !heartThread.isAlive()) {
					heartThread = new Thread(HeartService.this);
					heartThread.start();
				}
			}
		}
	}

	/**
	 * 注册广播接收器，一分钟接到一次广播，来重启心跳线程
	 */
	private void registerReceiver() {
		if (receiver == null) {
			receiver = new HeartBroadCastReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 取消注册接收器
	 */
	private void unRegisterHeartReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i("wlh", "heartService onDestroy");
		stop = true;
		if (heartThread != null) {
			heartThread.interrupt();
		}
		unRegisterHeartReceiver();
		// 关闭后马上重启service
		Intent sevice = new Intent(this, HeartService.class);
		startService(sevice);
	}

	/**
	 * 心跳检查
	 */
	private void doHeart() {
		try {
			this.getDiscussNewCommentCount();
		} catch (Exception e) {
			LogUtil.w(TAG, "getDiscussNewCommentCount Exception : " + e.getMessage());
		}
		  try {
			  getKnowledgeShareUnReadMsgCount();
	        } catch (Exception e) {
	        	LogUtil.w(TAG, "getKnowledgeShareUnReadMsgCount Exception : " + e.getMessage());
	        }
	}

	private void getDiscussNewCommentCount() {
		UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		if (userInfo != null) {
			CommentMsgBusiness commentMsgBusiness = new CommentMsgBusiness();
			Map<String, Object> resultMap = commentMsgBusiness.getUserUnreadCount(userInfo.getAccountId());
			int resultCode = UplusUtils.getIntFromMap("_APP_RESULT_OPT_CODE", resultMap);
			int hasNewComment = UplusUtils.getIntFromMap("unread_count", resultMap);
			int todayCount =  UplusUtils.getIntFromMap("today_msg_count", resultMap);
			if (resultCode == 110) {
				EventBus.getDefault().postSticky(new HaveNewCommentsEvent(hasNewComment, todayCount));
				
				if (hasNewComment > 0) {
					if (!isInApp()) {
						NotificationFactory.getInstance(HeartService.this).createNotification(NotificationFactory.NEW_COMMENT_NOTIFICATION).send();  
						DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_DISCUSS_SYS_NOTIFIER, "e_discuss_sys_notifier", "");
					}
					NewInfoManager.haveNewComment = true;
					
				} else {
					NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyMgr.cancel(NotifyId.COMMENT_MSG_ID);
				}
			}
		}
	}
	
	private void getKnowledgeShareUnReadMsgCount(){
		NetResponse response = KnowledgeShareManager.getInstance().getUnReadReplyCountAsync();
		if(response != null && 110 ==response.getCode()){
			int  unreadCount = 0;
			Object object = response.getData("result");
			if(object != null){
				unreadCount = (Integer)object;
			}
			 EventBus.getDefault().postSticky(new KnowledgeShareNewMsgEvent(unreadCount));
		}
	}
	
	private boolean isInApp() {
		boolean result = false;
		boolean hasPermission = PhoneUtils.checkPermissions(this, Manifest.permission.GET_TASKS);
		if(hasPermission){
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
			String packageName = rti.get(0).topActivity.getPackageName();
			if (getPackageName().equals(packageName))
				result = true;
		}
		return result;
	}
}
