/*
 * Pairs a school id with its name, and toString returns only the name.
 */
package com.midero.uplus.model;

public class School {
	public Integer id;
	public String name;

	@Override
	public String toString() {
		return name;
	}
}
