/*
 * A mutable holder that links an id, a name and an id type to a problem set id.
 */
package com.midero.uplus.model;

public class IDRelation {
	public String id;
	public String name;
	public int idType;
	public String problemSetId;

	public IDRelation() {
	}

	public IDRelation(String id, String name, int idType, String problemSetId) {
		this.id = id;
		this.name = name;
		this.idType = idType;
		this.problemSetId = problemSetId;
	}
}
