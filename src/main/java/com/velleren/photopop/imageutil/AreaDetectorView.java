/*
 * Draws a rectangular detection area over the view's children and lets the user drag it, or resize
 * it by its corners. The rectangle lives in the shared DetectionArea field imported from
 * AppShared, so the static Init and Set methods, dispatchDraw and onTouchEvent all read and change
 * the same object. A touch inside the box starts a move, or a resize when it lands on the
 * bottom-right or top-left corner triangle. Each move shifts the rectangle; UP or CANCEL clamps it
 * to the layer container and passes a copy to the listener. InitMemberVariables must run before
 * any drawing or touch, since the static paints and path it creates are used without null checks.
 */
package com.velleren.photopop.imageutil;

import static com.velleren.photopop.AppShared.*;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.velleren.photopop.AppShared;
import com.velleren.photopop.R;
import com.velleren.photopop.UtilGeneralHelper;

public class AreaDetectorView extends LinearLayout {

	/**
	 * Static, so every instance of the view shares these paints; touch handling recolours BoxPaint
	 * and ArrowPaint while dragging and restores them on release.
	 */
	private static Paint BoxPaint, ArrowPaint, BorderPaint;
	private static Paint TextPaint;
	private static Paint BoxPaint2;
	private static Path mPath;
	private static Rect mRect;

	/**
	 * Static drag state, set on ACTION_DOWN and cleared on UP or CANCEL; lastX and lastY hold the
	 * last touch point that was applied, and each move's delta is taken from it.
	 */
	private static boolean mArrowTouchedBottom, mArrowTouchedTop, mBoxTouched;
	private static int lastX, lastY;
	/**
	 * Side length in pixels of each corner triangle, and half the smallest width or height a
	 * resize allows.
	 */
	private static int ArrowWidth;

	private static int mWidth, mHeight;

	private Bitmap mBitmap;
	private Canvas mCanvas;

	/**
	 * Running totals of how far the top-left and bottom-right corners moved during the current
	 * resize, zeroed on each touch-down inside the box; a plain move leaves them untouched.
	 */
	public Point SizeChangeTopLeft = new Point(0, 0);
	public Point SizeChangeBottomRight = new Point(0, 0);

	public AreaDetectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the display helper is skipped, so ArrowWidth keeps whatever value
		// it already had.
		if (!getRootView().isInEditMode()) {
			ArrowWidth = UtilGeneralHelper.GetDisplayPixel(context, 40);
		}
		InitMemberVariables();

