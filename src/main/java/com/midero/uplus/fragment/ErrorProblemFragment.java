/*
 * This fragment is a wrong-answer notebook screen. It reads the user's study phase, fetches the
 * packages that hold error problems, and picks the package whose show name was saved in
 * PreferStore, falling back to the first one. It then lists that package's error problem sets; for
 * English it also adds reading, cloze and word sets at the front. onCreateView runs initData,
 * initView and showView in that order. Later changes (a package chosen in the popup, an update
 * result from the detail screen, a changed error word count on resume) all go through
 * refreshDataAndView, which rebuilds the data and hands the new list to the adapter.
 */
package com.midero.uplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.activity.EnglishWordListActivity;
import com.midero.uplus.activity.ErrorTopicDetailAct;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.adapter.ErrorTopicListAdapter;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.business.ProblemManager;
import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.business.QueryProblemBusiness;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.EnglishWord;
import com.midero.uplus.model.ErrorProblemPacakge;
import com.midero.uplus.model.ErrorProblemSet;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.service.UserInfoManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.BookshelfPanelWindow;
import com.midero.uplus.widget.PopWinListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本Fragment
 */
public class ErrorProblemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * 请求错题详情页面requestCode
	 */
	public static final int REQUES_CODE_DETAIL = 100;
	/**
	 * 更新错题本列表
	 */
	public static final int RESULT_CODE_UPDATE = 200;

	private BookshelfPanelWindow bookPopWindow;
	private List<UPlusNode> packageList;
	private ErrorProblemPacakge currentErrorPackage;
	/**
	 * Index of currentErrorPackage in packageList; it is passed to the popup so the current
	 * package shows as selected there.
	 */
	private int currentSelectedPosition = 0;
	private TextView bookTextView;
	private View bookClickView;
	private TextView topicExamTip;
	/**
	 * 无错题提示
	 */
	private View noErrorTopicView;
	/**
	 * 错题列表
	 */
	private ListView errorTopicListView;
	private ErrorTopicListAdapter errorTopicListAdapter;
	/**
	 * Shared with the adapter, but it is replaced rather than cleared on reload, so every new list
	 * object must be handed over with setErrorProblemSetList.
	 */
	private List<ErrorProblemSet> errorProblemSetList;
	private QueryPackageBusiness packageQueryBusiness = new QueryPackageBusiness();
	/**
	 * Kept at the senior phase when there is no current user; getPakcageList filters packages by
	 * this value.
	 */
	private int currentPhaseType = Constant.PhaseType.SENIOR_TYPE;
	private View dividerLine;
	private TextView mTopicsTip;
	private TextView noTopicTipDown;
	/**
	 * 错题词汇总数
	 */
	private int mWordCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initData must run before initView because the adapter and the book title read the data;
		// showView comes last because it toggles views that initView looks up.
		View view = inflater.inflate(R.layout.error_problem_fragment, container, false);
		initData();
		initView(view);
		showView();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only a change in the error word count triggers a reload here; for non-English subjects
		// checkWordCountChanged is always false.
		if (checkWordCountChanged())
		{
			refreshDataAndView();
		}
	}

	/**
	 * 显示界面
	 */
	private void showView()
	{
		// The list is shown only when a package is selected and it has at least one set;
		// showErrorTopicView depends on this non-null package check.
		if (currentErrorPackage != null && errorProblemSetList != null && !errorProblemSetList.isEmpty())
		{
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.P_WRONG_EMPTY, "p_wrong_empty", "");
			showErrorTopicView();
		}
		else
		{
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.P_WRONG, "p_wrong", "");
			showNoErrorTopicView();
		}
	}

	/**
	 * 初始化数据source
	 */
	private void initData()
	{
		// Starting with an empty list means the adapter never gets null, even when no package
		// exists and getErrorProblemList changes nothing.
		errorProblemSetList = new ArrayList<ErrorProblemSet>();
		// 获取当前用户的学习阶段
		UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
		if (userInfo != null)
		{
			currentPhaseType = userInfo.getStudyPhase();
		}
		// 获取错题所在包
		packageList = getPakcageList();
		// 设置错题默认显示包
		setCurrentPackage();
		// 获取包下的错题
		getErrorProblemList();
	}

	/**
	 * 获取包下的错题
	 */
	private void getErrorProblemList()
	{
		if (currentErrorPackage != null)
		{
			QueryProblemBusiness queryProblem = new QueryProblemBusiness();
			// Replaces the list built in initData with the query result; addErrorProblemSet
			// recreates the list if this returns null.
			errorProblemSetList = queryProblem.getErrorProblemSetList(currentErrorPackage);
			// 如果是英语科目则加入关于阅读、完形的错题
			if (SettingManager.getInstance().getSubjectId() == Constant.SubjectId.ENGLISH)
			{
				// 添加阅读理解错题集
				addReadErrorSet(currentErrorPackage.getId());
				// 添加完形填空错题集
				addClozeErrorSet(currentErrorPackage.getId());
				// 添加英语单词的错题集合
				addEnglishWordErrorSet();
				// Saves the count at load time so checkWordCountChanged can compare against it on
				// the next resume.
				mWordCount = EnglishWordManager.getInstance().getAllErrorWordCount();
			}
		}
	}

	/**
	 * 添加阅读理解的错题
	 */
	private void addReadErrorSet(String packageId)
	{
		List<Problem> problems = new QueryProblemBusiness().getErrorProblemsByParams(packageId, Constant.ProblemType.READING_COMPREHENSION_TYPE);
		if (problems != null && !problems.isEmpty())
		{
			String readName = getString(R.string.english_read);
			// The set is looked up by its string resource name; its problem count and child
			// problems come from the query above.
			ErrorProblemSet set = ProblemManager.getInstance().getErrorProblemSet(readName);
			set.setProblemNum(problems.size());
			set.setChildNodes1(problems);
			set.setProblemSetType(ErrorProblemSet.PROBLEM_SET_TYPE_READ);
			addErrorProblemSet(0, set);
		}
	}

	/**
	 * 添加完形填空的错题
	 */
	private void addClozeErrorSet(String packageId)
	{
		List<Problem> problems = new QueryProblemBusiness().getErrorProblemsByParams(packageId, Constant.ProblemType.CLOZE_TEST_TYPE);
		if (problems != null && !problems.isEmpty())
		{
			String clozeName = getString(R.string.english_cloze);
			ErrorProblemSet set = ProblemManager.getInstance().getErrorProblemSet(clozeName);
			set.setProblemNum(problems.size());
			set.setChildNodes1(problems);
			set.setProblemSetType(ErrorProblemSet.PROBLEM_SET_TYPE_CLOZE);
			addErrorProblemSet(0, set);
		}
	}

	/**
	 * 添加英语单词的错题
	 */
	private void addEnglishWordErrorSet()
	{
		List<EnglishWord> words = EnglishWordManager.getInstance().getAllErrorWord();
		if (!UplusUtils.isEmpty(words))
		{
			String wordName = getString(R.string.word_error);
			ErrorProblemSet set = ProblemManager.getInstance().getErrorProblemSet(wordName);
			set.setProblemNum(words.size());
			// Unlike the reading and cloze sets, no child problems or set type are attached here;
			// only the word count is set.
			addErrorProblemSet(0, set);
		}
	}

	/**
	 * 添加错误题
	 */
	private void addErrorProblemSet(int position, ErrorProblemSet errorProblemSet)
	{
		if (errorProblemSetList == null)
		{
			errorProblemSetList = new ArrayList<ErrorProblemSet>();
		}
		// Each English extra is inserted at index 0, so the call order reverses: words first, then
		// cloze, then reading, then the package's own sets.
		errorProblemSetList.add(position, errorProblemSet);
	}

	/**
	 * 设置当前显示包
	 */
	private void setCurrentPackage()
	{
		// The saved value is a package show name, written by the popup listener through
		// saveLastErrorTopicInfo.
		PreferStore sf = new PreferStore(getActivity());
		String errorPackageName = sf.getLastErrorTopicInfo();
		if (packageList != null && !packageList.isEmpty())
		{
			if (TextUtils.isEmpty(errorPackageName))
			{
				UPlusNode node = packageList.get(0);
				// A first entry of another node type returns early and leaves currentErrorPackage
				// unchanged; a null first entry passes this check and leaves the package null.
				if (node != null && !(node instanceof ErrorProblemPacakge))
				{
					return;
				}
				currentErrorPackage = (ErrorProblemPacakge) node;
				currentSelectedPosition = 0;
			}
			else
			{
				// Linear scan by show name, where the first match wins. For example, a saved name
				// matching index 2 selects that package with position 2.
				boolean hit = false;
				for (int i = 0; i < packageList.size(); i++)
				{
					UPlusNode node = packageList.get(i);
					if (node == null || !(node instanceof ErrorProblemPacakge))
					{
						continue;
					}
					ErrorProblemPacakge errorPackage = (ErrorProblemPacakge) node;
					String showName = QueryPackageBusiness.getPackageShowName(errorPackage);
					if (showName.equals(errorPackageName))
					{
						currentErrorPackage = errorPackage;
						currentSelectedPosition = i;
						hit = true;
						break;
					}
				}
				// A saved name that no longer matches any package, for example one removed since
				// it was saved, falls back to the first entry.
				if (!hit)
				{
					currentErrorPackage = (ErrorProblemPacakge) packageList.get(0);
					currentSelectedPosition = 0;
				}
			}
		}
		else
		{
			// A null or empty list clears the package, so showView shows the empty state and
			// updateBookTitle hides the selector.
			currentErrorPackage = null;
		}
	}

	/**
	 * 初始化View
	 */
	private void initView(View view)
	{
		bookTextView = (TextView) view.findViewById(R.id.book_text);
		bookClickView = view.findViewById(R.id.book_click_view);
		bookClickView.setOnClickListener(this);
		noErrorTopicView = view.findViewById(R.id.no_error_topic_ll);
		errorTopicListView = (ListView) view.findViewById(R.id.error_topic_list);
		// The adapter holds the list object present at this moment; refreshDataAndView later swaps
		// in its replacement.
		errorTopicListAdapter = new ErrorTopicListAdapter(getActivity(), errorProblemSetList);
		errorTopicListView.setAdapter(errorTopicListAdapter);
		errorTopicListView.setOnItemClickListener(this);
		topicExamTip = (TextView) view.findViewById(R.id.topic_exam_tip);
		mTopicsTip = (TextView) view.findViewById(R.id.topics_tip);
		mTopicsTip.setText(getString(R.string.error_topic_description));
		noTopicTipDown = (TextView) view.findViewById(R.id.no_topic_text_down);
		noTopicTipDown.setOnClickListener(this);
		dividerLine = view.findViewById(R.id.divider_line);
		updateBookTitle();
	}

	/**
	 * 显示或隐藏更新bookTitle
	 */
	private void updateBookTitle()
	{
		int visibility = View.VISIBLE;
		int subjectId = SettingManager.getInstance().getSubjectId();
		// The package selector and its divider are hidden for English or when no package is
		// selected.
		if (currentErrorPackage == null || (subjectId == Constant.SubjectId.ENGLISH))
		{
			// 英语不显示包的下拉框
			visibility = View.GONE;
			bookTextView.setText("");
		}
		else
		{
			visibility = View.VISIBLE;
			bookTextView.setText(QueryPackageBusiness.getPackageShowName(currentErrorPackage));
		}
		bookClickView.setVisibility(visibility);
		dividerLine.setVisibility(visibility);
	}

	/**
	 * 数据变化刷新界面
	 */
	private void refreshDataAndView()
	{
		Log.d(TAG, "refreshDataAndView");
		errorProblemSetList = new ArrayList<ErrorProblemSet>();
		// Packages are fetched again so packages added or removed since the last load appear in
		// the popup and the selection.
		packageList = getPakcageList();
		// Re-reads the saved show name, so a package chosen in the popup survives the reload only
		// because it was saved first.
		setCurrentPackage();
		getErrorProblemList();
		errorTopicListAdapter.setErrorProblemSetList(errorProblemSetList);
		errorTopicListAdapter.notifyDataSetChanged();
		showView();
		updateBookTitle();
	}

	/**
	 * 显示无错题view
	 */
	private void showNoErrorTopicView()
	{
		errorTopicListView.setVisibility(View.GONE);
		topicExamTip.setVisibility(View.GONE);
		mTopicsTip.setVisibility(View.GONE);
		noErrorTopicView.setVisibility(View.VISIBLE);
		mTopicsTip.setVisibility(View.GONE);
	}

	/**
	 * 显示错题view
	 */
	private void showErrorTopicView()
	{
		errorTopicListView.setVisibility(View.VISIBLE);
		// The exam tip is shown only for packages whose grade is Junior_Common.
		if (currentErrorPackage.getGradeId() == Constant.GradeType.Junior_Common)
		{
			topicExamTip.setVisibility(View.VISIBLE);
		}
		else
		{
			topicExamTip.setVisibility(View.GONE);
		}
		mTopicsTip.setVisibility(View.VISIBLE);
		noErrorTopicView.setVisibility(View.GONE);
	}

	/**
	 * 显示书架选择框
	 */
	private void showBookShelfPanel(View parentView)
	{
		// With nothing to choose from, no popup is created or shown.
		if (packageList == null || packageList.isEmpty())
		{
			return;
		}
		if (bookPopWindow == null)
		{
			// The popup is built once and reused; later calls only pass the current package list
			// through setData.
			bookPopWindow = new BookshelfPanelWindow(getActivity(), packageList, new PopWinListener()
			{

				@Override
				public void onItemSelected(Object obj1, Object obj2, Object obj3)
				{
				}

				@Override
				public void onItemSelected(Object object, int position)
				{
					if (object == null || !(object instanceof ErrorProblemPacakge))
					{
						return;
					}
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_WRONG_DROPDOWN_BOOK, "c_wrong_dropdown_book", "");
					currentErrorPackage = (ErrorProblemPacakge) object;
					currentSelectedPosition = position;
					// 保存包的信息
					PreferStore sf = new PreferStore(getActivity());
					// This save must happen before refreshDataAndView, which picks the package
					// again from PreferStore.
					sf.saveLastErrorTopicInfo(QueryPackageBusiness.getPackageShowName(currentErrorPackage));
					// 重新获取数据并刷新界面
					getErrorProblemList(); // 包含了英语单词的错题集的获取
					refreshDataAndView();
				}

				@Override
				public void onDismiss()
				{
					bookPopWindow.dismiss();
				}

				@Override
				public void onAddClick()
				{
				}

				@Override
				public void onItemDelete(Object object, int position)
				{
				}
			}, 4);
		}
		bookPopWindow.setData(packageList);
		// The position is recomputed by equals against packageList, because refreshes may have
		// changed the list since the popup last opened.
		currentSelectedPosition = getSelcetedPosition();
		bookPopWindow.showPanelWindow(parentView, currentSelectedPosition, 1);
	}

	private int getSelcetedPosition()
	{
		// -1 means an empty list or no equal package; a null package is first replaced by the
		// first entry, giving 0.
		int position = -1;
		if (packageList == null || packageList.isEmpty())
		{
			position = -1;
		}
		else
		{
			if (currentErrorPackage == null)
			{
				currentErrorPackage = (ErrorProblemPacakge) packageList.get(0);
				position = 0;
			}
			else
			{
				for (int i = 0; i < packageList.size(); i++)
				{
					ErrorProblemPacakge pk = (ErrorProblemPacakge) packageList.get(i);
					if (pk.equals(currentErrorPackage))
					{
						position = i;
						break;
					}
				}
			}
		}
		return position;
	}

	@Override
	public void onClick(View v)
	{
		if (v == bookClickView)
		{
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_WRONG_DROPDOWN, "c_wrong_dropdown", "");
			showBookShelfPanel(v);
		}
		else if (v == noTopicTipDown)
		{
			toSyncActiviy();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_WRONG_CHAPTER, "click_wrong_chapter", "");
		// The position indexes errorProblemSetList directly because the adapter shows that same
		// list.
		ErrorProblemSet errorProblemSet = errorProblemSetList.get(position);
		// Word sets open the word list without expecting a result; other sets open the detail
		// screen for a result so that RESULT_CODE_UPDATE can trigger a reload.
		if(errorProblemSet.getProblemSetType() == ErrorProblemSet.PROBLEM_SET_TYPE_WORD){
			Intent intent = new Intent(getActivity(), EnglishWordListActivity.class);
			intent.putExtra("errorTopicSet", errorProblemSetList.get(position));
			intent.putExtra(EnglishWordListActivity.PROBLEM_SET_TYPE_KEY, ProblemManager.PROBLEM_SET_TYPE_ERROR);
			startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(), ErrorTopicDetailAct.class);
			intent.putExtra(ErrorTopicDetailAct.ERROR_TOPIC_SET, errorProblemSetList.get(position));
			intent.putExtra(ErrorTopicDetailAct.PROBLEM_SET_TYPE_KEY, ProblemManager.PROBLEM_SET_TYPE_ERROR);
			startActivityForResult(intent, REQUES_CODE_DETAIL);
		}
		
		LogUtil.d(TAG, "errorProblemSet:" + errorProblemSet);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
		// Only the detail screen returning RESULT_CODE_UPDATE reloads the data; any other result
		// is ignored.
		if (requestCode == REQUES_CODE_DETAIL && resultCode == RESULT_CODE_UPDATE)
		{
			refreshDataAndView();
		}
	}

	/**
	 * 去同步习题页面
	 */
	private void toSyncActiviy()
	{
		LogUtil.d(TAG, "toMainActiviy");
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// 清除栈顶，确保同步习题页面是显示的
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tells MainActivity which tab to show once the stack above it has been cleared.
		intent.putExtra(MainActivity.INTENT_PARAM_TAB, MainActivity.TAB_SYNC_EXERCISE);
		startActivity(intent);
	}
	
	/**
	 * 检测错误单词是否增加或减少
	 */
	private boolean checkWordCountChanged(){
		// For example, with mWordCount 5 and a current count of 6, this returns true and stores 6,
		// so the next resume does not reload again.
		boolean isChange = false;
		if (SettingManager.getInstance().getSubjectId() == Constant.SubjectId.ENGLISH)
		{
			int count = EnglishWordManager.getInstance().getAllErrorWordCount();
			if(mWordCount != count){
				isChange = true;
				mWordCount = count;
			}
		}
		return isChange;
	}
	
	private List<UPlusNode> getPakcageList()
	{
		// Packages are filtered by the error set type and by currentPhaseType, so initData sets
		// the phase before this call.
		List<UPlusNode> packageList = ProblemManager.getInstance().getProblemPackagesBySetType(
				ProblemManager.PROBLEM_SET_TYPE_ERROR, currentPhaseType);
		return packageList;
	}

}
