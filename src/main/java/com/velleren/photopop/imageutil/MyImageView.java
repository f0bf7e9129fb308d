/*
 * Shows a file as a placeholder icon picked from its extension, then for images, the listed media
 * extensions and apks replaces that icon with a thumbnail bitmap. The constructor that takes a
 * path and Load both set the shared fields (path, File, size limits, icon). Each then calls
 * PrepareIconAndCheckImageLoadable to set the icon and decide whether a bitmap can be made, and if
 * one can, posts LoadImageRunnable on the view's Handler. LoadImage runs afterwards, reads those
 * same fields and sets the bitmap, so the icon stays visible until the thumbnail is ready.
 */
package com.velleren.photopop.imageutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velleren.photopop.R;
import com.velleren.photopop.UtilGeneralHelper;

import java.io.File;

public class MyImageView extends ImageView {

	public String mImagePath;
	public File mFile;
	/**
	 * Set true by PrepareIconAndCheckImageLoadable for .jpg, .png and .gif paths; Load clears it
	 * first.
	 */
	public boolean mImageRecords = false;
	public int mPosition = 0;
	public int mIcon = 0;
	/**
	 * When true, SetImage shows mIcon; otherwise it shows mBitmap.
	 */
	public boolean mUseIcon = false;
	public Bitmap mBitmap = null;
	/**
	 * These bounds go to GetThumbnailSize, and only for image files.
	 */
	public int mMaxWidth;
	public int mMaxHeight;

	private Context mContext;
	private Resources mResources;

	/**
	 * Built with the constructing thread's Looper, so the posted load runs later on that same
	 * thread, not in the background.
	 */
	public final Handler LoadImageHandler = new Handler();
	public final Runnable LoadImageRunnable = new Runnable() {
		public void run() {
			LoadImage();
		}
	};

	public MyImageView(Context context) {
		super(context);
		mContext = context;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (this.getRootView().isInEditMode()) {
			mIcon = R.drawable.ic_action_picture;
			mUseIcon = true;
		}
		Init(context);
	}

