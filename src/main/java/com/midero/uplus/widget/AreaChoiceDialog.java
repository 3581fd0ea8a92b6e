/*
 * Lets the user pick a province and a city from two linked wheels inside a CommonDialog. The
 * province wheel drives the city wheel: each province change reloads that province's cities and
 * resets the city wheel to its first entry. The confirm button passes the current province and
 * city to the OnAreaSelectedListener and then closes the dialog.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.midero.uplus.R;
import com.midero.uplus.model.Area;
import com.midero.uplus.utils.BaseDataUtils;
import com.midero.uplus.widget.wheel.OnWheelChangedListener;
import com.midero.uplus.widget.wheel.WheelView;
import com.midero.uplus.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.List;

public class AreaChoiceDialog extends CommonDialog{

	private WheelView wheelView1, wheelView2;
	private ArrayWheelAdapter<Area> adapter1, adapter2;
	private List<Area> allProvinces;
	private List<Area> allCities;
	/**
	 * Current picks, returned on confirm; currentCity is null when the chosen province has no
	 * cities.
	 */
	private Area currentProvince, currentCity;
	
	private BaseDataUtils baseDataUtils = new BaseDataUtils();
	private OnAreaSelectedListener areaSelectedListener;
	
	public AreaChoiceDialog(Context context) {
		super(context, null, new String[]{context.getString(R.string.choice_pro_city), 
				context.getString(R.string.cancel_button_str),
				context.getString(R.string.btn_next_str)}, 0);
		init();
	}

	public void setOnAreaSelectedListener(OnAreaSelectedListener areaSelectedListener){
		this.areaSelectedListener = areaSelectedListener;
	}
	
	private void init(){
		allProvinces = baseDataUtils.getAllProvince();
		// Starts on the first province, so the province list must not be empty.
		currentProvince = allProvinces.get(0);
		allCities = baseDataUtils.getCurrentCity(currentProvince.getAreaId());
		currentCity = (allCities == null || allCities.isEmpty()) ? null : allCities.get(0);
		
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).
				inflate(R.layout.double_wheel_dialog, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		wheelView1 = (WheelView) contentView.findViewById(R.id.wheel_view1);
		adapter1 = new ArrayWheelAdapter<Area>(context, allProvinces);
		wheelView1.setViewAdapter(adapter1);
		wheelView1.setCyclic(false);
		wheelView1.setVisibleItems(5);
		wheelView1.showRightGreenBar = true;
		wheelView1.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentProvince = allProvinces.get(newValue);
				adapter1.setCurrentSelect(newValue);
				
				// 更新城市列表
				allCities = baseDataUtils.getCurrentCity(currentProvince.getAreaId());
				// Resetting currentCity here keeps the reported city inside the new province even
				// if the city wheel fires no change.
				currentCity = (allCities == null || allCities.isEmpty()) ? null : allCities.get(0); // 选择第一个城市
				adapter2.setItems(allCities);
				// Setting the adapter again makes the wheel redraw with the replaced items before
				// it is moved back to the first row.
				wheelView2.setViewAdapter(adapter2);
				// 刷新当前城市列表
				wheelView2.setCurrentItem(0, false);
			}
		});
		
		wheelView2 = (WheelView) contentView.findViewById(R.id.wheel_view2);
		adapter2 = new ArrayWheelAdapter<Area>(context, allCities);
		wheelView2.setViewAdapter(adapter2);
		wheelView2.setCyclic(false);
		wheelView2.setVisibleItems(2);
		wheelView2.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				adapter2.setCurrentSelect(newValue);
				// Reads allCities, which the province listener replaces, so the index refers to
				// the current province's list.
				currentCity = allCities.get(newValue);
			}
		});
		
		setContentView(contentView);
		// dialogListener is a field initializer, which Java runs after the superclass constructor
		// and before this constructor calls init, so it is already set here.
		setOnDialogButtonClickListener(dialogListener);
		setRightBtnTextColor(context.getResources().getColor(R.color.app_green));
	}
	
	private OnDialogButtonClickListener dialogListener = new OnDialogButtonClickListener() {
		
		@Override
		public void onRightButtonClick(Object object) {
			
			// Confirm reports the pair and then dismisses; cancel and the dismiss callback only
			// dismiss.
			if(areaSelectedListener != null){
				areaSelectedListener.onAreaSelected(currentProvince, currentCity);
			}
			dismiss();
		}
		
		@Override
		public void onLeftButtonClick(Object object) {
			dismiss();
		}
		
		@Override
		public void onDialogDismiss(Object object) {
			dismiss();
		}
	};
	
	public interface OnAreaSelectedListener{
		public void onAreaSelected(Area provinceArea, Area cityArea);
	}
}
