/*
 * Shows a preview of the current brush: a circle in the brush colour, size and blur, drawn over a
 * pattern backdrop inside a border. SetBrush stores the values and rebuilds the paint.
 * onSizeChanged builds the inset frame rectangle and the pattern that dispatchDraw uses, so
 * drawing depends on a size change having happened first.
 */
package com.velleren.photopop.imageutil;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BrushView extends View {

	private Paint mBrushPaint;
	private Paint mBorderPaint;
	private BlurMaskFilter mBlurMaskFilter;
	private Path mPath;
	private RectF mDrawingRect;

	private int mBrushColor;
	private float mBrushSize;
	private float mBrushBlurSize;
	private int mBorderWidth;
	private float mDensity;

	private int mWidth, mHeight;
	private float mRectHeight;

	private AlphaPatternDrawable mAlphaPattern;

	public BrushView(Context context) {
		this(context, null);
	}

	public BrushView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The colour and border width are set before init, because init reads both.
	 */
	public BrushView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBrushColor = Color.BLACK;
		mBorderWidth = 4;

		init();
	}

	private void init() {
		mBrushSize = 1;
		mBrushBlurSize = 1;

		mDensity = getContext().getResources().getDisplayMetrics().density;

		mBrushPaint = new Paint(Paint.DITHER_FLAG);
		mBorderPaint = new Paint();
		mBorderPaint.setColor(Color.BLACK);

		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);

		initBrushPaint();
	}

	/**
	 * Rebuilds the brush paint from the stored fields and clears any transfer mode, so the circle
	 * draws with default blending.
	 */
	private void initBrushPaint() {
		mBrushPaint.setDither(true);
		mBrushPaint.setColor(mBrushColor);
		mBrushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
		mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
		mBrushPaint.setStrokeWidth(mBrushSize);
		// A size of 0 or less turns the blur off.
		if (mBrushBlurSize > 0) {
			mBlurMaskFilter = new BlurMaskFilter(mBrushBlurSize, BlurMaskFilter.Blur.NORMAL);
			mBrushPaint.setMaskFilter(mBlurMaskFilter);
		} else {
			mBrushPaint.setMaskFilter(null);
		}
		mBrushPaint.setXfermode(null);
	}

	/**
	 * blurSize is the blur radius in pixels; 0 or less turns the blur off.
	 */
	public void SetBrush(int brushColor, float brushSize, float blurSize) {
		mBrushColor = brushColor;
		mBrushSize = brushSize;
		mBrushBlurSize = blurSize;
		initBrushPaint();
		invalidate();
	}

	BrushChangedListener mBrushChanged = null;

	public void SetBrushChangedListener(BrushChangedListener brushChangedListener) {
		mBrushChanged = brushChangedListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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

		// Inset by half the border width so the whole stroke stays inside the view: with
		// mBorderWidth 4 the rectangle runs from 2 to w - 2, and the stroke covers 0 to 4 on the
		// left and w - 4 to w on the right.
		mDrawingRect = new RectF();
		mDrawingRect.left = (mBorderWidth / 2);
		mDrawingRect.right = mWidth - (mBorderWidth / 2);
		mDrawingRect.top = (mBorderWidth / 2);
		mDrawingRect.bottom = mHeight - (mBorderWidth / 2);

		// Built with 5 times the display density, 15 at density 3, and bounded to the same inset
		// rectangle.
		mAlphaPattern = new AlphaPatternDrawable((int)(5*mDensity));
		mAlphaPattern.setBounds(Math.round(mDrawingRect.left), Math.round(mDrawingRect.top), Math.round(mDrawingRect.right),
				Math.round(mDrawingRect.bottom));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			// Requests another frame after every draw, so the view keeps redrawing.
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			if (getRootView().isInEditMode()) {
				super.dispatchDraw(canvas);
				return;
			}
			// The paint is rebuilt on each draw; the pattern, circle and border are then drawn in
			// that order, so the border lies on top.
			initBrushPaint();
			mAlphaPattern.draw(canvas);
			// The stroke, as wide as the brush size, adds half of it around the circle, so the
			// circle's radius is the brush size.
			canvas.drawCircle(mWidth / 2, mHeight / 2, mBrushSize / 2, mBrushPaint);
			canvas.drawRect(mDrawingRect, mBorderPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface BrushChangedListener {
		void BrushChanged(int brushColor, int brushSize);
	}

}
