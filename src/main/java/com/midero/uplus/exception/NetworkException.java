/*
 * Checked exception for general network errors, with an optional message.
 */
package com.midero.uplus.exception;

/**
 * 网络异常
 * 
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = -3109888190037382883L;
	
	public NetworkException(){
		super();
	}
	
	public NetworkException(String msg){
		super(msg);
	}

}
