/*
 * Shows one knowledge card inside a web view. load() asks NetFileHolder to fetch or refresh the
 * card's zip, and at the same time renders any JSON already unpacked on disk. A finished download
 * is unzipped on a worker thread, and the result is posted to handler, which renders either the
 * card or a fallback page. Script in the page calls back through javascriptInterface to mark the
 * card confused or mastered, zoom an image, reload, or ask for practice problems. Marks are
 * committed with CommitMasteriesTask. The returned counts and the current mark are pushed into the
 * page through javascript: URLs, and are pushed again after every page load.
 */
package com.midero.uplus.widget.knowledgecard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midero.JSInterface;
import com.midero.uplus.R;
import com.midero.uplus.activity.ProblemDetailShowAct;
import com.midero.uplus.activity.ShowPictureActivity;
import com.midero.uplus.asynctask.CommitMasteriesTask;
import com.midero.uplus.business.KnowledgeBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.Knowledge;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.operation.GetProblemsOperation;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.HtmlCreateUtil;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.NetFileHolder;
import com.midero.uplus.web.MsgPracticeKnowledge;
import com.midero.uplus.webview.UplusWebView;

import java.io.File;

public class KnowledgeCardView extends FrameLayout {
	/**
	 * Distinct message codes that tell handler which branch to run.
	 */
	private final int UNZIP_RESULT = 17;
	private final int STATUS_CHANGE = 18;
	private final int RELOAD = 19;
	private String userId;
	private String knowledgeId;
	private UplusWebView webView;
	/**
	 * Mastery counts and the user's mark, both sent to the page. type stays -1 until a mark is set
	 * or made.
	 */
	private int goodNum = 0;
	private int badNum = 0;
	private int type = -1;
	private ImageView loadingView;
	private NetFileHolder fileHolder;
	private KnowledgeBusiness knowledgeBusiness = new KnowledgeBusiness();
	/**
	 * Set by showFalseView and cleared by loadKnowledge. setSelected retries the load only while
	 * this is true.
	 */
	private boolean isLoadFalse = false;

	/**
	 * Stored so the web view's listener can be set or replaced after construction. addWebView runs
	 * from the constructor, before any listener can be given.
	 */
	private UplusWebView.OnTopingListener onTopListener;
	/** 是否显示做习题按钮 **/
	private boolean isShowPracBtn;

	private Context mContext;
	
	private String packageId;
	private String sectionId;

	public KnowledgeCardView(Context context) {
		super(context);
		init(context);
	}

	public KnowledgeCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KnowledgeCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public interface OnKnowledgeStateListener {
		void onKnowledgeStateChange(String knowledgeId, int type);
	}
	
	private OnKnowledgeStateListener listener;
	
	public void setOnKownledgeStateListener(OnKnowledgeStateListener listener) {
		this.listener = listener;
	}

	/**
	 * The web view is added before the loading image so the image is drawn above it in this
	 * FrameLayout. During construction knowledgeId is still null, so setKnowledgeId returns at
	 * once and nothing loads.
	 */
	private void init(Context context) {
		mContext = context;
		addWebView();
		addLoadingView();
		setKnowledgeId(knowledgeId);
	}
	
	public void setMasteriesCount(int goodNum, int badNum) {
		this.goodNum = goodNum;
		this.badNum = badNum;
		setMasteriesCount();
	}

	public void setUserMasteries(int type) {
		this.type = type;
		setUserMasteries();
	}

	private void addWebView() {
		webView = new UplusWebView(getContext());
		webView.setOnTopListener(onTopListener);
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		initeWebviewSettings();
		addView(webView);
	}

