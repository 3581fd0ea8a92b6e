/*
 * Holds one problem and its explanation texts, with subject and phase defaulting to the math and
 * junior constants. The five explanation and source fields carry @MTValue names that match the
 * five names listed in @MTBlocks, and content, originalType, problemType, subjectId and phaseId
 * carry their own @MTValue names. A problem can nest other problems: addSubProblem builds the
 * child list only when it is first needed, so callers must treat a null list as having no
 * children. The source text is kept in two fields, and only setProblemSource updates both
 * together.
 */
package com.midero.uplus.model;

import com.midero.uplus.dao.Constant;
import com.midero.uplus.webview.minitemplate.MTBlocks;
import com.midero.uplus.webview.minitemplate.MTValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@MTBlocks({ "test_requiment", "test_approache", "steps_of_solution",
        "analysis_of_fallibilities","problem_source" })
public class ProblemEntity implements Serializable {
    @MTValue(name = "subject_id")
    public int subjectId = Constant.SubjectId.MATH;
    @MTValue(name = "phase_id")
    public int phaseId = Constant.PhaseType.JUNIOR_TYPE;
	@MTValue(name = "question")
	String content;
	@MTValue(name = "real_type")
	String originalType;
	private int points;
	@MTValue(name = "question_type")
	private int problemType;
	private int degree;// 难度
	private String categoryKey;
	// Stored exactly as given by setIndexs, so later changes the caller makes to the array show
	// through getIndexs.
	ProblemIndex[] indexs;
	String[] knowledgeIds;
	@MTValue(name = "test_requiment")
	String testRequiment;
	@MTValue(name = "test_approache")
	String testApproache;
	@MTValue(name = "steps_of_solution")
	String stepsOfSolution;
	@MTValue(name = "analysis_of_fallibilities")
	String analysisOfFallibilities;
	// Public twin of problemSource that carries the template name; assigning it directly leaves
	// problemSource, and so getProblemSource, unchanged.
	@MTValue(name = "problem_source")
	public String problem_source;
	private String summary;
	private List<ProblemEntity> subProblemEntitys;
	private EnglishWord word;

	String problemSource;
	private String englishWordAnalyse;

	// Creates the child list on the first call, so getSubProblemEntitys returns null until this
	// method or setSubProblemEntitys has run; null and repeated entries are appended as given.
	public void addSubProblem(ProblemEntity problemEntity) {
	    if (subProblemEntitys == null) {
	        subProblemEntitys = new ArrayList<ProblemEntity>();
	    }
	    subProblemEntitys.add(problemEntity);
	}
	
	

	public List<ProblemEntity> getSubProblemEntitys() {
        return subProblemEntitys;
    }



    // Stores the caller's list itself, so later addSubProblem calls append to that same list;
    // passing null goes back to the no-children state, and the next add starts a fresh list.
    public void setSubProblemEntitys(List<ProblemEntity> subProblemEntitys) {
        this.subProblemEntitys = subProblemEntitys;
    }



    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPhaseId(){
        return phaseId;
	}
	
	public void setPhaseId(int phaseId){
	    this.phaseId = phaseId;
	}

	public int getSubjectId(){
	    return subjectId;
	}
	
	public void setSubjectId(int subjectId){
	    this.subjectId = subjectId;
	}
	
	public EnglishWord getWord() {
		return word;
	}

	public void setWord(EnglishWord word) {
		this.word = word;
	}

	public String getContent() {
		return content;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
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

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public String[] getKnowledgeIds() {
		return knowledgeIds;
	}

	// The array is stored by reference, so edits the caller makes after this call are visible
	// through getKnowledgeIds.
	public void setKnowledgeIds(String[] knowledgeIds) {
		this.knowledgeIds = knowledgeIds;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOriginalType() {
		return originalType;
	}

	public void setOriginalType(String originalType) {
		this.originalType = originalType;
	}

	public ProblemIndex[] getIndexs() {
		return indexs;
	}

	public void setIndexs(ProblemIndex[] indexs) {
		this.indexs = indexs;
	}

	public String getTestRequiment() {
		return testRequiment;
	}

	public void setTestRequiment(String testRequiment) {
		this.testRequiment = testRequiment;
	}

	public String getTestApproache() {
		return testApproache;
	}

	public void setTestApproache(String testApproache) {
		this.testApproache = testApproache;
	}

	public String getStepsOfSolution() {
		return stepsOfSolution;
	}

	public void setStepsOfSolution(String stepsOfSolution) {
		this.stepsOfSolution = stepsOfSolution;
	}

	public String getAnalysisOfFallibilities() {
		return analysisOfFallibilities;
	}

	public void setAnalysisOfFallibilities(String analysisOfFallibilities) {
		this.analysisOfFallibilities = analysisOfFallibilities;
	}

	public String getProblemSource() {
		return problemSource;
	}

	public void setProblemSource(String problemSource) {
		// The chained assignment writes the same value to problemSource and to the public
		// problem_source, so the getter and the annotated field stay in step.
		this.problem_source = this.problemSource = problemSource;
	}

	public String getEnglishWordAnalyse() {
		return englishWordAnalyse;
	}

	public void setEnglishWordAnalyse(String englishWordAnalyse) {
		this.englishWordAnalyse = englishWordAnalyse;
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null array as null; subject, phase, summary, sub-problems and
		// word are left out of this text.
		return "ProblemEntity [content=" + content + ", originalType="
				+ originalType + ", points=" + points + ", problemType="
				+ problemType + ", degree=" + degree + ", categoryKey="
				+ categoryKey + ", indexs=" + Arrays.toString(indexs)
				+ ", knowledgeIds=" + Arrays.toString(knowledgeIds)
				+ ", testRequiment=" + testRequiment + ", testApproache="
				+ testApproache + ", stepsOfSolution=" + stepsOfSolution
				+ ", analysisOfFallibilities=" + analysisOfFallibilities
				+ ", problemSource=" + problemSource + ", englishWordAnalyse="
				+ englishWordAnalyse + "]";
	}

}
