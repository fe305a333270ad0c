/*
 * Hands out one cached Logger per prefix. loggerType picks console (0) or file (1) output when a
 * logger is first made. debugEnabled is the global switch that the loggers and CrashHandler check.
 */
package com.elvevik.fenvolin.log;

import java.util.HashMap;
import java.util.Map;

public final class LoggerFactory {
	private static Map loggers = null;
	private static int loggerType = 0;// default value is 0, write to console
	public static boolean debugEnabled = true;
    
	static {
		loggers = new HashMap();
	}

	public static Logger getLogger() {
	    return getLogger("elvevik");
	}
	
    private static Logger createLogger(int type, String tag, String prefix) {
        Logger logger = null;
        switch (type) {
        case 0:
            logger = new AndroidLogger(tag, prefix);
            break;
        case 1:
            logger = new FileLogger(tag, prefix);
            break;
        default:
            // Any other type falls back to console output.
            logger = new AndroidLogger(tag, prefix);
            break;
        }
        return logger;
    }
	
	/**
	 * One logger per prefix, created on first request; all use the "elvevik" tag.
	 */
	public synchronized static Logger getLogger(String prefix) {
		Logger logger = (Logger) loggers.get(prefix);
		if (logger == null) {
            // The type is read at creation, so a cached logger keeps its kind if loggerType
            // changes later.
            logger = createLogger(loggerType, "elvevik", prefix);
		    loggers.put(prefix, logger);
		}
		return logger;
	}

	public synchronized static void releaseAll() {
		for (Object logger : loggers.values()) {
			((Logger) logger).release();
		}
		// Once the map is cleared, the next getLogger call builds fresh loggers.
		loggers.clear();
	}
}
