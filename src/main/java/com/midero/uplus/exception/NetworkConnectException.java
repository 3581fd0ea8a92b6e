/*
 * Checked exception for a failed network connection, with an optional message.
 */
package com.midero.uplus.exception;

/**
 * 网络连接异常
 * 
 */
public class NetworkConnectException extends Exception {

	private static final long serialVersionUID = -362175350233689466L;
	
	public NetworkConnectException(){
		super();
	}
	
	public NetworkConnectException(String msg){
		super(msg);
	}

}
