/*
 * Runs on LogWriter's background looper. MSG_WRITE_FILE appends text to the current log file, and
 * MSG_EXIT_THREAD quits that looper.
 */
package com.elvevik.fenvolin.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elvevik.fenvolin.util.FileStorage;

import java.io.File;
import java.io.FileOutputStream;

class LogWriteHandler extends Handler {
	public static final int MSG_WRITE_FILE = 100;
	public static final int MSG_EXIT_THREAD = 101;
	final LogWriter writer;

	public LogWriteHandler(LogWriter writer, Looper looper) {
		super(looper);
		this.writer = writer;
	}

	/**
	 * Picks the file number from the count of entries in the log directory and moves one number up
	 * when that file passes 2 MiB. For example, with log1.log and log2.log present, index 2 gives
	 * log2.log, or log3.log if log2.log exceeds 2,097,152 bytes. Returns null when there is no
	 * external directory.
	 */
	private File getLogFile() {
		String dir = FileStorage.getExternalDir();
		File logFile = null;
		if (!TextUtils.isEmpty(dir)) {
			String logDir = dir + File.separator + FileStorage.logDir;
			FileStorage.ensureDir(logDir);
			File _dir = new File(logDir);
			if (_dir.exists() && _dir.isDirectory()) {
				int index = _dir.list().length;
				if (index == 0) { // 空目录时从log1.log开始
					index = 1;
				}
				logFile = new File(logDir, "log" + index + ".log");
				if (logFile.exists() && logFile.length() > 2 * 1024 * 1024) {
					logFile = new File(logDir, "log" + (++index) + ".log");
				}
			}
		}
		return logFile;
	}

	private void writeToFile(String message) {
		File file = getLogFile();
		if (file != null) {
			FileOutputStream fos = null;
			try {
				// The file is opened in append mode. Write failures are swallowed, so the log
				// thread keeps running.
				fos = new FileOutputStream(file, true);
				byte[] data = message.getBytes();
				fos.write(data, 0, data.length);
			} catch (Exception e) {
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_WRITE_FILE:
			// Messages that carry no text are ignored.
			if (msg.obj != null) {
				writeToFile(msg.obj.toString());
			}
			break;
		case MSG_EXIT_THREAD:
			if (writer.looper != null) {
				writer.looper.quit();
			}
			break;
		default:
			break;
		}
	}
}
