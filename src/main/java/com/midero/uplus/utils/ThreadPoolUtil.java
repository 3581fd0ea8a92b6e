/*
 * Offers two shared executors: a cached pool that runs tasks concurrently on reused or new
 * threads, and a single-thread executor that runs tasks one at a time in submission order.
 */
package com.midero.uplus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 *
 */
public class ThreadPoolUtil
{
	/** 线程池，用于执行异步任务 */
	private static ExecutorService mThreadPool = Executors.newCachedThreadPool();
	private static ExecutorService mSinglePool = Executors.newSingleThreadExecutor();

	public static void execute(Runnable command)
	{
		try
		{
			// Exceptions from submission are printed and swallowed here, whereas executeSequence
			// lets them reach the caller.
			mThreadPool.execute(command);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 顺序执行
	 * @param command
	 */
	public static void executeSequence(Runnable command)
	{
		mSinglePool.execute(command);
	}
}
