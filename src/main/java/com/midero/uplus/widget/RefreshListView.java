/*
 * Extends ListView to report finished vertical swipes. On release or cancel it compares the raw Y
 * with the Y at touch-down and passes the difference to two optional listeners.
 * AddFragmentListener receives hide or add-top calls for swipes beyond 10 pixels.
 * ListViewRefreshListener receives a top or bottom refresh callback when the list is at that edge
 * and the refresh mode allows that direction. The event is always passed on to ListView
 * afterwards, so normal scrolling is kept.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class RefreshListView extends ListView {
	/**
	 * 无刷新功能
	 */
	public static int NO_REFRESH=0;
	/**
	 * 当到达顶部时开启下拉刷新
	 */
	public static int TOP_REFRESH_MODE=1;
	/**
	 * 当到达底部时开启上拉刷新
	 */
	public static int BOTTOM_REFRESH_MODE=2;
	/**
	 * 顶部与底部均开启刷新
	 */
	public static int BOTH_REFRESH_MODE=3;
	private int mode=NO_REFRESH;
	private ListViewRefreshListener listner;
	/**
	 * Raw screen Y recorded at ACTION_DOWN and used as the start of the swipe when the finger
	 * lifts.
	 */
	private int mLastMotionY;
	public RefreshListView(Context context){
		super(context);
	}
	private AddFragmentListener addFragmentListener;
	public void setAddFragmentListener(AddFragmentListener addFragmentListener) {
		this.addFragmentListener = addFragmentListener;
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public void setListener(ListViewRefreshListener listener) {
		this.listner = listener;
	}

	public void setRefreshMode(int mode) {
		this.mode = mode;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Raw Y is in screen coordinates, so the delta is not shifted by the list scrolling under
		// the finger.
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手
			int deltaY = y - mLastMotionY;
			checkAddFragment(deltaY);
			handlerPullEvent(deltaY);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A 10-pixel dead zone applies in each direction. A delta of -30 hides the fragment, and +30
	 * adds the top fragment only if the first item is visible; anything from -10 to 10 does
	 * nothing.
	 */
	private void checkAddFragment(int deltaY) {
		if (addFragmentListener != null) {
			if (deltaY < -10) {
				addFragmentListener.hideFragment();
			} else if (deltaY > 10) {
				if(getFirstVisiblePosition()==0){
					addFragmentListener.addTopFragment();
				}
			}
		}

	}
	/**
	 * 
	 * @Title: 处理底部与顶部下拉刷新事件
	 */
	private void handlerPullEvent(int deltaY) {
		// A downward swipe counts only when item 0 is flush with the top; an upward or zero swipe
		// is checked against the last adapter item being visible. sendRefreshQuest then filters by
		// mode, so a zero delta reaches it but fires nothing.
		if (mode != NO_REFRESH) {
			View firstView = getChildAt(0);
			if (firstView != null) {
				if(deltaY>0){
					if(getFirstVisiblePosition()==0&&firstView.getTop()==0){
						sendRefreshQuest(deltaY);
					}
				}else{
					View lastView=getChildAt(getChildCount()-1);
					if(lastView!=null&&(getLastVisiblePosition()==getAdapter().getCount()-1)){
						sendRefreshQuest(deltaY);
					}
				}
			}
		}
	}
	private void sendRefreshQuest(int deltaY) {
		if(listner!=null){
			if(mode==NO_REFRESH){
				return ;
			}
			if ((mode == TOP_REFRESH_MODE|| mode == BOTH_REFRESH_MODE) && deltaY > 0) {
				listner.onPullToPRefresh();
			} else if ((mode == BOTTOM_REFRESH_MODE || mode == BOTH_REFRESH_MODE) && deltaY < 0) {
				listner.onPullBottomRefresh();
			}
		}
	}
	
	public interface ListViewRefreshListener {
		public void onPullToPRefresh();

		public void onPullBottomRefresh();

	}

	public interface AddFragmentListener {
		public void hideFragment();

		public void addTopFragment();
	}
}
