/*
 * Gathers the display values for one problem into annotated fields for the question, model-answer
 * and exam-point template blocks. The constructor first reads the current theme type.
 * setProblemEntity then builds the lettered answer options, the model-answer string, a clamped
 * difficulty and the visible exam points. setProblemSet sets the exam type, and showHeadKnowledge
 * fills the header knowledge fields. The public flags can be assigned directly before the model is
 * passed on.
 */
package com.midero.uplus.webview.minitemplate;

import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemEntity;
import com.midero.uplus.model.ProblemIndex;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题对象
 */
@MTBlocks(value = { "question", "model_answer", "exam_points_block" })
public class MTProblemModel {
	private static final String TAG = MTProblemModel.class.getSimpleName();

	@MTValue(type = MTValue.MTValueType.OBJ)
	private ProblemEntity problemEntity;

	@MTValue(type = MTValue.MTValueType.OBJ)
	private Problem problem;

	@MTValue(name = "topic_index")
	public int topicIndex;

	@MTValue(name = "show_favor_btn")
	public boolean showFavorBtn = true;

	@MTValue(name = "showFavorTip")
	public boolean showFavorTip = false;

	@MTValue(name = "hide_degree")
	public boolean hideDegree = false;
	/**
	 * 是否显示评论评论提示栏
	 * */
	@MTValue(name = "show_comment_help")
	public boolean showCommentHelp = false;

	/**
	 * true精析,false:试题
	 * */
	@MTValue(name = "is_analyse")
	public boolean isAnalyse = false;
	/**
	 * 是否显示编辑，评论专用按钮
	 * */
	@MTValue(name = "show_comment_btn")
	public boolean showCommentBtn = true;

	@MTValue(type = MTValue.MTValueType.OBJ)
	public List<MTProblemAnswer> answers;

	@MTValue(name = "is_customFont")
	public boolean isCustomFont = UplusUtils.isCustomFont();

	@MTValue(name = "model_answer")
	public String modelAnswer;
	@MTValue(name = "word_content")
	public String englishWordContent;
	@MTValue(name = "degree")
	public String degree;
	@MTValue(type = MTValue.MTValueType.OBJ)
	public List<ExamPointInfo> examPointInfos;

	@MTValue(name = "show")
	public String showHeadKnowledge;
	@MTValue(name = "current_knowledge")
	public String headKnowledge;

	@MTValue(name = "knowledge_id")
	public String headKnowledgeId;

	/** 0:表示普通日常练习，1：二级目录试题 */
	@MTValue(name = "exam_type")
	public int examType;
	/**日夜模式*/
	@MTValue(name = "style_mode")
	public String styleModel = "day_mode";
	public MTProblemModel() {
		// The theme manager's type replaces the day_mode default, so each model reflects the theme
		// that is current when it is constructed.
		styleModel = BgThemeManager.getInstance().getType();
	}

	// The list is created lazily, so answers stays null until the first option arrives. Repeated
	// calls to setProblemEntity append to this same list.
	public void addProblemAnswer(MTProblemAnswer problemAnswer) {
		if (answers == null) {
			answers = new ArrayList<MTProblemAnswer>();
		}
		answers.add(problemAnswer);
	}

	// This uses the same lazy creation, so examPointInfos stays null when no visible exam point is
	// added.
	public void addExamPointInfo(ExamPointInfo pointInfo) {
		if (examPointInfos == null) {
			examPointInfos = new ArrayList<ExamPointInfo>();
		}
		examPointInfos.add(pointInfo);

	}

