/*
 * Logging at verbose, debug, info and error levels, errorMessage for errors without a throwable,
 * and release.
 */
package com.elvevik.fenvolin.log;

public interface Logger {
	public void verbose(String message);

	public void debug(String message);

	public void info(String message);

	public void error(String message, Throwable throwable);

	public void errorMessage(String message);

	public void release();
	
}
