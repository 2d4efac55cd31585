/*
 * Gives Picasso the icon of an APK file that is not installed. The path is taken from the request
 * URI, the archive's package info is read, and its icon is returned as a bitmap, drawn into a new
 * one when it is not already a BitmapDrawable.
 */
package com.midatec.duplicate_finder.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class ApkIconRequestHandler extends RequestHandler {

	private final Context context;

	public ApkIconRequestHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean canHandleRequest(Request data) {
		// Handles URIs of the form "app-icon-apk:<path>" and gives the icon of the APK archive at
		// that path.
		return "app-icon-apk".equals(data.uri.getScheme());
	}

	@Override
	public Result load(Request data, int networkPolicy) throws IOException {
		// Strips the scheme prefix; for example "app-icon-apk:/sdcard/x.apk" gives
		// "/sdcard/x.apk".
		String path = data.uri.toString().replace("app-icon-apk:", "");
		PackageManager packageManager = context.getPackageManager();
		PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
		// getPackageArchiveInfo gives null when the file can't be parsed as a package; the
		// IOException makes Picasso treat the request as failed.
		if (info == null)
			throw new IOException("Not an APK: " + path);
		// The archive is not installed, so its resources are found through its own path.
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		Drawable icon = appInfo.loadIcon(packageManager);
		if (icon instanceof BitmapDrawable)
			return new Result(((BitmapDrawable) icon).getBitmap(), Picasso.LoadedFrom.DISK);
		// A drawable without an intrinsic size reports -1, and createBitmap rejects sizes below 1,
		// so each side is at least one pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
				Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A drawable with empty bounds draws nothing, so the bounds are set to cover the whole
		// canvas.
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return new Result(bitmap, Picasso.LoadedFrom.DISK);
	}
}
