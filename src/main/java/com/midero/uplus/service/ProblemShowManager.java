/*
 * Builds and caches one display fragment per problem, keyed by problem id, for a list of problems
 * from one problem set. Every getProblemFragOfIndex overload ends in cachFragmentByIndex. It
 * builds a MultProblemFrag for problem types 4 and 5. Otherwise it builds a ProblemConetntFragment
 * wrapping a configured ProblemShowView. A separate map holds comment counts by problem id. remove
 * drops a problem from the list and both maps, while clearAllCache empties both maps and leaves
 * the list, so fragments are rebuilt on the next request.
 */
package com.midero.uplus.service;

import android.content.Context;

import com.midero.IManager;
import com.midero.uplus.fragment.problem.BaseProblemFrag;
import com.midero.uplus.fragment.problem.MultProblemFrag;
import com.midero.uplus.fragment.problem.ProblemConetntFragment;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.webview.ProblemShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemShowManager implements IManager {

	/**
	 * 运行时:[问题ID-{@link BaseProblemFrag}]
	 */
	private Map<String, BaseProblemFrag> fragMap = new HashMap<String, BaseProblemFrag>();
	/**
	 * 习题评论数
	 */
	public Map<String, Integer> numMap;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 习题组
	 */
	private List<Problem> problemList;
	/**
	 * 习题集
	 */
	private ProblemSet problemSet;

	public ProblemShowManager(Context context) {
		this.context = context;
	}

	public ProblemShowManager(Context context, List<Problem> problemList,
			ProblemSet problemSet) {
		this(context);
		this.problemList = problemList;
		this.problemSet = problemSet;
	}

	public void setProblemSet(ProblemSet problemSet) {
		this.problemSet = problemSet;
	}

	public void setProblemList(List<Problem> problemList) {
		this.problemList = problemList;
	}

	/**
	 * Creates the list on first add, so a manager built with only a Context can be filled one
	 * problem at a time.
	 */
	public void addProblem(Problem problem) {
		if (problemList == null) {
			problemList = new ArrayList<Problem>();
		}
		problemList.add(problem);
	}

	public int getProblemListSize() {
		return problemList == null ? 0 : problemList.size();
	}

	public Problem getProblemOfIndex(int index) {
		if (problemList == null || problemList.isEmpty() || index < 0
				|| index >= problemList.size()) {
			return null;
		}
		return problemList.get(index);
	}

	public BaseProblemFrag getProblemFragOfIndex(int index) {
		return getProblemFragOfIndex(index, false);
	}

	public BaseProblemFrag getProblemFragOfIndex(int index,
			boolean showHeadKnowledge) {
		// The type comes from the problem's answer state (0 or 1). This route shows the comment
		// button and hides the comment help.
		return getProblemFragOfIndex(index,
				getProblemShowTypeOfIndex(index), showHeadKnowledge, false);
	}

	public BaseProblemFrag getProblemFragOfIndex(int index, int type,
			boolean showHeadKnowledge) {
		return problemList == null || problemList.isEmpty() ? null
				: cachFragmentByIndex(index, type, showHeadKnowledge, true, false);
	}

	public BaseProblemFrag getProblemFragOfIndex(int index, int type,
			boolean showHeadKnowledge, boolean showCommentHelp) {
		return problemList == null || problemList.isEmpty() ? null
				: cachFragmentByIndex(index, type, showHeadKnowledge, true,
						showCommentHelp);
	}

	public BaseProblemFrag getProblemFragOfIndex(int index, int type,
			boolean showHeadKnowledge, boolean showCommentBtn, boolean showCommentHelp) {

		return problemList == null || problemList.isEmpty() ? null
				: cachFragmentByIndex(index, type, showHeadKnowledge, showCommentBtn,
						showCommentHelp);
	}

	private BaseProblemFrag cachFragmentByIndex(int index, int type, boolean showHeadKnowledge,
			boolean showCommentBtn, boolean showCommentHelp) {
		// A cached fragment is returned as it is, whatever type and flags this call passes, so
		// only the first request for a problem decides how it is shown. If nothing is cached,
		// index must be inside the list, because problemList.get throws otherwise.
		BaseProblemFrag frag = fragMap.get(getProblemIdOfIndex(index));
		if (frag == null) {
			Problem problem = problemList.get(index);
			ProblemShowView problemShowView = null;
			/**
			 * 题型4、5使用{@link MultProblemFrag}展示
			 */
			if (problem.getProblemType() == 4
					|| problem.getProblemType() == 5) {
				// Changes the shared Problem: the analyse view moves a -1 state, which
				// getProblemShowType maps to 0, to 0, and the examination view puts any other
				// state back to -1.
				if (type == ProblemShowView.ANALYSE_TYPE
						&& problem.getAnswerSate() == -1) {
					problem.setAnswerSate(0);
				} else if (type == ProblemShowView.EXAMINATION_TYPE
						&& problem.getAnswerSate() != -1) {
					problem.setAnswerSate(-1);
				}
				MultProblemFrag multFrag = new MultProblemFrag();
				multFrag.loadProblem(problem);
				frag = multFrag;
			} else {
				frag = new ProblemConetntFragment();
				// index + 1 is passed as a 1-based position, so index 0 is shown as problem 1.
				problemShowView = new ProblemShowView(context, problem,
						problemSet, type, index + 1, showCommentBtn);
				if (problemSet != null && problemSet.isEnglishWordsProblemset()) {
					problemShowView
							.setEnglishProblemEntity(problem.getProblemEntity());
				}
				/**
				 * 是否从知识掌握测试进入
				 */
				if (showHeadKnowledge) {
					// The knowledge entry is looked up through SyncTestManager by problem id.
					problemShowView.setIsFromKnowledge(true,
							SyncTestManager.getKnowledgeByProblemId(problem
									.getId()));
				} else {
					problemShowView.setIsFromKnowledge(false, null);
				}
				problemShowView.setProblem(problem);
				if (showCommentHelp) {
					problemShowView.showCommentHelp();
				}
				// Content is loaded only after the problem, the knowledge source and the help
				// option are set on the view.
				problemShowView.loadProblemContent();
				((ProblemConetntFragment) frag).setView(problemShowView);
			}
			// Stored under the problem's own id, the same key getProblemIdOfIndex returns for a
			// non-null id.
			fragMap.put(problem.getId(), frag);

		}
		return frag;
	}

	public String getProblemIdOfIndex(int indext) {
		// Returns "" for a null list, an index at or past the end, or a null id. A negative index
		// still reaches get and throws.
		return problemList != null && indext < problemList.size() ? (problemList.get(indext)
				.getId() == null ? "" : problemList.get(indext).getId()) : "";
	}

	/**
	 * 返回0表示未作答，1表示已作答
	 */
	private int getProblemShowTypeOfIndex(int index) {
		return getProblemShowType(getProblemOfIndex(index));
	}

	private int getProblemShowType(Problem problem) {
		// A null problem or answer state -1 gives 0. Any other state gives 1.
		return problem == null || problem.getAnswerSate() == -1 ? 0
				: 1;
	}

	public void setCommentNumMap(Map<String, Integer> numMap) {
		this.numMap = numMap;
	}

	public void setCommentNumOfIndex(int index, int num) {
		setCommentNum(getProblemIdOfIndex(index), num);
	}

	public void setCommentNum(String problemId, int num) {
		if (numMap == null) {
			numMap = new HashMap<String, Integer>();
		}
		numMap.put(problemId, num);
	}

	public int getCommentNumOfIndex(int index) {
		return getCommentNum(getProblemIdOfIndex(index));
	}

	/**
	 * Unknown ids and an absent or empty map all give 0.
	 */
	public int getCommentNum(String problemId) {
		int num = 0;
		if (numMap != null && !numMap.isEmpty()) {
			Integer temp = numMap.get(problemId);
			if (temp != null) {
				num = temp;
			}
		}
		return num;
	}

	public void remove(int index) {
		remove(getProblemOfIndex(index));
	}

	/**
	 * The list entry is removed with List.remove(Object), which goes by equals. remove(int) with
	 * an index out of range does nothing, because getProblemOfIndex returns null.
	 */
	public void remove(Problem problem) {
		if (problem != null) {
			String problemId = problem.getId();
			if (numMap != null) {
				numMap.remove(problemId);
			}
			fragMap.remove(problemId);
			if (problemList != null) {
				problemList.remove(problem);
			}
		}
	}

	/**
	 * clearCacheData runs on every cached fragment before the map is emptied. The problem list is
	 * kept.
	 */
	public void clearAllCache() {
		for (String key : fragMap.keySet()) {
			BaseProblemFrag frag = fragMap.get(key);
			if (frag != null) {
				frag.clearCacheData();
			}
		}
		fragMap.clear();
		if (numMap != null) {
			numMap.clear();
		}
	}

	@Override
	public void destroy() {
		clearAllCache();
	}
}
