/*
 * Describes one image layer by id and file path, with visibility, selection and a PorterDuff paint
 * mode, and derives bitmaps from that file on demand. Most getters decode the file again into
 * mBitmap on every call, while the adjusted bitmap is created once and reused until ClearImages or
 * SetBitmapAdjusted replaces it. SetBitmapAdjusted with ApplyChanges writes the adjusted bitmap
 * back to the path and reloads it, and toString gives a text form of id, path and mode.
 */
package com.velleren.photopop.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;

import com.velleren.photopop.UtilGeneralHelper;

public class ImageInfo {
	private String mPath;
	private long mId;
	private Bitmap mBitmap;
	private Bitmap mBitmapAdjusted;
	private Bitmap mThumb;
	private Bitmap mThumbPreview;
	private boolean mShow = true;
	private boolean mSelected = false;
	/**
	 * ADD unless a constructor or SetPaintMode sets another mode.
	 */
	private PorterDuff.Mode mPaintMode = PorterDuff.Mode.ADD;
	
	public ImageInfo() {
	}

	public ImageInfo(long id, String path, PorterDuff.Mode paintMode) {
		mPath = path;
		mId = id;
		mPaintMode = paintMode;
	}

	public ImageInfo(long id, String path, Bitmap bitmap) {
		mId = id;
		mPath = path;
		mBitmap = bitmap;
	}
        
	public ImageInfo(long id, String path) {
		mPath = path;
		mId = id;
	}
	
	public String GetPath() {
		return mPath;
	}
	
	public void SetPath(String mPath) {
		this.mPath = mPath;
	}
	
	public long GetId() {
		return mId;
	}
	
	public void SetId(long mId) {
		this.mId = mId;
	}
	
	public void SetSelected(boolean selected) {
		mSelected = selected;
	}
	
	public boolean IsSelected() {
		return mSelected;
	}
	
	public void SetShow(boolean show) {
		mShow = show;
	}
	
	public boolean IsShow() {
		return mShow;
	}
	
	public PorterDuff.Mode GetPaintMode() {
		return mPaintMode;
	}
	
	public void SetPaintMode(PorterDuff.Mode mode) {
		mPaintMode = mode;
	}
	
	public Bitmap GetBitmap_do_not_use_for_memory_issue() {
		try {
			// Decodes on every call and replaces the held bitmap; a file that cannot be decoded
			// gives null from BitmapFactory, and that null replaces it.
			mBitmap = BitmapFactory.decodeFile(mPath);
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
		
		return mBitmap;
	}
	
	public void SetBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	
	/**
	 * The preview is scaled fresh on each call and not stored; it is null when the file does not
	 * decode or an exception is thrown.
	 */
	public Bitmap GetThumbForPreview() {
		Bitmap result = null;
		
		try {
			mBitmap = BitmapFactory.decodeFile(mPath);
			
			if(mBitmap != null) {
				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();
				int w = 0;
				int h = 0;
				int request_size = UtilGeneralHelper.GetImagePreviewHeight();
				
				// keep the aspect ratio, the longer side gets the requested size
				if(width > height) {
					w = request_size;
					// For a 2000 x 1000 image and a requested size of 300, w is 300 and h is 300 /
					// 2000 * 1000 = 150.
					h = (int)((float)request_size / width * height);
				}
				else if(width < height) {
					h = request_size;
					w = (int)((float)request_size / height * width);
				}
				else {
					h = request_size;
					w = request_size;
				}
				
				result = UtilGeneralHelper.GetScaledBitmap(mBitmap, w, h);
			}
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
		
		return result;
	}
	
	public Bitmap GetThumb_do_not_use_for_memory_issue() {
		try {
			mBitmap = BitmapFactory.decodeFile(mPath);
			// The thumbnail is built only while mThumb is null; later calls still decode the file
			// but return the cached thumbnail.
			if(mBitmap != null && mThumb == null) {
				UtilGeneralHelper.LoadImageThumbSize();
				mThumb = UtilGeneralHelper.GetScaledBitmap(mBitmap, UtilGeneralHelper.LayerContainerWidth, UtilGeneralHelper.LayerContainerHeight);
			}
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
		
		return mThumb;
	}
	
	public Bitmap GetThumbAdjusted() {
		try {
			mBitmap = BitmapFactory.decodeFile(mPath);
			// Built from the decoded file only once; later calls keep the existing adjusted
			// bitmap, including any edits made to it.
			if(mBitmapAdjusted == null && mBitmap != null) {
				mBitmapAdjusted = UtilGeneralHelper.GetBitmapMutable(mBitmap);
			}
			UtilGeneralHelper.LoadImageThumbSize();
			// Rebuilt on every call from the adjusted bitmap, replacing the cached thumbnail.
			mThumb = UtilGeneralHelper.GetScaledBitmap(mBitmapAdjusted, UtilGeneralHelper.LayerContainerWidth, UtilGeneralHelper.LayerContainerHeight);
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
		
		return mThumb;
	}
	
	public void SetThumb(Bitmap mThumb) {
		this.mThumb = mThumb;
	}
	
	public Bitmap GetBitmapAdjusted() {
		try {
			mBitmap = BitmapFactory.decodeFile(mPath);
			if(mBitmapAdjusted == null && mBitmap != null) {
				mBitmapAdjusted = UtilGeneralHelper.GetBitmapMutable(mBitmap);
			}
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
		
		return mBitmapAdjusted;
	}
	
	/**
	 * With ApplyChanges false the bitmap is only held in memory; with true it is saved over the
	 * file and mBitmap is reloaded from it.
	 */
	public void SetBitmapAdjusted(Bitmap bitmap, boolean ApplyChanges) {
		mBitmapAdjusted = bitmap;
		if(ApplyChanges) {
			SaveImage();
			mBitmap = BitmapFactory.decodeFile(mPath);
		}
	}
	
	public void SaveImage() {
		try {
			// Returns the held adjusted bitmap when one exists, and builds it from the file only
			// otherwise.
			Bitmap b = GetBitmapAdjusted();
			// Saved to the original path at quality 100, as PNG for a .png file and as JPEG otherwise.
			UtilGeneralHelper.SaveBitmapToFile(b, mPath, mPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Recycles and drops the decoded, adjusted and thumbnail bitmaps; one already recycled is only
	 * dropped, and later getters decode from the path again.
	 */
	public void ClearImages() {
		try {
			if(mBitmap != null) {
				if(!mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
				mBitmap = null;
			}
			if(mBitmapAdjusted != null) {
				if(!mBitmapAdjusted.isRecycled()) {
					mBitmapAdjusted.recycle();
				}
				mBitmapAdjusted = null;
			}
			if(mThumb != null) {
				if(!mThumb.isRecycled()) {
					mThumb.recycle();
				}
				mThumb = null;
			}
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		String strLayerInfo = "";
		
		try {
			strLayerInfo = String.valueOf(GetId());
			strLayerInfo += ":::";
			
			strLayerInfo += GetPath();
			strLayerInfo += ":::";
			
			// Only ADD is written by name; every other mode, null included, is written as "null",
			// giving for example "7:::a.png:::add".
			if(mPaintMode == PorterDuff.Mode.ADD)
				strLayerInfo += "add";
			else
				strLayerInfo += "null";
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
		
		return strLayerInfo;
	}
}
