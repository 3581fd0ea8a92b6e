package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's social entity (the Umeng social SDK can't be had here).
 */
public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
