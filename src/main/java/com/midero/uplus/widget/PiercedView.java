/*
 * View whose drawing skips the areas of an accumulated path, leaving holes through which whatever
 * lies beneath stays visible. addRect and addOval add shapes to that path, and each call adds to
 * the same path.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/*
 * 带镂空部分的View
 */
public class PiercedView extends View {
	/** 镂空部分的路径,绘制时被裁剪掉 */
	private Path piercedPath = new Path();

	public PiercedView(Context context) {
		super(context);
	}

	public PiercedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PiercedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Clipping with DIFFERENCE removes the path's area before super.draw, so both background
		// and content are left out there.
		canvas.clipPath(piercedPath, Region.Op.DIFFERENCE);
		super.draw(canvas);
	}

	/**
	 * 将路径添加矩形
	 * 
	 * @param rect
	 *            要添加矩形的坐标
	 */
	public void addRect(Rect rect) {
		// Null rectangles and empty ones, with zero or negative width or height, are ignored.
		if (rect != null && !rect.isEmpty()) {
			piercedPath.addRect(rect.left, rect.top, rect.right, rect.bottom,
					Path.Direction.CW);
		}
	}

	/**
	 * 将路径添加圆
	 * 
	 * @param rect
	 *            要添加圆的坐标
	 */
	public void addOval(Rect rect) {
		if (rect != null && !rect.isEmpty()) {
			// Inset by 1 pixel on each side: Rect(0,0,100,100) gives an oval bounded by
			// (1,1,99,99).
			RectF rectF = new RectF(rect.left + 1, rect.top + 1, rect.right - 1,
					rect.bottom - 1);
			piercedPath.addOval(rectF, Path.Direction.CW);
		}
	}
}
