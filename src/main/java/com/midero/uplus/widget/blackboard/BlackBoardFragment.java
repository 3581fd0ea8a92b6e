/*
 * A fragment hosting a freehand drawing board: DraftView draws white strokes into an offscreen
 * bitmap and shows that bitmap plus the stroke in progress. A draft passed in through setCatchDraw
 * is copied, then painted onto the board's bitmap when the view first gets a size. getCatchDraw
 * returns a copy of the current board, falling back to the stored draft before the board exists.
 * The clear button erases the board and the close button only notifies the listener, so keeping
 * the draft across closes is up to the caller, through these two methods.
 */
package com.midero.uplus.widget.blackboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.midero.uplus.R;
import com.midero.uplus.utils.UplusUtils;

/**
 * 草稿板：手指在上面写写画画，关闭时保留草稿
 */
public class BlackBoardFragment extends Fragment implements View.OnClickListener {
	private BlackBoardListener blackBoardListener;
	/**
	 * A copy owned by this fragment; it is only read when a DraftView is created and sized, so
	 * setting it after onCreateView reaches the board only on the next view creation.
	 */
	private Bitmap catchDraw;// 上次留下的草稿
	private DraftView draftView;
	private View clearBtn;
	private View closeBtn;

	public interface BlackBoardListener {
		void closeBlackBoard();
	}

	public void setBlackBoardListener(BlackBoardListener listener) {
		this.blackBoardListener = listener;
	}

	/** 设置上次的草稿，复制一份（调用方会回收原图） */
	public void setCatchDraw(Bitmap bitmap) {
		// The copy is mutable ARGB_8888, so the caller may recycle its own bitmap right after this
		// call.
		catchDraw = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** 取出当前的草稿，返回新的Bitmap */
	public Bitmap getCatchDraw() {
		// Before onCreateView, or before the board has a size, DraftView has no bitmap, so the
		// earlier draft is returned instead.
		Bitmap bitmap = draftView == null ? null : draftView.getBitmap();
		if (bitmap == null) {
			bitmap = catchDraw;
		}
		// The caller gets its own copy, so later drawing on the board doesn't change it.
		return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.blackboard_fragment, container, false);
		// Each view creation builds a new board seeded with catchDraw.
		draftView = new DraftView(getActivity(), catchDraw);
		((FrameLayout) rootView.findViewById(R.id.board_draw_layout)).addView(draftView);
		clearBtn = rootView.findViewById(R.id.board_clear_btn);
		clearBtn.setOnClickListener(this);
		closeBtn = rootView.findViewById(R.id.board_close_btn);
		closeBtn.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity with the views stored in onCreateView.
		if (v == clearBtn) {
			draftView.clear();
		} else if (v == closeBtn) {
			if (blackBoardListener != null) {
				blackBoardListener.closeBlackBoard();
			}
		}
	}

	/** 画板 */
	private static class DraftView extends View {
		private Bitmap bitmap;
		/**
		 * Draws finished strokes into bitmap; it stays null until the first non-zero
		 * onSizeChanged, and strokes ended before then are shown but not kept.
		 */
		private Canvas bitmapCanvas;
		/**
		 * The seeded draft, used only when no board bitmap exists yet.
		 */
		private Bitmap catchDraw;
		private Path path = new Path();
		private Paint paint;
		private float lastX, lastY;

		public DraftView(Context context, Bitmap catchDraw) {
			super(context);
			this.catchDraw = catchDraw;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(UplusUtils.dip2px(context, 3));
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void clear() {
			if (bitmap != null) {
				// Clears the pixels but keeps the bitmap and its canvas, so drawing continues on
				// the same surface.
				bitmap.eraseColor(Color.TRANSPARENT);
			}
			path.reset();
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A zero width or height is skipped because Bitmap.createBitmap rejects it.
			if (w <= 0 || h <= 0) {
				return;
			}
			// 新建画布，画上原有的草稿
			Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(newBitmap);
			// On a resize the previous board is copied at the top-left corner, so anything beyond
			// the new size is cut off; on the first sizing the seeded draft is used.
			Bitmap oldBitmap = bitmap != null ? bitmap : catchDraw;
			if (oldBitmap != null) {
				bitmapCanvas.drawBitmap(oldBitmap, 0, 0, null);
			}
			bitmap = newBitmap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
			// The stroke in progress is drawn over the stored bitmap until it is committed on
			// release.
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.reset();
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Smooths the line by using the previous point as the control point and the
				// midpoint as the end, e.g. last (0,0) and now (10,4) curves to (5,2).
				path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Ends at the real lift point, commits the stroke to the bitmap, then resets the
				// path so it isn't drawn twice.
				path.lineTo(x, y);
				if (bitmapCanvas != null) {
					bitmapCanvas.drawPath(path, paint);
				}
				path.reset();
				break;
			}
			// Updated after every event, so each ACTION_MOVE uses the point of the event before
			// it.
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		}
	}
}
