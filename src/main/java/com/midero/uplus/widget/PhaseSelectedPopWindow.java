/*
 * Full-screen, focusable popup with two tappable images for picking the junior or senior phase.
 * The current phaseType decides which image and label are drawn as selected. Tapping the other
 * image changes phaseType, notifies OnPhaseSelectedCallBack and dismisses the popup, while tapping
 * the background dismisses it without a change. setPhaseType only updates the highlight, with no
 * callback or dismissal.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;

public class PhaseSelectedPopWindow extends PopupWindow {
	private Context mContext;
	private OnPhaseSelectedCallBack onPhaseSeletedCallBack;
	
	private LinearLayout groupView;
	private TextView juniorText;
	private ImageView juniorImg;
	private TextView seniorText;
	private ImageView seniorImg;

	/** 141为初中,142为高中 */
	private int phaseType = Constant.PhaseType.JUNIOR_TYPE;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The two images handle their own taps, so only taps elsewhere in the full-screen
			// layout reach groupView and close the popup.
			if(v == groupView){
				dismiss();
			}else if(v == juniorImg){
				changePhaseType(Constant.PhaseType.JUNIOR_TYPE);
			}else if(v == seniorImg){
				changePhaseType(Constant.PhaseType.SENIOR_TYPE);
			}
		}
	};
	
	public PhaseSelectedPopWindow(Context context) {
		// A placeholder View satisfies the superclass, and init replaces it with the real content.
		// The final true makes the popup focusable.
		super(new View(context), WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		this.mContext = context;
		init();
	}
	
	public PhaseSelectedPopWindow(Context context, int type) {
		// The chained constructor has already drawn the default junior state, so the views are
		// redrawn for the given type.
		this(context);
		this.phaseType = type;
		updatePhaseViewByType(type);
	}
	
	public void setPhaseSelectedCallBack(OnPhaseSelectedCallBack callBack){
		onPhaseSeletedCallBack = callBack;
	}
	
	private void init() {
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable(mContext
				.getResources().getColor(R.color.dialog_transparent_bg)));
		this.setContentView(createContentView());
		
		// Both dimensions match parent, so the popup fills its window.
		this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	private View createContentView() {
		groupView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.phase_seleted_layout, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		groupView.setLayoutParams(lp);
		groupView.setOrientation(LinearLayout.HORIZONTAL);
		groupView.setGravity(Gravity.CENTER);
		
		juniorImg = (ImageView) groupView.findViewById(R.id.juniorImg);
		seniorImg = (ImageView) groupView.findViewById(R.id.seniorImg);
		juniorText = (TextView) groupView.findViewById(R.id.juniorText);
		seniorText = (TextView) groupView.findViewById(R.id.seniorText);
		juniorImg.setOnClickListener(onClickListener);
		seniorImg.setOnClickListener(onClickListener);		
		groupView.setOnClickListener(onClickListener);
		
		// When this runs from the constructor, phaseType still holds the field default, so the
		// first highlight is junior.
		updatePhaseViewByType(phaseType);
		return groupView;
	}
	
	public void setPhaseType(int type){
		if(type != phaseType){
			this.phaseType = type;
			updatePhaseViewByType(type);
		}
	}
	
	private void changePhaseType(int type){
		// Tapping the phase that is already selected does nothing, so the popup stays open and no
		// callback fires.
		if(type != phaseType){
			phaseType = type;
			updatePhaseViewByType(type);
			if(onPhaseSeletedCallBack != null){
				onPhaseSeletedCallBack.onPhaseChanged(type);
			}
			dismiss();
		}
	}
	
	private void updatePhaseViewByType(int type){
		// Any type other than JUNIOR_TYPE is drawn as senior.
		if(type == Constant.PhaseType.JUNIOR_TYPE){
			setPhaseSeleted(juniorText, juniorImg, true);
			setPhaseSeleted(seniorText, seniorImg, false);
		}else{
			setPhaseSeleted(seniorText, seniorImg, true);
			setPhaseSeleted(juniorText, juniorImg, false);
		}
	}
	
	private void setPhaseSeleted(TextView textView, ImageView bgImg, boolean isSeleted){
		if(isSeleted){
			// A selected phase shows white1 text on the green image, and an unselected one uses
			// text_color2 on the gray image.
			textView.setTextColor(mContext.getResources().getColor(R.color.white1));
			bgImg.setImageResource(R.drawable.phase_green_bg);
		}else{
			textView.setTextColor(mContext.getResources().getColor(R.color.text_color2));
			bgImg.setImageResource(R.drawable.phase_gray_bg);
		}
	}
	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
	}
	public interface OnPhaseSelectedCallBack{
		/** phase变化时的回调 ,回调中参数为141(初中)或142(高中)*/
		public void onPhaseChanged(int phaseType);
	}
}
