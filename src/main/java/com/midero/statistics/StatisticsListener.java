package com.midero.statistics;

/**
 * 统计界面按钮的监听
 */
public interface StatisticsListener {
	/** 开始统计 */
	public void staticsBtnClick();

	/** 取消统计 */
	public void cancelStaticsBtnClick();
}
