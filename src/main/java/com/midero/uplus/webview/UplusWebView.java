/*
 * Web view that tells an OnTopingListener when content comes to rest near the top, or when an
 * upward swipe has finished scrolling. Touch handling records the swipe direction, and a handler
 * polls scrollY every 5 ms until it stops changing. onScrollChanged catches settling near the top
 * while no touch is active.
 */
package com.midero.uplus.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UplusWebView extends BaseWebView{

	private boolean isTouching = false;
	private int webviewHeight = 0;
	private int lastY = 0;
	public UplusWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UplusWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UplusWebView(Context context) {
		super(context);
	}
	
	/**
	 * Polls until two readings of scrollY match, then treats the scroll as stopped.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(lastY == getScrollY()){
				onScrollStop();
			}else{
				handler.sendMessageDelayed(handler.obtainMessage(17, null), 5);
				lastY = getScrollY();
			}
		}
	};
	
	private float downPos;
	private void onScrollStop(){
		if(scrollUp && onTopingListener != null){
			onTopingListener.onScrollAwayFromTop();
		}
	}
	
	private boolean scrollUp = false;
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		int scrollTopPos = this.computeVerticalScrollOffset();
		webviewHeight = this.computeVerticalScrollExtent();
		float curPos =  event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			downPos = curPos;
			scrollUp = false;
			break;
		case MotionEvent.ACTION_UP:
			// An upward finger move starts polling and leaves isTouching set; only a release that
			// moved down clears it. A downward move with the offset already at 0 reports close to
			// top.
			if(curPos != downPos){
				if(curPos < downPos){
					scrollUp = true;
					handler.sendMessageDelayed(handler.obtainMessage(17, null), 5);
					break;
				}else if(scrollTopPos == 0){
					this.scrollCloseToTop();
				}
				isTouching = false;
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int curHeight = this.computeVerticalScrollExtent();
		// The near-top check runs only when the visible height is unchanged and no touch is
		// active; t under 5 pixels counts as the top.
		if(curHeight != webviewHeight){
			webviewHeight = curHeight;
		}else{
			//高度相同，无正确计算scrollHeight
			if((!isTouching) ){
				if(t < 5){
					this.scrollCloseToTop();
				}
			}
		}
	}
	
	public void scrollCloseToTop(){
		if(onTopingListener != null){
			onTopingListener.onScrollCloseToTop();
		}
	}
	
	private OnTopingListener onTopingListener;
	public void setOnTopListener(OnTopingListener onTopingListener){
		this.onTopingListener = onTopingListener;
	}
	public interface OnTopingListener{
		public void onScrollCloseToTop();
		public void onScrollAwayFromTop();
	}

}
