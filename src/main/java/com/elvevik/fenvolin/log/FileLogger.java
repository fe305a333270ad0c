/*
 * Routes messages into one static LogWriter shared by every FileLogger, and the first constructor
 * creates it together with its background thread. release flushes and clears that shared writer.
 * After that, all instances skip writing until a new FileLogger is constructed.
 */
package com.elvevik.fenvolin.log;

/**
 * 输出到文件
 */
final class FileLogger implements Logger {
    private String tag;
    private String prefix;
    private static LogWriter sharedWriter;

    public FileLogger(String tag, String prefix) {
        this.tag = tag;
        this.prefix = prefix;
        if (sharedWriter == null) {
            sharedWriter = new LogWriter();
        }
    }

    public void release() {
        if (sharedWriter != null) {
            sharedWriter.flush();
            sharedWriter = null;
        }
    }

    @Override
    public void error(String eventName, Throwable throwable) {
        // The static is read into a local once, so a release between the check and the call cannot
        // leave a null in use.
        LogWriter writer = sharedWriter;
        if (LoggerFactory.debugEnabled && writer != null) {
            writer.writeException(tag, "[" + prefix + "]" + eventName, throwable);
        }
    }

    @Override
    public void debug(String eventName) {
        LogWriter writer = sharedWriter;
        if (LoggerFactory.debugEnabled && writer != null) {
            writer.write(tag, "[" + prefix + "]" + eventName);
        }
    }

    /**
     * Verbose messages are never written to the file.
     */
    @Override
    public void verbose(String eventName) {
    }

    @Override
    public void info(String eventName) {
        LogWriter writer = sharedWriter;
        if (LoggerFactory.debugEnabled && writer != null) {
            writer.write(tag, "[" + prefix + "]" + eventName);
        }
    }

    @Override
    public void errorMessage(String eventName) {
        LogWriter writer = sharedWriter;
        if (LoggerFactory.debugEnabled && writer != null) {
            writer.write(tag, "[" + prefix + "]" + eventName);
        }
    }

}