	public MyImageView(Context context, int pos, int icon, String imagePath,
			int maxWidth, int maxHeight) {
		super(context);
		// Edit mode or a null path shows an icon only, and a negative icon selects the default
		// picture icon.
		if (this.getRootView().isInEditMode() || imagePath == null) {
			Init(context);
			if (icon < 0) {
				mIcon = R.drawable.ic_action_picture;
			} else {
				mIcon = icon;
			}
			mUseIcon = true;
			mPosition = pos;
			mMaxWidth = maxWidth;
			mMaxHeight = maxHeight;
			SetImage();
		} else {
			try {
				mPosition = pos;
				mMaxWidth = maxWidth;
				mMaxHeight = maxHeight;
				mContext = context;
				mResources = context.getResources();
				mUseIcon = false;
				mImagePath = imagePath;
				mFile = new File(mImagePath);
				if (PrepareIconAndCheckImageLoadable()) {
					// Removing first keeps at most one pending load for this view.
					LoadImageHandler.removeCallbacks(LoadImageRunnable);
					LoadImageHandler.post(LoadImageRunnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void Load(int pos, boolean useIcon, int icon, String imagePath,
			int maxWidth, int maxHeight) {
		mPosition = pos;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mUseIcon = useIcon;
		mImageRecords = false;
		if (imagePath == null) {
			if (icon < 0) {
				mIcon = R.drawable.ic_action_picture;
			} else {
				mIcon = icon;
			}
			mUseIcon = true;
		}
		try {
			mImagePath = imagePath;
			// An empty path is treated like a null one: there is no File and only an icon is
			// shown.
			if (mImagePath != null && mImagePath.length() > 0) {
				mFile = new File(mImagePath);
			} else {
				mFile = null;
				mUseIcon = true;
			}
			// This checks the useIcon argument, so a caller passing true skips the bitmap load
			// even for a loadable file and keeps the extension icon.
			if (PrepareIconAndCheckImageLoadable() && !useIcon) {
				// Repeated Load calls therefore queue at most one load, and it reads whichever
				// path the fields hold when it runs.
				LoadImageHandler.removeCallbacks(LoadImageRunnable);
				LoadImageHandler.post(LoadImageRunnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Init(Context context) {
		try {
			mContext = context;
			mResources = context.getResources();
			mIcon = R.drawable.ic_action_picture;
			// Also keeps a decoded copy of the default icon in mBitmap.
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					mIcon);
			mUseIcon = true;
			SetImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetImage() {
		try {
			if (mUseIcon) {
				setImageResource(mIcon);
			} else {
				setImageBitmap(mBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Picks the placeholder icon; returns true when LoadImage can produce a
	// bitmap (images, videos, apks).
	public boolean PrepareIconAndCheckImageLoadable() {
		boolean okay = true;
		try {
			// Extension checks are case-sensitive, so a name ending in .JPG falls through to the
			// unknown icon and is not loaded.
			if (mFile != null) {
				// Directories are never loaded; they get the collection icon.
				if (mFile.isDirectory()) {
					okay = false;
					mIcon = R.drawable.ic_action_collection;
				} else if (mImagePath.endsWith(".jpg")
						|| mImagePath.endsWith(".png")
						|| mImagePath.endsWith(".gif")) {
					mIcon = R.drawable.ic_action_picture;
					mImageRecords = true;
				} else if (mImagePath.endsWith(".mp4")
						|| mImagePath.endsWith(".mp3")
						|| mImagePath.endsWith(".mov")
						|| mImagePath.endsWith(".avi")) {
					mIcon = R.drawable.ic_action_video;
				} else if (mImagePath.endsWith(".apk")) {
					mIcon = R.drawable.sym_def_app_icon;
				} else if (mImagePath.endsWith(".pdf")) {
					okay = false;
					mIcon = R.drawable.ic_menu_list_pdf;
				} else if (mImagePath.endsWith(".zip")
						|| mImagePath.endsWith(".gz")
						|| mImagePath.endsWith(".7z")
						|| mImagePath.endsWith(".rz")
						|| mImagePath.endsWith(".rar")
						|| mImagePath.endsWith(".tar")) {
					okay = false;
					mIcon = R.drawable.ic_menu_list_zip;
				} else if (mImagePath.endsWith(".xlsx")
						|| mImagePath.endsWith(".xls")) {
					okay = false;
					mIcon = R.drawable.ic_menu_list_xls;
				} else if (mImagePath.endsWith(".gpx")
						|| mImagePath.endsWith(".gpx")) {
					okay = false;
					mIcon = R.drawable.ic_action_place;
				} else if (mImagePath.endsWith(".txt")
						|| mImagePath.endsWith(".htm")
						|| mImagePath.endsWith(".html")
						|| mImagePath.endsWith(".doc")
						|| mImagePath.endsWith(".xml")
						|| mImagePath.endsWith(".csv")
						|| mImagePath.endsWith(".docx")
						|| mImagePath.endsWith(".rtf")) {
					okay = false;
					mIcon = R.drawable.ic_menu_list_txt;
				} else {
					okay = false;
					mIcon = R.drawable.ic_menu_list_unknown;
				}
			} else {
				// With no file, the unknown icon is shown directly and the method returns before
				// the final setImageResource.
				mIcon = R.drawable.ic_menu_list_unknown;
				setImageResource(R.drawable.ic_menu_list_unknown);
				okay = false;
				return okay;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while classifying reports the file as not loadable.
			return false;
		}
		try {
			// Shows the chosen icon at once; LoadImage replaces it later when okay is true.
			setImageResource(mIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return okay;
	}

	private void LoadImage() {
		try {
			// Uses the same extension groups as PrepareIconAndCheckImageLoadable, which returns
			// true only when mFile, and so mImagePath, was set.
			if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png")
					|| mImagePath.endsWith(".gif")) {
				mBitmap = UtilGeneralHelper.GetThumbnailSize(mImagePath,
						mMaxWidth, mMaxHeight);
			} else if (mImagePath.endsWith(".mp4")
					|| mImagePath.endsWith(".mp3")
					|| mImagePath.endsWith(".mov")
					|| mImagePath.endsWith(".avi")) {
				// Below Froyo this path uses the static video icon.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					mBitmap = BitmapFactory.decodeResource(mResources,
							R.drawable.ic_action_video);
				} else {
					// When no thumbnail can be made, this returns null and the video icon is used
					// instead.
					mBitmap = ThumbnailUtils.createVideoThumbnail(
							mFile.getAbsolutePath(),
							MediaStore.Video.Thumbnails.MICRO_KIND);
					if (mBitmap == null) {
						mBitmap = BitmapFactory.decodeResource(mResources,
								R.drawable.ic_action_video);
					}
				}
			} else if (mImagePath.endsWith(".apk")) {
				mBitmap = UtilGeneralHelper.GetApkIcon(mContext,
						mFile.getPath());
				if (mBitmap == null) {
					mBitmap = BitmapFactory.decodeResource(mResources,
							R.drawable.sym_def_app_icon);
				}
			}
			// Replaces the placeholder icon that PrepareIconAndCheckImageLoadable showed.
			setImageBitmap(mBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
