/*
 * Draws a donut chart: each LoopModel becomes a wedge whose sweep is its percent of the usable
 * angle, with a wedge of spaceColor after each slice when there is more than one. A centerColor
 * disc painted last hollows the middle into a ring, and percent labels sit midway across the
 * ring's width. Geometry is recomputed in onMeasure and whenever the models change. Drawing starts
 * at 0 degrees, the three o'clock position, and runs clockwise.
 */
package com.midero.uplus.widget.knowledgeStatics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class LoopView extends View {
	/**每份圆环之间的间隔角度**/
	private final float DEFAULT_SPACE_ANGLE = 1;
	private final int DEFAULT_CENTER_COLOR = Color.WHITE;
	private final int DEFAULT_SPACE_COLOR = Color.WHITE;
	private final int DEFAULT_PERCENT_COLOR = Color.WHITE;
	/**
	 * Ring thickness as a fraction of the outer radius, so the inner radius is 5/7 of it.
	 */
	private final float DEFAULT_LOOP_PERCENT = 2 / 7F;
	private final int DEFAULT_PERCENT_SIZE = 16;
	private float spaceAngle = DEFAULT_SPACE_ANGLE;
	private float totalAngle; /**圆环的总角度**/
	private int centerColor = DEFAULT_CENTER_COLOR;
	private int spaceColor = DEFAULT_SPACE_COLOR;
	private int percentColor = DEFAULT_PERCENT_COLOR;
	private float totalLoopPercent = DEFAULT_LOOP_PERCENT; /**圆环宽度占总的百分比**/
	private int percentSize = DEFAULT_PERCENT_SIZE;
	private float insideRadius; /**内圆的半径**/
	private float startX = 0;
	private float startY = 0;
	private float radius; /**外圆部分的半径**/
	private float centerX = 0;
	private float centerY = 0;
	private List<LoopModel> loopModels;
	private Paint paint;
	private RectF outOval;
	private RectF insideOval;
	private RectF centerRect;

	public LoopView(Context context) {
		super(context);
		init();
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setSpaceAngle(float angle) {
		spaceAngle = angle;
	}

	public void setSpaceColor(int color) {
		spaceColor = color;
	}

	public void setCenterColor(int centerColor) {
		this.centerColor = centerColor;
	}

	public void setTotalLoopPercent(float percent) {
		this.totalLoopPercent = percent;
	}

	public void setPercentSize(int size) {
		this.percentSize = size;
	}

	/**
	 * The usable sweep depends on the number of models, so the geometry is recomputed before the
	 * redraw.
	 */
	public void setLoopModels(List<LoopModel> models) {
		this.loopModels = models;
		mearsureView();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mearsureView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLoops(canvas);
		paint.setColor(centerColor);
		// Painted after the wedges to cut out their centres; the labels lie in the ring band and
		// stay visible.
		canvas.drawArc(insideOval, 0, 360, true, paint);
	}

	/**
	 * 获取半径
	 */
	private float getCircleRadius() {
		// Half the shorter side, so the circle fits the view.
		return getMeasuredWidth() < getMeasuredHeight() ? getMeasuredWidth() / 2f : getMeasuredHeight() / 2f;
	}

	private void mearsureView() {
		mearsureAngle();
		mearsureRectF();
	}

	private void mearsureAngle() {
		// A single model gets the full 360 degrees with no gap; otherwise there is one gap per
		// model, e.g. three models with 1-degree gaps leave 357 degrees.
		if (getLoopSize() == 1) {
			totalAngle = 360;
		} else {
			float totalSpaceAngle = getLoopSize() * spaceAngle;
			totalAngle = 360 - totalSpaceAngle;
		}
	}

	private void mearsureRectF() {
		radius = getCircleRadius();
		// Centres the square bounding box, e.g. a 200 x 100 view gives a radius of 50, startX 50
		// and startY 0.
		startX = getMeasuredWidth() / 2F - radius;
		startY = getMeasuredHeight() / 2F - radius;
		centerX = startX + radius;
		centerY = startY + radius;
		outOval = new RectF(startX, startY, startX + radius * 2, startY + radius * 2);
		insideRadius = (1 - totalLoopPercent) * radius;
		insideOval = new RectF(startX + radius - insideRadius, startY + radius - insideRadius, startX + insideRadius + radius, startY + insideRadius + radius);
		float centerRectWidth = (float)(cosAbs(45) * insideRadius);
		centerRect = new RectF(centerX - centerRectWidth, centerY - centerRectWidth, centerX + centerRectWidth, centerY + centerRectWidth);
	}

	private int getLoopSize() {
		return loopModels == null ? 0 : loopModels.size();
	}

	private void drawLoops(Canvas canvas) {
		if (loopModels != null) {
			float startAngle = 0;
			int modelSize = getLoopSize();
			// Each wedge's label is placed at its mid-angle, and with several models a gap follows
			// every wedge, including the last, which closes the circle.
			for (LoopModel model : loopModels) {
				float angle = getLoopAngle(model);
				paint.setColor(model.color);
				canvas.drawArc(outOval, startAngle, angle, true, paint);
				drawPercent(canvas, startAngle + angle / 2, model.percent + "%");
				startAngle += angle;
				if (modelSize != 1) {
					paint.setColor(spaceColor);
					canvas.drawArc(outOval, startAngle, spaceAngle, true, paint);
					startAngle += spaceAngle;
				}
			}
		}
	}

	/**
	 * [方法功能说明] 
	 * @计算单个圆环的角度
	 */
	private float getLoopAngle(LoopModel model) {
		// For example, 34 percent of 357 degrees is a sweep of 121.38 degrees.
		return model.percent * totalAngle / 100;
	}

	private void drawPercent(Canvas canvas, float angle, String percent) {
		// The angle is folded into 0–360 and the label is placed on a circle halfway between the
		// two radii; y grows downward, so angles below 180 fall in the lower half, matching the
		// clockwise arcs.
		angle = Math.abs(angle % 360);
		float textCenterX, textCenterY;
		float centerDis = radius - (radius - insideRadius) / 2;
		float angleTmp;
		if (angle == 0) {
			// The coordinates are relative to the bounding square's corner and are shifted by
			// startX and startY below.
			textCenterX = radius + centerDis;
			textCenterY = radius;
		} else if (angle < 90) {
			textCenterX = (float)(radius + centerDis * cosAbs(angle));
			textCenterY = (float)(radius + centerDis * sinAbs(angle));
		} else if (angle == 90) {
			textCenterX = radius;
			textCenterY = radius + centerDis;
		} else if (angle < 180) {
			angleTmp = 180 - angle;
			textCenterX = (float)(radius - centerDis * cosAbs(angleTmp));
			textCenterY = (float)(radius + centerDis * sinAbs(angleTmp));
		} else if (angle == 180) {
			textCenterX = radius - centerDis;
			textCenterY = radius;
		} else if (angle < 270) {
			angleTmp = angle - 180;
			textCenterX = (float)(radius - centerDis * cosAbs(angleTmp));
			textCenterY = (float)(radius - centerDis * sinAbs(angleTmp));
		} else if (angle == 270) {
			textCenterX = radius;
			textCenterY = radius - centerDis;
		} else {
			angleTmp = 360 - angle;
			textCenterX = (float)(radius + centerDis * cosAbs(angleTmp));
			textCenterY = (float)(radius - centerDis * sinAbs(angleTmp));
		}
		textCenterX += startX;
		textCenterY += startY;
		paint.setColor(percentColor);
		paint.setTextSize(percentSize);
		Rect rect = getTextRect(percent);
		// The text is centred on the point: shifted left by half its width, with the baseline half
		// its height lower.
		canvas.drawText(percent, textCenterX - rect.width() / 2, textCenterY + rect.height() / 2, paint);
	}

	private Rect getTextRect(String text) {
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}
	
	private double cosAbs(float angle){
		return Math.abs(Math.cos(Math.toRadians(angle)));
	}
	
	private double sinAbs(float angle){
		return Math.abs(Math.sin(Math.toRadians(angle)));
	}
}
