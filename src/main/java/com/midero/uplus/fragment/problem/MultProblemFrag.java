/*
 * Shows a multi-part problem (cloze, or any other type through a reading template) as an HTML
 * passage in a web view above a pager of sub-problems. loadProblem and onCreateView read the
 * stored problem entity, render it through an asset template and hand its sub-problems to the
 * pager. For cloze problems, page changes and answers send JavaScript messages that mark, focus
 * and scroll blanks, and a tap on a blank moves the pager back through the JS bridge. Committing
 * grades the Problem object in place and notifies the host callback, while a background task
 * fetches recent discussion avatars.
 */
package com.midero.uplus.fragment.problem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.JSInterface;
import com.midero.uplus.R;
import com.midero.uplus.activity.TopicDiscussAct;
import com.midero.uplus.asynctask.GetPostsMsgAsyncTask;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.ProblemEntityJsonDao;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.model.discuss.DiscussTopic;
import com.midero.uplus.service.DiscussType;
import com.midero.uplus.utils.HtmlCreateUtil;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.TimeUtils;
import com.midero.uplus.webview.BaseWebView;
import com.midero.uplus.webview.SubProblemsView;
import com.midero.uplus.webview.minitemplate.MTProblemModel;
import com.midero.uplus.widget.HeadImgsLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 填空、复合
 *
 */
public class MultProblemFrag extends BaseProblemFrag {

	/**
	 * Holds the discussion visibility; updateDiscussView only ANDs into it, so once false only
	 * showDiscussView(true) can turn it back on.
	 */
	private boolean showDiscussView = true;
	private Problem problem;
	private OnMultProblemOperationCallback callback;
	private BaseWebView contentWebView;
	private SubProblemsView subProblemsView;
	private TextView numText;
	private ImageView arrowView;
	private View rootView, discussLayout, toolsLayout;
	private ImageView discussImg;
	private TextView discussNumText, resultInfoText;
	private HeadImgsLayout headImgLayout;
	private List<String> headUrls;
	private GetPostsMsgAsyncTask getPostsMsgAsyncTask;
	/**
	 * Set by the blank-tap message just before changing the page, and read and reset in
	 * onProblemShow, so the page is not scrolled to the blank the user just tapped.
	 */
	private boolean isBlackClick = false;// 判断是否为黑块导致的翻题

	/**
	 * Receives pager events; every handler except onLastScrollToRight dereferences problem
	 * directly, so a problem must be loaded before the pager is used.
	 */
	private SubProblemsView.OnSubProblemsOperationCallback onSubProblemsOperationCallback = new SubProblemsView.OnSubProblemsOperationCallback() {

		@Override
		public void onProblemShow(int position) {
			// Restores the tools bar and hides the result text that onResultViewShow swapped in.
			toolsLayout.setVisibility(View.VISIBLE);
			resultInfoText.setVisibility(View.GONE);
			// Pager positions are zero-based and the title is one-based, so position 2 shows
			// "3/N".
			updateTitleNum(position + 1);
			if (problem.getProblemType() == Constant.ProblemType.CLOZE_TEST_TYPE) {
				focusBlack(position);
				if (!isBlackClick) {
					scrollToBlack(position);
				}
				isBlackClick = false;
			}
		}

		@Override
		public void onLastScrollToRight() {
			// Swiping past the last page opens rank results only after the problem has been
			// answered.
			if (callback != null && problem != null
					&& problem.getAnswerSate() != Constant.ANSWER_EMTPY) {
				callback.goRankResultClick();
			}
		}

		@Override
		public void onCommitBtnClick() {
			// The same button grades first and moves on afterwards: while the state is empty it
			// commits; once graded it asks the host for the next problem.
			if (problem.getAnswerSate() == Constant.ANSWER_EMTPY) {
				// The repeat count goes up on every commit, the failed count only when a
				// sub-answer is wrong.
				problem.setRepeatCount(problem.getRepeatCount() + 1);
				problem.setAnswerContent(subProblemsView.getAnswersResultStr());
				if (subProblemsView.isAllRight()) {
					problem.setAnswerSate(Constant.ANSWER_CORRECT);
				} else {
					problem.setFailedCount(problem.getFailedCount() + 1);
					problem.setAnswerSate(Constant.ANSWER_ERROR);
				}
				if (callback != null) {
					callback.commitClick();
				}
			} else {
				if (callback != null) {
					callback.doNextClick();
				}
			}
		}

		@Override
		public void onResultViewShow() {
			toolsLayout.setVisibility(View.GONE);
			resultInfoText.setVisibility(View.VISIBLE);
			// The message depends on whether every sub-problem has an answer, not on whether they
			// are right.
			if (subProblemsView.isAllAnswered()) {
				resultInfoText.setText(R.string.commit_finish_info);
			} else {
				resultInfoText.setText(R.string.commit_no_finish_info);
			}
		}

		@Override
		public void onUserSelectedAnswer(int position) {
			// Re-marks every blank from the current results, then focuses the blank on this page.
			if (isCloze()) {
				markBlackByResults(subProblemsView.getResultMap());
				focusBlack(position);
			}
		}
	};

