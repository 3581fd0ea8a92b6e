/*
 * Shows a two-wheel picker for senior-phase books: the first wheel lists publishers and the second
 * lists the names available for the selected publisher. All publisher-to-names data is loaded once
 * in the constructor into a map, and turning the first wheel swaps the second wheel's items and
 * resets it to the top. Wheel listeners track both selection indexes, which are read back when the
 * right button is pressed and reported through the callback. Any other way of closing reports a
 * cancel.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.midero.uplus.R;
import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.widget.wheel.OnWheelChangedListener;
import com.midero.uplus.widget.wheel.WheelView;
import com.midero.uplus.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeniorBookWheelDialog extends CommonDialog {

	private OnSeniorBookAddCallBack callBack;

	private WheelView typeWheelView;
	private WheelView publisherWheelView;
	private ArrayWheelAdapter<String> typeWheelAdapter;
	private ArrayWheelAdapter<String> publisherWheelAdapter;
	private List<String> publisherList;
	private Map<String, List<String>> typeListMap;
	/**
	 * Starts on the second publisher; getArgFormList clamps it, so with a single publisher index 1
	 * resolves to index 0.
	 */
	private int selectPosition1 = 1;
	private int selectPosition2 = 0;
	private boolean onRightBtnClick = false;

	public SeniorBookWheelDialog(Context context) {
		super(context, null, new String[] { context.getString(R.string.select_book),
				context.getString(R.string.cancel_btn),
				context.getString(R.string.btn_next_str) }, 0);
		init();
	}

	public void setCallBack(OnSeniorBookAddCallBack callBack) {
		this.callBack = callBack;
	}

	private void init() {
		// Must run before the wheels are built, since the adapters and the initial name list read
		// publisherList and typeListMap.
		setInfo();
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.double_wheel_dialog, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.publisherWheelView = (WheelView) view.findViewById(R.id.wheel_view1);
		this.publisherWheelAdapter = new ArrayWheelAdapter<String>(context, publisherList);
		this.publisherWheelView.setViewAdapter(publisherWheelAdapter);
		this.publisherWheelView.setVisibleItems(3);
		this.publisherWheelView.setCyclic(false);
		// Set before the change listener is added, so this initial position does not fire it while
		// typeWheelAdapter is still unassigned.
		this.publisherWheelView.setCurrentItem(this.selectPosition1);
		this.publisherWheelAdapter.setCurrentSelect(this.selectPosition1);
		this.publisherWheelView.showRightGreenBar = true;
		this.publisherWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectPosition1 = newValue;
				publisherWheelAdapter.setCurrentSelect(selectPosition1);
				String publisher = getArgFormList(publisherList, newValue);
				List<String> typeList = getNameList(publisher);
				typeWheelAdapter.setItems(typeList);
				// Clearing and reattaching the adapter after setItems rebinds the wheel to the
				// replaced items; the name wheel then returns to index 0.
				typeWheelView.setViewAdapter(null);
				typeWheelView.setViewAdapter(typeWheelAdapter);
				typeWheelView.resetItemHeight();
				typeWheelView.setCurrentItem(0);
			}
		});
		// The initial name list comes from whatever publisher the wheel settled on, clamped by
		// getArgFormList.
		String publisher = getArgFormList(this.publisherList, this.publisherWheelView.getCurrentItem());
		List<String> typeList = getNameList(publisher);
		this.typeWheelView = (WheelView) view.findViewById(R.id.wheel_view2);
		this.typeWheelAdapter = new ArrayWheelAdapter<String>(context, typeList);
		this.typeWheelView.setViewAdapter(typeWheelAdapter);
		this.typeWheelView.setVisibleItems(2);
		this.typeWheelView.setCyclic(false);
		this.typeWheelView.setCurrentItem(selectPosition2);
		this.typeWheelAdapter.setCurrentSelect(this.selectPosition2);
		this.typeWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectPosition2 = newValue;
				typeWheelAdapter.setCurrentSelect(selectPosition2);
			}
		});
		setContentView(view);
		setRightBtnTextColor(context.getResources().getColor(R.color.app_green));
		setOnDialogButtonClickListener(this.dialogListener);
	}

	private void setInfo() {
		QueryPackageBusiness business = new QueryPackageBusiness();
		this.publisherList = business.getPublishers(Constant.PhaseType.SENIOR_TYPE);
		this.typeListMap = new HashMap<String, List<String>>();
		for (String publisher : this.publisherList) {
			List<String> names = business.getNames(publisher, Constant.PhaseType.SENIOR_TYPE);
			this.typeListMap.put(publisher, names);
		}
	}

	/**
	 * Returns an empty list instead of null when the map is missing or has no entry for the
	 * publisher, so the adapters and getArgFormList always receive a list.
	 */
	private List<String> getNameList(String publisher) {
		List<String> names;
		if (this.typeListMap == null) {
			return new ArrayList<String>();
		} else {
			names = this.typeListMap.get(publisher);
		}
		if (names == null) {
			names = new ArrayList<String>();
		}
		return names;
	}

	/**
	 * Clamps an index past the end to the last element and returns an empty string for a null or
	 * empty list; e.g. size 3 and position 5 gives the element at index 2.
	 */
	private String getArgFormList(List<String> list, int postion) {
		String arg = "";
		if (list != null && list.isEmpty() == false) {
			int pos;
			if (list.size() <= postion) {
				pos = list.size() - 1;
			} else {
				pos = postion;
			}
			arg = list.get(pos);
		}
		return arg;
	}

	public interface OnSeniorBookAddCallBack {
		public void onSuccess(String publisher, String type);

		public void onCancel();
	}

	private OnDialogButtonClickListener dialogListener = new OnDialogButtonClickListener() {

		@Override
		public void onRightButtonClick(Object obj) {
			// The flag is set before dismiss, so the dismiss callback below skips onCancel.
			onRightBtnClick = true;
			if (callBack != null) {
				String publisher = getArgFormList(publisherList, selectPosition1);
				String type = getArgFormList(getNameList(publisher), selectPosition2);
				callBack.onSuccess(publisher, type);
			}
			dismiss();
		}

		@Override
		public void onLeftButtonClick(Object obj) {
			dismiss();
		}

		@Override
		public void onDialogDismiss(Object obj) {
			if (callBack != null && onRightBtnClick == false) {
				callBack.onCancel();
			}
		}
	};

	@Override
	public void showDialog() {
		onRightBtnClick = false;
		super.showDialog();
	}

	@Override
	public void showDialog(View v) {
		onRightBtnClick = false;
		super.showDialog(v);
	}
}
