package com.umeng.socialize.exception;

/**
 * Stand-in for Umeng's social error (the Umeng social SDK can't be had here).
 */
public class SocializeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
