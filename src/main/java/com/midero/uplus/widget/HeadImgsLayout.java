/*
 * Container of circular avatar views that mirrors a list of image URLs. setHeadUrls stores the
 * list, and displayImgs grows or shrinks the pooled ImageViews to match the list size. It then has
 * the shared ImageLoader load each URL into the view at the same index.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midero.uplus.R;
import com.midero.uplus.activity.CircularImage;
import com.midero.uplus.utils.UplusUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像显示的容器View
 * 
 */
public class HeadImgsLayout extends LinearLayout {
	private List<String> headUrls;

	/** 头像显示用的imageViews */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	public HeadImgsLayout(Context context) {
		super(context);
	}

	public HeadImgsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadUrls(List<String> headUrls) {
		this.headUrls = headUrls;
		this.displayImgs();
	}

	public void displayImgs() {
		resetImageViews();
		for (int i = 0; i < UplusUtils.getListSize(imageViews); i++) {
			ImageLoader.getInstance().displayImage(getHeadUrl(i),
					imageViews.get(i));
		}
	}

	/**
	 * 头像数量变化时的imageviews变化
	 */
	private void resetImageViews() {
		// With 5 URLs and 3 views, changeNum is 2 and two views are added. With 2 URLs and 3
		// views, it is -1 and the views from index 2 on are removed.
		int changeNum = UplusUtils.getListSize(headUrls)
				- UplusUtils.getListSize(imageViews);
		if (changeNum != 0) {
			if (changeNum > 0) {
				addImageViews(changeNum);
			} else {
				removeImageViewsFrom(UplusUtils.getListSize(headUrls));
			}
		}
	}

	private void addImageViews(int num) {
		if (imageViews == null) {
			imageViews = new ArrayList<ImageView>();
		}
		for (int i = 0; i < num; i++) {
			ImageView imageView = getBaseHeadImageView();
			imageViews.add(imageView);
			this.addView(imageView);
		}
	}

	private void removeImageViewsFrom(int start) {
		// Removing at the same index on each pass works because the list shifts left; the loop
		// ends once the size equals start.
		while (start < UplusUtils.getListSize(imageViews)) {
			ImageView imageView = imageViews.remove(start);
			this.removeView(imageView);
		}
	}

	private ImageView getBaseHeadImageView() {
		ImageView imageView = new CircularImage(this.getContext());
		// Each avatar is 26dp square with a 2dp margin on every side, and it shows the default
		// head image until a load replaces it.
		int iconSize = UplusUtils.dip2px(getContext(), 26);
		int marginSize = UplusUtils.dip2px(getContext(), 2);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize,
				iconSize);
		lp.setMargins(marginSize, marginSize, marginSize, marginSize);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.default_head_pic);
		return imageView;
	}

	private String getHeadUrl(int index) {
		return (headUrls != null && index >= 0 && index < headUrls.size()) ? headUrls
				.get(index) : null;
	}

}
