/*
 * Keeps a running estimate of server time. It starts at the device clock, setServerTime replaces
 * it with a server value, and a Timer thread adds one second every second, beginning one second
 * after the class loads. The value advances by counting timer ticks, not by reading a clock, and
 * every access is synchronized on the class.
 */
package com.midero.uplus.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 服务器时间获取工具
 *
 */
public class ServerTimeUtils {
	/**
	 * 保存服务器端的时间
	 */
	private static long serverTime=System.currentTimeMillis();
	private static Timer timer=new Timer();
	private static String TAG=ServerTimeUtils.class.getSimpleName();
	private static long PERIOD=1000;
	
	private static TimerTask timerTask=new TimerTask() {
		
		@Override
		public void run() {
			updateServerTime();
		}
	};
	
	static{
		timer.schedule(timerTask, PERIOD,PERIOD);
	}
	/**
	 * 获取服务器端时间
	 * @return
	 */
	public static synchronized long getServerTime(){
		return serverTime;
	}
	
	/**
	 * 设置服务器端的时间
	 * @param time
	 */
	public static synchronized void setServerTime(long time){
		serverTime=time;
	}
	
	/**
	 * 每秒增长1s
	 */
	private static synchronized void updateServerTime(){
		serverTime+=PERIOD;
	}
	/**
	 * 获取服务器时间对于的秒数
	 * @return
	 */
	public synchronized static int getServerTimeInSecond(){
		// Example: 5,500 ms gives 5; the int cast holds only while the second count stays below
		// 2^31.
		return (int) (serverTime/1000);
	}
}
