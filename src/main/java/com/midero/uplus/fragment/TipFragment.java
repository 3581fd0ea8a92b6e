/*
 * Displays a tip made of an image, an upper and a lower text, and a background colour. Each value
 * setter stores its value, and also pushes it to the view once the view exists, so it works before
 * or after onCreateView; initView applies the stored values when the view is built. The lower-text
 * click listener is only stored, so it takes effect only when set before the view is created.
 */
package com.midero.uplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.utils.ResourceUtil;

public class TipFragment extends BaseFragment {
	private int imgId;
	private CharSequence textUp;
	private CharSequence textDown;
	private TextView tipTextUpView;
	private TextView tipTextDownView;
	private ImageView tipImgView;
	private View.OnClickListener textDownOnClickListener;
	private int bgColor;
	private View rootView;
	
	/* (non-Javadoc)
	 * @see com.midero.uplus.fragment.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tip_fragment, container,false);
		initView(v);
		return v;
	}
	private void initView(View v){
		tipTextUpView = (TextView) v.findViewById(R.id.tip_text_up);
		tipTextDownView = (TextView) v.findViewById(R.id.tip_text_down);
		tipImgView = (ImageView) v.findViewById(R.id.tip_img);
		rootView = v.findViewById(R.id.tip_parent);
		tipTextUpView.setText(textUp);
		tipTextDownView.setText(textDown);
		// imgId is 0 if setImgId was never called; it is passed to ResourceUtil.getDrawable
		// unchanged.
		tipImgView.setImageDrawable(ResourceUtil.getDrawable(imgId));
		// An unset bgColor is 0, which as an Android colour int is fully transparent.
		rootView.setBackgroundColor(bgColor);
		tipTextDownView.setOnClickListener(textDownOnClickListener);
	}
	/**
	 * @param imgId the imgId to set
	 */
	public void setImgId(int imgId) {
		this.imgId = imgId;
		// The view is null until onCreateView runs; the stored imgId is applied then.
		if(tipImgView != null){
			tipImgView.setImageDrawable(ResourceUtil.getDrawable(imgId));
		}
	}
	/**
	 * @param textUp the textUp to set
	 */
	public void setTextUp(CharSequence textUp) {
		this.textUp = textUp;
		// Before the view exists only the field is updated; initView sets the text later.
		if(tipTextUpView != null){
			tipTextUpView.setText(textUp);
		}
	}
	/**
	 * @param textDown the textDown to set
	 */
	public void setTextDown(CharSequence textDown) {
		this.textDown = textDown;
		if(tipTextDownView != null){
			tipTextDownView.setText(textDown);
		}
	}
	
	
	/**
	 * @param textDownOnClickListener the textDownOnClickListener to set
	 */
	public void setTextDownOnClickListener(View.OnClickListener textDownOnClickListener) {
		this.textDownOnClickListener = textDownOnClickListener;
	}
	/**
	 * @return the bgColor
	 */
	public int getBgColor() {
		return bgColor;
	}
	/**
	 * @param bgColor the bgColor to set
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		// rootView is the layout's tip_parent view, so the colour fills the whole tip.
		if(rootView != null){
			rootView.setBackgroundColor(bgColor);
		}
	}
	
	
	
}
