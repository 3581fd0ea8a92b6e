package com.midero;

/**
 * 单例管理类的接口
 */
public interface IManager {
	/** 释放单例 */
	public void destroy();
}
