/*
 * Chains bitmap transformations: a step may wrap a parent step, and deal runs that parent's deal
 * first, so the innermost wrapped step is applied before the outer ones.
 */
package com.midero.uplus.utils.bitmap;

import android.graphics.Bitmap;

public abstract class BaseBitmapDeal {

	protected final String TAG = getClass().getSimpleName();
	protected BaseBitmapDeal bitmapDeal;

	public BaseBitmapDeal(){
		
	}
	
	public BaseBitmapDeal(BaseBitmapDeal parentBitmapDeal) {
		this.bitmapDeal = parentBitmapDeal;
	}

	public Bitmap deal(Bitmap bitmap) {
		if (bitmapDeal != null) {
			bitmap = bitmapDeal.deal(bitmap);
		}
		// This step always receives the parent's output, which may be null if a parent step
		// returned null.
		bitmap = dealBitmap(bitmap);
		return bitmap;
	}

	protected abstract Bitmap dealBitmap(Bitmap bitmap);
}