	private JSInterface jsInterface = new JSInterface() {

		@Override
		public void jsCallJava(String method, Object params, String paramsStr) {
			super.jsCallJava(method, params, paramsStr);
			// The page sends JSON such as {"index":2}; -1 and the page already shown are ignored,
			// and a parse failure is only logged.
			if ("js_msg_completion_user_click_blank".equals(method)) {// 得到点击的索引后跳转到指定题
				if (!TextUtils.isEmpty(paramsStr)) {
					try {
						int p = JsonUtility.jsonNodeToInt(JsonUtility.getObjectMapper()
								.readTree(paramsStr).get("index"));
						if (p != -1) {
							if (p != subProblemsView.getCurrentItem()) {
								isBlackClick = true;
								subProblemsView.setCurrentItem(p);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public void setOnMultProblemOperationCallback(
			OnMultProblemOperationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns 0 before the fragment is added, when the pager may not exist yet.
	 */
	public int getSubProblemSize() {
		if (!isAdded()) {
			return 0;
		}
		return subProblemsView.getSubProblemsCount();
	}

	public int getCorrectSubProblemSize() {
		if (!isAdded()) {
			return 0;
		}
		return subProblemsView.getRightCount();
	}

	/**
	 * When the fragment is not added yet, the stored problem is loaded later by onCreateView.
	 */
	public void loadProblem(Problem problem) {
		this.problem = problem;
		if (isAdded()) {
			loadContent(problem);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_mult_problem, container,
				false);
		contentWebView = (BaseWebView) view.findViewById(R.id.content_web);
		// The bridge is registered before any content loads so blank taps from the first page
		// reach jsCallJava.
		contentWebView.addJavascriptInterface(jsInterface);
		subProblemsView = (SubProblemsView) view
				.findViewById(R.id.sub_problems_view);
		subProblemsView
				.setOnSubProblemsOperationCallback(onSubProblemsOperationCallback);
		subProblemsView.setAddResultView(true);
		toolsLayout = view.findViewById(R.id.tools_layout);
		resultInfoText = (TextView) view.findViewById(R.id.result_info_text);
		discussLayout = view.findViewById(R.id.discuss_layout);
		discussNumText = (TextView) view.findViewById(R.id.discuss_num_text);
		headImgLayout = (HeadImgsLayout) view
				.findViewById(R.id.head_img_layout);
		discussLayout.setOnClickListener(onClickListener);
		headImgLayout.setOnClickListener(onClickListener);
		discussImg = (ImageView) view.findViewById(R.id.discuss_img);
		numText = (TextView) view.findViewById(R.id.num_text);
		arrowView = (ImageView) view.findViewById(R.id.arrow_btn);
		arrowView.setOnClickListener(onClickListener);
		contentWebView.setOnTouchListener(problemTouchListener);
		// Shows "1/count" at once; loadContent corrects the title after the pager receives its
		// entities.
		updateTitleNum(1);
		loadContent(problem);
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				TimeUtils.startTime(TAG + " loadWeb");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Blank marks and focus are applied again once the page has loaded, so they
				// reflect the pager's current results and page.
				if (isCloze()) {
					markBlackByResults(subProblemsView.getResultMap());
					focusBlack(subProblemsView.getCurrentItem());
				}
				TimeUtils.stopTime(TAG + " loadWeb");
			}
		});
		// Applies any visibility set through showDiscussView before the view existed; the avatar
		// row is not touched here.
		discussLayout.setVisibility(showDiscussView ? View.VISIBLE : View.GONE);
		rootView = view;
		return view;
	}

	/**
	 * Shows cached avatar URLs, possibly null, and starts a fetch when there are none.
	 */
	private void updateHeadImgs() {
		// 讨论区头像
		headImgLayout.setHeadUrls(headUrls);
		if (headUrls == null || headUrls.isEmpty()) {
			getDiscussRecentHeadUrls(problem);
		}
	}

	/**
	 * Hides the discussion area until the problem has an answer state.
	 */
	private void updateDiscussView() {
		showDiscussView = showDiscussView && problem != null
				&& problem.getAnswerSate() != Constant.ANSWER_EMTPY;
		showDiscussView(showDiscussView);
	}

	/**
	 * Reads the entity file for the problem id; the discussion header is updated even when no
	 * entity is found, but content and pager are filled only when one is.
	 */
	private void loadContent(Problem problem) {
		if (problem != null) {
			TimeUtils.startTime(TAG + " parseIson");
			ProblemEntityJsonDao problemEntityJsonDao = new ProblemEntityJsonDao(
					UserDirHelper.getProblemEntityFile(problem.getId()));
			TimeUtils.stopTime(TAG + " parseJson");
			ProblemEntity entity = problemEntityJsonDao.getProblemEntity();
			TimeUtils.startTime(TAG + " updateHeadImgs");
			updateHeadImgs();
			TimeUtils.stopTime(TAG + " updateHeadImgs");
			updateDiscussView();
			if (entity != null) {
				loadContent(problem, entity);
				TimeUtils.startTime(TAG + " createViewPager");
				subProblemsView.setSubProblemEntities(
						entity.getSubProblemEntitys(), problem);
				// Uses the pager's current page rather than 1, since setting the entities may
				// leave it on another page.
				updateTitleNum(subProblemsView.getCurrentItem() + 1);
				TimeUtils.stopTime(TAG + " createViewPager");
			}

		}
	}

	/**
	 * Fills a template chosen by type: cloze problems use cloze.html, every other type
	 * readingComprehension.html. Empty HTML leaves the web view unchanged.
	 */
	private void loadContent(Problem problem, ProblemEntity problemEntity) {
		MTProblemModel problemModel = new MTProblemModel();
		problemModel.setProblemEntity(problem, problemEntity);
		String tmplateFileName;
		if (problem.getProblemType() == Constant.ProblemType.CLOZE_TEST_TYPE) {
			tmplateFileName = "cloze.html";
		} else {
			tmplateFileName = "readingComprehension.html";
		}
		TimeUtils.startTime(TAG + " object2Html");
		String data = HtmlCreateUtil.object2HtmlFromAssets(problemModel,
				tmplateFileName);
		TimeUtils.stopTime(TAG + " object2Html");
		TimeUtils.startTime(TAG + " loadContent");
		if (!TextUtils.isEmpty(data)) {
			QueryProblemBusiness queryProblemBusiness = new QueryProblemBusiness();
			contentWebView
					.loadDataWithBaseURL(queryProblemBusiness.getProblemBaseUrl(), data,
							"text/html", "UTF-8", null);
		}
		TimeUtils.stopTime(TAG + " loadContent");
	}

	/**
	 * Does nothing before onCreateView has stored rootView.
	 */
	private void updateViewTheme() {
		if (rootView != null) {
			toolsLayout.setBackgroundColor(getColorFromTheme(R.attr.mult_problem_bar_bg_color));
			resultInfoText.setBackgroundColor(getColorFromTheme(R.attr.mult_problem_bar_bg_color));
			resultInfoText.setTextColor(getColorFromTheme(R.attr.fontColor));
			numText.setTextColor(getColorFromTheme(R.attr.green_text_color));
			discussNumText.setTextColor(getColorFromTheme(R.attr.nult_problem_discuss_text_color));
            discussImg.setImageResource(getResIdFromTheme(R.attr.icon_discss));
            rootView.findViewById(R.id.border_view0).setBackgroundColor(getColorFromTheme(R.attr.border_color0));
			rootView.findViewById(R.id.border_view1).setBackgroundColor(getColorFromTheme(R.attr.border_color0));
			rootView.findViewById(R.id.border_view2).setBackgroundColor(getColorFromTheme(R.attr.border_color0));
		}
	}

	/**
	 * Toggles: while the pager is visible it passes true, which hides it.
	 */
	private void autoExpandSubProblems() {
		expandSubProblems(subProblemsView.getVisibility() == View.VISIBLE);
	}

	/**
	 * true hides the pager and shows the up arrow; false shows it with the down arrow.
	 */
	public void expandSubProblems(boolean expand) {
		if (expand) {
			arrowView.setImageResource(R.drawable.icon_big_arrow_up_gray);
			subProblemsView.setVisibility(View.GONE);
		} else {
			arrowView.setImageResource(R.drawable.icon_big_arrow_down_gray);
			subProblemsView.setVisibility(View.VISIBLE);
		}
	}

	private void updateTitleNum(int currentNum) {
		// E.g. page 3 of 10 gives "3/10"; the span covers the text before the last "/", so only
		// "3" is enlarged.
		String numStr = currentNum + "/" + subProblemsView.getSubProblemsCount();
		SpannableString spannableString = new SpannableString(numStr);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(
				getResources().getDimensionPixelSize(R.dimen.text_size_20));
		spannableString.setSpan(absoluteSizeSpan, 0, numStr.lastIndexOf("/"),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		numText.setText(spannableString);
	}

	/**
	 * Builds parallel lists of index strings and status codes, one entry per sub-problem, for the
	 * page to mark blanks.
	 */
	private void markBlackByResults(Map<Integer, String> resultMap) {
		if (isAdded()) {
			List<String> indexs = new ArrayList<String>();
			List<String> status = new ArrayList<String>();
			boolean isCorrent = problem.getAnswerSate() == Constant.ANSWER_CORRECT;
			for (int i = 0; i < subProblemsView.getSubProblemsCount(); i++) {
				// A fully correct problem marks every blank with status 3 without reading results.
				if (isCorrent) {
					indexs.add("" + i);
					status.add(Integer.toString(3));
				} else {
					// A missing map or entry gives null, which getStateByResult treats as no
					// answer.
					String json = resultMap == null ? null : resultMap.get(i);
					indexs.add("" + i);
					status.add("" + getStateByResult(json));
				}
			}
			markBlack(indexs, status);
		}
	}

	private boolean isCloze() {
		return problem != null && problem.getProblemType() == Constant.ProblemType.CLOZE_TEST_TYPE;
	}

	/**
	 * Maps a sub-result to a blank status: before grading 1 if answered, else 0; after grading a
	 * result of 0 or no answer gives 2, 1 gives 3, anything else 0.
	 */
	private int getStateByResult(String json) {
		int result = 0;
		try {
			if (!TextUtils.isEmpty(json)) {
				result = JsonUtility.jsonNodeToInt(JsonUtility.getObjectMapper()
						.readTree(json).get("result"));
			} else {
				// -1 stands for no answer: before grading it yields 0, after grading 2.
				result = -1;
			}
			if (problem.getAnswerSate() == Constant.ANSWER_EMTPY) {
				return result != -1 ? 1 : 0;
			}
			switch (result) {
			case 0:
			case -1:
				result = 2;// 错的
				break;

			case 1:
				result = 3;// 对的
				break;

			default:
				result = 0;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends {"indexes":[...],"status":[...]} to the page, the two lists matched by position.
	 */
	private void markBlack(List<String> indexs, List<String> status) {
		if (isAdded()) {
			Map<String, List<String>> tempMap = new HashMap<String, List<String>>();
			tempMap.put("indexes", indexs);
			tempMap.put("status", status);
			jsInterface.javaCallJs(contentWebView,
					"client_msg_completion_mark_blank_status", tempMap);
		}
	}

	/**
	 * Asks the page to highlight the blank for this sub-problem.
	 */
	private void focusBlack(int index) {
		if (isAdded()) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("index", index);
			jsInterface.javaCallJs(contentWebView,
					"client_msg_completion_focus_blank", tempMap);
		}
	}

	/**
	 * Asks the page to scroll that blank into view; onProblemShow skips this after a blank tap.
	 */
	private void scrollToBlack(int index) {
		if (isAdded()) {
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("index", index);
			jsInterface.javaCallJs(contentWebView,
					"client_msg_completion_scroll_to_blank", tempMap);
		}
	}

	/**
	 * Any pending request is cancelled and replaced, so this fragment holds at most one fetch.
	 */
	private void getDiscussRecentHeadUrls(Problem problem) {
		if (problem != null) {
			if (getPostsMsgAsyncTask != null) {
				getPostsMsgAsyncTask.cancel(true);
				getPostsMsgAsyncTask = null;
			}
			getPostsMsgAsyncTask = new GetPostsMsgAsyncTask();
			getPostsMsgAsyncTask
					.setType(DiscussType.PostType.TopicType);
			getPostsMsgAsyncTask.setId(null);
			// Requests up to 5 recent topics for this problem and subject.
			getPostsMsgAsyncTask.setCountOfPage(5);
			getPostsMsgAsyncTask.setObjectId(problem.getId());
			getPostsMsgAsyncTask.setSubject(problem.getSubjectId());
			getPostsMsgAsyncTask
					.setCallBack(new GetPostsMsgAsyncTask.GetPostsCallBack() {

						@Override
						public void getPostsSuccess(
								List<DiscussTopic> discussTopics) {
							// The result is cached even when detached; it is applied to the view
							// only while the fragment is added.
							headUrls = getHeadUrlsFromPosts(discussTopics);
							if (isAdded()) {
								headImgLayout.setHeadUrls(headUrls);
							}
						}

						@Override
						public void getPostsFailed() {

						}
					});
			getPostsMsgAsyncTask.execute();
		}
	}

	/**
	 * Produces one URL per topic, from its author's profile image; null input returns null.
	 */
	private List<String> getHeadUrlsFromPosts(
			List<DiscussTopic> discussTopics) {
		List<String> headUrls = null;
		if (discussTopics != null) {
			headUrls = new ArrayList<String>();
			for (DiscussTopic discussTopic : discussTopics) {
				headUrls.add(UserUrlHelper.getHeadPicUrl(discussTopic
						.getAuther().getProfileImg()));
			}
		}
		return headUrls;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.arrow_btn:
				autoExpandSubProblems();
				break;
			case R.id.discuss_layout:
			// Both the discussion bar and the avatar row open the discussion screen.
			case R.id.head_img_layout:
				goToTopicDiscussAct();
				break;
			}
		}
	};

	/**
	 * Passes the whole problem as an extra, with empty title and publisher.
	 */
	public void goToTopicDiscussAct() {
		Intent intent = new Intent(mActivity,
				TopicDiscussAct.class);
		intent.putExtra("problem", problem);
		intent.putExtra("topic_tittle", "");
		intent.putExtra("publisher", "");
		startActivity(intent);
	}

	@Override
	public void setCommentNum(String commentNum) {
		if (discussNumText != null) {
			discussNumText.setText(commentNum);
		}
	}

	/**
	 * This fragment keeps no index; the method does nothing here.
	 */
	@Override
	public void setIndex(int index) {
		
	}

	@Override
	public void showAnalysis() {

	}

	/**
	 * The flag is stored even when detached; views change only while the fragment is added.
	 */
	@Override
	public void showDiscussView(boolean showDiscussView) {
		this.showDiscussView = showDiscussView;
		if (isAdded()) {
			discussLayout
					.setVisibility(showDiscussView ? View.VISIBLE : View.GONE);
			headImgLayout
					.setVisibility(showDiscussView ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void showCommentHelp() {

	}

	/**
	 * Does nothing before the view exists; otherwise restyles the pager, tells the page the theme
	 * type, then recolours native views.
	 */
	@Override
	public void onThemeTypeChanged() {
		if (subProblemsView != null) {
			Map<String, Object> themeTypeMap = new HashMap<String, Object>();
			themeTypeMap.put("style_mode", BgThemeManager.getInstance()
					.getType());
			subProblemsView.onThemeTypeChanged();
			jsInterface.javaCallJs(contentWebView, "client_msg_style_mode",
					themeTypeMap);
			updateViewTheme();
		}
	}

	/**
	 * Clears the pager's cache only; problem and avatar URLs stay.
	 */
	@Override
	public void clearCacheData() {
		if (subProblemsView != null) {
			subProblemsView.clearCache();
		}
	}

	/**
	 * doNextClick follows a press after grading, commitClick follows grading, goRankResultClick
	 * follows a swipe past the last page once answered.
	 */
	public interface OnMultProblemOperationCallback {
		public void doNextClick();

		public void commitClick();

		public void goRankResultClick();
	}

	/**
	 * Selection flag, true by default, kept only here.
	 */
	private boolean isSelected = true;
	
	@Override
	public boolean isCurSelected() {
		return isSelected;
	}

	@Override
	public void setCurSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
