/*
 * Records uncaught exceptions to a crash log and then either passes them on or ends the process.
 * install saves the previous default handler and registers this one. uncaughtException writes the
 * log through saveCrashLog; when LoggerFactory.debugEnabled is set it forwards to the saved
 * handler, and otherwise it kills the process.
 */
package com.elvevik.fenvolin.application;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.FileStorage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    protected final static Logger logger = LoggerFactory.getLogger("fenvolin");
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void install() {
        // The old handler must be read before it is replaced; in the other order this call would
        // return this instance, and forwarding would call back into itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Returns true only when FileStorage.writeCrashLog finished without throwing; a failure is
     * logged and yields false.
     */
    public boolean saveCrashLog(Throwable ex) {
        boolean success = false;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String crashLog = sw.toString();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuffer buff = new StringBuffer();
            // Each entry is "[---", the timestamp and "---]" on one line, then the stack trace,
            // then one extra newline.
            buff.append("[---");
            buff.append(dateFormat.format(new Date()));
            buff.append("---]\n");
            buff.append(crashLog);

            crashLog = buff.toString();
            crashLog += '\n';
            FileStorage.writeCrashLog(crashLog);
            success = true;
        } catch (Exception e) {
            logger.error("commit error log error", e);
        }
        return success;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(ex);
        if (LoggerFactory.debugEnabled) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // exit
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

}
