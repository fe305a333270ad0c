/*
 * Does the network half of an image load: one GET through BaseHttpRequester, the whole body read
 * into memory, then a two-pass decode. Any status other than 200 gives null, as does data that
 * BitmapFactory cannot decode. Read errors are thrown to the task that runs the callable.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvevik.fenvolin.http.BaseHttpRequester;
import com.elvevik.fenvolin.http.Request;
import com.elvevik.fenvolin.http.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Downloads one image with a GET and decodes it, sampled down to about the screen's size. The
 * result is a fresh BitmapCacheEntry, or null when the download or the decoding fails.
 */
public class ImageDownloadCallable implements Callable {
	private Context context;
	private String url;

	public ImageDownloadCallable(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public Object call() throws Exception {
		Response response = new BaseHttpRequester().execute(context, new Request(url));
		if (response == null || response.getStatusCode() != 200) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = response.getContent();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The body is kept as bytes because it is decoded twice: once for the size only, then for
		// the pixels.
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no bitmap is built; only the size fields of options are
		// filled.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// calculateInSampleSize reads the outWidth and outHeight that the bounds pass left in
		// options.
		options.inSampleSize = ImageUtils.calculateInSampleSize(options);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return bitmap != null ? new BitmapCacheEntry(bitmap, 0) : null;
	}
}
