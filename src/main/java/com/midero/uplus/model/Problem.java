/*
 * Models one exam problem as a UPlusNode whose node type the constructor sets to the problem type.
 * Besides its descriptive fields it carries the learner's practice data: answer state, attempt and
 * failure counts, the last answer and wrong answer, and the exam point ids used for per-point
 * statistics. Equality and hash code depend on the inherited id alone, so two instances with the
 * same id match in sets and maps whatever their other fields hold.
 */
package com.midero.uplus.model;

import com.midero.uplus.dao.Constant;

/**
 * 试题
 */
public class Problem extends UPlusNode {
	private static final long serialVersionUID = 3721460511624013874L;

	private String packageId;
	// 所属试卷id
	private String problemSetId;
	private String categoryKey;
	private String summary;
	private int points;
	private int problemType;
	private int orderNum;
	// 做题次数
	private int repeatCount;
	// 做错次数
	private int failedCount;
	private int state;
	// 答题状态：-1未答，0错，1对
	private int answerSate = Constant.ANSWER_EMTPY;
	private String answerContent;
	private String latestWrongAnswer;
	private String area;
	private String year;
	private boolean needUpdate;
	private long updateTime;
	/**
	 * Null until it is set; the knowledge statistics skip any problem whose array is null.
	 */
	private String[] examPointIds;
	private int subjectId = Constant.SubjectId.MATH;
	// 是否已收藏
	private boolean collected;
	private ProblemEntity problemEntity;

	public Problem() {
		nodeType = UPLUS_PROBLEM_NODE;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getProblemSetId() {
		return problemSetId;
	}

	public void setProblemSetId(String problemSetId) {
		this.problemSetId = problemSetId;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getProblemType() {
		return problemType;
	}

	public void setProblemType(int problemType) {
		this.problemType = problemType;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getAnswerSate() {
		return answerSate;
	}

	public void setAnswerSate(int answerSate) {
		this.answerSate = answerSate;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getLatestWrongAnswer() {
		return latestWrongAnswer;
	}

	public void setLatestWrongAnswer(String latestWrongAnswer) {
		this.latestWrongAnswer = latestWrongAnswer;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this
	 * problem's exam points.
	 */
	public String[] getExamPointIds() {
		return examPointIds;
	}

	public void setExamPointIds(String[] examPointIds) {
		this.examPointIds = examPointIds;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public ProblemEntity getProblemEntity() {
		return problemEntity;
	}

	public void setProblemEntity(ProblemEntity problemEntity) {
		this.problemEntity = problemEntity;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals treating two null ids as equal.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof also accepts subclasses of Problem and is false for null.
		if (!(obj instanceof Problem)) {
			return false;
		}
		Problem other = (Problem) obj;
		// Only ids are compared; answer state, counts and all other fields are ignored, so two
		// copies of one problem with different answers are equal.
		return id == null ? other.id == null : id.equals(other.id);
	}
}
