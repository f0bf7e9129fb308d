package com.velleren.photopop.imageutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velleren.photopop.AppShared;
import com.velleren.photopop.UtilGeneralHelper;

/**
 * DrawLayerView - A layer view that holds a layer bitmap, records brush strokes when it is the
 * master draw layer and applies selection and image filters to its bitmap.
 * 
 * The master draw layer only shows the live path; when the user lifts the finger the path is
 * handed to the DrawingPathListener so it can be drawn into the target layer.
 */

public class DrawLayerView extends FrameLayout {
	
    private BlurMaskFilter mBlurMaskFilter;
    private Context mContext;
	
	private Paint 		mPaint;
	private Path        mPath;
    private Paint       mBitmapPaint;
    private Rect        mBitmapRect;
    public  Rect        mLocation;
    private RectF		mBitmapDrawRect;
    private Path		mPathForBitmap;
	private Bitmap      mBitmap, mBitmapOriginal, mBitmapSaveForRedo;
    private Canvas      mCanvas;
	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 1;
	private int mWidth, mHeight;
	public  int Id = 0;
	private boolean mShow = true;
	private boolean mSelected = true;
	public  int mEditMode = 1;
	private boolean mDrawLayerMaster = false;
	private PorterDuff.Mode mPaintMode = null;
	private Paint.Style mBrushStyle = Paint.Style.STROKE;
	private int mReplaceColor = Color.argb(128, 255, 0, 255);
	private RectF  mDrawingRect;
	private AppShared.DrawingPathListener mDrawingPathListener;
	private AppShared.DrawingSelectionEvent mDrawingSelectionEvent;
	public enum UndoState { Undo, None, Redo};
	private UndoState mUndoState = UndoState.None;
	private boolean mSelectionFilterProcessing = false;
	private float sX = -1;
    private float sY = -1;
    private float lX = -1;
    private float lY = -1;
    private Bitmap mBitmapFiltered = null;
 
	public DrawLayerView (Context context, AttributeSet attrs) {
		this (context, attrs, 0);
		mContext = context;
	}

