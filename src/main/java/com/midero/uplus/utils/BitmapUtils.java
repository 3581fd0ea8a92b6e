/*
 * Loads images scaled to fit a bounding box in two passes. A bounds-only decode picks a
 * power-of-two sample size, then a second decode and an exact rescale bring the bitmap within the
 * box. A helper fits share images into a fixed square, and another compresses a bitmap to an
 * in-memory JPEG stream.
 */
package com.midero.uplus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片缩放与转换
 */
public class BitmapUtils {
	// 分享图片的最大边长
	private static final int SHARE_MAX_SIZE = 1024;

	/**
	 * 按不超过指定宽高的尺寸读取图片，读取失败返回null
	 */
	public static Bitmap getScaledBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// For example, 4000x3000 into a 1024 box: 2000 is at least 1024, so the sample becomes 2;
		// at 1000 and 750 the loop stops, so about 2000x1500 is decoded and then scaled by 0.512
		// to 1024x768.
		while (options.outWidth / (sampleSize * 2) >= maxWidth
				|| options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 读取用于分享上传的图片
	 */
	public static Bitmap getShareScaledBitmap(String path) {
		return getScaledBitmap(path, SHARE_MAX_SIZE, SHARE_MAX_SIZE);
	}

	/**
	 * 图片压缩成 JPEG 数据流
	 */
	public static InputStream bitmap2InputStream(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
