/*
 * Paints a grey checkerboard over its bounds. It steps through rows and columns by the square size
 * from the top-left corner and chooses the paint from the parity of row plus column. Squares at
 * the right and bottom edges are cut to the bounds. Alpha and colour filter calls change nothing.
 */
package com.velleren.photopop.imageutil;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A light and dark grey checker of squares of the given size over the bounds, the background
 * that shows transparency.
 */
public class AlphaPatternDrawable extends Drawable {
	private final int mSquareSize;
	private final Paint mLightPaint = new Paint();
	private final Paint mDarkPaint = new Paint();

	public AlphaPatternDrawable(int squareSize) {
		// Clamped to 1 so both loops always advance; a size of 0 would never move them.
		mSquareSize = Math.max(1, squareSize);
		mLightPaint.setColor(0xFFCCCCCC);
		mDarkPaint.setColor(0xFF888888);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		for (int top = bounds.top, row = 0; top < bounds.bottom; top += mSquareSize, row++) {
			for (int left = bounds.left, column = 0; left < bounds.right; left += mSquareSize, column++) {
				// With bounds 0..25 and size 10, squares start at 0, 10 and 20, and the last one
				// is cut to 20..25. The top-left square, at row 0 and column 0, is light.
				canvas.drawRect(left, top, Math.min(left + mSquareSize, bounds.right),
						Math.min(top + mSquareSize, bounds.bottom), (row + column) % 2 == 0 ? mLightPaint : mDarkPaint);
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		// Both paints are fully opaque and cover every pixel in the bounds.
		return PixelFormat.OPAQUE;
	}
}