	private void addLoadingView() {
		loadingView = new ImageView(getContext());
		loadingView.setBackgroundColor(getResources()
				.getColor(R.color.white));
		loadingView.setImageResource(R.drawable.page_loading);
		loadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		loadingView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(loadingView);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns null when no id is set. The zip is saved under the knowledge zip directory as the id
	 * plus ".zip" (for example "k12" gives "k12.zip"). The download callback strips ".zip" to get
	 * the id back.
	 */
	private NetFileHolder createNewFileHolder() {
		NetFileHolder holder = null;
		if (TextUtils.isEmpty(knowledgeId))
			return holder;
		String localPath = UserDirHelper.getKnowledgeZipDir()
				.getAbsolutePath() + "/";
		String url = UserUrlHelper.getKnowledgeEntityUrl(knowledgeId);
		holder = new NetFileHolder(getContext(), localPath, url, knowledgeId
				+ ".zip");
		return holder;
	}

	/**
	 * An empty or null id is ignored, so the previous id and page stay in place.
	 */
	public void setKnowledgeId(String knowledgeId) {
		if (TextUtils.isEmpty(knowledgeId))
			return;
		this.knowledgeId = knowledgeId;
		load();
	}

	/**
	 * The download starts first, then any cached JSON is rendered, so a cached card appears at
	 * once. A newer zip re-renders the card later through UNZIP_RESULT. If there is no local file,
	 * only the loading image shows until the download callback fires.
	 */
	private void load() {
		fileHolder = createNewFileHolder();
		fileHolder.setFileDownloadCallback(fileDownloadCallBack);
		fileHolder.getFile();
		File localFile = UserDirHelper.getKnowledgeJsonFile(knowledgeId);
		if (localFile.exists()) {
			Knowledge knowledge = knowledgeBusiness
					.getKnowledgeById(knowledgeId);
			if (knowledge == null) {
				showFalseView();
			} else {
				loadKnowledge(knowledge);
			}
		} else {
			showLoadingView();
		}
	}

	/**
	 * Called when this card becomes the selected one. It reloads only after a failed load.
	 */
	public void setSelected() {
		if (isLoadFalse) {
			load();
		}
	}

	/**
	 * The base URL is the card's unpacked resource directory, so relative paths in the generated
	 * HTML resolve to local files. The practice-button flag is copied into the model before the
	 * HTML is built.
	 */
	public void loadKnowledge(Knowledge knowledge) {
		isLoadFalse = false;
		knowledge.setShowPracBtn(isShowPracBtn);
		String baseUrl = "file://"
				+ UserDirHelper.getKnowledgeResDir(knowledge.getId())
						.getAbsolutePath() + "/";
		String resultStr = HtmlCreateUtil.knowledgeToHtml(knowledge);
		if (webView != null) {
			webView.loadDataWithBaseURL(baseUrl, resultStr, "text/html",
					"utf-8", null);
		}
	}

	/**
	 * Fallback page built from a Knowledge that holds only the name. With no base URL, no local
	 * resources are resolved.
	 */
	protected void showFalseView() {
		isLoadFalse = true;
		Knowledge knowledge = new Knowledge();
		knowledge.setName(knowledgeBusiness.getKnowledgeName(knowledgeId));
		String resultStr = HtmlCreateUtil.knowledgeToHtml(knowledge);
		webView.loadDataWithBaseURL(null, resultStr, "text/html", "utf-8", null);
	}

	public void setOnTopingListener(UplusWebView.OnTopingListener topListener) {
		onTopListener = topListener;
		if (webView != null)
			webView.setOnTopListener(topListener);
	}

	/**
	 * Scrolling this frame scrolls the web content instead.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (webView != null) {
			webView.scrollTo(x, y);
		}
	}

	/**
	 * 标题隐藏时，需要改变当前滚动区域
	 * 
	 * @param tittleSize
	 */
	public void onTittleHide(int tittleSize) {
		// Shifts the content up by the title height, clamped at zero. Example: scrollY 120 with
		// size 50 gives 70, while scrollY 30 gives 0. A size of zero or less is ignored.
		if (webView != null && tittleSize > 0) {
			int scrollY = webView.getScrollY();
			scrollY = (scrollY - tittleSize) < 0 ? 0 : scrollY - tittleSize;
			webView.scrollTo(0, scrollY);
		}
	}

	/**
	 * The cast requires page_loading to be an AnimationDrawable. Starting it is posted so that it
	 * runs on the view's message queue after the view is visible.
	 */
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.post(new Runnable() {

			@Override
			public void run() {
				((AnimationDrawable) loadingView.getDrawable()).start();
			}
		});
	}

	/**
	 * Stopping and hiding are posted as well, so they run after any start that is already queued.
	 */
	private void hideLoadingView() {
		loadingView.post(new Runnable() {

			@Override
			public void run() {
				((AnimationDrawable) loadingView.getDrawable()).stop();
				loadingView.setVisibility(View.GONE);
			}

		});

	}

