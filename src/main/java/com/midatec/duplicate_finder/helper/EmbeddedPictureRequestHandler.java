package com.midatec.duplicate_finder.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EmbeddedPictureRequestHandler extends RequestHandler {

	/**
	 * Returns null when the request has neither a target size nor a bitmap config, so the default
	 * decode is used. With a target size, inJustDecodeBounds is set so dimensions can be read
	 * first.
	 */
	static BitmapFactory.Options createDecodeOptions(Request data) {
		final boolean justBounds = data.hasSize();
		final boolean hasConfig = data.config != null;
		BitmapFactory.Options options = null;
		if (justBounds || hasConfig) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = justBounds;
			if (hasConfig) {
				options.inPreferredConfig = data.config;
			}
		}
		return options;
	}

	/**
	 * Downsamples by the smaller of the two rounded ratios. Example: 4000x3000 into 1000x1000
	 * gives ratios 4 and 3, so inSampleSize is 3. Clears inJustDecodeBounds so the next decode
	 * produces pixels.
	 */
	static void calculateSampleSize(int reqWidth, int reqHeight, int width,
			int height, BitmapFactory.Options options) {
		int sampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
	}

	/**
	 * Reads outWidth and outHeight from options, which the bounds-only decode has filled.
	 */
	static void applySampleSize(int reqWidth, int reqHeight,
			BitmapFactory.Options options) {
		calculateSampleSize(reqWidth, reqHeight, options.outWidth,
				options.outHeight, options);
	}

	static boolean isBoundsOnly(BitmapFactory.Options options) {
		return options != null && options.inJustDecodeBounds;
	}

	Bitmap decodeEmbeddedPicture(String path, Request data) {
		BitmapFactory.Options options = createDecodeOptions(data);

		byte[] embeddedPicture;
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);
			embeddedPicture = retriever.getEmbeddedPicture();
			retriever.release();
		} catch (Exception e) {
			return null;
		}
		// getEmbeddedPicture returns null when the file has no artwork, so the decode below
		// throws; load passes that on as an IOException.
		if (isBoundsOnly(options)) {
			BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options);
			applySampleSize(data.targetWidth, data.targetHeight, options);
		}

		InputStream is = new ByteArrayInputStream(embeddedPicture);
		return BitmapFactory.decodeStream(is, null, options);
	}

	@Override
	public boolean canHandleRequest(Request data) {
		// Handles URIs of the form "byte:<path>"; the prefix is stripped in load to get the file
		// path.
		String scheme = data.uri.getScheme();
		return ("byte".equals(scheme));
	}

	@Override
	public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
		String path = data.uri.toString();
		path = path.replace("byte:", "");
		Bitmap bitmap = null;

		try {
			bitmap = decodeEmbeddedPicture(path, data);
		} catch (Exception e) {
			throw new IOException(e);
		}
		return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
	}
}
