/*
 * Shows one problem as generated HTML inside a WebView, with a looping loading image behind it
 * until the page is ready. The constructor copies the problem, set, type and index into an
 * MTProblemModel, reads the problem's JSON entity from disk, and builds the child views.
 * loadProblemContent renders that model to HTML. When the page finishes, contentLoaded turns true,
 * and javaCallJs needs that flag before it sends any message to the page. Calls from the page land
 * on ProblemJSInterface; those that reach listeners or show toasts are posted as Messages to
 * handler. getProblemAnswer blocks on waiter until confirmProblemResult stores answerContent and
 * notifies it, or one second passes.
 */
package com.midero.uplus.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midero.JSInterface;
import com.midero.uplus.R;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.activity.ShowPictureActivity;
import com.midero.uplus.activity.TopicDiscussAct;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.ExamPointInfoDao;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.dao.ProblemEntityJsonDao;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.fragment.ISelected;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.HtmlCreateUtil;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ProblemResultHandler;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.web.MsgScrollHeight;
import com.midero.uplus.webview.minitemplate.MTProblemModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemShowView extends LinearLayout implements ISelected {
	protected final String TAG = getClass().getSimpleName();

	private Context mContext;

	/**
	 * Only ANALYSE_TYPE sets the model's isAnalyse flag; any other value is rendered as
	 * examination.
	 */
	public static final int EXAMINATION_TYPE = 0, ANALYSE_TYPE = 1;
	private int type = EXAMINATION_TYPE;

	/**
	 * Kept here because the page may not be ready when it is set; loadFinish sends it again once
	 * the page is loaded.
	 */
	private String commentNum;//评论数
	private FrameLayout mView;
	private BaseWebView mWebview;

	private OnKnowledgeClickListener listener;
	private OnUserAnsweredListener userAnsweredListener;

	private static final int KNOWLEDGE_CLICK_WHAT = 17;
	private static final int USER_ANSWERED_WHAT = 18;
	private static final int DEGREE_CLICK = 19;

	private ProblemEntity problemEntity;
	private JSInterface.JSListener jsListener;
	private ProblemSet problemSet;


	private Problem problem;
	/**
	 * Set by onPageFinished or loadFinish and never set back to false in this class, so
	 * loadProblemContent loads only once and javaCallJs stays open afterwards.
	 */
	public boolean contentLoaded = false;// 是否加载完毕
	/**
	 * Shared between getProblemAnswer, which raises it, and confirmProblemResult, which clears it
	 * after storing answerContent.
	 */
	public boolean isLoadingAnswer = false;
	private String answerContent = null;
	private ImageView mImageView = null;
	private LayoutInflater layoutInflater;
	/**
	 * Monitor that pairs the wait in getProblemAnswer with the notify in confirmProblemResult.
	 */
	private Object waiter = new Object();
	
	private int index = 0;

	private boolean isFromKnowledge = false;
	/**
	 * Holds every option HtmlCreateUtil reads, so changes made to it after loadProblemContent only
	 * show in HTML generated later.
	 */
	private MTProblemModel mtProblemModel = new MTProblemModel();
	private JSInterface javascriptInterface = new ProblemJSInterface();
	/**
	 * The web view starts GONE; on finish it is marked loaded, faded from alpha 0 to 1 over 200
	 * ms, and made visible over the loading image.
	 */
	private WebViewClient mWebViewClient =  new WebViewClient() {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}
		public void onPageFinished(WebView view, String url) {
			contentLoaded = true;
			Animation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(200);
			view.startAnimation(alphaAnimation);
			view.setVisibility(VISIBLE);
		}
	};

	/**
	 * Receives the calls made by the loaded page through the interface registered in
	 * initJavascriptInterface.
	 */
	final class ProblemJSInterface extends JSInterface {
		/**
		 * Stores the answer before clearing the flag and notifying, so a waiter that wakes always
		 * sees the new value; an answer arriving after the timeout is still kept for the next
		 * read.
		 */
		public synchronized void confirmProblemResult(String answerResult) {
			answerContent = answerResult;
			isLoadingAnswer = false;
			synchronized (waiter) {
				LogUtil.i("timing", "notify start:" + System.currentTimeMillis());
				waiter.notify();
				LogUtil.i("timing", "notify end:" + System.currentTimeMillis());
			}
		}

		/**
		 * contentLoaded is set first because setCommentNum and showIsCollected go through
		 * javaCallJs, which drops messages until then. For English word sets the favourite state
		 * comes from englishProblemEntity's word, so that entity must be set before the page
		 * loads.
		 */
		public void loadFinish() {
			contentLoaded = true;
			setCommentNum();//放在完成后设置
			if(BgThemeManager.getInstance().isNightType())
				setNightType();
			else
				setNormalType();

			boolean isCollected = false;
			if (problemSet != null && problemSet.isEnglishWordsProblemset()) {
				isCollected = englishProblemEntity.getWord().isFavor();
			} else {
				isCollected = problem.isCollected();
			}
			showIsCollected(isCollected);
			LogUtil.i(TAG, "loadFinish index = " + index +", isCollected = " + isCollected);
		}

		public void picClickResult(String imgPath) {
			// Opens the picture viewer on the path the page sends, with dealBitmap set to true.
			Intent intent = new Intent(mContext, ShowPictureActivity.class);
			intent.putExtra("iamgePath", imgPath);
			intent.putExtra("dealBitmap", true);
			mContext.startActivity(intent);
		}


		/**
		 * Maps a section name and its open state to an event id; for example "steps_of_solution"
		 * with open true logs CLICK_EXPLAIN_STEPS_ON as "click_explain_steps_on". Unknown section
		 * names log nothing.
		 */
		public void analysClick(String type, boolean open) {
			if ("test_requiment".equals(type)) {
				DataCollectionHelper.onEvent(open ? DataCollectionEventIdRelation.CLICK_EXPLAIN_REQUIRE_ON : DataCollectionEventIdRelation.CLICK_EXPLAIN_REQUIRE_OFF,
						(open ? "click_explain_require_on" : "click_explain_require_off"), "");
			} else if ("test_approache".equals(type)) {
				DataCollectionHelper.onEvent(open ? DataCollectionEventIdRelation.CLICK_EXPLAIN_ANALYSIS_ON : DataCollectionEventIdRelation.CLICK_EXPLAIN_ANALYSIS_OFF,
						(open ? "click_explain_analysis_on" : "click_explain_analysis_off"), "");
			} else if ("steps_of_solution".equals(type)) {
				DataCollectionHelper.onEvent(open ? DataCollectionEventIdRelation.CLICK_EXPLAIN_STEPS_ON : DataCollectionEventIdRelation.CLICK_EXPLAIN_STEPS_OFF,
						(open ? "click_explain_steps_on" : "click_explain_steps_off"), "");
			} else if ("analysis_of_fallibilities".equals(type)) {
				DataCollectionHelper.onEvent(open ? DataCollectionEventIdRelation.CLICK_EXPLAIN_TRAP_ON : DataCollectionEventIdRelation.CLICK_EXPLAIN_TRAP_OFF,
						(open ? "click_explain_trap_on" : "click_explain_trap_off"), "");
			}

		}


		/**
		 * Opens the discussion screen for this problem; the title and publisher extras may be
		 * empty strings when nothing is found.
		 */
		public void sendFeedback() {
			Intent intent = new Intent(mContext, TopicDiscussAct.class);
			intent.putExtra("problem", problem);
			intent.putExtra("topic_tittle", getProblemInfo());
			intent.putExtra("publisher", getPublisher());
			mContext.startActivity(intent);
		}

		/**
		 * The id travels in a Bundle under the key that dealKnowledgeClick reads, and the listener
		 * is reached through handler rather than called directly here; onUserAnswered and
		 * onDegreeClick follow the same pattern.
		 */
		public void viewKnowledge(String id) {
			Message msg = handler.obtainMessage();
			msg.what = KNOWLEDGE_CLICK_WHAT;
			Bundle data = new Bundle();
			data.putString("id", id);
			msg.setData(data);
			msg.sendToTarget();
		}

		public void onUserAnswered(String result) {
			Message msg = handler.obtainMessage();
			msg.what = USER_ANSWERED_WHAT;
			Bundle data = new Bundle();
			data.putString("result", result);
			msg.setData(data);
			msg.sendToTarget();
		}


		/**
		 * The degree string is later shown as a centered toast formatted with
		 * R.string.degree_info.
		 */
		public void onDegreeClick(String degree) {
			Message msg = handler.obtainMessage();
			msg.what = DEGREE_CLICK;
			Bundle data = new Bundle();
			data.putString("degree", degree);
			msg.setData(data);
			msg.sendToTarget();
		}

		/**
		 * The base class runs first. Collect and uncollect ids save the favourite, and a scroll id
		 * turns the page's dip offset into pixels and animates from the current scroll position.
		 * Every id, handled here or not, is then passed on to jsListener.
		 */
		@Override
		public void jsCallJava(String id, Object content) {
			super.jsCallJava(id, content);
			if ("collectProblem".equals(id)) {
				collect(true);
			} else if("uncollectProblem".equals(id)){
				collect(false);
			} else if ("scroll_to_analysis".equals(id) && content != null && content instanceof MsgScrollHeight) {
				MsgScrollHeight mJsScrollTo = (MsgScrollHeight) content;
				int newY = UplusUtils.dip2px(AppContext.context, mJsScrollTo.getOffset());
				int oldY = mWebview.getScrollY();
				scrollWebVewTo(newY, oldY);
			}
			if (jsListener != null) {
				jsListener.jsCallJava(id, content);
			}


		}
	}


	/**
	 * Changes only the checks made in this class (collecting, titles, answer handling); the model
	 * keeps the set given to the constructor.
	 */
	public void setProblemSet(ProblemSet problemSet) {
		this.problemSet = problemSet;
	}

	public void setOnKnowledgeClickListener(OnKnowledgeClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Also switches the feedback title in getProblemInfo to the knowledge-question string.
	 */
	public void setIsFromKnowledge(boolean isFromKnowledge,ExamPointInfo headKnowledgePoint) {
		this.isFromKnowledge = isFromKnowledge;
		mtProblemModel.showHeadKnowledge(isFromKnowledge, headKnowledgePoint);
	}

	public void setOnUserAnsweredListener(OnUserAnsweredListener listener) {
		userAnsweredListener = listener;
	}

	/**
	 * 用于英语单词
	 */
	private ProblemEntity englishProblemEntity;

	public ProblemEntity getEnglishProblemEntity() {
		return englishProblemEntity;
	}

	/**
	 * English word sets skip the entity read in the constructor, so this supplies the entity
	 * later; until it is set, collecting does nothing for such sets.
	 */
	public void setEnglishProblemEntity(ProblemEntity englishProblemEntity) {
		this.mtProblemModel.setProblemEntity(problem, englishProblemEntity);
		this.englishProblemEntity = englishProblemEntity;
	}

	/**
	 * Only affects HTML generated by a later loadProblemContent.
	 */
	public void hideDegree() {
		mtProblemModel.hideDegree = true;
	}

	/**
	 * Empty counts are skipped; a count set before loading is dropped by javaCallJs but stays in
	 * commentNum for loadFinish.
	 */
	private void setCommentNum() {//设置数量
		if (!TextUtils.isEmpty(commentNum)) {
			javaCallJs("setCommentNum", commentNum);
		}
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
		setCommentNum();
	}
	
	/**
	 * Updates the model for future renders and tells the already loaded page right away through a
	 * style_mode map.
	 */
	public void onThemeTypeChanged() {//切换主题
		mtProblemModel.styleModel = BgThemeManager.getInstance().getType();
		Map<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("style_mode", BgThemeManager.getInstance().getType());
		javaCallJs("client_msg_style_mode", hashMap);
	}

	/**
	 * Sends the index as a string to the page only; the index field and the model keep the
	 * constructor value.
	 */
	public void setIndex(int index) {
		javaCallJs("setProblemIndex", index + "");
	}

	public ProblemShowView(Context context, Problem problem,ProblemSet set,int type,int index,boolean showCommentBtn) {
		this(context, problem, set, type, index, showCommentBtn, true);
	}

	/**
	 * Order matters: setProblemEntity fills problemEntity before the model receives it, and
	 * layoutInflater must exist before initview. problem must be non-null for non-English sets
	 * because its id is read.
	 */
	public ProblemShowView(Context context, Problem problem,ProblemSet set,int type,int index,boolean showCommentBtn, boolean showFavorBtn) {
		super(context);
		this.mContext = context;
		this.problemSet = set;
		this.type = type;
		this.problem = problem;
		this.index = index;
		this.mtProblemModel.showCommentBtn = showCommentBtn;
		this.mtProblemModel.showFavorBtn = showFavorBtn;
		this.mtProblemModel.setProblemSet(set);
		mtProblemModel.topicIndex = index;

		if (type == ANALYSE_TYPE)
			mtProblemModel.isAnalyse = true;
		else
			mtProblemModel.isAnalyse = false;
		setProblemEntity(set, problem);
		mtProblemModel.setProblemEntity(problem, problemEntity);
		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initview();
	}

	/**
	 * This constructor and the AttributeSet one build no child views, so mWebview and mImageView
	 * stay null.
	 */
	public ProblemShowView(Context context) {
		super(context);
	}
	
	/**
	 * A missing JSON file leaves problemEntity null; when the file exists, the exam points listed
	 * by id are also loaded and attached to the problem.
	 */
	private void setProblemEntity(ProblemSet set, Problem problem) {
		if (set != null && set.isEnglishWordsProblemset()) {
			//英语单词的真正内容还没有得到
			return ;
		}
		File jsonFile = UserDirHelper.getProblemEntityFile(problem.getId());
		if (jsonFile.exists()) {
			ProblemEntityJsonDao dao = new ProblemEntityJsonDao(jsonFile);
			problemEntity = dao.getProblemEntity();
			// 取出知识点的信息，放到题目对象中
			ExamPointInfoDao infoDao = DaoManager.getInstance().getExamPointInfoDao();
			List<ExamPointInfo> infos = infoDao.getAllExamPointInfoByIds(problem.getExamPointIds());
			problem.setExamPoints(infos);
		}
	}



	public ProblemShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchListener(OnTouchListener touchistener) {
		mImageView.setOnTouchListener(touchistener);
		mWebview.setOnTouchListener(touchistener);
	}

	/**
	 * The inflated layout's FrameLayout gets the loading image first and the web view second, so
	 * the web view draws on top once it becomes visible.
	 */
	private void initview() {
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.0f);
		this.setLayoutParams(param);
		this.setOrientation(VERTICAL);
		View view = layoutInflater.inflate(R.layout.problem_web_view, null);
		this.addView(view);
		mView = (FrameLayout) view.findViewById(R.id.web_view);
		addLoadingView();
		addWebview();
	}
	
	/**
	 * The animation is started in a posted Runnable so it runs after the view is attached; the
	 * cast requires page_loading to be an AnimationDrawable. The background follows the night or
	 * day theme.
	 */
	private void addLoadingView() {
		mImageView = new ImageView(mContext);
		mImageView.setBackgroundColor(getResources().getColor(getLoadingViewColor()));
		mImageView.setImageResource(R.drawable.page_loading);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable animationDrawable = (AnimationDrawable) mImageView.getDrawable();
				animationDrawable.start();
			}
		});
		
		mView.addView(mImageView);
	}
	
	private int getLoadingViewColor() {
		return BgThemeManager.getInstance().isNightType() ? R.color.black_color4 : R.color.white ;
		
	}
	
	private void addWebview() {
		mWebview = new BaseWebView(mContext);
		mWebview.setVisibility(GONE);
		mWebview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initeWebviewSettings();
		mView.addView(mWebview);
	}
	
	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	private void initeWebviewSettings() {
		initJavascriptInterface();
		mWebview.setInitialScale(100);
		mWebview.setWebViewClient(mWebViewClient);
		enableJellyBeanSettings(mWebview.getSettings());
	}

	private void enableJellyBeanSettings(WebSettings settings) {
	}

	/**
	 * clearCache(true) removes disk cache files as well as memory cache.
	 */
	public void clearCacheData() {
		mWebview.clearCache(true);
		mWebview.clearHistory();
	}

	/**
	 * Does nothing once the page has loaded or when the generated HTML is empty; the base URL from
	 * QueryProblemBusiness lets relative resources in the HTML resolve.
	 */
	public void loadProblemContent() {
		if (!contentLoaded) {
			QueryProblemBusiness queryProblemBusiness = new QueryProblemBusiness();
			String url = queryProblemBusiness.getProblemBaseUrl();
			String data = HtmlCreateUtil.getProblemHtmlContent(mtProblemModel);
			if (!TextUtils.isEmpty(data)) {
				mWebview.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
			}
		}
	}
	/**
	 * Any exception from loading is printed and not rethrown.
	 */
	public void loadUrl(final String url) {
		//需要对mWebview进行loadUrl操作是异步的
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mWebview.loadUrl(url);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	/**
	 * Overrides View's method without calling super, so touches reach the listener only through
	 * the web view and the loading image, never through this layout itself.
	 */
	public void setOnTouchListener(OnTouchListener ontouchListener) {
		mWebview.setOnTouchListener(ontouchListener);
		mImageView.setOnTouchListener(ontouchListener);
	}

	private void initJavascriptInterface() {
		mWebview.addJavascriptInterface(javascriptInterface);
	}
	/**
	 * Created with the thread that builds this view, so it runs the page callbacks and scroll
	 * steps on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case KNOWLEDGE_CLICK_WHAT:
					dealKnowledgeClick(msg.getData());
					break;
				case USER_ANSWERED_WHAT:
					dealUserAnswered(msg.getData());
					break;
				case DEGREE_CLICK:
					Bundle bundle = msg.getData();
					String degree = bundle.getString("degree");
					UplusUtils.showToast(mContext, mContext.getString(R.string.degree_info, degree), Gravity.CENTER);
					break;
			}
		

		}

	};
	private boolean hasShowDiscussHelp = false;
	
	private ScrollRunnable scrollRunnable;

	/**
	 * Cancels a pending scroll so only the latest target is followed; the first step runs after
	 * 500 ms.
	 */
	private void scrollWebVewTo(int newY, int oldY) {
		if (scrollRunnable != null) {
			handler.removeCallbacks(scrollRunnable);
		}
		scrollRunnable = new ScrollRunnable(newY, oldY);
		handler.postDelayed(scrollRunnable, 500);
	}

	/**
	 * The event is logged even with no listener; a null Bundle passes a null id.
	 */
	private void dealKnowledgeClick(Bundle data) {
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXPLAIN_KNOWLEDGE_CARD,
				"c_explain_knowledge_card", "");
		if (listener != null) {
			String id = null;
			if (data == null) {
				id = null;
			} else {
				id = data.getString("id");
			}
			listener.onKnowledgeClick(id);
		}
	}

	/**
	 * Nothing happens, not even parsing, without a listener. The result is parsed into problem
	 * first; a non-correct answer in a known non-English set shows the comment help once, as
	 * PreferStore allows, and records that it was shown. The listener is always called last.
	 */
	private void dealUserAnswered(Bundle data) {
		if (userAnsweredListener != null) {
			String result = null;
			if (data == null) {
				result = null;
			} else {
				result = data.getString("result");
			}
			
			ProblemResultHandler.fetchResultFromStr(problem, result);

			PreferStore preferStore = PreferStoreManager.getInstance().getPreferStore();
			if (problem.getAnswerSate() != Constant.ANSWER_CORRECT && problemSet!=null && !problemSet.isEnglishWordsProblemset()) {
				if (PreferStoreManager.getInstance().shouldShowCommentHelp()) {
					showCommentHelp();
					preferStore.saveFirstToAnalyse(false);
					hasShowDiscussHelp = true;
				}
			}
			userAnsweredListener.onUserAnswered(result);
		}
	}

	/**
	 * Sets the model flag for future renders and shows the tip on the current page.
	 */
	public void showCommentHelp() {
		this.mtProblemModel.showCommentHelp = true;
		LogUtil.i(TAG, "showCommentHelp");
		showDiscussTip(true);
	}
	public interface OnKnowledgeClickListener {
		void onKnowledgeClick(String id);
	}

	/**
	 * Asks the page to run main.getResult and waits at most 1000 ms, skipping the wait if the
	 * answer already arrived. On timeout it returns the previous answerContent, which is null if
	 * none was ever received.
	 */
	public String getProblemAnswer() {
		isLoadingAnswer = true;
		try {
			String javascriptUrl = "javascript:main.getResult()";
			mWebview.loadUrl(javascriptUrl);
		} catch (Exception e) {

		}

		synchronized (waiter) {
			try {
				if (isLoadingAnswer) {
					waiter.wait(1000);
				}
			} catch (Exception e) {
				DataCollectionHelper.saveException("18 " + e.toString());
			}
		}

		return answerContent;
	}

	public interface OnUserAnsweredListener {// 用户做了题目
		void onUserAnswered(String result);
	}

	public void setNightType() {// 设置夜间模式
	}

	public void setNormalType() {// 设置正常模式
	}

	public void setProblem(Problem problem) {
		this.problem = problem;
	}

	/**
	 * Loads and caches the set from the DAO when only its id is known. For a set named "Unit 1"
	 * and index 3 it returns "Unit 1 " followed by topic_num formatted with 3; with no set found
	 * it returns "".
	 */
	private String getProblemInfo() {
		if (isFromKnowledge) {
			return getContext().getString(R.string.knowledge_question_tittle);
		}
		if (problemSet == null) {
			String problemSetId = problem.getProblemSetId();
			if (problemSetId != null) {
				problemSet = DaoManager.getInstance().getProblemSetDao().getProblemSet(problemSetId);
			}
		}
		if (problemSet == null) {
			return "";
		}
		String title = problemSet.getName();
		return title + " " + mContext.getString(R.string.topic_num, index);
	}

	/**
	 * Returns "" when the package id is empty, the package is not found, or it has no publisher.
	 */
	private String getPublisher() {
		String publisher = "";
		String pkgId = problem.getPackageId();
		if (!TextUtils.isEmpty(pkgId)) {
			ProblemPackage problemPackage = DaoManager.getInstance().getPackageDao().getPackage(pkgId);
			if (problemPackage != null && problemPackage.getPublisher() != null) {
				publisher = problemPackage.getPublisher();
			}
		}
		return publisher;
	}

	public JSInterface.JSListener getJsListener() {
		return jsListener;
	}

	public void setJsListener(JSInterface.JSListener jsListener) {
		this.jsListener = jsListener;
	}

	//收藏
	private void collect(boolean isCollect) {
		if (problemSet != null && problemSet.isEnglishWordsProblemset()) {
			if (englishProblemEntity != null) {
				collectEnglishWord(isCollect);
			}
		} else {
			collectProblem(isCollect);
		}
	}
	
	private void collectEnglishWord(boolean isCollect) {
		LogUtil.d(TAG, "collect EnglishWord isCollect = " + isCollect);
		LogUtil.d(TAG, "collect = " + englishProblemEntity.getWord());
		if (isCollect) {
			EnglishWordManager.getInstance().addFavorWord(englishProblemEntity.getWord());
		} else {
			EnglishWordManager.getInstance().deleteFavorWord(englishProblemEntity.getWord());
		}
	}
	
	private void collectProblem(boolean isCollect) {
		LogUtil.d(TAG, "collect isCollect = " + isCollect);
		LogUtil.d(TAG, "collect  = " + problem);
		if (problem != null) {
			if (isCollect) {
				ProblemManager.getInstance().addProblemFavorite(problem);
			} else {
				ProblemManager.getInstance().deleteProblemFavorite(problem);
			}
		}
	}
	
	/**
	 * Uses the same message names the page sends back for collecting, which lets the page show the
	 * saved state.
	 */
	private void showIsCollected(boolean isCollected) {
		String jsMsgStr = isCollected ? "collectProblem" : "uncollectProblem";
		javaCallJs(jsMsgStr, null);
	}

	private void showDiscussTip(boolean isShow) {
		LogUtil.d(TAG, "showDiscussTip show:" + isShow);
		String msg = isShow ? "show_discuss_tip" : "client_msg_hide_discuss_tip";
		javaCallJs(msg, null);
	}

	/**
	 * Messages sent before the page has loaded are dropped, not queued.
	 */
	public void javaCallJs(String method, Object param) {
		if (mWebview == null || !contentLoaded || javascriptInterface == null) {
			return;
		}
		javascriptInterface.javaCallJs(mWebview, method, param);
	}
	/**
	 * Splits a scroll into 10 steps over 300 ms. For oldY 0 and newY 1005, deltY is 100 by integer
	 * division, steps 1 to 9 scroll to 100 through 900, and step 10 snaps to 1005; each step
	 * reposts the scrollRunnable field after 30 ms.
	 */
	private class ScrollRunnable implements Runnable {
		private int step = 1;
		private int newY, oldY;
		private int deltY;
		public static final int SCROLL_NUM = 10;// 滚动切成10份
		public static final long SCROLL_DURING = 300;// 默认总时间为300ms
		
		public ScrollRunnable(int newY, int oldY) {
			this.oldY = oldY;
			this.newY = newY;
			this.deltY = (newY - oldY) / SCROLL_NUM;
		}

		@Override
		public void run() {
			if (mWebview == null || step > SCROLL_NUM) {
				return;
			}
			int y = oldY + step * deltY;
			if (step == SCROLL_NUM) {
				y = this.newY;
			}
			mWebview.scrollTo(0, y);
			if (step < SCROLL_NUM) {
				step++;
				handler.postDelayed(scrollRunnable, SCROLL_DURING / SCROLL_NUM);
			}
		}
	}

	@Override
	public boolean isCurSelected() {
		return isSelected;
	}
	/**
	 * Starts true, so a new view counts as selected.
	 */
	private boolean isSelected = true;
	@Override
	public void setCurSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected && hasShowDiscussHelp) {
			showDiscussTip(false);
		}
	}
}
