/*
 * A public-field holder of publisher, subject, grade and fascicule, with their numeric ids.
 */
package com.midero.uplus.model;

public class PackageClassficationItem {
	public String publisher;
	public String subject;
	public String grade;
	public int gradeId;
	public String fascicule;
	public int fasciculeId;
}
