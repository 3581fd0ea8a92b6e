package com.midero.uplus.utils;

import android.graphics.Bitmap;

import com.midero.uplus.activity.AppContext;

public class ImageUtils {
	private final static String TAG = ImageUtils.class.getSimpleName();

	public static Bitmap getBitmap(String cacheKey) {
		Bitmap img = null;
		Object cacheObj = CacheManager.get(cacheKey);

		if (cacheObj != null && cacheObj instanceof Bitmap) {
			img = (Bitmap) cacheObj;
		}

		if (img == null) {
			FileCacheManager fileCacheManager = FileCacheManager
					.getInstance(AppContext.context);

			img = fileCacheManager.getBitmap(cacheKey);
			LogUtil.i(TAG, "from file img == null " + (img == null));
			if (img == null) {
				img = UplusUtils.getBitmapFromUrl(cacheKey);
				LogUtil.i(TAG, "from net img == null " + (img == null));
				if (img != null) {
					fileCacheManager.saveImage(img, cacheKey);
					CacheManager.put(cacheKey, img);
				}
			}
		}

		return img;
	}
}
