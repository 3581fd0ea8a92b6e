/*
 * Holds one exercise result: score, full mark, section names and a time tag.
 */
package com.midero.uplus.model;

public class ExerciseRecord {
	public int fullMark;
	public int score;
	public String sectionName;
	public String subSectionName;
	public long timeTag;
}
