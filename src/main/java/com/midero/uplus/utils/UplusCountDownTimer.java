/*
 * Wraps Android's CountDownTimer to produce an hh:mm:ss string on each tick, either counting down
 * the time remaining or counting up the time spent. onTick stores the raw remaining milliseconds
 * and the formatted string, then forwards the string to the optional listener, and onFinish
 * forwards completion. startTime and totalTime are read on every tick, so changes take effect from
 * the next tick.
 */
package com.midero.uplus.utils;

import android.os.CountDownTimer;

public class UplusCountDownTimer extends CountDownTimer {

	// 显示类型key
	public static final String SHOW_TIME_TYPE = "showTimeType";
	// 倒计时
	public static final int DOWN = 0;
	// 顺计时
	public static final int UP = 1;
    private int startTime = 0;
    // 0.倒计时;1.顺计时
    private int type = DOWN;
	// 倒计时总长度
	private int totalTime;
	private String currentTime;
	private int timeInt;
	// 完成答题时间
	private int spendTime;

	private OnCountDownTimerListener OnCountDownTimerListener;

	public UplusCountDownTimer(long millisInFuture, long countDownInterval) {
		this(millisInFuture, countDownInterval, DOWN);
	}

    /**
     * 构造器
     * @param millisInFuture    倒计时长度
     * @param countDownInterval 倒计时间隔
     * @param type              倒计时类型
     */
    public UplusCountDownTimer(long millisInFuture, long countDownInterval, int type) {
		super(millisInFuture, countDownInterval);
		this.type = type;
		// Initially the length in milliseconds; setTotalTime can replace it, and in UP mode onTick
		// subtracts the whole seconds left from it.
		totalTime = (int) millisInFuture;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	/**
	 * @return the currentTime
	 */
	public String getCurrentTime() {
		return currentTime;
	}

	public int getTimeInt() {
		return timeInt;
	}

	public int getSpendTime() {
		return spendTime;
	}

    /**
     * 设置开始时间
     * @param startTime 开始时间
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

	/**
	 * @param OnCountDownTimerListener
	 *            the OnCountDownTimerListener to set
	 */
	public void setOnCountDownTimerListener(
			OnCountDownTimerListener OnCountDownTimerListener) {
		this.OnCountDownTimerListener = OnCountDownTimerListener;
	}

	public interface OnCountDownTimerListener {
		public void onCountDownTimerFinish(Object countDownTimer);

		public void onTick(String currentTime, Object countDownTimer);
	}

	@Override
	public void onFinish() {
		if (OnCountDownTimerListener != null) {
			OnCountDownTimerListener.onCountDownTimerFinish(this);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Keeps the remaining milliseconds unrounded for callers, whatever the display type.
		timeInt = (int) millisUntilFinished;
		if (type == DOWN) {
			currentTime = getTimeStr((int) (millisUntilFinished / 1000));
		} else {
			// Example with totalTime 60, 45,300 ms left and startTime 10: 45 whole seconds remain,
			// spendTime is 15, and the display shows 00:00:25.
			spendTime = totalTime - (int) (millisUntilFinished / 1000);
            currentTime = getTimeStr(startTime + spendTime);
		}
		if (OnCountDownTimerListener != null) {
			OnCountDownTimerListener.onTick(currentTime, this);
		}
	}

	/**
	 * Each part is zero-padded to two digits and hours do not wrap at 24: 3725 seconds gives
	 * 01:02:05, and 90000 gives 25:00:00.
	 */
	private String getTimeStr(int secondsLast) {
		StringBuilder timerStr = new StringBuilder();
		int seconds = secondsLast % 60;
		int minute = secondsLast % 3600 / 60;
		int hour = secondsLast / 3600;
		timerStr.append(hour < 10 ? "0" + hour : "" + hour).append(":")
				.append(minute < 10 ? "0" + minute : "" + minute).append(":")
				.append(seconds < 10 ? "0" + seconds : "" + seconds);
		return timerStr.toString();
	}

}
