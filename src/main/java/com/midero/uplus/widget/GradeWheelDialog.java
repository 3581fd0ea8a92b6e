/*
 * Shows a two-wheel picker inside CommonDialog for choosing a grade and a volume, with grade lists
 * that depend on the publisher name. setGradeArr fills the two string lists, and the wheel
 * adapters share them, so setPublisherName refills them in place and resets both wheels to the
 * first item. Wheel changes update selectPosition1 and selectPosition2. The right button reports
 * the selected pair to GradeSelectCallBack, and any other dismissal reports onCancel. The
 * onRightClicked flag tells the two apart, and each showDialog resets it.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.midero.uplus.R;
import com.midero.uplus.widget.wheel.OnWheelChangedListener;
import com.midero.uplus.widget.wheel.WheelView;
import com.midero.uplus.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class GradeWheelDialog extends CommonDialog {
	private List<String> gradeStrList1 =new ArrayList<String>();
	private List<String> gradeStrList2 = new ArrayList<String>();
	
	private ArrayWheelAdapter<String> adapter1;
	private WheelView wheelView1;
	/**
	 * Starts at index 1; with the three-grade list built at construction, this preselects 八年级.
	 */
	private int selectPosition1 = 1;

	private ArrayWheelAdapter<String> adapter2;
	private WheelView wheelView2;
	private int selectPosition2 = 0;

	private String publisher;
	
	private boolean onRightClicked = false;
	private GradeSelectCallBack callBack;

	private OnDialogButtonClickListener dialogListener = new OnDialogButtonClickListener() {
		@Override
		public void onRightButtonClick(Object o) {
			// Set before dismiss, so the dismiss callback below sees it and does not also report
			// onCancel.
			onRightClicked = true;
			if (callBack != null) {
				callBack.onGradeSelect(getSelectGrade1(), getSelectGrade2());
			}
			GradeWheelDialog.this.dismiss();
		}

		@Override
		public void onLeftButtonClick(Object o) {
			GradeWheelDialog.this.dismiss();
		}

		@Override
		public void onDialogDismiss(Object o) {
			if ((callBack != null) && (!onRightClicked)) {
				callBack.onCancel();
			}
		}
	};

	public GradeWheelDialog(Context context) {
		super(context, null, new String[] { "选择年级", 
				context.getString(R.string.cancel_btn),
				context.getString(R.string.sure_button_str) }, 0);
		init();
	}

	public void setPublisherName(String publisherName){
		this.publisher = publisherName;
		updateGradeWheel();
	}
	
	private void updateGradeWheel() {
		setGradeArr();
		updateWheelView(wheelView1, adapter1,gradeStrList1);
		updateWheelView(wheelView2, adapter2,gradeStrList2);			
	}
	
	private void setGradeArr(){
		gradeStrList1.clear();
		gradeStrList2.clear();
		// The special book gets one grade and one volume. 鲁教版 adds 六年级 ahead of 七年级 for four
		// grades, and every other publisher, including null, gets three grades with 上册 and 下册.
		// Each branch adds at least one item to both lists.
		if(publisher != null && publisher.equals(context.getString(R.string.sync_special_book_name))){
			gradeStrList1.add("初中通用");
			gradeStrList2.add("全一册");
		}else{
			if("鲁教版".equals(publisher)){
				gradeStrList1.add("六年级");
			}
			gradeStrList1.add("七年级");
			gradeStrList1.add("八年级");
			gradeStrList1.add("九年级");
			
			gradeStrList2.add("上册");
			gradeStrList2.add("下册");
		}
	}
	private void updateWheelView(WheelView wv,ArrayWheelAdapter<String> adapter,List<String> gradeStr){
		if(wv !=null && adapter !=null){
			// The adapter is detached before its items change and reattached afterwards, then the
			// wheel returns to item 0.
			wv.setViewAdapter(null);
			adapter.setItems(gradeStr);
			wv.setViewAdapter(adapter);
			wv.setCurrentItem(0);
		}
	}
	public void setGradeSelectCallBack(GradeSelectCallBack callBack) {
		this.callBack = callBack;
	}

	private void init() {
		// The lists must be filled before the adapters wrap them, since the adapters are built on
		// these same list objects.
		setGradeArr();
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.double_wheel_dialog, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		wheelView1 = (WheelView) contentView.findViewById(R.id.wheel_view1);
		adapter1 = new ArrayWheelAdapter<String>(context, gradeStrList1);
		wheelView1.setViewAdapter(adapter1);
		wheelView1.setVisibleItems(3);
		wheelView1.setCyclic(false);
		wheelView1.setCurrentItem(selectPosition1);
		adapter1.setCurrentSelect(selectPosition1);
		wheelView1.showRightGreenBar = true;
		wheelView1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectPosition1 = newValue;
				adapter1.setCurrentSelect(selectPosition1);
			}
		});

		wheelView2 = (WheelView) contentView.findViewById(R.id.wheel_view2);
		adapter2 = new ArrayWheelAdapter<String>(context, gradeStrList2);
		wheelView2.setViewAdapter(adapter2);
		wheelView2.setVisibleItems(2);
		wheelView2.setCyclic(false);
		wheelView2.setCurrentItem(selectPosition2);
		adapter2.setCurrentSelect(selectPosition2);
		wheelView2.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectPosition2 = newValue;
				adapter2.setCurrentSelect(selectPosition2);
			}
		});

		setContentView(contentView);

		setRightBtnTextColor(context.getResources().getColor(
				R.color.app_green));

		setOnDialogButtonClickListener(dialogListener);
	}

	private String getSelectGrade1() {
		// Clamps a position left over from a longer list. For example, position 3 (九年级 in the 鲁教版
		// list) becomes 0 after switching to the one-entry special book list. The lists are never
		// empty, so the clamp never goes below 0.
		if (selectPosition1 >= gradeStrList1.size()) {
			selectPosition1 = gradeStrList1.size() - 1;
		}
		return gradeStrList1.get(selectPosition1);
	}

	private String getSelectGrade2() {
		if (selectPosition2 >= gradeStrList2.size()) {
			selectPosition2 = gradeStrList2.size() - 1;
		}
		return gradeStrList2.get(selectPosition2);
	}

	@Override
	public void showDialog() {
		// Each showing starts with the flag cleared, so a confirm from an earlier showing does not
		// suppress onCancel now.
		onRightClicked = false;
		super.showDialog();
	}

	@Override
	public void showDialog(View parentView) {
		onRightClicked = false;
		super.showDialog(parentView);
	}

	public static interface GradeSelectCallBack {
		void onGradeSelect(String sgrade, String xgrade);

		void onCancel();
	}

}
