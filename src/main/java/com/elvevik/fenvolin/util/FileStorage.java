/*
 * Wraps the app's private "friends" SharedPreferences and raw file writes on external storage.
 * Each preference getter and setter opens the same preferences file, and setters commit
 * synchronously. writeFile appends or overwrites bytes after creating the directory. The guid is
 * kept both in preferences and in a file in ImageCache's external cache directory; getGuid reads
 * the preference first and falls back to the file. Crash logs are appended to a size-capped file
 * under the external log directory.
 */
package com.elvevik.fenvolin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.elvevik.fenvolin.image.ImageCache;
import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileStorage
{
	private final static Logger log = LoggerFactory.getLogger("friends");
	public static final String logDir = "friends" + File.separator + "log";

	/**
	 * Returns null when external storage isn't mounted.
	 */
	public static String getExternalDir()
	{
		return isSdCardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
	}

	public static String getPref(Context context, String key)
	{
		SharedPreferences pref = context.getSharedPreferences("friends", Context.MODE_PRIVATE);
		// Missing keys read as an empty string.
		return pref.getString(key, "");
	}

	public static void ensureDir(String dir)
	{
		File file = new File(dir);
		if (!file.exists())
		{
			file.mkdirs();
		}
	}

	public static void putPref(Context context, String key, String value)
	{
		SharedPreferences pref = context.getSharedPreferences("friends", Context.MODE_PRIVATE);
		SharedPreferences.Editor pf = pref.edit();
		pf.putString(key, value);
		// commit writes synchronously on the calling thread, and its result is ignored.
		pf.commit();
	}

	public static void putBoolPref(Context context, String key, boolean value)
	{
		SharedPreferences pref = context.getSharedPreferences("friends", Context.MODE_PRIVATE);
		SharedPreferences.Editor pf = pref.edit();
		pf.putBoolean(key, value);
		pf.commit();
	}

	/**
	 * Returns false without touching the disk when dir or filename is empty, and false if opening
	 * or writing fails. With append true the data is added to an existing file; with false the
	 * file is replaced.
	 */
	public static boolean writeFile(String dir, String filename, byte[] data, boolean append)
	{
		FileOutputStream output = null;
		boolean write = false;
		if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename))
		{
			log.errorMessage("can't save data to file，filename or dir is null，please check， " + "dir[" + dir + "]-filename[" + filename + "]");
			return write;
		}
		ensureDir(dir);
		try
		{
			File file = new File(dir, filename);
			output = new FileOutputStream(file, append);
			output.write(data);
			output.flush();
			write = true;
		}
		catch (Exception e)
		{
			log.error("save data to file error", e);
			write = false;
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return write;

	}

	public static String getDownloadUrl(Context context)
	{
		return getPref(context, "downloadUrl");
	}

	public static boolean isSdCardMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean getBoolPref(Context context, String key, boolean defaultValue)
	{
		SharedPreferences pref = context.getSharedPreferences("friends", Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	public static void setDownloadUrl(Context context, String downloadUrl)
	{
		putPref(context, "downloadUrl", downloadUrl);

	}
	/**
	 * Prefers the stored preference. When it is empty, reads the guid file and copies a non-empty
	 * result back into preferences so later calls skip the file. Returns null when neither source
	 * has a value.
	 */
	public static String getGuid(Context con)
	{
		String guid = getPref(con, "guid");
		if(TextUtils.isEmpty(guid))
		{
			guid = readGuidFile();
			if(!TextUtils.isEmpty(guid))
			{
				putPref(con, "guid", guid);
			}
		}
		return guid;
	}

	/**
	 * The preference is always written. The file copy is skipped when the cache directory is null,
	 * and FileWriter without append replaces any earlier content.
	 */
	public static void saveGuid(Context context, String guid)
	{
		putPref(context, "guid", guid);
		String dir = ImageCache.getExternalCacheDir();
		if (dir == null) {
			return;
		}
		ensureDir(dir);
		try {
			String path = dir + File.separator + "guid";
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try {
				writer.write(guid);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Returns only the first line. Returns null if the cache directory is null, the file is
     * missing or empty, or reading fails. The finally block closes the reader on every path.
     */
    public static String  readGuidFile() {
        String dir = ImageCache.getExternalCacheDir();
        if (dir == null) {
            return null;
        }
        String guid = null;
        String path = dir + File.separator + "guid";
        File file = new File(path);
        if (!file.exists()) {
            return guid;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            guid = reader.readLine();
            if(guid != null){
                log.verbose(" get guid from file =   " +guid);
                return guid;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return guid;
    }

	private static String getLogDir()
	{
		return isSdCardMounted() ? FileStorage.getExternalDir() + File.separator + logDir : null;
	}

	public static void writeCrashLog(String msgLog)
	{
		File file = new File(getLogDir(), "crash.log");
		// A log over 1,000,000 bytes is deleted before this write, so the file starts over instead
		// of growing without bound.
		if (file.exists() && file.length() > 1000000)
		{
			file.delete();
		}
		if (isSdCardMounted())
		{
			writeFile(getLogDir(), "crash.log", msgLog.getBytes(), true);
		}

	}
}
