/*
 * Upload triggers, a one-hour interval of 3,600,000 ms, and the mutable current choice.
 */
package com.midero.uplus.datecollection;

public enum UploadStrategy {
	APP_START, TIME;

	public static final long TIME_INTERVAL = 60 * 60 * 1000L;

	public static UploadStrategy strategy = APP_START;
}
