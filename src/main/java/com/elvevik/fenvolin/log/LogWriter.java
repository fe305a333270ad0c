/*
 * Collects log lines in a buffer and hands them as one string to a LogWriteHandler on a background
 * HandlerThread that the constructor starts. getLooper waits until that thread is ready.
 */
package com.elvevik.fenvolin.log;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

class LogWriter {
    private StringBuffer buffer = new StringBuffer();
    private LogWriteHandler handler;
    Looper looper;

    public LogWriter() {
        HandlerThread handlerThread = new HandlerThread("elvevik",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.looper = handlerThread.getLooper();
        this.handler = new LogWriteHandler(this, this.looper);
    }

    private synchronized void append(String message, boolean buffered) {
        if (!TextUtils.isEmpty(message)) {
            // Each message begins with a newline, so writing "a" and then "b" buffers "\na\nb".
            buffer.append("\n" + message);
            int size = buffer.length();
            
            // 非缓冲写入或缓冲超过100KB时写文件
            if (!buffered || size > 100*1024) {
                // The limit counts characters, so going past 102,400 characters triggers a send.
                // The buffer is then emptied for the next batch.
                Message msg = handler.obtainMessage(LogWriteHandler.MSG_WRITE_FILE);
                msg.obj = buffer.toString();
                msg.sendToTarget();
                buffer.delete(0, buffer.length());
            }
        }
    }

    public synchronized void flush() {
        // Pending text is re-appended unbuffered so it is sent at once. The exit message is queued
        // after it, so the text is written before the looper quits. Empty pending text sends
        // nothing.
        String pending = buffer.toString();
        buffer.delete(0, buffer.length());
        append(pending, false);
        handler.sendEmptyMessage(LogWriteHandler.MSG_EXIT_THREAD);
    }

    public void write(String tag, String message) {
        append(message, true);
    }

    public void writeException(String tag, String message, Throwable throwable) {
        String stackTrace = Log.getStackTraceString(throwable);
        append(message+"\n"+stackTrace, true);
    }
}