	public DrawLayerView(Context context) {
		this(context, null, 0);
		mContext = context;
	}

	
	public DrawLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
        SetBrushProperties();
        SetPaintMode(mPaintMode);
	}
	
	public DrawLayerView(Context context, Bitmap bitmap) {
		this(context, null, 0);
		mContext = context;
		if(bitmap != null){
			mBitmap = bitmap;
			mCanvas = new Canvas(mBitmap);
			// init ran before the bitmap was set, so the layer is centred in the container here.
			int left = (AppShared.LayerContainerWidth - mBitmap.getWidth()) / 2, top = (AppShared.LayerContainerHeight - mBitmap.getHeight()) / 2;
			mLocation.set(left, top, left + mBitmap.getWidth(), top + mBitmap.getHeight());
		}
	}

	private void init(){
		if(mPaint == null){
			mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		}
		mPaint.setDither(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        if(AppShared.PaintMode == 1){
        	mPaint.setStyle(Paint.Style.STROKE);
        }else if(AppShared.PaintMode == 2){
        	mPaint.setStyle(Paint.Style.FILL);
        }else{
        	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        if(AppShared.BrushType == 2){//erase mode
        	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }else{
        	mPaint.setXfermode(null);
        }
        
        mPath = new Path();
        
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        
        mPathForBitmap = new Path();
        mLocation = new Rect();
        int x = AppShared.LayerContainerWidth;
		int y = AppShared.LayerContainerHeight;
		
		if(mBitmap != null){
			mLocation.left = (x - mBitmap.getWidth()) / 2;
			mLocation.right = mLocation.left + mBitmap.getWidth();
			mLocation.top =  (y - mBitmap.getHeight()) / 2;
			mLocation.bottom = mLocation.top + mBitmap.getHeight();
		}else{
			mLocation.left = 0;
			mLocation.right = x;
			mLocation.top = 0;
			mLocation.bottom = y;
		}
	}

    /**
     * Clears out all resources used by this layer. 
     * 
     */
	public void Clear(){
		try{
			if(mBitmap != null){
	     		if(!mBitmap.isRecycled()){
	     			mBitmap.recycle();
	     		}
	     		mBitmap = null;
	     	}
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}
	
	public void Show(boolean b){
		mShow = b;
		if(b){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}
		invalidate();
	}
	
	/**
	 * The the current show/hide status of this layer as a boolean value
	 * 
	 * @return True if the layer is shown, otherwise false
	 */
	public boolean IsShowing(){
		return mShow;
	}
	
	/**
	 * Marks this layer as selected so drawing and selection operations apply to it.
	 * 
	 * @param yes True selects the layer, and False will clear the selection.
	 * 
	 */
	public void Select(boolean yes){
		mSelected = yes;
	}
	
	/**
	 * Is this the current layer that was selected
	 * 
	 * @return Current selection status as a boolean value
	 */
	public boolean IsSelected(){
		return mSelected;
	}
	
	public void MasterDrawLayer(boolean yes){
		mDrawLayerMaster = yes;
	}
	
	/**
	 * Checks to see if this DrawLayerView layer is the master draw layer, which is ready to draw on.
	 * 
	 * @return True if this layer can be drawn upon, and false if it cannot.
	 */
	public boolean IsMasterDrawLayer(){
		return mDrawLayerMaster;
	}
	
	/**
	 * Sets the DrawingPathListener object to the DrawLayerView so that when the user is done drawing (i.e. on touch up) that listener will be called.  
	 * 
	 *  @param listener The DrawingPathListener that handles the event when the user is done drawing.
	 */
	public void SetDrawingPathListener(AppShared.DrawingPathListener listener){
		mDrawingPathListener = listener;
	}
	
	public void SetDrawingSelectionEvent(AppShared.DrawingSelectionEvent mSelectionEvent){
	    this.mDrawingSelectionEvent = mSelectionEvent;
	}
	
	/**
	 * Screen point (x, y) is turned into layer pixels by subtracting the layer location. Example:
	 * location left=100, top=50 and a touch at (130,70) sample pixel (30,20). Every early exit
	 * still calls ProcessingFinishedEvent so the listener is always told the call is done.
	 */
	public void SetDrawingSelection(final float x, final float y, final int sensitivity){
	    try{
	    	if(mSelected == false){
	    		ProcessingFinishedEvent();
	    		return;
	    	}
	    	
	    	if(mSelectionFilterProcessing){
	    		ProcessingFinishedEvent();
	    		return;
	    	}
	    	
	    	if(isInRange(x, y) == false){
	    		ProcessingFinishedEvent();
	    		return;
	    	}
	    	
	    	// Set before the fill starts so a second tap arriving during the fill returns early;
	    	// every path below must clear it again.
	    	mSelectionFilterProcessing = true;
	    	Rect loc = GetLocation(); //So that we add the offset location of the layer to find the correct x and y
	    	int lx = (int)x - loc.left;
	    	int ly = (int)y - loc.top;

	    	// lx and ly are layer-local. isInRange accepts x equal to loc.right and y equal to
	    	// loc.bottom, which lie one past the last pixel, so getPixel throws there and the
	    	// catch below resets the processing flag.
	    	int originalColor = (mBitmapOriginal != null ? mBitmapOriginal : mBitmap).getPixel(lx, ly);
	    	
	    	ApplySelectionFilter(originalColor, mReplaceColor, lx, ly, sensitivity);
	    
		    invalidate();
		}catch(Exception Ex){
			Ex.printStackTrace();
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
		}
	}
	
	private boolean isInRange(float x, float y){
		Rect loc = GetLocation();
		if(x >= loc.left && x<= loc.right && y>= loc.top && y<= loc.bottom){
    		return true;
    	}
    	return false;
    }
	
	/**
	 * Marks the flood-filled region in the replace color. New masks are merged into
	 * mBitmapFiltered, so repeated taps grow one selection. The fill samples the original and the
	 * result is drawn over it, so earlier overlays are neither tinted twice nor sampled.
	 */
	public void ApplySelectionFilter(int colorToReplace, int replacementColor, int x, int y, int sensitivity){
		try{
			// The first edit keeps a copy of the untouched bitmap; UndoSelection and the Reset or
			// Restore calls go back to it.
			if(mBitmapOriginal == null)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			
			Bitmap bitMask = UtilImageProcessHelper.GetFloodFill(mBitmapOriginal, colorToReplace, replacementColor, x, y, sensitivity);
			if(bitMask != null){
				if(mBitmapFiltered != null){
					mBitmapFiltered = UtilImageProcessHelper.CombineMasks(mBitmapFiltered, bitMask);
				}else{
					mBitmapFiltered = bitMask.copy(Bitmap.Config.ARGB_8888, true);
				}
			}
			
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			Bitmap processedBitmap = mBitmapOriginal.copy(Bitmap.Config.ARGB_8888, true);
			final Canvas canvas = new Canvas(processedBitmap);
			// If the fill returned null on the first tap, mBitmapFiltered is still null and this
			// draw throws, which lands in the catch below.
			canvas.drawBitmap(mBitmapFiltered, 0, 0, paint);
			if(processedBitmap != null){
				SetBitmap(processedBitmap);
				invalidate();
				// This copy is the base that UpdateLayerAlpha fades, so alpha changes start from
				// the latest selection result.
				mBitmapSaveForRedo = processedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
		}catch(Exception Ex){
			Ex.printStackTrace();
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
		}
	}
	
	/**
	 * Drops the selection mask and puts back the bitmap saved before the first edit. Only a
	 * selected layer is reverted, but the mask is dropped either way.
	 */
	public void UndoSelection(){
		try{
			
			if(mSelectionFilterProcessing){
				ProcessingFinishedEvent();
	    		return;
			}
			
			if(mBitmapOriginal == null)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			
			
			mSelectionFilterProcessing = true;
			if(mBitmapFiltered != null)
				mBitmapFiltered = null;
			
			if(IsSelected()){
				AppShared.DrawLayerEvent.BitmapUpdated();
				// A mutable copy: the saved original is immutable and stays as it is for later undos.
				SetBitmap(mBitmapOriginal.copy(Bitmap.Config.ARGB_8888, true));
				invalidate();
				mBitmapSaveForRedo = null;
			}
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
			
		}catch(Exception Ex){
			Ex.printStackTrace();
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
		}
	}
	
	/**
	 * Recolors the masked pixels and then clears the mask, so a second call does nothing until a
	 * new selection is made. Color.TRANSPARENT gives the ClearSelection behavior.
	 */
	public void ReplaceSelectionColor(int colorToReplace){
		try{
			if(mSelectionFilterProcessing){
				ProcessingFinishedEvent();
	    		return;
			}
			
			if(mBitmapOriginal == null)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			
			if(mBitmapFiltered == null){
				ProcessingFinishedEvent();
				return;
			}
			
			mSelectionFilterProcessing = true;
			Bitmap processedBitmap = UtilImageProcessHelper.ReplaceColorByMask(mBitmap, mBitmapFiltered, colorToReplace);
			if(processedBitmap != null){
				AppShared.DrawLayerEvent.BitmapUpdated();
				SetBitmap(processedBitmap);
				invalidate();
				mBitmapSaveForRedo = processedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			mBitmapFiltered = null;
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
		}catch(Exception Ex){
			Ex.printStackTrace();
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
		}
	}
	
	//Inverts the selection
	public void InvertSelection(){
		try{
			if(mSelectionFilterProcessing){
				ProcessingFinishedEvent();
	    		return;
			}
			
			if(mBitmapOriginal == null)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			
			// With no selection yet, a fully transparent mask stands in, so inverting it marks the
			// whole layer.
			if(mBitmapFiltered == null)
				mBitmapFiltered = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			
			mSelectionFilterProcessing = true;
			Bitmap invertedMask = UtilImageProcessHelper.InvertSelection(mBitmapFiltered, mReplaceColor);
			if(invertedMask != null){
				mBitmapFiltered = invertedMask.copy(Bitmap.Config.ARGB_8888, true);
			}
			
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			// The inverted mask is drawn over the original and not over the current bitmap, so the
			// old overlay does not show under the new one.
			Bitmap processedBitmap = mBitmapOriginal.copy(Bitmap.Config.ARGB_8888, true);
			final Canvas canvas = new Canvas(processedBitmap);
			canvas.drawBitmap(mBitmapFiltered, 0, 0, paint);
			if(processedBitmap != null){
				SetBitmap(processedBitmap);
				invalidate();
				mBitmapSaveForRedo = processedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
		}catch(Exception Ex){
			Ex.printStackTrace();
			mSelectionFilterProcessing = false;
			ProcessingFinishedEvent();
		}
	}
	
	
	/**
	 * Opacity is always applied to the saved copy and never to the current bitmap, so repeated
	 * slider changes do not build on each other. The result is not saved back.
	 */
	public void UpdateLayerAlpha(int opacity){
		try{
			if(mBitmapOriginal == null)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			
			if(mBitmapSaveForRedo == null)
				mBitmapSaveForRedo = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			
			Bitmap processedBitmap = UtilImageProcessHelper.UpdateAlpha(mBitmapSaveForRedo, opacity);
			if(processedBitmap != null){
				AppShared.DrawLayerEvent.BitmapUpdated();
				SetBitmap(processedBitmap);
				invalidate();
			}
			ProcessingFinishedEvent();
		}catch(Exception Ex){
			Ex.printStackTrace();
			ProcessingFinishedEvent();
		}
	}
	
	public void ClearSelection(){
		try{
			ReplaceSelectionColor(Color.TRANSPARENT);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}
	
	
	/**
	 * Listeners only hear about selected layers. Every selection method calls this on all of its
	 * exit paths, including the catch blocks.
	 */
	public void ProcessingFinishedEvent(){
		if(IsSelected()){
			if(mDrawingSelectionEvent != null){
				mDrawingSelectionEvent.DrawingSelectionFinished();
			}
		}
	}
	
	/**
	 * Sets the drawing path and x,y values, updates the paint for the current mode and 
	 * draws the path into this layer's bitmap when the layer is selected.
	 *
	 * @param path
	 * @param x
	 * @param y
	 */
	public void SetDrawingPath(Path path, float x, float y){
		mX = x;
		mY = y;
		mPath = path;
		mPathForBitmap = path;
		 // PaintMode values other than 1 and 2 keep the previous style.
		 if(AppShared.PaintMode == 1){
	        	mPaint.setStyle(Paint.Style.STROKE);
	        }else if(AppShared.PaintMode == 2){
	        	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	        }
		
		if(AppShared.BrushType == 2){//erase mode
        	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }else{
        	mPaint.setXfermode(null);
        }
		if(mSelected){
			// When the layer sits at (0,0) no offset is needed, so the path is left unchanged.
			if(mLocation.left == 0 && mLocation.top == 0){
            	mCanvas.drawPath( mPath, mPaint);
            }else{
            	mPath.offset(-mLocation.left, -mLocation.top);
            	mCanvas.drawPath( mPath, mPaint);
            }
		}
		invalidate();
	}
	

	
	/**
	 * Sets the drawing path and x,y values of the path and draws it into this layer's 
	 * bitmap for the crop brush (SRC_OUT unless erasing).
	 *
	 * @param path
	 * 		Path object which is the path on the screen drawn with the crop brush
	 * @param x
	 * 		Current X location of the brush
	 * @param y
	 * 		Current Y location of the brush
	 */
	public void SetDrawingPathCropDraw(Path path, float x, float y){
		mX = x;
		mY = y;
		mPath = path;
		mPathForBitmap = path;
		 if(AppShared.PaintMode == 1){
	        	mPaint.setStyle(Paint.Style.STROKE);
	        }else if(AppShared.PaintMode == 2){
	        	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	        }
		
		if(AppShared.BrushType == 2){//erase mode
        	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }else{
        	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
		if(mSelected){
			if(mLocation.left == 0 && mLocation.top == 0){
            	mCanvas.drawPath( mPath, mPaint);
            }else{
            	mPath.offset(-mLocation.left, -mLocation.top);
            	mCanvas.drawPath( mPath, mPaint);
            }
		}
		invalidate();
	}
	
	public void SetBrushProperties(){
		mPaint.setColor(AppShared.ColorSaved);
		mPaint.setStrokeWidth(AppShared.BrushSize);
		// A blur size of 0 or less turns the blur off.
		if(AppShared.BlurSize > 0.0f){
			mBlurMaskFilter = new BlurMaskFilter(AppShared.BlurSize, BlurMaskFilter.Blur.NORMAL);
			mPaint.setMaskFilter(mBlurMaskFilter);
		}else{
			mPaint.setMaskFilter(null);
		}
		
		SetBrushStyle(mBrushStyle);
	}

    /**
     * Sets the paint mode which causes the PorterDuffXfermode to be updated for the current brush operation
     *
     * @param mode
     * 		PorterDuff.Mode to apply to the current brush
     */
	public void SetPaintMode(PorterDuff.Mode mode){
		mPaintMode = mode;
		if(mode == null){
			mPaint.setXfermode(null);
		}else{
			mPaint.setXfermode(new PorterDuffXfermode(mode));
		}
	}

    /**
     * Reinitializes the paint from the current AppShared brush settings and redraws the layer.
     *
     * @param brush
     * 		Not used
     * @param x
     * 		Not used
     * @param y
     * 		Not used
     */
	public void SetBrush(int brush, float x, float y){
		 // init() also replaces mPath, mPathForBitmap and mLocation; the location (and a Rect shared
		 // through SetLocation) is kept, so a moved or cropped layer stays where it is.
		 Rect location = mLocation;
		 init();
		 mLocation = location;
		 SetBrushProperties();
		 SetPaintMode(mPaintMode);
		 invalidate();
	}
	
	/**
	 * Changes the current brush style, e.g. Style.FILL or Style.STROKE.
	 *
	 * @param style
	 */
	public void SetBrushStyle(Paint.Style style){
		mPaint.setStyle(style);
	}

    /**
     * Returns the current base/layer bitmap.
     *
     */
	public Bitmap GetBaseBitmap(){
		return mBitmap;
	}
	
	/**
	 * Fills in the current layer with the specified color.
	 * 
	 * @param color
	 */
	public void FillColor(int color){
		try{
			mCanvas.drawColor(color);
			invalidate();
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}
	

	public Bitmap GetBaseBitmapOriginal(){
		return mBitmap;
	}
	
	/**
	 * Returns the layer bitmap; a visible view gets a transparent background first
	 *
	 */
	public Bitmap GetBitmap(){
		// Both branches return the same bitmap. A visible view first gets a transparent
		// background.
		if(getVisibility() == View.VISIBLE){
			setBackgroundColor(Color.TRANSPARENT);
			return mBitmap;
		}else{
			return mBitmap;
		}
	}

    /**
     * Gets a mutable ARGB_8888 copy of the layer bitmap, or null if there is none.
     *
     */
	public Bitmap GetBitmapCopy(){
		if(mBitmap == null)
			return null;
		
		return mBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	/**
	 * Returns a bitmap of the layer sized to the layer container. A smaller layer image is drawn 
	 * at the layer's location on an otherwise transparent bitmap.
	 *
	 */
	public Bitmap GetBitmapForPreview(){
		Bitmap bitmap;
		if(getVisibility() == View.VISIBLE){
			setBackgroundColor(Color.TRANSPARENT);
			bitmap = UtilGeneralHelper.GetViewBitmap(this);
		}else{
			bitmap = Bitmap.createBitmap(mBitmap);
		}
		
		// A bitmap that already has the container size is returned as is. A null capture falls
		// back to the raw layer bitmap.
		if(bitmap != null){
			if(bitmap.getWidth() == AppShared.LayerContainerWidth && bitmap.getHeight() == AppShared.LayerContainerHeight)
				return bitmap;
		}else{
			return mBitmap;
		}
		
		Bitmap bitmapFinal = Bitmap.createBitmap(AppShared.LayerContainerWidth, AppShared.LayerContainerHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapFinal);
		// Smaller captures are placed at the layer location. Example: a 200x100 layer at left=60,
		// top=40 fills x 60..259 and y 40..139.
		canvas.drawBitmap(bitmap, mLocation.left, mLocation.top, null);
		return bitmapFinal;
	}
	
	public Bitmap GetScaledBitmap(int reqWidth, int reqHeight){
		return UtilGeneralHelper.GetScaledBitmap(GetBitmap(), reqWidth, reqHeight);
	}
	
	public UndoState GetUndoState(){
		return mUndoState;
	}
	
	/**
	 * Sets the undo state to Undo.
	 */
	public void Undo(){
		try{
			if(mUndoState == UndoState.Undo) 
				return;
			
			mUndoState = UndoState.Undo;
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Only the master layer reports changes, and nothing is reported in select mode. Down maps to
	 * DrawStarted and up maps to BitmapUpdated.
	 */
	public void UpdateUndoList(boolean drawStarted){
		try{
			if(IsMasterDrawLayer()){
				
				if(AppShared.SelectMode)
					return;
				
				if(AppShared.DrawLayerEvent != null && drawStarted == false){
					AppShared.DrawLayerEvent.BitmapUpdated();
				}else if(AppShared.DrawLayerEvent != null && drawStarted == true){
					AppShared.DrawLayerEvent.DrawStarted();
				}
			}
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the undo state to Redo.
	 */
	public void Redo(){
		try{
			if(mUndoState == UndoState.Redo) 
				return;
			
			mUndoState = UndoState.Redo;
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}

    /**
     * Keeps copies of the current bitmap as the original and as the redo backup.
     */
	public void BackupBitmap(){
		try{
			mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			mBitmapSaveForRedo = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Every bitmap swap goes through here so that mCanvas and mBitmapRect follow the new bitmap.
	 * Null ends up in the catch block with mBitmap already set to null.
	 */
	public void SetBitmap(Bitmap bitmap){
		try{
			mBitmap = bitmap;
			mCanvas = new Canvas(mBitmap);     
			mBitmapRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Gets the rectangle that defines the location of this layer's image in the layer container
	 *
	 * @return Rect object which describes the location in the current layer
	 */
	public Rect GetLocation(){
		if(mLocation == null){
			mLocation = new Rect();
			mLocation.left = 0;
			mLocation.top = 0;
			mLocation.right = mBitmap == null ? getWidth() : mBitmap.getWidth();
			mLocation.bottom = mBitmap == null ? getHeight() : mBitmap.getHeight();
		}
		return mLocation;
	}
	
	/**
	 * Gets a copy of the rectangle that defines the location of this layer's image in the layer container
	 *
	 * @return Rect object which describes the location in the current layer
	 */
	public Rect GetLocationCopy(){
		if(mLocation == null){
			mLocation = new Rect();
			mLocation.left = 0;
			mLocation.top = 0;
			mLocation.right = mBitmap == null ? getWidth() : mBitmap.getWidth();
			mLocation.bottom = mBitmap == null ? getHeight() : mBitmap.getHeight();
		}
		Rect loc = new Rect();
		loc.left = mLocation.left;
		loc.top = mLocation.top;
		loc.right = mLocation.right;
		loc.bottom = mLocation.bottom;
		return loc;
	}
	
	/**
	 * Sets the current layers location to the updated values set here. 
	 *
	 */
	public void SetLocation(int left, int top, int right, int bottom){
		if(mLocation == null){
			mLocation = new Rect();
			mLocation.left = 0;
			mLocation.top = 0;
			mLocation.right = AppShared.LayerContainerWidth;
			mLocation.bottom = AppShared.LayerContainerHeight;
		}
		mLocation.left = left;
		mLocation.top = top;
		mLocation.right = right;
		mLocation.bottom = bottom;
	}
	
	/**
	 * Sets the current layers location to the given rectangle. 
	 *
	 */
	public void SetLocation(Rect loc){
		// Keeps the caller's Rect object. Later crops and moves change the caller's Rect too.
		mLocation = loc;
	}
	
	/**
	 * Sets the current edit mode. With mode 0 the layer is neither drawn nor handles touches.
	 *
	 */
	public void SetEditMode(int editMode){
		mEditMode = editMode;
	}
	
	/**
	 * Gets the raw image without doing anything from it. The image/bitmap is exactly what is being worked on and edited in the current layer.
	 * 
	 * @return the bitmap that is being worked on as the currentlayer
	 */
	public Bitmap GetImage(){
		return mBitmap;
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	    int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

	    // The layer always fills its container.
	    setMeasuredDimension(parentWidth, parentHeight);

	    mWidth = parentWidth;
	    mHeight = parentHeight;
	}
	
	/**
	 * Rebuilds the layer as a container-sized bitmap with the trimmed image drawn at its old
	 * screen position, and then resets the location to the full container. It always returns
	 * false.
	 */
	public boolean FitLayerToPop(){
		try{
			int x = AppShared.LayerContainerWidth;
			int y = AppShared.LayerContainerHeight;
			
			Bitmap layerForPop = Bitmap.createBitmap(AppShared.LayerContainerWidth, AppShared.LayerContainerHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(layerForPop);
			
			Rect borderRect = getBitmapBound();
			
			// Throws when the bound is empty, for example on a fully transparent layer. The catch
			// then leaves mBitmap and mCanvas unchanged.
			Bitmap trimmed = Bitmap.createBitmap(borderRect.width(), borderRect.height(), mBitmap.getConfig());
			Canvas compositeCanvas = new Canvas(trimmed);
			compositeCanvas.drawBitmap(mBitmap, borderRect, new Rect(0, 0, trimmed.getWidth(), trimmed.getHeight()), null);
			
			Rect rectToDraw = new Rect();
			rectToDraw.left = mLocation.left + borderRect.left;
			rectToDraw.top = mLocation.top + borderRect.top;
			rectToDraw.right = rectToDraw.left + borderRect.width();
			rectToDraw.bottom = rectToDraw.top + borderRect.height();
			canvas.drawBitmap(trimmed, new Rect(0, 0, trimmed.getWidth(), trimmed.getHeight()), rectToDraw, null);
			
			// SetBitmap moves mCanvas and mBitmapRect to the new bitmap.
			SetBitmap(layerForPop);
			mLocation.left = 0;
			mLocation.right = x;
			mLocation.top = 0;
			mLocation.bottom = y;
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
		return false;
	}

    /**
     * Crops the layer bitmap to the bounds of its non-transparent pixels and moves the layer
     * location by the same offset.
     *
     * @return
     * 		True means the layer was cropped and false means that there was an error
     */
	public boolean CropLayerToImage(){
		try{
			boolean gotCrop = true;
			
			int x = AppShared.LayerContainerWidth;
			int y = AppShared.LayerContainerHeight;
			
			if(mBitmap != null){
				Rect borderRect = getBitmapBound();
				Bitmap trimmed = Bitmap.createBitmap(borderRect.width(), borderRect.height(), mBitmap.getConfig());
				mCanvas = new Canvas(trimmed);	
				mCanvas.drawBitmap(mBitmap, borderRect, new Rect(0, 0, trimmed.getWidth(), trimmed.getHeight()), null);
				mBitmap = trimmed;
				// Left and top must move before right and bottom are worked out, because right and
				// bottom are built from the new left and top.
				mLocation.left = mLocation.left + borderRect.left;
				mLocation.right = mLocation.left + borderRect.width();
				mLocation.top = mLocation.top + borderRect.top;
				mLocation.bottom = mLocation.top + borderRect.height();
			}else{
				mLocation.left = 0;
				mLocation.right = x;
				mLocation.top = 0;
				mLocation.bottom = y;
			}
			
			return gotCrop;
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the box of non-transparent pixels; right and bottom are one past the last column and
	 * row, as in any Rect. Example: a single opaque pixel at (3,5) gives left=3, top=5, right=4,
	 * bottom=6, so width() and height() are 1.
	 */
	private Rect getBitmapBound(){
		// A null bitmap returns an all-zero rect, and callers then build a 0x0 bitmap from it.
		int Top = 0, Bottom = 0, Left = 0, Right=0;
		Rect rect = new Rect();
		try{
			if(mBitmap == null)
				return rect;
			
			int xLen = mBitmap.getWidth();
	  	   	int yLen = mBitmap.getHeight();
	  	   	
	  	   	//Leftmost column with a non-transparent pixel, over all rows
	  	   	Left = xLen;
	  	   	// Each row is scanned only up to the current Left, and both loops stop early once
	  	   	// column 0 is reached.
	  	   	for(int i=0; i<yLen; i++){
	  	   		for(int j=0; j<xLen; j++) {
	    	    		if((j <= Left) && mBitmap.getPixel(j,i) != 0) {
	    	    			if( j < Left ) Left = j;
	    	    			if(Left == 0) break;
	    	    		}
	    	  	}
	  	   		if(Left == 0) break;
	  	   	}
	
	      	//First row from the top with a non-transparent pixel
	      	Top = yLen;
	      	// Stops at the first row after the one that set Top, so the scan ends at the topmost
	      	// opaque row.
	      	for(int i=0; i<yLen; i++) {
	      		for(int j=0; j<xLen; j++) {
	      			if(mBitmap.getPixel(j,i) != 0) {
	      				if( i < Top ) Top = i;
	      			}else if(Top == 0){
	      				break;
	      			}
	      	  	}
	      		if(Top == 0 || i > Top) break;
	      	}
	
	      	//Rightmost column with a non-transparent pixel, over all rows
	      	Right = 0;
	      	for(int i=0; i<yLen; i++) {
	      	 	// Column 0 is never visited, so a layer opaque only in column 0 keeps Right at 0.
	      	 	for(int j=xLen-1; j>0; j--) {
	      	 		if(mBitmap.getPixel(j,i) == 0) continue;
	      	 		if( j > Right ) {
	      	 			Right = j;
	      	 			break;
	      	 		}
	      	 		if(Right == xLen - 1) break;
	      	  	}
	      	 	if(Right == xLen - 1) break;
	      	}
	
	    	//First row from the bottom with a non-transparent pixel
	    	Bottom = 0;
	    	// Row 0 is never visited; the loop ends once a lower row has been found.
	    	for(int i=yLen-1; i>0; i--) {
	    		for(int j=0; j<xLen; j++) {
	    			if(mBitmap.getPixel(j,i) == 0) continue;
	    			if( i > Bottom ) {
	    				Bottom = i;
	    				break;
	    			}
	    			if(Bottom == yLen - 1) break;
	    	  	}
	    		if(Bottom == yLen - 1 || Bottom > i) break;
	    	}
			rect.left = Left;
			rect.top = Top;
			rect.right = Right + 1;
			rect.bottom = Bottom + 1;
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
		return rect;
	}
	
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);

	    mWidth = w;
	    mHeight = h;
	    
	    mDrawingRect = new RectF();
	    mDrawingRect.left = 0;
	    mDrawingRect.right = w;
	    mDrawingRect.top = 0;
	    mDrawingRect.bottom = h;

	    if(mBitmap == null){
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);     
            mBitmapRect = new Rect(0, 0, w, h);
            mBitmapDrawRect = new RectF(0, 0, w, h);
            mLocation = new Rect(0, 0, w, h);
	    }else{
	    	mBitmapRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	    	mBitmapDrawRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	    	if(mLocation == null){
	    		Rect loc = new Rect();
	    		// A bitmap that was supplied is centered in the container. Example: a 600x400
	    		// container and a 400x300 bitmap give (100,50)-(500,350).
	    		loc.left = (AppShared.LayerContainerWidth - mBitmap.getWidth()) / 2;
	    		loc.right = loc.left + mBitmap.getWidth();
	    		loc.top = (AppShared.LayerContainerHeight - mBitmap.getHeight()) / 2;
	    		loc.bottom = loc.top + mBitmap.getHeight();
	    		mLocation = loc;
	    	}
	    }
	}
	
	@Override protected void onDraw(Canvas canvas) {
		if(getRootView().isInEditMode())
		    return;
		
		if(mSelected == false || mShow == false || mEditMode == 0)
			return;
		
        try{
        	super.onDraw(canvas);
        	// Asks for a new frame on every draw, so the view redraws without pause while it is
        	// visible.
        	invalidate();//So that the view keeps redrawing itself
        }catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override protected void dispatchDraw(Canvas canvas){
		
		if(getRootView().isInEditMode())
		    return;
		
		// The master layer clears itself and draws only the live stroke. The finished stroke is
		// handed off in touch_up.
		if(IsMasterDrawLayer()){//The master layer only shows the live path
			canvas.save();
			canvas.drawColor(Color.TRANSPARENT);
			canvas.drawPath(mPath, mPaint);
			super.dispatchDraw(canvas);
			canvas.restore();
			return;
	     }
		
		if(mShow == false || mEditMode == 0)
			return;
		
		if(mBitmap == null)
			return;
		
		canvas.save();
		canvas.drawColor(AppShared.ColorLayerViewBackground);
	    // Source and destination are the same rect, so the bitmap is drawn unscaled at the view
	    // origin.
	    canvas.drawBitmap(mBitmap, mBitmapRect, mBitmapRect, mBitmapPaint);	   
		
		super.dispatchDraw(canvas);
		
		canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	// Consumes every touch, even on layers that are not the master or are hidden, so touches
    	// never pass through to the views behind.
    	if(mDrawLayerMaster == false)
    		return true;

		 if(mShow == false || mEditMode == 0)
				return true;
		    
		        float x = event.getX();
		        float y = event.getY();
		      
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	mUndoState = UndoState.None;
		            	UpdateUndoList(true);

		                touch_start(x, y);
		                invalidate();
		                if(IsMasterDrawLayer() && AppShared.SelectMode && mDrawingSelectionEvent != null)
		                	mDrawingSelectionEvent.DrawingSelectionChanged(x, y);
		                break;
		                
		            case MotionEvent.ACTION_MOVE:
		                touch_move(x, y);
		                invalidate();
		                break;
		                
		            case MotionEvent.ACTION_UP:
		                touch_up(x, y);
		                invalidate();
		            	UpdateUndoList(false);
		            	mUndoState = UndoState.None;

		                break; 
    
		            }   
		        return true;
		    }
    
    private void touch_start(float x, float y) {
    	
    	 if(AppShared.PaintMode == 1){
         	mPaint.setStyle(Paint.Style.STROKE);
         }else if(AppShared.PaintMode == 2){
         	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
         }
        
    	if(AppShared.BrushType == 2){//erase mode
    		// On the master layer, erasing is shown as a replace-color stroke because clearing an
    		// empty layer would show nothing. Other layers clear pixels.
    		if(IsMasterDrawLayer()){
    			mPaint.setColor(mReplaceColor);
    		}else{
    			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    		}
    	}else{
    		mPaint.setXfermode(null);
        }
    	mPath.reset();
    	mPathForBitmap.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        if(IsMasterDrawLayer())
        	invalidate(); //So that the path can immediately be seen
    }
    
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves smaller than 1px on both axes are ignored. In freehand mode the curve runs through
        // midpoints. Example: from (10,10) to (14,10) it curves toward (12,10).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
        	if(AppShared.LineMode == 3){//Draw freehand
	       	    mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
        	}else if(AppShared.LineMode == 0){//draw a straight line from where the first point touched to the next point
        		if(x == mX && y == mY){
        			
        		}else{
        			if(IsMasterDrawLayer()){
        				mCanvas.drawColor(Color.TRANSPARENT);
        			}
        			mPath.reset();
       	    		mPath.moveTo(mX, mY);
        			mPath.lineTo(x, y);
        		}
        	}else if(AppShared.LineMode == 1){
        		if(IsMasterDrawLayer()){
    				mCanvas.drawColor(Color.TRANSPARENT);
    			}
        		mPath.reset();
       	    	mPath.moveTo(mX, mY);
       	    	mPath.lineTo(x, mY);
       	    	mPath.lineTo(x, y);
       	    	mPath.lineTo(mX, y);
       	    	mPath.lineTo(mX, mY);
       	    }else if(AppShared.LineMode == 2){
       	    	if(IsMasterDrawLayer()){
    				mCanvas.drawColor(Color.TRANSPARENT);
    			}
       	    	mPath.reset();
       	    	mPath.moveTo(mX, mY);
       	    	RectF rf = new RectF(mX, mY, x, y);
    	    	// The oval's direction follows which way the drag goes along x.
    	    	if(x < mX){
    	    		mPath.addOval(rf, Path.Direction.CCW);
    	    	}else{
    	    		mPath.addOval(rf, Path.Direction.CW);
    	    	}
            }
        	
        	if(IsMasterDrawLayer()){
        		invalidate(); //So that the path can immediately be seen
        	}
        }
    }
    
    private void touch_up(float x, float y) {
    	if(AppShared.LineMode == 3){//Draw freehand
       	    mPath.lineTo(mX, mY);
    	}else if(AppShared.LineMode == 0){//draw a straight line from where the first point touched to the next point
    		if(x == mX && y == mY){
    			
    		}else{
    			if(IsMasterDrawLayer()){
    				mCanvas.drawColor(Color.TRANSPARENT);
    			}
    			mPath.reset();
   	    		mPath.moveTo(mX, mY);
    			mPath.lineTo(x, y);
    		}
    	}else if(AppShared.LineMode == 1){
    		if(IsMasterDrawLayer()){
				mCanvas.drawColor(Color.TRANSPARENT);
			}
    		mPath.reset();
   	    	mPath.moveTo(mX, mY);
   	    	mPath.lineTo(x, mY);
   	    	mPath.lineTo(x, y);
   	    	mPath.lineTo(mX, y);
   	    	mPath.lineTo(mX, mY);
   	    }else if(AppShared.LineMode == 2){
   	    	if(IsMasterDrawLayer()){
				mCanvas.drawColor(Color.TRANSPARENT);
			}
   	    	mPath.reset();
   	    	mPath.moveTo(mX, mY);
   	    	RectF rf = new RectF(mX, mY, x, y);
	    	if(x < mX){
	    		mPath.addOval(rf, Path.Direction.CCW);
	    	}else{
	    		mPath.addOval(rf, Path.Direction.CW);
	    	}
        }
        
    	// Both fields point to the same Path object, so the resets below clear what the listener
    	// received. The listener must draw or copy it before returning. A null listener throws
    	// here.
    	mPathForBitmap = mPath;//The path rendered onto lower layers is the one just drawn
    	mDrawingPathListener.onDrawingPath(mPathForBitmap, mX, mY);
       
        mPath.reset();
        mPathForBitmap.reset();
        if(AppShared.BrushType == 2){
        	if(IsMasterDrawLayer()){
        	mPaint.setColor(AppShared.ColorSaved);}
        }
		
		if(IsMasterDrawLayer()){
			mCanvas.drawColor(Color.TRANSPARENT);
		}//To clear out the cached bitmap so the ghost image is cleared out
    }
    
    
    
	public void ResetFilter(ProgressDialog pdProcess){
		try{
			SetBitmap(mBitmapOriginal.copy(Bitmap.Config.ARGB_8888, true));
			invalidate();
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
			if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}

	public void RestoreOriginal(ProgressDialog pdProcess){
		try{
			SetBitmap(mBitmapOriginal.copy(Bitmap.Config.ARGB_8888, true));
			invalidate();
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	/**
	 * With reapply=true the filter keeps running from the saved original, so a slider can be tried
	 * many times. With false the result becomes the new original. The selection mask is passed in
	 * as mBitmapFiltered.
	 */
	public void ApplyExposure(ProgressDialog pdProcess, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap exposureEffectBitmap = UtilImageProcessHelper.getExposureFiltered(mBitmapOriginal, mBitmapFiltered);
			if(exposureEffectBitmap != null){
				SetBitmap(exposureEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}

	
	public void ApplyBrightness(ProgressDialog pdProcess, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap brightnessEffectBitmap = UtilImageProcessHelper.getBrightnessFiltered(mBitmapOriginal, mBitmapFiltered);
			if(brightnessEffectBitmap != null){
				SetBitmap(brightnessEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyContrast(ProgressDialog pdProcess, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap contrastEffectBitmap = UtilImageProcessHelper.getContrastFiltered(mBitmapOriginal, mBitmapFiltered);
			if(contrastEffectBitmap != null){
				SetBitmap(contrastEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyCrystallize(ProgressDialog pdProcess, int val, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap crystallizeEffectBitmap = UtilImageProcessHelper.getCrystallizeFiltered(mBitmapOriginal, mBitmapFiltered, val);
			if(crystallizeEffectBitmap != null){
				SetBitmap(crystallizeEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyGlow(ProgressDialog pdProcess, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap glowEffectBitmap = null;
			// GlowAmount is read as a percentage. Example: 35 becomes 0.35.
			glowEffectBitmap = UtilImageProcessHelper.getGlowFiltered(mBitmapOriginal, mBitmapFiltered, ((float)AppShared.GlowAmount / 100));
           if(glowEffectBitmap != null){
				SetBitmap(glowEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyColorHalftone(ProgressDialog pdProcess, int val, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap halftoneEffectBitmap = UtilImageProcessHelper.getColorHalftoneFiltered(mBitmapOriginal, mBitmapFiltered, val);
			if(halftoneEffectBitmap != null){
				SetBitmap(halftoneEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyHueAdd(ProgressDialog pdProcess, int val, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap hueEffectBitmap = UtilImageProcessHelper.getHSVFiltered(mBitmapOriginal, mBitmapFiltered, val);
			if(hueEffectBitmap != null){
				SetBitmap(hueEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyGray(ProgressDialog pdProcess, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap grayEffectBitmap = UtilImageProcessHelper.getGrayscaleFilteredAlphaTransparent(mBitmapOriginal, mBitmapFiltered);
			if(grayEffectBitmap != null){
				SetBitmap(grayEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	/**
	 * Colorize works only from the original; the selection mask is not passed in.
	 */
	public void ApplyColorize(ProgressDialog pdProcess, int val, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap colorizeEffectBitmap = UtilImageProcessHelper.GetColorize(mBitmapOriginal, val);
			if(colorizeEffectBitmap != null){
				SetBitmap(colorizeEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyEdge(ProgressDialog pdProcess, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap edgeEffectBitmap = UtilImageProcessHelper.getEdgeFiltered(mBitmapOriginal, mBitmapFiltered);
			if(edgeEffectBitmap != null){
				SetBitmap(edgeEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyInvert(ProgressDialog pdProcess, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap invertEffectBitmap = UtilImageProcessHelper.getInvertFiltered(mBitmapOriginal, mBitmapFiltered);
			if(invertEffectBitmap != null){
				SetBitmap(invertEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	/**
	 * Only the radius is used for the blur.
	 */
	public void ApplyBlur(ProgressDialog pdProcess, boolean reapply, float radius, BlurMaskFilter.Blur blur){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap blurBitmap = UtilImageProcessHelper.BlurImage(mBitmapOriginal, radius);
			
			if(blurBitmap != null){
				SetBitmap(blurBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	/**
	 * The sharpen helper is not passed the amount.
	 */
	public void ApplySharpen(ProgressDialog pdProcess, boolean reapply, float amount){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			Bitmap sharpenEffectBitmap = UtilImageProcessHelper.getSharpenFiltered(mBitmapOriginal, mBitmapFiltered);
			if(sharpenEffectBitmap != null){
				SetBitmap(sharpenEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
	public void ApplyTile(ProgressDialog pdProcess, int tileDivide, boolean reapply){
		try{
			if(mBitmapOriginal == null){
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
			}
			
			// The tile size comes from dividing the bitmap size by the tile count. Example:
			// 800x600 with tileDivide=4 gives 200x150 tiles. A value of 0 throws
			// ArithmeticException, which the catch handles.
			int width = mBitmapOriginal.getWidth() / tileDivide;
			int height = mBitmapOriginal.getHeight() / tileDivide;
			Bitmap tileEffectBitmap = UtilImageProcessHelper.getTileFiltered(mBitmapOriginal, mBitmapFiltered, width, height, tileDivide);
			
			if(tileEffectBitmap != null){
				SetBitmap(tileEffectBitmap);
				invalidate();
			}
			
			if(reapply == false)
				mBitmapOriginal = Bitmap.createBitmap(mBitmap);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}finally{
		     if(pdProcess != null && pdProcess.isShowing()){
		        pdProcess.dismiss();
		     }
		}
	}
	
    public interface DrawLayerViewEvent { 
        void BitmapUpdated();
        void DrawStarted();
    }
}
