package com.midero.uplus.widget;

/**
 * 加载问题列表监听
 * 
 */
public interface LoadDataListener {

	/** 发送加载问题结果 */
	public void sendResult(boolean success);
}
