/*
 * Holds one problem set as a UPlusNode of problem-set type, covering its problems or problem ids,
 * timing, marks, medal counts and answering progress. The defaults mark a fresh set: state
 * NODE_EMPTY, degree 10, the math subject, and -1 for both commit count and commit time. The copy
 * constructor makes a blank attempt from an existing set: it carries over the layout and limits,
 * resets progress, and sets the state to NODE_READY.
 */
package com.midero.uplus.model;

import com.midero.uplus.dao.Constant;

import java.util.List;

public class ProblemSet extends UPlusNode {
    private static final long serialVersionUID = -6097508146974979307L;
    private List<String> relationIds;
    private String cover;
    private int orderNum;
    private int recommendation;
    private boolean isEnglishWordsProblemset = false;
    private int degree = 10;
    private int subjectId = Constant.SubjectId.MATH;
    private int categoryType;
    private boolean preset;
    private int score;// 分数
    private int spendTime;// 该试卷花费的时间
    private int limiteTime;// 做题限制时间
    private String parentId;// 所属的目录
    private String packageId;
    private int fullMark;// 试卷总分
    private String version;
    /**
     * Values come from UPlusNodeState, which runs from NODE_DEPRECATED (-1) to NODE_ANSWERED (4).
     */
    private int state = UPlusNodeState.NODE_EMPTY;

    /**
     * The full problem objects are kept apart from the problemIds array, and neither setter
     * updates the other.
     */
    private List<Problem> problemList;

    private List<ProblemEntity> englishWordEntitys;

    private String area;
    private String year;
    private boolean needUpdate;
    private int goldNum = 0;
    private int silverNum = 0;
    private int bronzeNum = 0;
    private int latestVisitedFlag;
    private int lastAnswerIndex;
    private String problemIds[];
    /**
     * -1 is the starting value for both commit count and commit time, and the copy constructor
     * sets it again.
     */
    private int commitNum = -1;
    private long commitTime = -1;
    
    // 答对题的数量
	private int correctCount;

	/**
	 * Only the node type is set here; every other field keeps its declared default.
	 */
	public ProblemSet() {
        nodeType = UPLUS_PROBLEMSET_NODE;
    }
	
    /**
     * Copies node type, version, time limit, full mark, category, parent id, package id and
     * difficulty from info. Id, name, problem ids, problem list, subject and medal counts are not
     * copied, so the subject falls back to math and the lists stay null. A null info throws
     * NullPointerException at the first read.
     */
    public ProblemSet(ProblemSet info) {
        nodeType = info.nodeType;
        version = info.version;
        // Progress fields are reset rather than copied: order becomes -1, score and time spent
        // become 0, the set is not preset, and it has no recommendation.
        orderNum = -1;
        recommendation = 0;
        preset = false;
        spendTime = 0;
        limiteTime = info.limiteTime;
        score = 0;
        fullMark = info.fullMark;
        // Starts at NODE_READY instead of the NODE_EMPTY field default.
        state = UPlusNodeState.NODE_READY;
        categoryType = info.categoryType;
        commitNum = -1;
        commitTime = -1;
        parentId = info.parentId;
        packageId = info.packageId;
        degree = info.degree;
    }
    
    public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public List<Problem> getProblemList() {
		return problemList;
	}

	public void setProblemList(List<Problem> problemList) {
		this.problemList = problemList;
	}

	public boolean isEnglishWordsProblemset() {
		return isEnglishWordsProblemset;
	}

	public void setEnglishWordsProblemset(boolean isEnglishWordsProblemset) {
		this.isEnglishWordsProblemset = isEnglishWordsProblemset;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
	}

	public int getSilverNum() {
		return silverNum;
	}

	public void setSilverNum(int silverNum) {
		this.silverNum = silverNum;
	}

	public int getBronzeNum() {
		return bronzeNum;
	}

	public void setBronzeNum(int bronzeNum) {
		this.bronzeNum = bronzeNum;
	}

	public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getYear() {
        return year;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(int recommendation) {
        this.recommendation = recommendation;
    }

    public boolean getPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public int getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(int spendTime) {
        this.spendTime = spendTime;
    }

    public int getLimiteTime() {
        return limiteTime;
    }

    public void setLimiteTime(int limiteTime) {
        this.limiteTime = limiteTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getFullMark() {
        return fullMark;
    }

    public void setFullMark(int fullMark) {
        this.fullMark = fullMark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getLatestVisitedFlag() {
        return latestVisitedFlag;
    }

    public void setLatestVisitedFlag(int latestVisitedFlag) {
        this.latestVisitedFlag = latestVisitedFlag;
    }

    public String[] getProblemIds() {
        return problemIds;
    }

    /**
     * The array is kept by reference, so later changes to the caller's array show through
     * getProblemIds.
     */
    public void setProblemIds(String[] problemIds) {
        this.problemIds = problemIds;
    }

    public int getLastAnswerIndex() {
        return lastAnswerIndex;
    }

    public void setLastAnswerIndex(int lastAnswerIndex) {
        this.lastAnswerIndex = lastAnswerIndex;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getCommitNum() {
        return commitNum;
    }

    public void setCommitNum(int commitNum) {
        this.commitNum = commitNum;
    }

    public long getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(long commitTime) {
        this.commitTime = commitTime;
    }
    
    public int getCorrectCount() {
		return correctCount;
	}

	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}

	@Override
	public String toString() {
		// Prints only placement and identity; problems, scores and state are left out.
		return "ProblemSet [parentId=" + parentId + ", packageId=" + packageId
				+ ", id=" + id + ", name=" + name + "]";
	}
    
    public List<String> getRelationIds() {
        return relationIds;
    }
    /**
     * Stores the list reference as given.
     */
    public void setRelationIds(List<String> relationIds) {
        this.relationIds = relationIds;
    }
    
}
