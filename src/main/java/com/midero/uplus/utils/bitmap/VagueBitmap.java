/*
 * Returns a blurred copy a quarter of the source's size: dealBitmap shrinks the image, copies its
 * pixels, then runs a box blur over rows and over columns twice before building a new ARGB_8888
 * bitmap. A null input returns null.
 */
package com.midero.uplus.utils.bitmap;

import android.graphics.Bitmap;

/**
 * 模糊处理：先缩小再做均值模糊，返回新的图片
 */
public class VagueBitmap extends BaseBitmapDeal {
	// 缩小倍数
	private static final int SCALE = 4;
	// 模糊半径
	private static final int RADIUS = 3;

	@Override
	protected Bitmap dealBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Each side is divided by 4 and kept at least 1, e.g. 100x50 becomes 25x12 and 3x3 becomes
		// 1x1.
		int w = Math.max(1, bitmap.getWidth() / SCALE);
		int h = Math.max(1, bitmap.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// createScaledBitmap can return the source itself when the size is unchanged, and this
		// check keeps the caller's bitmap from being recycled.
		if (small != bitmap) {
			small.recycle();
		}
		// 两遍横竖模糊，近似高斯模糊
		for (int i = 0; i < 2; i++) {
			blur(pixels, temp, w, h);
			// Because blur writes its output transposed, this second call, with width and height
			// swapped, blurs the original columns and restores the original layout.
			blur(temp, pixels, h, w);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 按行做均值模糊，结果转置写入 out
	 */
	private void blur(int[] in, int[] out, int w, int h) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -RADIUS; k <= RADIUS; k++) {
					// Indices are clamped to the row, so edge pixels repeat; each output channel
					// averages 7 samples, e.g. a red sum of 700 gives 100.
					int c = in[y * w + Math.min(w - 1, Math.max(0, x + k))];
					// The unsigned shift keeps alpha from going negative when its top bit is set.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				int n = RADIUS * 2 + 1;
				out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
