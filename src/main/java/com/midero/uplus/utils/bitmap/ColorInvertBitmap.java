/*
 * Inverts the red, green and blue channels of every pixel on a copy of the bitmap. It can run
 * alone or as one step after a parent in a BaseBitmapDeal chain.
 */
package com.midero.uplus.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.midero.uplus.utils.LogUtil;

public class ColorInvertBitmap extends BaseBitmapDeal {

	public ColorInvertBitmap(BaseBitmapDeal dealBitmap) {
		super(dealBitmap);
	}
	
	public ColorInvertBitmap() {
	}

	@Override
	protected Bitmap dealBitmap(Bitmap bitmap) {
		// A null input, including null passed on from a parent step, is returned as null without
		// copying.
		if (bitmap == null) {
			return null;
		}
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		// works on a mutable copy so the source bitmap stays untouched
		bitmap = bitmap.copy(bitmap.getConfig(), true);

		for (int i = 0; i < x; i++) {
			for (int j = 0; j < y; j++) {
				int pixl = bitmap.getPixel(i, j);
				int R = Color.red(pixl);
				int G = Color.green(pixl);
				int B = Color.blue(pixl);
				// Each channel becomes 255 minus its value, for example R=200 gives 55. Color.rgb
				// sets alpha to 255, so the output pixel is always opaque.
				int afterPixel = Color.rgb(Math.abs(255 - R), Math.abs(255 - G), Math.abs(255 - B));
				bitmap.setPixel(i, j, afterPixel);
			}
		}
		LogUtil.i(TAG, "isMulted : " + bitmap.isMutable());
		return bitmap;
	}
}
