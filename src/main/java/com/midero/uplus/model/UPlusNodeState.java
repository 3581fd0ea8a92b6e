/*
 * Integer constants for a node's lifecycle state, from deprecated at -1 through answered at 4.
 */
package com.midero.uplus.model;

public interface UPlusNodeState{
	public static final int NODE_DEPRECATED = -1;// 已废弃
	public static final int NODE_EMPTY = 0;
	public static final int NODE_DOWNLOADING = 1;// 下载中
	public static final int NODE_READY = 2;
	public static final int NODE_ANSWERING = 3; // 正在做题中
	public static final int NODE_ANSWERED = 4; // 做题结束
}
