/*
 * Lets Picasso load "video" scheme URIs: it makes a MINI_KIND thumbnail from the URI path with
 * ThumbnailUtils and reports it as loaded from disk.
 */
package com.midatec.duplicate_finder.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailRequestHandler extends RequestHandler {

	public static String videoScheme = "video";

	@Override
	public boolean canHandleRequest(Request data) {
		String scheme = data.uri.getScheme();
		return (videoScheme.equals(scheme));
	}

	@Override
	public Result load(Request data, int networkPolicy) {
		try {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),  MediaStore.Video.Thumbnails.MINI_KIND);
			return new Result(bitmap, Picasso.LoadedFrom.DISK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception is printed and gives a null Result instead of being thrown to Picasso.
		return null;
	}

}
