/*
 * Static helpers for decoding and caching images: a sample size that shrinks a bitmap toward the
 * screen's area, cache keys, an MD5 hex digest of a URL, and the external storage path when it is
 * mounted. Screen size is read once from the display metrics and kept in public static fields.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.AppContext;

import java.io.InputStream;
import java.security.MessageDigest;

public class ImageUtils {
	private final static Logger log = LoggerFactory.getLogger("cache");
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	/**
	 * Example on a 1080x1920 screen for a 4000x3000 image: width exceeds height, so the start is
	 * round(3000 / 1920) = 2; 12,000,000 / 4 still exceeds 1080 * 1920 * 1.2 = 2,488,320, so it
	 * grows to 3, where 12,000,000 / 9 fits.
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options) {
        if (screenWidth == 0 || screenHeight == 0) {
        	DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        	screenWidth = metrics.widthPixels;
        	screenHeight = metrics.heightPixels;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > screenHeight || width > screenWidth) {
            // Calculate ratios of height and width to requested height and width
        	if (width > height) {
        		inSampleSize = Math.round((float) height / screenHeight);
        	}
        	else {
        		inSampleSize = Math.round((float) width / screenWidth);
        	}
            
            // Grow the sample size until the decoded pixels fit within 1.2x the screen area
            final float pixels = height * width;
            final float allowPixels = screenWidth * screenHeight * 1.2F;
            // A starting ratio that rounds to 0 makes the float division infinite, so the loop
            // lifts it to at least 1.
            while (pixels / (inSampleSize * inSampleSize) > allowPixels) {
            	inSampleSize++;
            }
        }
        return inSampleSize;
    }
	
	public static Bitmap decodeStream(InputStream is) {
	    return BitmapFactory.decodeStream(is);
	}

	/**
	 * The key starts with the context class's simple name, the prefix
	 * ThreadPoolManager.cancelContextTasks matches.
	 */
	public static String buildCacheKey(Context context, String url) {
		return context.getClass().getSimpleName() + "_" + url;
	}
	
	/**
	 * Returns 32 lowercase hex characters of the MD5 digest of the url's platform-default bytes;
	 * if hashing throws, the url itself is returned.
	 */
	public static String md5(String url) {
		String md5Url = null;
		try {
			byte[] uriBytes = url.getBytes();
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(uriBytes);
			md5Url = toHex(algorithm.digest());
		}
		catch(Exception e) {
			md5Url = url;
			log.errorMessage(e.getMessage());
		}
		return md5Url;
	}
	
	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static String toHex(byte[] bytes){

		String strDigest = "";

		if (bytes != null && bytes.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				byte b = bytes[i];
				sb.append(hexDigits[(b >>> 4) & 0x0f]);
				sb.append(hexDigits[b & 0x0f]);
			}
			strDigest = sb.toString();
		}

		return strDigest;
	}
	
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	
	public static String getExternalStoragePath() {
    	if (!ImageUtils.isExternalStorageAvailable()) {
    		return null;
    	}
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
