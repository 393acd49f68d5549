/*
 * Stand-in for Google Analytics v3 for Android (not served by any registry): the library's log
 * level.
 */
package com.google.analytics.tracking.android;

public class Logger
{
	public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	// Every hit is logged here, whatever the level.
	public void setLogLevel(LogLevel level)
	{
	}
}