	private void initeWebviewSettings() {
		initJavascriptInterface();
		webView.setWebViewClient(mWebViewClient);
	}

	/**
	 * Returning true consumes console messages. Alerts are confirmed at once, so alert() in the
	 * page returns without a dialog.
	 */
	private void initJavascriptInterface() {

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				result.confirm();
				return true;
			}
		});
		// 添加js交互接口类
		webView.addJavascriptInterface(javascriptInterface);
	}

	/**
	 * Methods the page calls. Listener notification and reloading are routed through handler
	 * messages.
	 */
	private JSInterface javascriptInterface = new JSInterface() {
		/**
		 * 0 困惑，1 掌握
		 * 
		 * @param type
		 */
		public void setKnowledgeStatus(int type) {
			// type is stored before the message is sent, so the STATUS_CHANGE branch reads the new
			// mark. The commit then starts straight away.
			KnowledgeCardView.this.type = type;
			handler.sendEmptyMessage(STATUS_CHANGE);
			commitMasterType(knowledgeId, KnowledgeCardView.this.type);
		}

		public void zoomImage(String imagePath) {
			Context context = KnowledgeCardView.this.getContext();
			Intent intent = new Intent(context, ShowPictureActivity.class);
			intent.putExtra("iamgePath", imagePath);
			context.startActivity(intent);
		};
		
		public void reload() {
			// Reloading goes through handler so that load() runs on the handler's thread.
			handler.sendEmptyMessage(RELOAD);
		};
		
		@Override
		public void jsCallJava(String type, Object data) {
			// Only a "js_msg_practice_knowledge" call carrying a MsgPracticeKnowledge payload
			// starts a problem fetch. Other types are left to the base class.
			super.jsCallJava(type, data);
			if ("js_msg_practice_knowledge".equals(type)) {
				if (data != null && data instanceof MsgPracticeKnowledge) {
					MsgPracticeKnowledge d = (MsgPracticeKnowledge) data;
					startToGetProblems(d.getKnowledageId());
				}
			}
		}
	};
	
	public void clearCacheData() {
		webView.clearCache(true);
		webView.clearHistory();
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.i("wlh ", "onPageStart");
			// Every page load, including the fallback page, puts the loading image back.
			showLoadingView();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.i("wlh ", "onPageStop");
			// loadDataWithBaseURL replaces the page, so counts and mark sent before the page
			// existed are re-sent here once main is available.
			hideLoadingView();
			setMasteriesCount();
			setUserMasteries();

		}

	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Builds a call such as "javascript:main.setMasteriesCount(3,1)" for the generated page's main
	 * object.
	 */
	private void setMasteriesCount() {
		if (webView != null) {
			try {
				webView.loadUrl("javascript:main.setMasteriesCount(" + goodNum + "," + badNum + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setUserMasteries() {
		if (webView != null) {
			try {
				// Sends -1 when no mark has been set yet.
				webView.loadUrl("javascript:main.setUserMasteries(" + type + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private CommitMasteriesTask commitMasteriesTask;
	
	/**
	 * Any running commit is cancelled, so only the latest mark's result updates the counts. For
	 * example, tapping confused and then mastered quickly cancels the first commit.
	 */
	private void commitMasterType(String knowledgeId, int type) {
		if (commitMasteriesTask != null) {
			commitMasteriesTask.cancel(true);
			commitMasteriesTask = null;
		}
		commitMasteriesTask = new CommitMasteriesTask(new CommitMasteriesTask.CommitMasteriesListener() {
			
			@Override
			public void commitSuccess(String knowledgeId, int goodNum, int badNum) {
				KnowledgeCardView.this.goodNum = goodNum;
				KnowledgeCardView.this.badNum = badNum;
				setMasteriesCount();
			}
		}, userId, knowledgeId, type);
		commitMasteriesTask.execute();
	}

	private NetFileHolder.FileDownlaodCallback fileDownloadCallBack = new NetFileHolder.FileDownlaodCallback() {

		@Override
		public void fileUpdateSuccess(String fileName) {
			// The id is recovered from the file name. Unzipping runs on a new thread, and its
			// boolean result goes to handler in a Bundle under "result".
			final String examPointId = fileName.replace(".zip", "");
			new Thread() {

				@Override
				public void run() {
					boolean result = knowledgeBusiness
							.unzipKnowledgeZip(examPointId);
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putBoolean("result", result);
					msg.setData(bundle);
					msg.what = UNZIP_RESULT;
					msg.sendToTarget();
				}

			}.start();

		}

		@Override
		public void fileUpdateFalse(String fileName) {
			// A failed download shows the fallback only when no JSON is cached, so a cached card
			// stays visible.
			String examPointId = fileName.replace(".zip", "");
			File file = UserDirHelper.getKnowledgeJsonFile(examPointId);
			if (!file.exists())
				showFalseView();
		}
	};

	/**
	 * A null bundle is ignored. On success, the card for the current knowledgeId is re-read, which
	 * may differ from the id that was unzipped.
	 */
	public void dealUnZipFileResult(Bundle bundle) {
		if (bundle != null) {
			boolean result = bundle.getBoolean("result");
			if (result) {
				Knowledge knowledge = knowledgeBusiness
						.getKnowledgeById(knowledgeId);
				if (knowledge != null) {
					loadKnowledge(knowledge);
				} else {
					showFalseView();
				}
			} else
				showFalseView();
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case UNZIP_RESULT:
				Bundle bundle = msg.getData();
				dealUnZipFileResult(bundle);
				break;
			case STATUS_CHANGE:
				// Per the interface doc, 0 means confused and 1 means mastered. Other values skip
				// the event log but still notify the listener.
				if (type == 0) {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_KNOWLEDGE_CARD_CONFUSED,
							"c_knowledge_card_confused", "");
				} else if (type == 1) {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_KNOWLEDGE_CARD_GET,
							"c_knowledge_card_get", "");
				}
				if (listener != null) {
					listener.onKnowledgeStateChange(knowledgeId, type);
				}
				break;
			case RELOAD:
				load();
				break;
			}
		}
	};
	/**
	 * Built once, on first use. packageId, sectionId and the study phase are captured then, so
	 * later setter calls do not reach it.
	 */
	private GetProblemsOperation getProblemsOperation;
	/**
	 * 获取习题
	 */
	private void startToGetProblems(String... knowledgeIds) {
		// The current user's study phase is read here, so a current UserInfo is expected when the
		// first fetch is requested.
		if (getProblemsOperation == null) {
			UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
			int phaseType = userInfo.getStudyPhase();
			getProblemsOperation = new GetProblemsOperation(mContext, packageId, phaseType, GetProblemsOperation.GET_KNOWLEDGE_PROBLEMS);
			getProblemsOperation.setSectionId(sectionId);
			getProblemsOperation.setOnOperationListener(new GetProblemsOperation.GetProblemsListener() {
				
				@Override
				public void onStartGetProblems() {
				}
				
				@Override
				public void getProblemsSucess(ProblemSet problemSet) {
					// A null set on success is ignored. A failure does nothing.
					if (problemSet != null) {
						toProblemDetailShowAct(problemSet);
					}
				}
				
				@Override
				public void getProblemsFalse() {
				}
			});
			getProblemsOperation.setKnowledgeType(GetProblemsOperation.KNOWLEDGE_CARD);
		}
		getProblemsOperation.operation(knowledgeIds);
	}
	
	/**
	 * Opens the problem screen for the fetched set in knowledge-card mode, with "testAgain" set to
	 * false.
	 */
	private void toProblemDetailShowAct(ProblemSet problemSet) {
		Intent intent = new Intent(mContext, ProblemDetailShowAct.class);
		intent.putExtra(ProblemDetailShowAct.PROBLEM_SET, problemSet);
		intent.putExtra("testAgain", false);
		intent.putExtra("type", ProblemDetailShowAct.KNOWLEDGE_CARD);
		mContext.startActivity(intent);
	}

	public boolean isShowPracBtn() {
		return isShowPracBtn;
	}

	/**
	 * Read by loadKnowledge, so a change shows only on the next render.
	 */
	public void setShowPracBtn(boolean isShowPracBtn) {
		this.isShowPracBtn = isShowPracBtn;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}


}
