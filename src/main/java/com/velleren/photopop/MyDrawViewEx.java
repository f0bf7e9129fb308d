/*
 * Gives one paint layer a full-size ARGB bitmap that finger strokes are drawn into. A touch down
 * starts a path, moves extend it with quadratic segments, and the up commits it into mBitmap
 * through the same Paint, keeps a copy for FillPath and copies the result onto mBitmapPrev. The
 * live, uncommitted path is drawn over the bitmap on every redraw, so a change to mPaint shows on
 * the stroke in progress too. Most setters change mPaint only while the layer's Locked flag is
 * false, and the bitmap made on the first size change is shared with the layer info as LayerImage.
 */
package com.velleren.photopop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MyDrawViewEx extends FrameLayout {
	/**
	 * Minimum move, in pixels along either axis, before a move event adds a segment.
	 */
	private static final float TOUCH_TOLERANCE = 1;
	private static final float maxp = 0.75f;
	private static final float minp = 0.25f;
	/**
	 * Each layer view has its own drawing surface; onSizeChanged only allocates mBitmap when it is
	 * still null.
	 */
	public Bitmap mBitmap;
	public Bitmap mBitmapPrev;
	private Canvas mCanvas;
	private Canvas mCanvasPrev;
	private Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaintPrev;
	private MaskFilter mBlur;
	private float mX, mY;
	public int Width;
	public int Height;
	public Paint mPaint;
	public AppShared.LayerInfo mLayerInfo;
	
	/**
	 * Start point of the current stroke, which FillPath closes back to; -1 until a stroke starts
	 * and again after ClearPath.
	 */
	private float sX = -1, sY = -1;
	private float lX = -1, lY = -1;
	/**
	 * Copy of the last committed stroke, kept for FillPath after mPath is reset.
	 */
	private Path mPath2;
	
	/**
	 * Takes its color from AppShared.ColorSaved, while the other constructor uses the layer's
	 * LayerColor. In edit mode no paint, path or layer info is set up, and the draw methods return
	 * early.
	 */
	public MyDrawViewEx(Context c, AttributeSet attrs, AppShared.LayerInfo layerInfo) {
		super(c, attrs);
		if(!getRootView().isInEditMode()) {
			mLayerInfo = layerInfo;
			mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setDither(true);
	        mPaint.setColor(AppShared.ColorSaved);
	        mPaint.setStyle(Paint.Style.STROKE);
	        mPaint.setStrokeCap(Paint.Cap.ROUND);
	        mPaint.setStrokeJoin(Paint.Join.ROUND);
	        float brushSize = mLayerInfo.BrushSize;
	        // A brush size of exactly 1 becomes a 1.2 px stroke; any other size is used as is, so
	        // 5 gives 5.0.
	        if(mLayerInfo.BrushSize == 1) brushSize = 1.2f;
	        mPaint.setStrokeWidth(brushSize);
	        mBlur = new BlurMaskFilter(mLayerInfo.BlurSize, BlurMaskFilter.Blur.NORMAL);
	        mPaint.setMaskFilter(mBlur);
	        
	        mPath = new Path();
	        mPath2 = new Path();
	        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}
    }
	
	public MyDrawViewEx(Context c, AppShared.LayerInfo layerInfo) {
		super(c);
		if(!getRootView().isInEditMode()) {
			mLayerInfo = layerInfo;
			mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setDither(true);
	        mPaint.setColor(mLayerInfo.LayerColor);
	        mPaint.setStyle(Paint.Style.STROKE);
	        mPaint.setStrokeCap(Paint.Cap.ROUND);
	        mPaint.setStrokeJoin(Paint.Join.ROUND);
	        float brushSize = mLayerInfo.BrushSize;
	        if(mLayerInfo.BrushSize == 1) brushSize = 1.2f;
	        mPaint.setStrokeWidth(brushSize);
	        mBlur = new BlurMaskFilter(mLayerInfo.BlurSize, BlurMaskFilter.Blur.NORMAL);
	        mPaint.setMaskFilter(mBlur);

	        // Both fields refer to the same Paint object, so a change made through one is seen
	        // through the other.
	        mPaintPrev = mPaint;
	        mPath = new Path();
	        mPath2 = new Path();
	        mBitmapPaint =  new Paint(Paint.DITHER_FLAG);
		}
    }
	    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Width = w;
        Height = h;
        // The first size change creates the bitmap and publishes it as the layer image; later ones
        // reuse it at whatever size it already has.
        if(mBitmap == null) {
        	mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        mCanvas = new Canvas(mBitmap);
	        
	        // Blank after each size change; it only gets content when a stroke is committed.
	        mBitmapPrev = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        mCanvasPrev = new Canvas(mBitmapPrev);
	       
	        mLayerInfo.LayerImage = mBitmap;
        }
        else {
        	mCanvas = new Canvas(mBitmap);
	        
	        mBitmapPrev = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        mCanvasPrev = new Canvas(mBitmapPrev);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if(getRootView().isInEditMode()) return;
    	
    	canvas.drawColor(Color.TRANSPARENT);
    	canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	if(getRootView().isInEditMode()) return;
    	
    	// An offscreen layer, so a CLEAR or other paint mode on the live path acts on the layer's
    	// bitmap, as the committed stroke will, and not on the window beneath.
    	canvas.saveLayer(null, null);
        canvas.drawColor(Color.TRANSPARENT);
        
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        
        // Children are drawn inside the same offscreen layer, above the bitmap and the live path.
        super.dispatchDraw(canvas);
        
        // Restoring composites the offscreen layer onto the view's canvas.
        canvas.restore();
    }
    
    /**
     * Drops any previous live path, so each touch down starts a new stroke at the touch point.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        sX = x;
        sY = y;
        mX = x;
        mY = y;
	}
	
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves under one pixel on both axes are ignored and do not update mX and mY, so small
		// moves add up until one axis reaches the tolerance.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The last point becomes the control point and the curve ends halfway to the new
			// point; from (10, 20) to (14, 24) the segment ends at (12, 22), smoothing the line
			// through the touch samples.
			mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	        mX = x;
	        mY = y;
		}
	}
	
	private void touch_up(float x, float y) {
	    // The stroke ends at the last accepted move point; the up event's own x and y are not
	    // added.
	    mPath.lineTo(mX, mY);
	    // commit the path to our offscreen
	    mCanvas.drawPath(mPath, mPaint);
	    
	    // kept for FillPath, then killed so we don't double draw
	    mPath2.set(mPath);
	    mPath.reset();
	    
	    // Draws the whole layer bitmap over mBitmapPrev with normal blending, so mBitmapPrev gets
	    // the latest commit on top of what it already held.
	    mCanvasPrev.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A locked layer still consumes every touch, so nothing beneath receives it, but draws
		// nothing.
		if(mLayerInfo.Locked) return true;
		
		float x = event.getX();
		float y = event.getY();
		
		// Other actions, such as cancel, change nothing and leave the live path as it is.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			
			case MotionEvent.ACTION_UP:
				touch_up(x, y);
				invalidate();
				break;
		}
		
		return true;
	}
    
    public void SetColor(int PenColor) {
        // The color is stored in the layer info as well, so ApplyLayerInfo keeps it.
        mLayerInfo.LayerColor = PenColor;
        mPaint.setColor(mLayerInfo.LayerColor);
    }
    
    public void SetClearMode() {
    	if(mLayerInfo.Locked) return;
        // The mode applies to the live path and to its commit, so with CLEAR each stroke erases
        // layer pixels along its shape.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    public void SetAddMode() {
        if(mLayerInfo.Locked) return;
        // A null xfermode returns drawing to normal source-over blending.
        mPaint.setXfermode(null);
    }
    
    public void SetPaintMode(PorterDuff.Mode Mode) {
        if(mLayerInfo.Locked) return;
        mPaint.setXfermode(new PorterDuffXfermode(Mode));
    }
    
    public void SetBrushMode(Paint.Style BrushMode) {
        if(mLayerInfo.Locked) return;
        // FillPath only fills the closed area with FILL or FILL_AND_STROKE; with STROKE it traces
        // the outline.
        mPaint.setStyle(BrushMode);
    }
    
    /**
     * Unlike SetColor, this and SetBlurSize change only mPaint and not mLayerInfo, so a later
     * ApplyLayerInfo puts back the layer's stored values.
     */
    public void SetBrushSize(int BrushSize) {
        if(mLayerInfo.Locked) return;
    	
        float nBrushSize = BrushSize;
        if(nBrushSize == 1) nBrushSize = 1.2f;
        mPaint.setStrokeWidth(nBrushSize);
    }
    
    public void SetBlurSize(int BlurSize) {
        if(mLayerInfo.Locked) return;
        mBlur = new BlurMaskFilter(BlurSize, BlurMaskFilter.Blur.NORMAL);
        mPaint.setMaskFilter(mBlur);
    }
    
    public void SetAlpha(int alpha) {
        if(mLayerInfo.Locked) return;
        mPaint.setAlpha(alpha);
    }
	
    public void ClearPaint() {
        if(mLayerInfo.Locked) return;
        mPath.reset();
        // CLEAR mode sets every pixel to transparent, whatever mode mPaint carries.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPaint.setShader(null);
        invalidate();
    }
	
	public void FillColor() {
        if(mLayerInfo.Locked) return;
        mPath.reset();
        // Uses the default source-over mode, so a partly transparent color blends over what the
        // bitmap already holds.
        mCanvas.drawColor(mPaint.getColor());
        mPaint.setShader(null);
        invalidate();
	}
	
    public void ClearPath() {
        if(mLayerInfo.Locked) return;
        mPath.reset();
        mCanvas.drawColor(Color.TRANSPARENT);
        mPaint.setShader(null);
        
        // Replaces the bitmap with a new blank one at the current view size, which becomes the
        // layer image.
        mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mLayerInfo.LayerImage = mBitmap;
        mPath2.reset();
        
        invalidate();
        // Marks that no stroke has been started since the clear.
        sX = -1;
        sY = -1;
        lX = -1;
        lY = -1;
    }
    
    public void FillPath() {
        if(mLayerInfo.Locked) return;
        
        // Closes the last stroke back to its start (sX, sY), then EVEN_ODD fill makes areas where
        // the outline crosses itself alternate between filled and empty.
        mPath2.lineTo(sX, sY);
        mPath2.setFillType(Path.FillType.EVEN_ODD);
        mPath2.close();
        
        // Draws with the current paint, so its style, color, blur and mode all apply.
        mCanvas.drawPath(mPath2, mPaint);
        invalidate();
    }
    
    /**
     * Reapplies color, brush size and blur from the layer info with the same 1-to-1.2 rule as the
     * constructors; unlike the setters it runs even when the layer is locked.
     */
    public void ApplyLayerInfo() {
        mPaint.setColor(mLayerInfo.LayerColor);
        float brushSize = mLayerInfo.BrushSize;
        if(mLayerInfo.BrushSize == 1) brushSize = 1.2f;
        mPaint.setStrokeWidth(brushSize);
        mBlur = new BlurMaskFilter(mLayerInfo.BlurSize, BlurMaskFilter.Blur.NORMAL);
        mPaint.setMaskFilter(mBlur);
	}
}
