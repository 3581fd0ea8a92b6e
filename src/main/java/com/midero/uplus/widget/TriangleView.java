/*
 * Draws an equilateral triangle split horizontally into a lower trapezoid, a thin empty band and
 * an upper part, plus a horizontal marker line with a dot at the split height. The coordinates are
 * computed in pixels once the view size is known in onSizeChanged, and again whenever setPercent
 * changes the lower part's share. onDraw only paints the cached points. setHasData switches
 * between the two accent colors and an all-gray look.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.midero.uplus.R;
import com.midero.uplus.utils.UplusUtils;

public class TriangleView extends View {
	private float height;// 等腰三角形的高
	private float width;// 等腰三角形底的宽
	private float viewHeight;// 本视图的高度
	private float bottomHeight; // 高亮区域下底的高度
	private float centerHeight = 3;  // 中间试图的高度 未加上px转换之前的高度
	/**
	 * Share of the height, not counting the center band, that goes to the lower part; 0.6 means
	 * 60%.
	 */
	private float percent = 0.6f; // 高亮占的比例

	private float top2View = 10; //顶部离view顶部的距离
	private float bottom2View = 10; // 底边离view底部的距离
	private float bottom2LeftView = 20; // 底部离左边的距离

	// ---------------------------------下部分------------------------
	private float bBottomStartX; 
	private float bBottomStartY;
	private float bBottomEndX;
	// --------------------------------中间部分----------------------
	private float bTopStartX;
	private float bTopStartY;
	private float bTopEndX;

	private float cTopStartX;
	private float cTopStartY;
	private float cTopEndX;
	// ------------------------------上部分------------------------------
	private float tStartX;
	private float tStartY;



	private Context mContext;
	private boolean hasData = false;

	public TriangleView(Context context) {
		super(context);
		init(context);
	}

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TriangleView(Context context, AttributeSet attrs, int defStyles) {
		super(context, attrs, defStyles);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		// Converted to pixels once here; every later calculation treats centerHeight as pixels.
		this.centerHeight = UplusUtils.dip2px(context, centerHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewHeight = h;		
		// Any percent set earlier through setPercent is applied again here, now that the real
		// height is known.
		initData();
	}
	private void initData() {
		// The triangle's height is the view height minus the top and bottom margins. The base
		// starts bottom2LeftView from the left and is twice the half-width, so the right corner
		// sits at bBottomStartX + 2·h/√3.
		height = viewHeight - UplusUtils.dip2px(mContext, top2View + bottom2View);
		width = computeWidth(height) * 2;
		bBottomStartX = UplusUtils.dip2px(mContext, bottom2LeftView);
		bBottomStartY = viewHeight - UplusUtils.dip2px(mContext, bottom2View);
		bBottomEndX = width + bBottomStartX;
		computeDataByPercent(percent);
	}

	/**
	 * 根据高来计算宽 注意此处计算的是一边的宽
	 */
	private float computeWidth(float height) {
		// For an equilateral triangle of height h, half the base is h/√3. So at any height y above
		// the base, the left edge lies y/√3 to the right of the base corner. Example: h = 90 gives
		// about 51.96, a full base of about 103.9.
		return (float) (height / Math.sqrt(3));
	}
	/**
	 * 根据比例计算数据
	 */
	private void computeDataByPercent(float percent) {
		// The lower part's height is a share of what is left after the center band: height 100,
		// band 6 and percent 0.6 give 56.4. Each top edge is inset by computeWidth of its height
		// on both sides, so its width is twice the difference between the two half-widths.
		this.bottomHeight =  (height - centerHeight) * percent;
		
		this.bTopStartX = bBottomStartX + computeWidth(bottomHeight);
		this.bTopStartY = bBottomStartY - bottomHeight;
		this.bTopEndX = bTopStartX + (computeWidth(height) - computeWidth(bottomHeight)) * 2;
		
		this.cTopStartX = bBottomStartX + computeWidth(bottomHeight + centerHeight);
		this.cTopStartY = bBottomStartY - (bottomHeight + centerHeight);
		this.cTopEndX = cTopStartX + (computeWidth(height) - computeWidth(bottomHeight + centerHeight)) * 2;
	
		this.tStartX = bBottomStartX +  computeWidth(height);
		this.tStartY = bBottomStartY - height;
		
		// With a zero or negative percent, the band collapses onto the lower part's top edge, so
		// the upper part starts at that level.
		if(percent <= 0){
			cTopStartX = bBottomStartX +  computeWidth(bottomHeight);
			cTopStartY = bBottomStartY - (bottomHeight);
			this.cTopEndX = cTopStartX + (computeWidth(height) - computeWidth(bottomHeight)) * 2;
		}
		
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With data, the lower part and the marker use app_green and the upper part uses
		// red_color. Without data, everything is gray_color3.
		if(hasData){
			drawView(canvas, getColor(R.color.red_color), getColor(R.color.app_green));
		}else{

			drawView(canvas, getColor(R.color.gray_color3), getColor(R.color.gray_color3));
		}

	}

	private void drawView(Canvas canvas, int quadrangleColor, int triangelColor) {

		canvas.drawColor(getColor(R.color.transparent));
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(triangelColor);

		// 画下部分
		Path path1 = new Path();
		path1.moveTo(bBottomStartX, bBottomStartY);// 此点为底边左端点
		path1.lineTo(bBottomEndX, bBottomStartY);// 此点为底边右端点
		path1.lineTo(bTopEndX, bTopStartY);// 右上顶点距离底边为BottomHeight
		path1.lineTo(bTopStartX, bTopStartY);// 左上顶点距离底边为BottomHeight
		path1.close();// 使这些点构成封闭的多边形
		canvas.drawPath(path1, p);

		// 画中间部分
		p.setColor(getColor(R.color.transparent));
		Path path2 = new Path();
		path2.moveTo(bTopStartX, bTopStartY);// 此点为多边形左下端点
		path2.lineTo(bTopEndX, bTopStartY);// 此点为多边形右下端点
		path2.lineTo(cTopEndX, cTopStartY);// 此点为多边形右上端点
		path2.lineTo(cTopStartX, cTopStartY);// 此点为多边形左上端点
		path2.close();// 使这些点构成封闭的多边形
		canvas.drawPath(path2, p);

		// 画上部分
		Path quadrangle = new Path();
		p.setColor(quadrangleColor);
		quadrangle.moveTo(cTopStartX, cTopStartY);// 此点为左下端点
		quadrangle.lineTo(cTopEndX, cTopStartY);// 此点为右下端点
		quadrangle.lineTo(tStartX, tStartY);// 此点为三角形顶点
		quadrangle.close();
		canvas.drawPath(quadrangle, p);

		p.setStrokeWidth(2);
		p.setColor(triangelColor);
		
		// tStartX + computeWidth(height) equals the right base corner. So the marker runs from the
		// split's left edge to 20 px past the triangle, where a dot of radius 6 px ends it.
		canvas.drawLine(bTopStartX + 0.6f , bTopStartY, tStartX + computeWidth(height) + 20, bTopStartY, p);
		
		Paint paint = new Paint();
		paint.setColor(triangelColor);
		canvas.drawCircle(tStartX + computeWidth(height) + 20, bTopStartY, 6, paint);

	}

	private int getColor(int colorId) {
		return mContext.getResources().getColor(colorId);
	}

	/**
	 * 设置各部分占比 注意比例是高亮部分所占的高度之比
	 */
	public void setPercent(float percent) {
		// Only recomputes the cached points and requests no redraw. Before the first size pass,
		// the points come from a zero height; initData later replaces them.
		this.percent = percent;
		computeDataByPercent(percent);
	}

	public void setHasData(boolean hasData) {
		// The new colors apply at the next draw; no redraw is requested here.
		this.hasData = hasData;
	}
}
