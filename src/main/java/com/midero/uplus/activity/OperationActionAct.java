/*
 * Shows an operation action's web page in a WebView, with a JavaScript bridge, a share action, a
 * favorite toggle and a scratch-paper blackboard over the page. onCreate runs initView, initParams
 * and initData in that order, then appends any extra intent parameters to mUrl and loads it. On
 * each page load, onPageStarted hides the page-specific buttons; onPageFinished asks the page
 * which operations it supports, and the page answers through jsCallJava, which updates curOpt and
 * the draft button. Sharing is a round trip: the menu asks the page for share content, the reply's
 * image is downloaded on a worker thread, and the share dialog opens once it is back on the
 * handler. Back closes the blackboard first, then steps back through web history, and only then
 * closes the screen.
 */
package com.midero.uplus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.JSInterface;
import com.midero.share.ShareHandler;
import com.midero.uplus.R;
import com.midero.uplus.business.OperationActionManager;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.OperationAction;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.HttpUtils;
import com.midero.uplus.utils.ImageUtils;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.web.MsgAvailableOpt;
import com.midero.uplus.web.ShareContent;
import com.midero.uplus.webview.BaseWebView;
import com.midero.uplus.widget.blackboard.BlackBoardFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OperationActionAct extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener, BlackBoardFragment.BlackBoardListener {
	private static final int GET_SHARE_CONTENT_DELAY_MILLIS = 100;
	private View backView;
	private View draftBtn;
	private BlackBoardFragment blackFrag;
	private ImageView menuBtn;
	private BaseWebView mWebView;
	private PopupWindow mTitleMenu;
	
	/**
	 * Last set of page operations passed to updateBtnStatus; showTitleMenu reads its share flag
	 * every time the menu is shown.
	 */
	private MsgAvailableOpt curOpt;
	private View shareBtn;
	private View borderViewShare;

	/**
	 * Intent extra keys that initParams reads when the screen starts.
	 */
	public interface BrowserParams {
		public static final String PARAMS_URL = "URL";
		public static final String PARAMS_TITLE = "TITLE";
		public static final String PARAMS_NEED_LOGIN = "NEED_LOGIN";
		public static final String PARAMS_IS_SHOW_DRAFT = "IS_SHOW_DRAFT";
		public static final String PARAMS_OPERATION_ACTION = "PARAMS_OPERATION_ACTION";
		public static final String PARAMS_OPERATION_ACTION_KEY = "PARAMS_OPERATION_ACTION_KEY";
		public static final String PARAMS_EXTRA_PARAMS = "EXTRA_PARAMS";
	}

	private GestureDetector gestureDetector;
	private Bundle mExtraParams;

	private WebChromeClient mWebChromeClient;
	/**
	 * Key into catchDrawArray for the drawing being edited.
	 */
	private int currentIndex = 0;

	/**
	 * Drawings kept while the blackboard is closed, keyed by currentIndex, so reopening the board
	 * restores the last sketch.
	 */
	private SparseArray<Bitmap> catchDrawArray = new SparseArray<Bitmap>();

	/**
	 * True while the blackboard fragment is attached; onKeyDown checks it so that back closes the
	 * board before anything else.
	 */
	private boolean draftShow = false;

	public String mUrl = "http://www.portal.example/c57897/";

	private OperationAction mOperationAction;
	/**
	 * Title taken from the intent; when it is non-empty, onReceivedTitle leaves the header alone
	 * instead of showing the page's own title.
	 */
	private String mWebViewTitle = "";

	private WebViewClient mWebViewClient;
	/**
	 * Share payload sent by the page; when set, showShareDialog uses it in place of the action's
	 * default share data.
	 */
	private ShareContent shareContent;
	/**
	 * Share and scratch paper both off; it is applied at startup and on every page start, so the
	 * buttons stay hidden until the page reports what it supports.
	 */
	private MsgAvailableOpt defaultOpt;
	private ShareHandler shareHandler;
	/**
	 * Set after the first back step inside web history, so the close button is made visible only
	 * once and the user can leave without stepping back through every page.
	 */
	private boolean isCloseEnable = false;
	protected TextView webTitle;
	protected View closeBtn;

	private View.OnTouchListener touchEvent = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof WebView) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_DOWN:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
			}
			return gestureDetector.onTouchEvent(event);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_action_activity);
		gestureDetector = new GestureDetector(this, this);
		// defaultOpt must exist before initParams, because initParams passes it to
		// updateBtnStatus.
		defaultOpt = new MsgAvailableOpt();
        defaultOpt.setShare(false);
        defaultOpt.setScratchPaper(false);
		// Order matters: initParams writes to webTitle and draftBtn, so the views must be bound
		// first, and initData needs mWebView.
		initView();
		initParams();
		initData();
		if (mWebView != null) {
			if (mExtraParams != null && mExtraParams.size() > 0) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (Iterator<String> it = mExtraParams.keySet().iterator(); it
						.hasNext();) {
					String key = it.next();
					String value = mExtraParams.getString(key);
					params.add(new BasicNameValuePair(key, value));
				}
				mUrl = mUrl + (mUrl.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
			}
			loadUrl(mWebView, mUrl);
		}
	}

	private void initView() {
		backView = findViewById(R.id.back_ll);
		backView.setOnClickListener(this);

		draftBtn = findViewById(R.id.draft_btn);
		draftBtn.setOnClickListener(this);

		menuBtn = (ImageView) findViewById(R.id.menu_btn);
		menuBtn.setOnClickListener(this);

		mWebView = (BaseWebView) findViewById(R.id.webview);

		webTitle = (TextView) findViewById(R.id.title);

		closeBtn = findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the references stored in initView.
		if (v == backView) {
			onBackPressed();
		} else if (v == draftBtn) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SCRATCH,"c_scratch","");
			showDraftFragment();
		} else if (v == menuBtn) {
			showTitleMenu();
		} else if (v == closeBtn) {
			finish();
		}
	}

	/**
	 * A new fragment is created each time and seeded with the saved drawing for currentIndex (null
	 * if none). The commit allows state loss, so it does not throw after the activity state is
	 * saved, though the transaction may then be dropped.
	 */
	private void showDraftFragment() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		blackFrag = new BlackBoardFragment();
		blackFrag.setBlackBoardListener(this);
		blackFrag.setCatchDraw(catchDrawArray.get(currentIndex, null));
		ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		ft.replace(R.id.draft_view, blackFrag);
		ft.commitAllowingStateLoss();
		draftShow = true;
	}

	@Override
	public void closeBlackBoard() {
		if (blackFrag != null) {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_bottom_in,
					R.anim.slide_bottom_out);
			ft.remove(blackFrag);
			catchDrawArray.put(currentIndex, blackFrag.getCatchDraw());
			ft.commitAllowingStateLoss();
			draftShow = false;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int x = (int) (e2.getX() - e1.getX());
		int y = (int) (e2.getY() - e1.getY());
		if (Math.abs(y) > Math.abs(x)) {
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealResult = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (draftShow) {
				closeBlackBoard();
				dealResult = true;
			}
		}
		if (!dealResult) {
			dealResult = super.onKeyDown(keyCode, event);
		}
		return dealResult;
	}

	/**
	 * The ShareHandler is created once on first use. Content supplied by the page takes priority
	 * over the action's own share fields.
	 */
	private void showShareDialog() {
		if(shareHandler == null){
			shareHandler = new ShareHandler("com.midero.share.operation");
		}
		LogUtil.d(TAG, "showShareDialog shareContent:" + this.shareContent);
		if(shareContent != null){
			shareHandler.doShare(this, getShareBundle(shareContent));
		}else{
			shareHandler.doShare(this, getShareBundle());
		}
	}

	/**
	 * Fallback share data built from the action: type 0, the share word under "tittle", the
	 * action's image or else the app icon, and the link address as both target URLs. Returns an
	 * empty bundle when there is no action.
	 */
	private Bundle getShareBundle() {
		Bundle bundle = new Bundle();
		if (mOperationAction != null) {
			bundle.putInt("type", 0);
			bundle.putString("tittle",
					mOperationAction.getShareWord());
			Bitmap shareImg = mOperationAction.getShareImg();
			if (shareImg != null) {
				bundle.putParcelable("imageObj",
						shareImg);
			} else {
				bundle.putParcelable("imageObj",
						BitmapFactory.decodeResource(getResources(),
								R.drawable.app_icon));
			}
			String actionLinkAddress = mOperationAction.getLinkAddress();
			bundle.putString("targetUrl",
					actionLinkAddress);
			bundle.putString("wxTargetUrl",
					actionLinkAddress);
		}
		return bundle;
	}
	
	/**
	 * The type is copied as given; title, content and link keys are added only for type 0, while
	 * "imageObj" is always put, even when the image is null.
	 */
	private Bundle getShareBundle(ShareContent content) {
		Bundle bundle = new Bundle();
		if (content != null) {
			int type = content.getType();
			bundle.putInt("type",type);
			if(type == 0){
				bundle.putString("tittle",
						content.getTitle());
				bundle.putString("content",
						content.getContent());
				String actionLinkAddress = content.getTargetUrl();
				bundle.putString("targetUrl",
						actionLinkAddress);
				bundle.putString("wxTargetUrl",
						actionLinkAddress);
			}
			Bitmap shareImg = content.getShareImg();
			bundle.putParcelable("imageObj",
					shareImg);
		}
		return bundle;
	}
	

	private void testShareContent() {
		ShareContent content = new ShareContent();
		content.setType(0);
		content.setTitle("真题馍馍考前冲刺，高分神器！");
		content.setImageUrl("http://demo.example/activity/images/sample.jpg");
		content.setTargetUrl("http://demo.example/activity/hd.html");
		String contentString = JsonUtility.objectToString(content);
		LogUtil.d(TAG, "contentString:"+contentString);
	}
	/**
	 * The reply does not come back here; the page answers asynchronously through jsCallJava with
	 * id "share".
	 */
	public void onShareClick() {
		javaCallJs("get_share_content", null);
	}
	
	/**
	 * Downloads the share image off the main thread and stores it on the content, then posts back
	 * through handler and opens the dialog only if the screen is still in the foreground. With
	 * null content, no dialog appears.
	 */
	private void getShareImg(final ShareContent content) {
			new Thread() {
				public void run() {
					if(content != null){
						Bitmap shareImg = ImageUtils
								.getBitmap(content.getImageUrl());
						content.setShareImg(shareImg);
						handler.post(new Runnable() {
							public void run() {
								if (isForeground())
									showShareDialog();
							}
						});
					}
				}
			}.start();
	}

	/**
	 * The clients are created and attached before the settings are applied; initWebViewSetting
	 * also registers the JavaScript interface.
	 */
	private void initData() {
		initWebClient();
		if (mWebViewClient != null) {
			mWebView.setWebViewClient(mWebViewClient);
		}
		if (mWebChromeClient != null) {
			mWebView.setWebChromeClient(mWebChromeClient);
		}
		initWebViewSetting();
	}

	/**
	 * The action is looked up by key in OperationActionManager when a key is given; otherwise it
	 * comes from the parcelable extra. With neither, the activity calls finish.
	 */
	private void initParams() {
		Intent intent = getIntent();
		String operationActionKey = intent.getStringExtra(BrowserParams.PARAMS_OPERATION_ACTION_KEY);
		if(operationActionKey != null){
			mOperationAction = OperationActionManager.getInstance().getOperationAction(operationActionKey);
		}else{
			mOperationAction = intent.getParcelableExtra(BrowserParams.PARAMS_OPERATION_ACTION);
		}
		if (mOperationAction == null) {
			finish();
		} else {
			updateBtnStatus(defaultOpt);
			String url = intent.getStringExtra(BrowserParams.PARAMS_URL);
			if (!TextUtils.isEmpty(url)) {
				mUrl = url;
			}
			String title = intent.getStringExtra(BrowserParams.PARAMS_TITLE);
			if (!TextUtils.isEmpty(title)) {
				mWebViewTitle = title;
				webTitle.setText(mWebViewTitle);
			}
			// The final URL is the action's link address plus the JSON user parameter built by
			// addJsonParams.
			mUrl = addJsonParams(mOperationAction.getLinkAddress());
			
			// The extras are read only once; onCreate appends them to the URL before the first
			// load.
			if (mExtraParams == null) {
				mExtraParams = getIntent().getBundleExtra(BrowserParams.PARAMS_EXTRA_PARAMS);
			}
			LogUtil.d(TAG, "url:"+mUrl+",extraParams.size():"+(mExtraParams!=null?mExtraParams.size():"null")+",title:"+(title!=null?title:"null"));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting() {
		if (mWebView != null) {
			WebSettings webViewSetting = mWebView.getSettings();
			// 加载网络数据
			webViewSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 设置支持js功能
			webViewSetting.setJavaScriptEnabled(true);
			// 关闭密码保存提醒
			webViewSetting.setSavePassword(false);
			// 不支持缩放
			webViewSetting.setSupportZoom(false);
			// 存储开关
			webViewSetting.setDatabaseEnabled(true);
			// 关闭表单数据的保存
			webViewSetting.setSaveFormData(false);
			// 关闭密码保存提醒功能
			webViewSetting.setSavePassword(false);
			// 关闭手势缩放
			webViewSetting.setBuiltInZoomControls(false);
			webViewSetting.setSupportZoom(true);
			if (javascriptInterface != null) {
				// Registered as "uplusInterface", the name page scripts use to reach jsCallJava.
				mWebView.addJavascriptInterface(javascriptInterface,
						"uplusInterface");
			}
			// 设置自适应屏幕，两者合用
			webViewSetting.setUseWideViewPort(true);
			webViewSetting.setLoadWithOverviewMode(true);
			mWebView.setBackgroundColor(getResources().getColor(R.color.white));
			
			// Downloads are handed to an external app through ACTION_VIEW. NEW_TASK is required
			// because the intent is started from the application context, and failures such as no
			// app to handle the URL are only logged.
			mWebView.setDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					try {
						LogUtil.i(TAG, "download file : " + url);
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// The user agent becomes "<original> UplusAndroid/<version name>", letting pages
			// detect the app; a null original is treated as empty.
			String userAgent = webViewSetting.getUserAgentString();
			String clientVersion = PhoneUtils.getVersionName();
			if(userAgent == null){
				userAgent = "";
			}
			userAgent = new StringBuilder(userAgent).append(" ").append("UplusAndroid/").append(clientVersion).toString();
			webViewSetting.setUserAgentString(userAgent);
			
			LogUtil.d(TAG, "userAgent:"+userAgent);
		}



	}

	private void initWebClient() {
		mWebViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.d(TAG, "onPageStarted");
				menuBtn.setEnabled(false);
				updateBtnStatus(defaultOpt);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtil.d(TAG, "onPageFinished");
				menuBtn.setEnabled(true);
				javaCallJs("get_available_operation_of_current_page", null);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.e(TAG, "onReceivedError,url : " + failingUrl
						+ " , errorCode : " + errorCode + " , description : "
						+ description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;
				try {
					LogUtil.d(TAG,"shouldOverrideUrlLoading,copyBackForwardList.size="+view.copyBackForwardList().getSize()+", url:"+url);
					if (!TextUtils.isEmpty(url)
							&& !"about:blank;".equals(url)
							&& !"about:blank".equals(url)
							) {
						if (url.startsWith("http://")
								|| url.startsWith("https://")) {
							if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mOperationAction.getLinkAddress()).getHost())) {
								mUrl = url;
								loadUrl(view, mUrl);
							} else {
								// 别的网站的页面不带客户端接口，交给浏览器打开
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}else if(url.startsWith("tel:")){
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));  
							startActivity(intent);
						}
					}else{
						LogUtil.w(TAG, "detect the url is illegal , url : " + mUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
					flag = false;
				}
				return flag;
			}
		};
		mWebChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				LogUtil.d(TAG, "onReceivedTitle = " + title);
				super.onReceivedTitle(view, title);
				if(TextUtils.isEmpty(mWebViewTitle)){
					webTitle.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
		};
	}

	/**
	 * Returns false when there is no history, so the caller can finish instead. The current load
	 * is stopped before going back.
	 */
	private boolean goBack() {
		LogUtil.d(TAG,"goback,copyBackForwardList.size="+mWebView.copyBackForwardList().getSize());
		boolean backResult = true;
		if (!mWebView.canGoBack()) {
			backResult = false;
		} else {
			mWebView.stopLoading();
			mWebView.goBack();
		}
		return backResult;
	}
	
	/**
	 * Does nothing for a null view or an empty URL.
	 */
	private void loadUrl(WebView view, String url) {
		if (view != null && !TextUtils.isEmpty(url)) {
			LogUtil.d(TAG, "load url : " + url);
			view.loadUrl(url);
		}
	}
	
	@Override
	public void finish() {
		if (mWebView != null) {
			mWebView.stopLoading();
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			try {
				((ViewGroup) mWebView.getParent()).removeAllViews();
				mWebView.removeAllViews();
				mWebView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dispatches page messages by id: "share" stores the content and starts the image download
	 * that leads to the dialog, and "send_available_operation_of_current_page" updates the
	 * buttons. Content of the wrong type and other ids are ignored.
	 */
	private JSInterface javascriptInterface = new JSInterface() {
		
		@Override
		public void jsCallJava(String id, Object content) {
			LogUtil.i(TAG, "jsCallJava id = " + id + ", content = " + content);
			if("share".equals(id)){
				if(content != null && content instanceof ShareContent){
					shareContent = (ShareContent) content;
					getShareImg(shareContent);
				}
			}else if("send_available_operation_of_current_page".equals(id)){
				if(content != null && content instanceof MsgAvailableOpt){
					MsgAvailableOpt opt = (MsgAvailableOpt) content;
					updateBtnStatus(opt);
				}
			}
		}
	};
	
	public JSInterface getJavascriptInterface() {
		return javascriptInterface;
	}

	/**
	 * Registration with the WebView happens in initWebViewSetting, so a replacement set after that
	 * is used by javaCallJs but is not what page scripts call.
	 */
	public void setJavascriptInterface(JSInterface javascriptInterface) {
		this.javascriptInterface = javascriptInterface;
	}
	
	/**
	 * Does nothing when the WebView or the interface is null.
	 */
	public void javaCallJs(String id, Object content) {
		if (mWebView != null && javascriptInterface != null) {
			javascriptInterface.javaCallJs(mWebView, id, content);
		}
	}

	@Override
	public void onBackPressed() {
		boolean go = goBack();
		if (!go) {
			finish();
		}else{
			if(!isCloseEnable){
				isCloseEnable = true;
				closeBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 添加json参数
	 */
	private String addJsonParams(String url){
		UserInfo info = UserInfoManager.getInstance().getCurrentUserInfo();
		String userId = info.getAccountId();
		String userName = info.getUserName();
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("userId", userId);
		paramMap.put("userName", userName);
		if(mOperationAction != null){
			ProblemPackage curPackage = mOperationAction.getProblemPackage();
			if(curPackage != null){
				String bookGrade = curPackage.getGrade();
				String fascicule = curPackage.getFascicule();
				paramMap.put("bookGrade", bookGrade+fascicule);
			}
		}
		LogUtil.d(TAG, "addJsonParams paramMap:"+paramMap);
		String jsonValue = JsonUtility.objectToString(paramMap);
		Map<String,String> jsonParamMap = new HashMap<String,String>();
		jsonParamMap.put("parameter",jsonValue);
		return HttpUtils.getUrlWithParams(url,jsonParamMap);
	}


	/**
	 * Only the draft button changes right away; the share entry is applied from curOpt the next
	 * time the menu is shown.
	 */
	private void updateBtnStatus(MsgAvailableOpt opt) {
		curOpt = opt;
		if(opt != null){
			updateDraftBtn(opt.isScratchPaper());
		}
	}

	/**
	 * INVISIBLE keeps the button's space in the title bar so the layout does not shift.
	 */
	private void updateDraftBtn(boolean isShow) {
		if (isShow) {
			draftBtn.setVisibility(View.VISIBLE);
		} else {
			draftBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * shareBtn is null until the menu is first built; GONE collapses the entry.
	 */
	private void updateShareBtn(boolean isShow) {
		if(shareBtn != null){
			if(isShow){
				shareBtn.setVisibility(View.VISIBLE);
			}else{
				shareBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The popup and its listeners are built once, so the favorite state is read only at that time.
	 * The offsets are recomputed on each show: xoff aligns the popup's right edge with the
	 * button's, e.g. a 48px button and a 300px popup give -252, and yoff lifts the popup by the
	 * arrow offset.
	 */
	private void showTitleMenu() {
		if (mTitleMenu == null) {
			View view = getLayoutInflater().inflate(
					R.layout.operation_action_menu_layout, null);
			mTitleMenu = new PopupWindow(view,
					getResources().getDimensionPixelSize(
							R.dimen.setting_pop_window_width),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			UplusUtils.initPopupWindowParams(mTitleMenu);
			TextView shareView = (TextView)view.findViewById(R.id.share_btn);
			shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_SHARE_IN_QUESTION,"c_share_in_question","");
					onShareClick();
					mTitleMenu.dismiss();
				}
			});
			shareBtn = shareView;
			borderViewShare = view.findViewById(R.id.border_view_share);
			final CheckBox favorBtn = (CheckBox)view.findViewById(R.id.favor_btn);
			boolean isFavor = OperationActionManager.getInstance().isFavor(mOperationAction);
			favorBtn.setChecked(isFavor);
			refreshFavorBtnText(favorBtn);
			favorBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// setResult(RESULT_OK) tells the caller that the favorites may have changed.
					if(isChecked){
						OperationActionManager.getInstance().addFavor(mOperationAction);
						showToast(R.string.knowledge_share_favor_sucess);
					}else{
						OperationActionManager.getInstance().deleteFavor(mOperationAction);
						showToast(R.string.knowledge_share_cancel_favor_sucess);
					}
					setResult(RESULT_OK);
					refreshFavorBtnText(favorBtn);
					mTitleMenu.dismiss();
				}
			});
		}
		int yoff = -getResources().getDimensionPixelSize(
				R.dimen.popup_menu_arrow_up_off);
		int xoff = menuBtn.getWidth()
				- getResources().getDimensionPixelSize(
						R.dimen.setting_pop_window_width);
		if(curOpt != null){
			updateShareBtn(curOpt.isShare());
			if(curOpt.isShare()){
				borderViewShare.setVisibility(View.VISIBLE);
			}else{
				borderViewShare.setVisibility(View.GONE);
			}
		}
		mTitleMenu.showAsDropDown(menuBtn, xoff, yoff);
	}
	
	/**
	 * The label names the next action: a checked box offers to cancel, an unchecked one offers to
	 * add.
	 */
	private void refreshFavorBtnText(CheckBox favorBtn) {
		boolean isChecked = favorBtn.isChecked();
		String favorTip;
		if(isChecked){
			favorTip = ResourceUtil.getString(R.string.favor_problem_cancel);
		}else{
			favorTip = ResourceUtil.getString(R.string.favor_operation);
		}
		favorBtn.setText(favorTip);
	}

}
