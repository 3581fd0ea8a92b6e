/*
 * Checked exception for bad returned data, with an optional message.
 */
package com.midero.uplus.exception;

/**
 * 数据返回异常
 * 
 */
public class JsondataException extends Exception{

	private static final long serialVersionUID = -8182394227155760290L;
	
	public JsondataException(){
		super();
	}
	
	public JsondataException(String msg){
		super(msg);
	}

}
