/*
 * Describes a problem package by publisher, version, grade, subject, category and term. It is a
 * UPlusNode whose constructor fixes the node type to the package constant. compareTo gives
 * packages a sort order by category, then grade id, then term id.
 */
package com.midero.uplus.model;

public class ProblemPackage extends UPlusNode {
    private static final long serialVersionUID = 2972192348860338363L;
    private String publisher;
    private String packageVersion;
    private String grade;// 年级
    private int gradeId;
    private String subject;// 科目
    private int categoryType;// 分类类型
    private String fascicule;// 册别、学期
    private int fasciculeId;// 册别、学期,id
    private boolean needUpdate;
    private String cover;
    private int subjectId;
    
    private boolean isDelete = false;
    
    public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * Sets the inherited nodeType so that code checking node type sees a package rather than
	 * UPlusNode's base default.
	 */
	public ProblemPackage(){
    	nodeType = UPLUS_PACKAGE_NODE;
    }

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	public String getFascicule() {
		return fascicule;
	}

	public void setFascicule(String fascicule) {
		this.fascicule = fascicule;
	}

	public int getFasciculeId() {
		return fasciculeId;
	}

	public void setFasciculeId(int fasciculeId) {
		this.fasciculeId = fasciculeId;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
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
	
	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * Compares category type first, then grade id, then fascicule id, returning 1, -1 or 0. For
	 * example, (category 1, grade 7, fascicule 2) against (1, 7, 1) passes the first four tests
	 * and returns 1 at the fascicule step. Using comparisons instead of subtraction keeps large
	 * ids from overflowing.
	 */
	@Override
	public int compareTo(UPlusNode another) {
		// The cast means that comparing against a node that is not a ProblemPackage throws
		// ClassCastException.
		ProblemPackage other = (ProblemPackage)another;
		int ret = 0;
		if(getCategoryType() > other.getCategoryType()){
			ret = 1;
		}else if(getCategoryType() < other.getCategoryType()){
			ret = -1;
		}else if(getGradeId() > other.getGradeId()){
			ret = 1;
		}else if(getGradeId() < other.getGradeId()){
			ret = -1;
		}else if(getFasciculeId() > other.getFasciculeId()){
			ret = 1;
		}else if(getFasciculeId() < other.getFasciculeId()){
			ret = -1;
		}
		return ret;
	}


	@Override
	public String toString() {
		// Includes the inherited UPlusNode fields, but subjectId is not printed.
		return "ProblemPackage [publisher=" + publisher + ", packageVersion="
				+ packageVersion + ", grade=" + grade + ", gradeId=" + gradeId
				+ ", subject=" + subject + ", categoryType=" + categoryType
				+ ", fascicule=" + fascicule + ", fasciculeId=" + fasciculeId
				+ ", needUpdate=" + needUpdate + ", cover=" + cover
				+ ", isDelete=" + isDelete + ", id=" + id + ", name=" + name
				+ ", description=" + description + ", nodeType=" + nodeType
				+ ", studyPhase=" + studyPhase + ", childNodes=" + childNodes
				+ ", examPoints=" + examPoints + "]";
	}
	
}
