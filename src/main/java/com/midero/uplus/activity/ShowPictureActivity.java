/*
 * Full-screen image viewer fed by intent extras. The source is chosen in priority order: a
 * resource id, then a local file path, then the static preview bitmap followed by an optional URL
 * load. Tapping the picture closes the viewer, and onDestroy clears the static bitmap.
 */
package com.midero.uplus.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.midero.uplus.R;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.utils.bitmap.ColorInvertBitmap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 查看大图
 */
public class ShowPictureActivity extends BaseActivity {
	/** 先显示的小图，有imageUrl时再加载大图 */
	public static Bitmap staticBm;

	private ImageView pictureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_picture_activity);
		pictureView = (ImageView) findViewById(R.id.picture_view);
		pictureView.setOnClickListener(this);
		showPicture();
	}

	private void showPicture() {
		// 0 means no resource, since a real resource id is never 0.
		int imageRes = getIntent().getIntExtra("imageRes", 0);
		String imagePath = getIntent().getStringExtra("iamgePath");
		String imageUrl = getIntent().getStringExtra("imageUrl");
		if (imageRes != 0) {
			pictureView.setImageResource(imageRes);
		} else if (!TextUtils.isEmpty(imagePath)) {
			if (imagePath.startsWith("file://")) {
				imagePath = Uri.parse(imagePath).getPath();
			}
			// May be null if the file cannot be decoded; the view then shows no image.
			Bitmap bm = BitmapFactory.decodeFile(imagePath);
			// 夜间模式下题目里的图片反色显示
			if (bm != null && getIntent().getBooleanExtra("dealBitmap", false)
					&& BgThemeManager.getInstance().isNightType()) {
				bm = new ColorInvertBitmap().deal(bm);
			}
			pictureView.setImageBitmap(bm);
		} else {
			if (staticBm != null) {
				pictureView.setImageBitmap(staticBm);
			}
			if (!TextUtils.isEmpty(imageUrl)) {
				// staticBm is shown at once while the full image loads; if loading returns null,
				// the preview stays.
				ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							pictureView.setImageBitmap(loadedImage);
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.picture_view) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared so the static field does not keep the bitmap alive after the viewer closes.
		staticBm = null;
		super.onDestroy();
	}
}
