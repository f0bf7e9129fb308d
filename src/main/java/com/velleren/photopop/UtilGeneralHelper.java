/*
 * Helpers that the screens call as plain static methods. Preferences go through the default
 * SharedPreferences, and only the "show_ad" flag is read back into AppShared.ShowAdView.
 * CheckAndCreateAppFolders sets the root folder from the app's external files folder when none is
 * set, then makes the root and a "thumbs" folder beside it; ClearThumbImages empties that thumbs
 * folder. AppShared.gContext must be set before calling the folder, size and preview helpers, and
 * gRootFolder before any thumbs helper. GetThumbnailSize decodes in two passes: it reads the
 * bounds, picks a subsample, then scales down to the box.
 */
package com.velleren.photopop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers the screens share: preferences, app folders, sizes and bitmaps.
 */
public class UtilGeneralHelper {
	// Decode slots the list adapters use one row at a time.
	public static Bitmap BitmapTemporary = null;
	public static Bitmap BitmapForThumb = null;
	// The thumbnail box, set by LoadImageThumbSize.
	public static int LayerContainerWidth = 0;
	public static int LayerContainerHeight = 0;

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background. The
	 * overload is picked by the value's type.
	 */
	public static void SavePreferenceSetting(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void SavePreferenceSetting(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
	}

	/**
	 * With nothing saved the default is true, so a fresh install shows ads.
	 */
	public static void LoadPreferenceSetting(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		AppShared.ShowAdView = preferences.getBoolean("show_ad", true);
	}

	// The generated thumbs live in a folder beside the root folder.
	private static File GetThumbFolder() {
		// The thumbs folder is a sibling of the root, not inside it: a root of /x/files gives
		// /x/thumbs. If gRootFolder is null, the File constructor throws NullPointerException.
		return new File(new File(AppShared.gRootFolder).getParentFile(), "thumbs");
	}

	public static void CheckAndCreateAppFolders() {
		// A null or empty root falls back to the app-specific external files path, which needs
		// gContext.
		if (AppShared.gRootFolder == null || AppShared.gRootFolder.length() < 1) {
			AppShared.gRootFolder = AppShared.gContext.getExternalFilesDir(null).getPath();
		}
		// mkdirs returns false when the folder already exists, and that result is ignored, so a
		// repeat call does no harm.
		new File(AppShared.gRootFolder).mkdirs();
		GetThumbFolder().mkdirs();
	}

	public static void ClearThumbImages() {
		File[] files = GetThumbFolder().listFiles();
		// listFiles gives null when the folder is missing or can't be listed, and then there is
		// nothing to clear.
		if (files == null) return;
		for (File file : files) {
			// Only plain files are deleted; subfolders stay.
			if (file.isFile()) file.delete();
		}
	}

	public static boolean IsNumeric(String value) {
		try {
			// parseLong accepts a leading sign. It rejects null, empty text, other characters and
			// anything beyond the long range, and each of these returns false.
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String GetFileMimeType2(String uri) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
		// getFileExtensionFromUrl returns an empty string when there is no extension. An unknown
		// extension gives null from the map.
		if (extension == null || extension.length() < 1) return null;
		// The extension is lowercased, so "A.JPG" and "a.jpg" map to the same type.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}

	public static int GetDisplayPixel(Context context, int dp) {
		// At density 2.0, 104 dp gives 208 px; Math.round rounds halves up.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static String GetFileSizeString(long size) {
		// The units are binary and the text has one decimal, so 1536 gives "1.5 KB". String.format
		// follows the default locale's decimal separator.
		if (size < 1024) return size + " bytes";
		if (size < 1024L * 1024) return String.format("%.1f KB", size / 1024.0);
		if (size < 1024L * 1024 * 1024) return String.format("%.1f MB", size / (1024.0 * 1024));
		return String.format("%.1f GB", size / (1024.0 * 1024 * 1024));
	}

	// The thumbnail box is the 104 dp cell of the list adapters.
	public static void LoadImageThumbSize() {
		// Both sides get the same value, a square box; at density 1.0 that is 104 px.
		LayerContainerWidth = LayerContainerHeight = GetDisplayPixel(AppShared.gContext, 104);
	}

	public static int GetImagePreviewHeight() {
		return GetDisplayPixel(AppShared.gContext, 200);
	}

	public static Bitmap GetScaledBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap GetBitmapMutable(Bitmap bitmap) {
		// The original is left untouched. The copy is mutable, so a Canvas can draw on it.
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public static void SaveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) throws IOException {
		// try-with-resources closes the stream even if compress throws. The boolean result of
		// compress is not checked, and PNG ignores quality.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(format, quality, out);
		}
	}

	/**
	 * Decodes the image scaled down to fit in maxWidth x maxHeight, keeping its aspect ratio; null
	 * when the file can't be decoded.
	 */
	public static Bitmap GetThumbnailSize(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass fills only outWidth and outHeight. A file that can't be decoded leaves
		// them non-positive, and the next line returns null.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) return null;
		// Power-of-two subsampling while the decoded image still covers the box.
		int sample = 1;
		// For 4000 x 3000 into 104 x 104 the sample doubles to 16, because at 32 the height 93
		// falls below 104. The decode is then about 250 x 187.
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) return null;
		// Continuing that example, min(104/250, 104/187) = 0.416 gives 104 x 78.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// An image that already fits is returned as decoded and never enlarged.
		if (scale >= 1) return bitmap;
		// Math.max keeps each side at least 1 px for very thin images.
		return GetScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
	}

	public static Bitmap GetApkIcon(Context context, String apkPath) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// This parses the archive file itself and gives null when it is not a readable
			// package.
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
			if (packageInfo == null || packageInfo.applicationInfo == null) return null;
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			// Both source paths are pointed at the archive so loadIcon reads the icon from that
			// file.
			applicationInfo.sourceDir = apkPath;
			applicationInfo.publicSourceDir = apkPath;
			Drawable icon = applicationInfo.loadIcon(packageManager);
			// A drawable without an intrinsic size reports -1, and here it gets a 1 x 1 bitmap.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
