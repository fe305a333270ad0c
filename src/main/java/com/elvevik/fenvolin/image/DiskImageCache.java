/*
 * Stores and reads bitmaps as files for one cache name and returns them wrapped in
 * BitmapCacheEntry objects. isEnabled gates every operation and is always true here, so a subclass
 * can switch the level off by overriding it. The folder is created on the first put, and trimming
 * happens only when flushAsync is called.
 */
package com.elvevik.fenvolin.image;

import android.graphics.Bitmap;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One disk level of an ImageCache: each value is a PNG file named by its key under
 * getCacheDir()/cacheName. put writes the file at once, under a temporary name that it then
 * renames, so that get never decodes a file still being written; flushAsync trims the folder to
 * the size cap on the thread pool, deleting the oldest files first.
 */
public class DiskImageCache extends CacheItem {
	protected final static Logger LOG = LoggerFactory.getLogger("cache");

	private String cacheDir;

	public DiskImageCache(String cacheDir, String cacheName) {
		// The cap starts at 0, so until setMaxSize is called a trim deletes every non-empty file.
		super(cacheName, 0);
		this.cacheDir = cacheDir;
	}

	public String getCacheDir() {
		return cacheDir;
	}

	public boolean isEnabled() {
		return true;
	}

	private File getFolder() {
		return new File(getCacheDir(), name);
	}

	@Override
	public Object get(Object key) {
		if (!isEnabled()) {
			return null;
		}
		// key is used as a plain file name; a '/' in it would reach into a subfolder.
		File file = new File(getFolder(), (String)key);
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			Bitmap bitmap = ImageUtils.decodeStream(in);
			// A file that exists but does not decode yields null, just as a missing file does.
			return bitmap != null ? new BitmapCacheEntry(bitmap, 0) : null;
		} catch (IOException e) {
			LOG.error("can't read image " + file, e);
			return null;
		} finally {
			close(in);
		}
	}

	public BitmapCacheEntry put(String key, BitmapCacheEntry value) {
		if (!isEnabled()) {
			return null;
		}
		File folder = getFolder();
		// mkdirs returns false when the folder already exists, so its result is ignored; a folder
		// that truly cannot be made makes createTempFile throw IOException.
		folder.mkdirs();
		File temp = null;
		FileOutputStream out = null;
		try {
			// createTempFile rejects prefixes shorter than three characters with
			// IllegalArgumentException, which this method does not catch, so keys need at least
			// three characters.
			temp = File.createTempFile(key, ".tmp", folder);
			out = new FileOutputStream(temp);
			boolean written = value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			// Closed before the rename so that every byte is written under the temporary name
			// first; the second close in finally then does nothing harmful.
			out.close();
			// A failed compress or rename returns null. After a successful rename nothing is left
			// under the temporary name, so the delete in finally does nothing.
			return written && temp.renameTo(new File(folder, key)) ? value : null;
		} catch (IOException e) {
			LOG.error("can't write image to " + folder, e);
			return null;
		} finally {
			close(out);
			if (temp != null) {
				// Removes the temporary file whenever it was not renamed, including after an
				// exception.
				temp.delete();
			}
		}
	}

	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				;
			}
		}
	}

	@Override
	public Object put(Object key, Object value) {
		// Unchecked casts: a key that is not a String, or a value that is not a BitmapCacheEntry,
		// throws ClassCastException.
		return put((String)key, (BitmapCacheEntry)value);
	}

	public void flushAsync() {
		// Runs on the shared pool, so listing and deleting files never blocks the caller.
		ThreadPoolManager.getInstance().execute(new Runnable() {
			public void run() {
				trim();
			}
		});
	}

	/**
	 * Keeps the newest files while their sizes add up to at most the cap and deletes the rest.
	 */
	private void trim() {
		File[] files = isEnabled() ? getFolder().listFiles() : null;
		if (files == null) {
			return;
		}
		// Sorts newest first by modification time, so the running total below counts recent files
		// before old ones.
		Arrays.sort(files, new Comparator() {
			public int compare(Object a, Object b) {
				long left = ((File)a).lastModified();
				long right = ((File)b).lastModified();
				return left > right ? -1 : (left < right ? 1 : 0);
			}
		});
		long total = 0;
		for (int i = 0; i < files.length; i++) {
			total += files[i].length();
			// Example: with a cap of 100 and files of 60, 30 and 20 bytes, newest first, the
			// totals are 60, 90 and 110, so only the oldest 20-byte file goes. Deleted files still
			// count toward total, so once the cap is passed every older file is removed too.
			if (total > getMaxSize()) {
				files[i].delete();
			}
		}
	}
}