	public void setProblemEntity(Problem problem, ProblemEntity problemEntity) {
		// If either argument is null, the method returns and leaves every field unchanged.
		if (null == problem || null == problemEntity) {
			return;
		}

		this.problemEntity = problemEntity;
		this.problem = problem;
		LogUtil.d(TAG, "problemEntity:" + problemEntity);
		// Long-answer problems get no options and no model answer. For other types, a null index
		// array returns early, which also skips the degree, the word content and the exam points.
		if (problem.getProblemType() != Constant.ProblemType.LONG_ANSWER_TYPE) {
			MTProblemAnswer problemAnswer = null;
			// The tag advances one letter per index whether or not that index is correct, so four
			// indexes are tagged A, B, C and D.
			char answerTagChar = 'A';
			StringBuilder modelAnswerSb = new StringBuilder();
			ProblemIndex[] indexs = problemEntity.getIndexs();
			if (indexs == null) {
				return;
			} else {
				for (ProblemIndex problemIndex : problemEntity.getIndexs()) {
					problemAnswer = new MTProblemAnswer();
					problemAnswer.answerClass = problemIndex.isModelAnswer() ? "right": "wrong";
					problemAnswer.answerContent = problemIndex.getContent();
					problemAnswer.answerTag = answerTagChar + "";
					addProblemAnswer(problemAnswer);
					// Non-short-answer types collect only the tag letters of correct indexes, so
					// correct options B and D give "BD". Short-answer types collect each correct
					// content followed by a comma.
					if (problem.getProblemType() != Constant.ProblemType.SHORT_ANSWER_TYPE
							&& problemIndex.isModelAnswer()) {
						modelAnswerSb.append(answerTagChar);
					} else if (problemIndex.isModelAnswer()) {
						modelAnswerSb.append(problemIndex.getContent() + ",");
					}
					answerTagChar++;
				}
				if (problem.getProblemType() == Constant.ProblemType.SHORT_ANSWER_TYPE) {
					// 判断去除逗号
					if (modelAnswerSb.length() > 0) {
						modelAnswerSb.delete(modelAnswerSb.length() - 1,
								modelAnswerSb.length());
					}
				}
			}
			this.modelAnswer = modelAnswerSb.toString();
		}
		this.degree = getDegree(problemEntity);
		// A missing word analysis becomes the two-character text '' rather than null.
		this.englishWordContent = (problemEntity.getEnglishWordAnalyse() == null) ? "''"
				: problemEntity.getEnglishWordAnalyse();
		// 如果试题的考点信息
		for (int i = 0; i < problem.getExamPointSize(); i++) {
			ExamPointInfo pointInfo = problem.getExamPoints().get(i);
			// Only points whose visible value equals 1 are kept, in the problem's order.
			if (pointInfo.getVisible() == 1) {
				addExamPointInfo(pointInfo);
			}
		}
	}

	/**
	 * 获取常用难易度
	 */
	private String getDegree(ProblemEntity problemEntity) {
		if (problemEntity == null) {
			return "1";
		}

		int degree = problemEntity.getDegree();
		// Integer division by five, then a clamp to the range 1 to 6. A raw value of 3 gives 0,
		// which becomes 1. A raw value of 17 gives 3. A raw value of 40 gives 8, which becomes 6.
		// A null entity also yields 1.
		degree = degree / 5;
		if (degree <= 0) {
			degree = 1;
		} else if (degree > 6) {
			degree = 6;
		}
		return degree + "";
	}

	public void setProblemSet(ProblemSet problemSet) {
		this.examType = getExamType(problemSet);
	}

	/**
	 * 若是二级练习则返回1，否则返回0
	 */
	private int getExamType(ProblemSet problemSet) {
		// A null set yields 0, and so does every category other than the three examination
		// packages and the real-paper package.
		if (null == problemSet)
			return 0;
		if (problemSet.getCategoryType() == PackageCategoryType.UNIT_EXAMINATION_PACKAGE
				|| problemSet.getCategoryType() == PackageCategoryType.TERM_EXAMINATION_PACKAGE
				|| problemSet.getCategoryType() == PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE
				|| problemSet.getCategoryType() == PackageCategoryType.REAL_PAPER_PACKAGE) {
			return 1;
		} else {
			return 0;
		}
	}

	public void showHeadKnowledge(boolean showHeadKnowledge,
			ExamPointInfo examPointInfo) {
		// The show field holds the text "show" or null rather than a boolean. When it is hidden,
		// the previous knowledge name and id are left as they were.
		if (showHeadKnowledge && examPointInfo != null) {
			this.showHeadKnowledge = "show";
			this.headKnowledge = examPointInfo.getExamPoint();
			this.headKnowledgeId = examPointInfo.getExamPointId();
		} else {
			this.showHeadKnowledge = null;
		}
	}

}