		// A LinearLayout skips drawing itself by default; clearing this flag lets onDraw run.
		setWillNotDraw(false);
	}

	public AreaDetectorView(Context context) {
		this(context, null);
	}

	private void DrawAreaBox(Canvas canvas) {
	}

	/**
	 * Each shared paint is created only once, while the path is reset on every call; gResources
	 * must already be set, because the colours are read from it.
	 */
	public static void InitMemberVariables() {
		if (BoxPaint == null) {
			BoxPaint = new Paint();
			BoxPaint.setAntiAlias(true);
			BoxPaint.setStrokeWidth(2f);
			BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			BoxPaint.setColor(gResources.getColor(R.color.bw00_60));
		}
		if (BorderPaint == null) {
			BorderPaint = new Paint();
			BorderPaint.setAntiAlias(true);
			BorderPaint.setStrokeWidth(4f);
			BorderPaint.setStyle(Paint.Style.STROKE);
			BorderPaint.setColor(gResources.getColor(R.color.bwff_9e));
		}
		if (ArrowPaint == null) {
			ArrowPaint = new Paint();
			ArrowPaint.setAntiAlias(true);
			ArrowPaint.setColor(gResources.getColor(R.color.redDD));
			ArrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		if (TextPaint == null) {
			TextPaint = new Paint();
			TextPaint.setColor(Color.WHITE);
			TextPaint.setTextSize(16f);
			TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		if (mPath == null) {
			mPath = new Path();
		} else {
			mPath.reset();
		}
		if (mRect == null) {
			mRect = new Rect();
		}
		if (BoxPaint2 == null) {
			BoxPaint2 = new Paint();
			BoxPaint2.setAntiAlias(true);
			BoxPaint2.setStrokeWidth(2f);
			BoxPaint2.setStyle(Paint.Style.STROKE);
			BoxPaint2.setColor(gResources.getColor(R.color.bwff_9e));
		}
	}

	private AppShared.LayerMoveSizeChangedListener mMoveSizeChangedListener;

	public void SetMoveSizeChangedListener(
			AppShared.LayerMoveSizeChangedListener eventListener) {
		mMoveSizeChangedListener = eventListener;
	}

	/**
	 * Centres a box a quarter of the display wide and a third high: for a 1080 x 1920 display, sw
	 * = 270 and sh = 640, giving the rectangle (405, 640, 675, 1280). The size is also stored in
	 * DetectorWidth and DetectorHeight.
	 */
	public static void InitDetectionArea() {
		try {
			int sw = DisplayWidth / 4;
			int sh = DisplayHeight / 3;
			DetectorWidth = sw;
			DetectorHeight = sh;
			int sx = DisplayWidth / 2 - sw / 2;
			int sy = DisplayHeight / 2 - sh / 2;
			DetectionArea = new Rect(sx, sy, sw + sx, sh + sy);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the given Rect itself rather than a copy, so later drags change the caller's object
	 * too.
	 */
	public static void InitDetectionArea(Rect mDetectionArea) {
		try {
			DetectionArea = mDetectionArea;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void SetDetectionArea(Rect mDetectionArea) {
		try {
			DetectionArea = mDetectionArea;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new Rect, so the caller holds no reference to the live area.
	 */
	public static void SetDetectionArea(int left, int top, int right, int bottom) {
		try {
			DetectionArea = new Rect(left, top, right, bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String positionString = "0, 0", sizeString = "200 x 200";

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			if (getRootView().isInEditMode()) {
				super.dispatchDraw(canvas);
				return;
			}
			canvas.drawColor(Color.TRANSPARENT);
			// Order matters: the fill goes down first, then the border over it, then both corner
			// triangles and the two text lines, and finally the children through super on top of
			// everything.
			mPath.reset();
			DrawAreaBox(canvas);
			canvas.drawRect(DetectionArea, BoxPaint);
			canvas.drawRect(DetectionArea, BorderPaint);
			// draw arrows
			mPath.moveTo(DetectionArea.right - ArrowWidth, DetectionArea.bottom);
			// Bottom-right triangle, with its right angle at the corner and legs ArrowWidth long
			// along the bottom and right edges; this matches the square tested in
			// TouchedInArrowBottom.
			mPath.lineTo(DetectionArea.right, DetectionArea.bottom - ArrowWidth);
			mPath.lineTo(DetectionArea.right, DetectionArea.bottom);
			mPath.lineTo(DetectionArea.right - ArrowWidth, DetectionArea.bottom);
			mPath.close();
			canvas.drawPath(mPath, ArrowPaint);
			mPath.reset();
			// Top-left triangle, the mirror image at the opposite corner, matching
			// TouchedInArrowTop.
			mPath.moveTo(DetectionArea.left, DetectionArea.top);
			mPath.lineTo(DetectionArea.left + ArrowWidth, DetectionArea.top);
			mPath.lineTo(DetectionArea.left, DetectionArea.top + ArrowWidth);
			mPath.lineTo(DetectionArea.left, DetectionArea.top);
			mPath.close();
			canvas.drawPath(mPath, ArrowPaint);
			mPath.reset();
			// draw text
			TextPaint.setTextSize(64f);
			TextPaint.setColor(getResources().getColor(R.color.bwff));
			positionString = String.valueOf(DetectionArea.left) + ", " + String.valueOf(DetectionArea.top);
			sizeString = String.valueOf(DetectionArea.width()) + " x " + String.valueOf(DetectionArea.height());

			// Only the first character is measured, and its height is used to stack the position
			// line above the size line: with a 40-pixel glyph and bottom 1280, the position
			// baseline sits at 1208 and the size baseline at 1264.
			TextPaint.getTextBounds(positionString, 0, 1, mRect);
			canvas.drawText(positionString, DetectionArea.left + 8, DetectionArea.bottom - 32 - mRect.height(), TextPaint);
			TextPaint.getTextBounds(sizeString, 0, 1, mRect);
			canvas.drawText(sizeString, DetectionArea.left + 8, DetectionArea.bottom - 16, TextPaint);
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			// Requests another frame after every draw, so the view keeps redrawing and shows
			// changes to DetectionArea made by other code.
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}

	}

	private void resetSizeChangedValues() {
		SizeChangeBottomRight.y = 0;
		SizeChangeBottomRight.x = 0;
		SizeChangeTopLeft.x = 0;
		SizeChangeTopLeft.y = 0;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch outside the box is ignored for the whole gesture, because MOVE acts only
			// while mBoxTouched is set; the method still returns true, so the view keeps receiving
			// the gesture.
			mBoxTouched = TouchedInBoxArea(x, y);
			if (!mBoxTouched)
				break;
			resetSizeChangedValues();
			lastX = x;
			lastY = y;
			BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			BoxPaint.setColor(gResources.getColor(R.color.redD_9e));
			// Both corner tests run. Resizing keeps the width and height at least 2 * ArrowWidth,
			// and while that holds the two triangles cannot both match one point.
			mArrowTouchedBottom = TouchedInArrowBottom(x, y);
			if (mArrowTouchedBottom) {
				ArrowPaint.setColor(gResources.getColor(R.color.bwff_9e));
			}
			mArrowTouchedTop = TouchedInArrowTop(x, y);
			if (mArrowTouchedTop) {
				ArrowPaint.setColor(gResources.getColor(R.color.bwff_9e));
			}
			if (mArrowTouchedTop || mArrowTouchedBottom) {
				// The listener gets a copy, so it cannot change the live area through it.
				if (mMoveSizeChangedListener != null) {
					Rect rect = new Rect(
							DetectionArea.left, 
							DetectionArea.top,
							DetectionArea.right,
							DetectionArea.bottom);
					mMoveSizeChangedListener.onLayerMoveSizeChangeStarted(rect);

				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mBoxTouched) {
				int dx = x - lastX;
				int dy = y - lastY;
				// A resize skips the bounds check, but a plain move is applied only if the whole
				// box stays inside the layer container. For example, with left 100 and dx -150,
				// left would become -50, so the step is dropped.
				if (mArrowTouchedTop || mArrowTouchedBottom
						|| (
							// x position check
							(DetectionArea.left + dx) >= 0 && 
							(DetectionArea.right + dx) <= LayerContainerWidth &&
							// y position check
							(DetectionArea.top + dy) >= 0 && 
							(DetectionArea.bottom + dy) <= LayerContainerHeight)) {
					if (mArrowTouchedBottom) {
						// A rejected step leaves lastX and lastY unchanged, so the next delta is
						// measured from the last applied point. Example: with ArrowWidth 100,
						// width 250 and dx -60 the width would become 190, below 200, so nothing
						// moves.
						if (DetectionArea.width() + dx < ArrowWidth * 2
								|| DetectionArea.height() + dy < ArrowWidth * 2) {
							// if in trouble zone, invalidate and exit
							invalidate();
							return true;
						}
						DetectionArea.right += dx;
						DetectionArea.bottom += dy;
						SizeChangeBottomRight.x += dx;
						SizeChangeBottomRight.y += dy;
					}
					if (mArrowTouchedTop) {
						// moving the top-left corner shrinks the box by dx/dy
						if (DetectionArea.width() - dx < ArrowWidth * 2
								|| DetectionArea.height() - dy < ArrowWidth * 2) {
							// if in trouble zone, invalidate and exit
							invalidate();
							return true;
						}
						DetectionArea.left += (dx);
						DetectionArea.top += (dy);
						SizeChangeTopLeft.x += dx;
						SizeChangeTopLeft.y += dy;
					}
					if (!mArrowTouchedTop && !mArrowTouchedBottom) {
						DetectionArea.left += dx;
						DetectionArea.right += dx;
						DetectionArea.top += dy;
						DetectionArea.bottom += dy;
					}
					// Updated only when a step was applied, so a refused move does not lose the
					// distance the finger has travelled.
					lastX = x;
					lastY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBoxTouched = false;
			mArrowTouchedBottom = false;
			mArrowTouchedTop = false;
			BoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			BoxPaint.setColor(gResources.getColor(R.color.bw00_60));
			ArrowPaint.setColor(gResources.getColor(R.color.redDD));
			// Resizes are not bounds-checked while dragging, so the edges are clamped here; a box
			// dragged to left = -30 ends at 0 and is 30 narrower.
			if (DetectionArea.left < 0) {
				DetectionArea.left = 0;
			}
			if (DetectionArea.right > LayerContainerWidth) {
				DetectionArea.right = LayerContainerWidth;
			}
			if (DetectionArea.top < 0) {
				DetectionArea.top = 0;
			}
			if (DetectionArea.bottom > LayerContainerHeight) {
				DetectionArea.bottom = LayerContainerHeight;
			}
			// Runs on every release, even when the gesture began outside the box.
			if (mMoveSizeChangedListener != null) {
				Rect rect = new Rect(
						DetectionArea.left, 
						DetectionArea.top,
						DetectionArea.right,
						DetectionArea.bottom);
				mMoveSizeChangedListener.onLayerMoveSizeChanged(rect);
			}
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Strict inequalities, so a touch exactly on an edge counts as outside.
	 */
	private boolean TouchedInBoxArea(int x, int y) {
		boolean bBoxAreaFound = false;
		try {
			if (x > DetectionArea.left && x < DetectionArea.right && y > DetectionArea.top
					&& y < DetectionArea.bottom) {
				bBoxAreaFound = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bBoxAreaFound;
	}

	/**
	 * Tests the whole ArrowWidth square in the bottom-right corner, so the touch area covers the
	 * drawn triangle and the empty half of the square beside it.
	 */
	private boolean TouchedInArrowBottom(int x, int y) {
		boolean bBoxAreaFound = false;
		try {
			if (x > DetectionArea.right - ArrowWidth && x < DetectionArea.right && y > DetectionArea.bottom - ArrowWidth
					&& y < DetectionArea.bottom) {
				bBoxAreaFound = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bBoxAreaFound;
	}

	/**
	 * Same square test at the top-left corner.
	 */
	private boolean TouchedInArrowTop(int x, int y) {
		boolean bBoxAreaFound = false;
		try {
			if (x > DetectionArea.left && x < DetectionArea.left + ArrowWidth && y > DetectionArea.top && y < DetectionArea.top + ArrowWidth) {
				bBoxAreaFound = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bBoxAreaFound;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec sizes are used whatever the measure mode, so the view takes all the space its
		// parent offers; mWidth and mHeight are static and shared by all instances.
		int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(wSpecSize, hSpecSize);
		mWidth = wSpecSize;
		mHeight = hSpecSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child fills this view; l, t, r, b are in the parent's coordinates.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

}
