/*
 * Base node for the package, problem-set and problem tree. It holds id, name, description, a
 * node-type constant, study phase, child nodes and exam points. Subclasses set nodeType in their
 * constructors and may override compareTo, whose base version treats all nodes as equal.
 */
package com.midero.uplus.model;

import com.midero.uplus.dao.Constant;

import java.io.Serializable;
import java.util.List;

public class UPlusNode implements Serializable, Comparable<UPlusNode> {
    private static final long serialVersionUID = 1L;

    /**
     * Node-type values stored in nodeType; a plain UPlusNode keeps UPLUS_BASE_NODE.
     */
    public static final int UPLUS_BASE_NODE = 0;
    public static final int UPLUS_PACKAGE_NODE = 1;
    public static final int UPLUS_PROBLEMSET_NODE = 2;
    public static final int UPLUS_PROBLEM_NODE = 3;

    /**
     * Values for sectionType; that field starts at 0, which matches SECTION_TYPE_DEFAULT.
     */
    public static final int SECTION_TYPE_DEFAULT = 0;
    public static final int SECTION_TYPE_CLOZE = 5;
    public static final int SECTION_TYPE_READ = 4;
    public static final int SECTION_TYPE_WORD = 456;

    protected String id;
    protected String name;
    protected String description;
    protected int nodeType = UPLUS_BASE_NODE;
    protected int studyPhase = Constant.PhaseType.JUNIOR_TYPE;
    protected List<UPlusNode> childNodes;
    protected List<ExamPointInfo> examPoints;
    
    private int sectionType;

    public int getStudyPhase() {
        return studyPhase;
    }

    public void setStudyPhase(int studyPhase) {
        this.studyPhase = studyPhase;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public List<UPlusNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<UPlusNode> childNodes) {
        this.childNodes = childNodes;
    }

    /**
     * Accepts a list of any node subtype through an unchecked cast that keeps the same list
     * object. A null argument is ignored and leaves the current children in place, unlike
     * setChildNodes, which stores null.
     */
    public <T extends UPlusNode> void setChildNodes1(List<T> childNodes) {
        if (null != childNodes) {
            this.childNodes = (List<UPlusNode>) childNodes;
        }
    }

    public List<ExamPointInfo> getExamPoints() {
        return examPoints;
    }

    public void setExamPoints(List<ExamPointInfo> examPoints) {
        this.examPoints = examPoints;
    }

    /**
     * A null exam point list counts as zero entries.
     */
    public int getExamPointSize() {
        return examPoints == null ? 0 : examPoints.size();
    }

    /**
     * Returns 0 for every pair, so plain nodes all sort as ties; ProblemPackage overrides this.
     */
    @Override
    public int compareTo(UPlusNode another) {
        return 0;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    @Override
    public String toString() {
        return "UPlusNode [id=" + id + ", name=" + name + ", description="
                + description + ", nodeType=" + nodeType + ", studyPhase="
                + studyPhase + ", childNodes=" + childNodes + ", examPoints="
                + examPoints + ", sectionType=" + sectionType
                + "]";
    }
}
