/*
 * Lets the user move and pinch-zoom a picture behind a fixed portrait frame, then saves the framed
 * part. onCreate loads the image at the IMAGE_PATH extra scaled to the screen, centres it, and
 * finishes at once if it cannot be decoded. Touches rewrite one Matrix that is applied to imgView
 * after every event. On confirm the frame layout is captured, the area inside the frame border is
 * cut out, scaled to 150 pixels wide and written to a file whose path is returned under
 * CROP_IMAGE_PATH with RESULT_OK.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.utils.BitmapUtils;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.io.IOException;

/**
 * 剪切图片
 */
public class PortraitCropper extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
	public static final String IMAGE_PATH = "imagePath";
	public static final String CROP_IMAGE_PATH = "cropImagePath";
	
	private ImageView imgView ;
	private View touchView;
	private View framlayoutView;
	private Button sureButton;
	private View leftView;
	private View portraitView;
	private View topView;
	private Button cancelButton;
	
	private int imageShowViewHeight, imageShowViewWidth;
	
	private Bitmap bitmap;
	// these matrices will be used to move and zoom image
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken when a gesture starts; each move rebuilds matrix from it, so
	 * movement is measured from the gesture's start rather than summed over events.
	 */
	private Matrix savedMatrix = new Matrix();
	// we can be in one of these 3 states
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	private int mode = NONE;
	// 裁切边框的宽度
	private int strockWidth;
	// remember some things for zooming
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;

	private float tScale = 1;
	//以父图像左上角为原点，裁切图片的起始Y坐标
	private int portraitViewStartY;
	//以父图像左上角为原点，裁切图片的起始X坐标
	private int portraitViewStartX;
	private int portraitViewWidth;
	private int portraitViewHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portrait_layout);
		initView();
		String imagePath = getIntent().getStringExtra(IMAGE_PATH);
		bitmap = BitmapUtils.getScaledBitmap(imagePath,
				UplusConfig.SCREEN_WIDTH, UplusConfig.SCREEN_HEIGH);
		if(bitmap == null) {
			finish();
		} else {
			imgView.setImageBitmap(bitmap);
			touchView.setOnTouchListener(this);
			// initBasicData must run before center, because centring compares the image against
			// the display size it computes.
			initBasicData();
			center();
			imgView.setImageMatrix(matrix);
		}
	}

	private void initView() {
		imgView = (ImageView) findViewById(R.id.imageview);
		touchView = findViewById(R.id.touchview);
		framlayoutView= findViewById(R.id.portrait_fl_view);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);
		leftView = findViewById(R.id.left_view);
		topView = findViewById(R.id.top_view);
		portraitView = findViewById(R.id.portrait_view);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
	}
	
	private void initBasicData() {
		int buttonLlHeight = (int) getResources().getDimension(R.dimen.portrait_btn_ll_height);
		// The image area is the screen height minus the button bar, so centring ignores the space
		// the buttons take.
		imageShowViewHeight = UplusConfig.SCREEN_HEIGH - buttonLlHeight;
		imageShowViewWidth = UplusConfig.SCREEN_WIDTH;
		strockWidth = (int) getResources().getDimension(R.dimen.divider_line_bold);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			prev.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; later moves are ignored until a new ACTION_DOWN
			// starts a drag again.
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dist = spacing(event);
			// Zooming begins only when the two fingers are more than 10 pixels apart; otherwise
			// the mode is left as it was, so a drag already under way continues.
			if (spacing(event) > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - prev.x, event.getY()
						- prev.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 pixels apart at the start and 150 now give tScale 1.5,
					// applied about the midpoint saved when the second finger went down.
					tScale = (newDist / dist);
					// 围绕交点进行缩放
					matrix.postScale(tScale, tScale, mid.x, mid.y);
				}
			}
			break;
		}
		imgView.setImageMatrix(matrix);
		return true;
	}
	
	private void center() {
		center(true, true);
	}

	protected void center(boolean horizontal, boolean vertical) {
		if (bitmap != null) {

			Matrix m = new Matrix();
			m.set(matrix);
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			m.mapRect(rect);

			float height = rect.height();
			float width = rect.width();

			float deltaX = 0, deltaY = 0;

			if (vertical) {
				if (height < imageShowViewHeight) {
					// An image shorter than the display area is centred: height 400 in a 700 area
					// with its top at 0 moves down by (700 - 400) / 2 = 150.
					deltaY = (imageShowViewHeight - height) / 2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < imageShowViewHeight) {
					deltaY = imgView.getHeight() - rect.bottom;
				}
			}

			if (horizontal) {
				if (width < imageShowViewWidth) {
					deltaX = (imageShowViewWidth - width) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < imageShowViewWidth) {
					deltaX = imageShowViewWidth - rect.right;
				}
			}
			matrix.postTranslate(deltaX, deltaY);
		}
	}
	
	/**
	 * 两点之间的距离
	 */
	private float spacing(MotionEvent event) {
		// Example: pointers at (0, 0) and (30, 40) are 50 apart, and midPoint gives (15, 20) for
		// the same pair.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * 两点的中心点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void onClick(View v) {
		if(sureButton == v) {
			// 获取剪切的位置
			portraitViewStartX = leftView.getMeasuredWidth() + strockWidth;
			portraitViewStartY = topView.getMeasuredHeight() + strockWidth;
			portraitViewWidth = portraitView.getMeasuredWidth() - strockWidth * 2;
			portraitViewHeight = portraitView.getMeasuredHeight() - strockWidth * 2;
			// Capturing the layout view takes the image as moved and zoomed on screen, so the crop
			// rectangle uses the same coordinates as the frame views.
			Bitmap framviewBitmap = UplusUtils.viewToBitmap(framlayoutView);
			Bitmap bitmap = Bitmap.createBitmap(framviewBitmap, portraitViewStartX, portraitViewStartY, portraitViewWidth, portraitViewHeight);
			File tempFile = new File(UserDirHelper.getHeadPicDirectory(), "CropFaceImage.jpg");
			if (!tempFile.exists()) {
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					// If the file cannot be created no result is set, so the caller receives
					// RESULT_CANCELED once the activity finishes.
					tempFile = null;
					e.printStackTrace();
				}
			}
			if (tempFile != null) {
				UplusUtils.saveBitmapAsFile(resizeBitmap(bitmap), tempFile);
				Intent intent = new Intent();
				intent.putExtra(CROP_IMAGE_PATH, tempFile.getAbsolutePath());
				setResult(RESULT_OK, intent);
			}
			finish();
		} else if (cancelButton == v) {
			finish();
		}
	}
	
	/**
	 * 将裁剪的头像缩放到150像素宽
	 */
	private Bitmap resizeBitmap(Bitmap bitmap) {
		Matrix m = new Matrix();
		// Example: a 296 × 296 crop gets scale 150 / 296, about 0.507, and comes out about 150 ×
		// 150, keeping its aspect ratio.
		float scale = 150f / bitmap.getWidth();
		m.postScale(scale, scale);
		Bitmap mBitmap = Bitmap.createBitmap(bitmap,
				0, 0,
				bitmap.getWidth(), bitmap.getHeight(), m, true);
		// The input bitmap is recycled here, so callers must not use it after this call.
		bitmap.recycle();
		return mBitmap;
	}
}
