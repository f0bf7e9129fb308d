/*
 * Draws four stacked horizontal bars for hue, saturation, value and alpha, each with a marker at
 * the current setting, and lets the user touch a bar to change that component. The color is held
 * as three HSV floats plus an int alpha, and the setters, SetColor and touches update those fields
 * and report the combined ARGB color to the optional listener. onSizeChanged must run before any
 * drawing or touch handling, since it builds the bar rectangles, the checker pattern and the first
 * shaders that dispatchDraw and onTouchEvent read. dispatchDraw rebuilds the gradients on every
 * pass so the lower bars follow the current hue, saturation and value.
 */
package com.velleren.photopop.imageutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HueView extends View {

	/**
	 * Receives the packed ARGB color after each change made through a component setter, SetColor
	 * or a touch.
	 */
	public interface ColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * Optional; while null, changes are not reported. It is package-visible, so it can also be
	 * assigned without the setter.
	 */
	ColorChangedListener mColorChanged = null;

	private int mWidth;
	private int mHeight;
	/**
	 * Alpha is 0..255 and is kept apart from the HSV floats because colorToHSV does not carry
	 * alpha.
	 */
	private int mAlpha = 0xff;
	/**
	 * Hue in degrees 0..360; together with full saturation and value, the defaults give opaque
	 * red.
	 */
	private float mHue = 360.0f;
	private float mSat = 1f;
	private float mVal = 1f;
	private Paint mHuePaint;
	private Shader mHueShader;
	private Paint mSatPaint;
	private Shader mSatShader;
	private Paint mValPaint;
	private Shader mValShader;
	private Paint mAlphaPaint;
	private Shader mAlphaShader;
	private Paint mBorderPaint;
	private AlphaPatternDrawable mAlphaPattern;
	/**
	 * Stroke width in pixels for markers and outlines, and also the inset of every bar from the
	 * view edge.
	 */
	private int mBorderWidth = 4;
	private float mDensity;
	private int[] mHueArray;
	private RectF mDrawingRect;
	private RectF mHueRect;
	private RectF mSatRect;
	private RectF mValRect;
	private RectF mAlphaRect;
	/**
	 * Height of each bar: a quarter of the height that remains above the bottom border.
	 */
	private float mRectHeight;
	private RectF mIndicatorRect;

	public HueView(Context context) {
		this(context, null);
	}

	public HueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// There are 361 entries, one per whole degree, and index j holds hue 360 - j, so the hue
		// gradient runs from red (360) on the left through blue (240) and green (120) to red (0)
		// on the right.
		mHueArray = new int[361];
		int count = mHueArray.length;
		for (int i = count - 1, j = 0; i >= 0; i--, j++) {
			mHueArray[j] = Color.HSVToColor(new float[] { i, 1f, 1f });
		}
		mHuePaint = new Paint();
		mSatPaint = new Paint();
		mValPaint = new Paint();
		mAlphaPaint = new Paint();
		mBorderPaint = new Paint();
		mBorderPaint.setColor(Color.BLACK);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		// Scales the checker cell size under the alpha bar.
		mDensity = getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Splits the ARGB color into alpha and HSV, notifies the listener and requests a redraw; the
	 * single-component setters below do not invalidate.
	 */
	public void SetColor(int color) {
		mAlpha = Color.alpha(color);
		float[] hsv = new float[3];
		// colorToHSV gives saturation and value in 0..1, the range of the fields' defaults.
		Color.colorToHSV(color, hsv);
		mHue = hsv[0];
		mSat = hsv[1];
		mVal = hsv[2];
		if (mColorChanged != null) {
			mColorChanged.onColorChanged(Color
					.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal }));
		}
		invalidate();
	}

	/**
	 * Rebuilds the color from the fields on each call, so it reflects touches and setters alike.
	 */
	public int GetColor() {
		return Color.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal });
	}

	/**
	 * Stores degrees as given, with no clamping; the marker moves on the next draw pass.
	 */
	public void SetHue(float hue) {
		mHue = hue;
		if (mColorChanged != null) {
			mColorChanged.onColorChanged(Color
					.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal }));
		}
	}

	public float GetHue() {
		return mHue;
	}

	/**
	 * Expects 0..1, the scale that satToPoint and pointToSat use.
	 */
	public void SetSat(float sat) {
		mSat = sat;
		if (mColorChanged != null) {
			mColorChanged.onColorChanged(Color
					.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal }));
		}
	}

	public float GetSat() {
		return mSat;
	}

	public void SetVal(float val) {
		mVal = val;
		if (mColorChanged != null) {
			mColorChanged.onColorChanged(Color
					.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal }));
		}
	}

	public float GetVal() {
		return mVal;
	}

	/**
	 * Expects 0..255, the scale of the alpha bar.
	 */
	public void SetAlpha(int alpha) {
		mAlpha = alpha;
		if (mColorChanged != null) {
			mColorChanged.onColorChanged(Color
					.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal }));
		}
	}

	public int GetAlpha() {
		return mAlpha;
	}

	public void SetColorChangedListener(ColorChangedListener colorChangedListener) {
		mColorChanged = colorChangedListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the offered sizes whatever the spec mode, so the view fills the space the parent
		// gives it.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);

		this.mWidth = w;
		this.mHeight = h;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.mWidth = w;
		this.mHeight = h;
		// outer border rectangle
		mDrawingRect = new RectF();
		// mBorderWidth / 2 is integer division (4 / 2 = 2), so the 4 px outline stroke centered on
		// this rectangle covers pixels 0..4 and stays inside the view.
		mDrawingRect.left = mBorderWidth / 2;
		mDrawingRect.right = w - mBorderWidth / 2;
		mDrawingRect.top = mBorderWidth / 2;
		mDrawingRect.bottom = h - mBorderWidth / 2;

		float left = mBorderWidth;
		float right = w - mBorderWidth;
		float bottom = h - mBorderWidth;
		// Example: w = 208 and h = 108 give left 4, right 204, bottom 104 and bar height 26, so
		// the bars span y 4..26, 26..52, 52..78 and 78..104, each 200 px wide.
		mRectHeight = bottom / 4f;
		mHueRect = new RectF();
		mHueRect.left = left;
		// Only the hue bar starts below the top border, so it is mBorderWidth shorter than the
		// other three bars.
		mHueRect.top = mBorderWidth;
		mHueRect.right = right;
		mHueRect.bottom = mRectHeight;
		mSatRect = new RectF();
		mSatRect.left = left;
		mSatRect.top = mRectHeight;
		mSatRect.right = right;
		mSatRect.bottom = mRectHeight * 2f;
		mValRect = new RectF();
		mValRect.left = left;
		mValRect.top = mRectHeight * 2f;
		mValRect.right = right;
		mValRect.bottom = mRectHeight * 3f;
		mAlphaRect = new RectF();
		mAlphaRect.left = left;
		mAlphaRect.top = mRectHeight * 3f;
		mAlphaRect.right = right;
		mAlphaRect.bottom = bottom;
		setPaints();
		// The checker cell is 5 dp, bounded to the alpha bar, so the transparent end of that bar's
		// gradient shows a pattern.
		mAlphaPattern = new AlphaPatternDrawable((int) (5 * mDensity));
		mAlphaPattern.setBounds(Math.round(mAlphaRect.left),
				Math.round(mAlphaRect.top), Math.round(mAlphaRect.right),
				Math.round(mAlphaRect.bottom));
		mIndicatorRect = new RectF();
	}

	/**
	 * The saturation bar fades from white to the pure current hue, the value bar from black to the
	 * hue at the current saturation, and the alpha bar from transparent to the opaque current
	 * color.
	 */
	private void setPaints() {
		// Each gradient starts 2 px in from the view edge and ends at its bar's right edge.
		mHueShader = new LinearGradient(mBorderWidth / 2, mBorderWidth / 2,
				mHueRect.right, 1, mHueArray, null, Shader.TileMode.REPEAT);
		mHuePaint.setShader(mHueShader);
		int hueColor = Color.HSVToColor(new float[] { mHue, 1, 1 });
		mSatShader = new LinearGradient(mBorderWidth / 2, mBorderWidth / 2,
				mSatRect.right, 1, Color.WHITE, hueColor,
				Shader.TileMode.REPEAT);
		mSatPaint.setShader(mSatShader);
		int satColor = Color.HSVToColor(new float[] { mHue, mSat, 1 });
		mValShader = new LinearGradient(mBorderWidth / 2, mBorderWidth / 2,
				mValRect.right, 1, Color.BLACK, satColor, Shader.TileMode.REPEAT);
		mValPaint.setShader(mValShader);
		int alphaColor = Color.HSVToColor(new float[] { mHue, mSat, mVal });
		int transColor = Color.HSVToColor(0, new float[] { mHue, mSat, mVal });
		mAlphaShader = new LinearGradient(mBorderWidth / 2, mBorderWidth / 2,
				mAlphaRect.right, 1, transColor, alphaColor,
				Shader.TileMode.REPEAT);
		mAlphaPaint.setShader(mAlphaShader);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			// Asks for another frame after every draw, so the view keeps redrawing, and changes
			// from touches or component setters, which do not invalidate, still reach the screen.
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// In the layout editor only the default drawing runs, without the bars.
			if (this.getRootView().isInEditMode()) {
				super.dispatchDraw(canvas);
				return;
			}
			setPaints();
			canvas.drawColor(Color.TRANSPARENT);
			canvas.drawRect(mHueRect, mHuePaint);
			canvas.drawRect(mSatRect, mSatPaint);
			canvas.drawRect(mValRect, mValPaint);
			// The checker is drawn under the alpha gradient so that low alpha values let it show
			// through.
			mAlphaPattern.draw(canvas);
			canvas.drawRect(mAlphaRect, mAlphaPaint);
			// For each bar this draws a vertical line at the value, a 16 px square around it
			// mRectHeight / 2 below the bar top, and a line along the bar's bottom edge.
			Point position = hueToPoint(mHue);
			canvas.drawLine(position.x, mHueRect.top, position.x, mHueRect.bottom,
					mBorderPaint);
			mIndicatorRect = new RectF(position.x - 8, mHueRect.top
					+ mRectHeight / 2f - 8, position.x + 8, mHueRect.top
					+ mRectHeight / 2f + 8);
			canvas.drawRect(mIndicatorRect, mBorderPaint);
			canvas.drawLine(mHueRect.left, mHueRect.bottom - mBorderWidth / 2,
					mHueRect.right, mHueRect.bottom - mBorderWidth / 2,
					mBorderPaint);
			position = satToPoint(mSat);
			canvas.drawLine(position.x, mSatRect.top, position.x, mSatRect.bottom,
					mBorderPaint);
			mIndicatorRect = new RectF(position.x - 8, mSatRect.top
					+ mRectHeight / 2f - 8, position.x + 8, mSatRect.top
					+ mRectHeight / 2f + 8);
			canvas.drawRect(mIndicatorRect, mBorderPaint);
			canvas.drawLine(mSatRect.left, mSatRect.bottom - mBorderWidth / 2,
					mSatRect.right, mSatRect.bottom - mBorderWidth / 2,
					mBorderPaint);
			position = valToPoint(mVal);
			canvas.drawLine(position.x, mValRect.top, position.x, mValRect.bottom,
					mBorderPaint);
			mIndicatorRect = new RectF(position.x - 8, mValRect.top
					+ mRectHeight / 2f - 8, position.x + 8, mValRect.top
					+ mRectHeight / 2f + 8);
			canvas.drawRect(mIndicatorRect, mBorderPaint);
			canvas.drawLine(mValRect.left, mValRect.bottom - mBorderWidth / 2,
					mValRect.right, mValRect.bottom - mBorderWidth / 2,
					mBorderPaint);
			position = alphaToPoint(mAlpha);
			canvas.drawLine(position.x, mAlphaRect.top, position.x,
					mAlphaRect.bottom, mBorderPaint);
			mIndicatorRect = new RectF(position.x - 8, mAlphaRect.top
					+ mRectHeight / 2f - 8, position.x + 8, mAlphaRect.top
					+ mRectHeight / 2f + 8);
			canvas.drawRect(mIndicatorRect, mBorderPaint);
			// The outline is drawn last so it covers the bar ends.
			canvas.drawRect(mDrawingRect, mBorderPaint);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Bars are tested top to bottom, so a y on a shared edge (hue bottom equals saturation
		// top) goes to the upper bar, and the alpha test excludes its own bottom edge. Only x then
		// sets the new value.
		int y = (int) event.getY();
		if (y >= mHueRect.top && y <= mHueRect.bottom) {
			mHue = pointToHue(event.getX());
		} else if (y >= mSatRect.top && y <= mSatRect.bottom) {
			mSat = pointToSat(event.getX());
		} else if (y >= mValRect.top && y <= mValRect.bottom) {
			mVal = pointToVal(event.getX());
		} else if (y >= mAlphaRect.top && y < mAlphaRect.bottom) {
			mAlpha = pointToAlpha(event.getX());
		}
		// Fires for every event, including touches that land on no bar, which report the unchanged
		// color.
		if (mColorChanged != null) {
			mColorChanged.onColorChanged(Color
					.HSVToColor(mAlpha, new float[] { mHue, mSat, mVal }));
		}
		// Returning true keeps the move events of a drag coming to this view.
		return true;
	}

	private Point hueToPoint(float hue) {
		Point point = new Point();
		point.y = (int) mHueRect.top;
		// Reverses the direction to match mHueArray; hue 360 maps to x=mBorderWidth, and hue 0 maps
		// to the right end of the bar.
		point.x = (int) (mHueRect.width() - hue * mHueRect.width() / 360)
				+ mBorderWidth;
		return point;
	}

	private Point satToPoint(float sat) {
		Point point = new Point();
		point.y = (int) mSatRect.top;
		// sat is expected in 0..1; 0.5 on a 200 px bar gives x = 100 + mBorderWidth.
		point.x = (int) (mSatRect.width() * sat) + mBorderWidth;
		return point;
	}

	private Point valToPoint(float val) {
		Point point = new Point();
		point.y = (int) mValRect.top;
		// Uses the same scale as satToPoint.
		point.x = (int) (mValRect.width() * val) + mBorderWidth;
		return point;
	}

	private Point alphaToPoint(int alpha) {
		Point point = new Point();
		point.y = (int) mAlphaRect.top;
		// alpha is 0..255; 255 on a 200 px bar gives x = 200 + mBorderWidth.
		point.x = (int) (alpha * mAlphaRect.width() / 255) + mBorderWidth;
		return point;
	}

	private float pointToHue(float x) {
		float hue = 0;
		// Clamping x to the bar first keeps drags past either end at the bar's limit.
		if (x < mHueRect.left)
			x = mHueRect.left;
		if (x > mHueRect.right)
			x = mHueRect.right;
		// Example on a 200 px bar: x = 104 gives 360 + 4 - 187.2 = 176.8, and at x = 204 the
		// result is -3.2, which is clamped to 0.
		hue = 360f + mBorderWidth - (x * 360 / mHueRect.width());
		if (hue < 0)
			hue = 0;
		if (hue > 360)
			hue = 360;
		return hue;
	}

	private float pointToSat(float x) {
		float sat = 0;
		if (x < mSatRect.left)
			x = mSatRect.left;
		if (x > mSatRect.right)
			x = mSatRect.right;
		// Inverse of satToPoint: the left border is subtracted before scaling to 0..1.
		sat = (x - mSatRect.left) / mSatRect.width();
		if (sat > 1)
			sat = 1;
		if (sat < 0)
			sat = 0;
		return sat;
	}

	private float pointToVal(float x) {
		float val = 0;
		if (x < mValRect.left)
			x = mValRect.left;
		if (x > mValRect.right)
			x = mValRect.right;
		// Uses the same mapping as pointToSat: on a 200 px bar starting at 4, x = 154 gives 0.75.
		val = (x - mValRect.left) / mValRect.width();
		if (val > 1)
			val = 1;
		if (val < 0)
			val = 0;
		return val;
	}

	private int pointToAlpha(float x) {
		int alpha = 0;
		if (x < mAlphaRect.left)
			x = mAlphaRect.left;
		if (x > mAlphaRect.right)
			x = mAlphaRect.right;
		// Subtracts the left border before scaling to 0..255; the clamp then absorbs any
		// rounding past the ends.
		alpha = (int) (((x - mBorderWidth) * 255) / (mAlphaRect.width()));
		// Example: x = 104 on a 200 px bar gives (100 * 255) / 200 = 127.5, which is truncated to
		// 127.
		if (alpha < 0)
			alpha = 0;
		if (alpha > 255)
			alpha = 255;
		return alpha;
	}
}
