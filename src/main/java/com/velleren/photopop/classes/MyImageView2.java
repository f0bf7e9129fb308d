package com.velleren.photopop.classes;

import android.content.Context;

import com.velleren.photopop.imageutil.MyImageView;

import java.io.File;

/**
 * MyImageView for a file row: the icon of the file's type, then for images the thumbnail,
 * loaded after.
 */
public class MyImageView2 extends MyImageView {
	public MyImageView2(Context context, File file, boolean useIcon, int icon, int maxWidth, int maxHeight) {
		super(context);
		Init(context);
		// Init runs before Load. Only the file's path is handed on.
		Load(0, useIcon, icon, file.getPath(), maxWidth, maxHeight);
	}
}
