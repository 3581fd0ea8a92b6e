/*
 * Loads the native uencryptor library when the class initializes and exposes its decrypt routine.
 */
package com.midero.uplus.utils;

public class UplusCipher {
	static {
		System.loadLibrary("uencryptor");
	}
	public native static String decrypt(String encrypted);
}
