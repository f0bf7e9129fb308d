package com.velleren.photopop;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Display;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;

/**
 * The app's shared state. The activities set the global references; a drawing screen sets the
 * sizes and the detection area before its views use them.
 */
public class AppShared {
	public static Activity gActivity = null;
	public static Context gContext = null;
	public static Resources gResources = null;
	public static Display gDisplay = null;

	// True until the remove-ads state is saved.
	public static boolean ShowAdView = true;

	public static String SelectedFilePath = null;
	public static String SelectedGpsPath = null;
	public static String gRootFolder = null;
	public static int FileViewPrevious = 0;

	public static int ColorSaved = Color.BLACK;
	public static int DisplayWidth, DisplayHeight;
	public static int DetectorWidth, DetectorHeight;
	public static int LayerContainerWidth, LayerContainerHeight;
	public static Rect DetectionArea = new Rect();

	/**
	 * One shared instance formats the date of every file row, so the tests build the expected text
	 * with it rather than as a literal.
	 */
	public static final SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// Folders pass every filter, so the explorer can navigate and count them.
	private static FileFilter extensionFilter(final String... extensions) {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				// With no extensions every file passes, which makes FileListFilter list
				// everything.
				if (file.isDirectory() || extensions.length == 0)
					return true;
				// Lower-cased so "A.JPG" matches; extensions must therefore be passed in lower
				// case.
				String name = file.getName().toLowerCase();
				for (String extension : extensions) {
					// A plain suffix test: "x.jpeg" fails, while a file named just ".jpg" passes.
					if (name.endsWith(extension))
						return true;
				}
				return false;
			}
		};
	}

	public static final FileFilter FileListFilter = extensionFilter();
	public static final FileFilter ImageFileListFilter = extensionFilter(".jpg", ".png", ".gif");
	/**
	 * The same instance as ImageFileListFilter, not a second filter.
	 */
	public static final FileFilter ImageListFilter = ImageFileListFilter;
	public static final FileFilter VideoListFilter = extensionFilter(".mp4");
	/**
	 * Lists a video and its track together, so run.mp4 and run.gps appear side by side.
	 */
	public static final FileFilter GpsFileListFilter = extensionFilter(".mp4", ".gps");
	public static final FileFilter PopFileListFilter = extensionFilter(".pop");

	/**
	 * One drawing layer: its brush, colour, bitmap and lock. BlurMaskFilter refuses a radius of 0,
	 * so the blur starts at 1.
	 */
	public static class LayerInfo {
		public int BrushSize = 1;
		public int BlurSize = 1;
		public int LayerColor = Color.BLACK;
		public Bitmap LayerImage = null;
		public boolean Locked = false;
	}

	public interface LayerMoveSizeChangedListener {
		void onLayerMoveSizeChangeStarted(Rect rect);
		void onLayerMoveSizeChanged(Rect rect);
	}
}
