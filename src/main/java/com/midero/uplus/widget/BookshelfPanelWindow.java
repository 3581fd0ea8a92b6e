/*
 * Wraps one BookshelfPanelView in a full-width drop-down PopupWindow. showPanelWindow refreshes
 * the panel with the stored data, selection and listeners, then shows it under an anchor. The
 * panel closes the window through WindowListener. A cancel tap closes it at once, while an item
 * click closes it about 300 ms later through a Handler, unless the panel cleared notLongClick in
 * the meantime.
 */
package com.midero.uplus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.midero.uplus.model.UPlusNode;

import java.util.List;

@SuppressLint("ViewConstructor")
public class BookshelfPanelWindow extends PopupWindow {

	BookshelfPanelView popupWindowView;
	private Context mContext;
	private List<UPlusNode> dataList;
	private PopWinListener mListener;
	private int addMoreResType;
	public BookshelfPanelWindow(Context context, List<UPlusNode> data,
			PopWinListener listener,int addMoreResType) {
		super(new View(context), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mContext = context;
		dataList = data;
		mListener = listener;
		this.addMoreResType=addMoreResType;
	}

	public void setData(List<UPlusNode> dataList) {
		this.dataList = dataList;
	}

	private void createPopWindow(int currentSelectedItem, int type) {
		
		// The panel is built only once, so the type and addMoreResType of the first show stay in
		// effect for every later show.
		if (popupWindowView == null) {
			popupWindowView = new BookshelfPanelView(mContext,addMoreResType, type);
		}
		
		// Each show starts with the delete icons hidden, since the static flag may still hold a
		// value from an earlier panel.
		BookshelfPanelView.longClicked = true;
		popupWindowView.setData(dataList, currentSelectedItem);
		popupWindowView.setListner(mListener);
		popupWindowView.setWinListener(winListener);

		this.setContentView(popupWindowView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置窗口外部不可触摸
		this.setOutsideTouchable(false);
		// 设置背景
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置PopupWindow可获得焦点
		this.setFocusable(true);
	}

	public void showPanelWindow(View anchor, int currentSelectedItem, int type) {

		createPopWindow(currentSelectedItem, type);

		this.showAsDropDown(anchor, 0, 0);

	}
	
	/**
	 * The panel clears this on a long click or when delete mode ends. The handler consumes it by
	 * skipping one dismiss and setting it back to true.
	 */
	public static boolean notLongClick = true;
	
	/**
	 * Created without a looper argument, so messages run on the thread that built the window. The
	 * message code is not read.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (notLongClick) {
				dismiss();
			}else {
				notLongClick = true;
			}
		};
	};

	private WindowListener winListener = new WindowListener() {

		@Override
		public void onItemClick() {
			// dismiss shortly after a click, unless a long click intervened
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The delay runs on a separate thread, and no message is sent if the
						// window has closed meanwhile.
						Thread.sleep(300);
						if (isShowing()) {
							handler.sendEmptyMessage(11);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

		@Override
		public void onCancelClick() {
			dismiss();
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public interface WindowListener {
		public void onItemClick();

		public void onCancelClick();
	}

}
