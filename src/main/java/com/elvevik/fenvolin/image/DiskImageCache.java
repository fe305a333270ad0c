package com.elvevik.fenvolin.image;

import android.graphics.Bitmap;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One disk level of an ImageCache: each value is a PNG file named by its key under
 * getCacheDir()/cacheName. put writes the file at once; flushAsync trims the folder to the size
 * cap on the thread pool, deleting the oldest files first.
 */
public class DiskImageCache extends CacheItem {
	protected final static Logger LOG = LoggerFactory.getLogger("cache");

	private String cacheDir;

	public DiskImageCache(String cacheDir, String cacheName) {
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
		File file = new File(getFolder(), (String)key);
		if (!file.isFile()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			Bitmap bitmap = ImageUtils.decodeStream(in);
			return bitmap != null ? new BitmapCacheEntry(bitmap, 0) : null;
		} catch (IOException e) {
			LOG.error("can't read image " + file, e);
			return null;
		}
	}

	public BitmapCacheEntry put(String key, BitmapCacheEntry value) {
		if (!isEnabled()) {
			return null;
		}
		File folder = getFolder();
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, key))) {
			return value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out) ? value : null;
		} catch (IOException e) {
			LOG.error("can't write image to " + folder, e);
			return null;
		}
	}

	@Override
	public Object put(Object key, Object value) {
		return put((String)key, (BitmapCacheEntry)value);
	}

	public void flushAsync() {
		ThreadPoolManager.getInstance().execute3(new Runnable() {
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
		Arrays.sort(files, new Comparator() {
			public int compare(Object a, Object b) {
				return Long.compare(((File)b).lastModified(), ((File)a).lastModified());
			}
		});
		long total = 0;
		for (int i = 0; i < files.length; i++) {
			total += files[i].length();
			if (total > getMaxSize()) {
				files[i].delete();
			}
		}
	}
}
