/*
 * Describes a problem-set node that carries error counts and an error rate, a problem total, a
 * repeat count, a category key, a type and a sort position used by compareTo.
 */
package com.midero.uplus.model;

public class ErrorProblemSet extends UPlusNode {
	private static final long serialVersionUID = -5825295267850055607L;
	/**
	 * The possible values of problemSetType, from 0 to 3. The setter does not check the range.
	 */
	public static final int PROBLEM_SET_TYPE_DEFAULT = 0;
	public static final int PROBLEM_SET_TYPE_WORD = 1;
	public static final int PROBLEM_SET_TYPE_READ = 2;
	public static final int PROBLEM_SET_TYPE_CLOZE = 3;
    private String categoryKey;
    private int errorRate;
    private int errorCount;
    private int problemNum;
    private int repeatCount;
	private int order;
	private int problemSetType;
    
	public int getProblemNum() {
		return problemNum;
	}
	
    public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setProblemNum(int problemNum) {
		this.problemNum = problemNum;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public int getErrorRate() {
		return errorRate;
	}

	public void setErrorRate(int errorRate) {
		this.errorRate = errorRate;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Sorts by ascending order. For example, orders 3 and 5 give -2, so the first set comes
	 * earlier. A null, or a node of another class, always compares as 1, which places this set
	 * after it.
	 */
	@Override
	public int compareTo(UPlusNode another) {
		int ret = 1;
		if(another != null && (another instanceof ErrorProblemSet)){
			ErrorProblemSet anotherProblemSet = (ErrorProblemSet)another;
			ret = this.getOrder() - anotherProblemSet.getOrder();
		}
		return ret;
	}

	public int getProblemSetType() {
		return problemSetType;
	}

	public void setProblemSetType(int problemSetType) {
		this.problemSetType = problemSetType;
	}

}
