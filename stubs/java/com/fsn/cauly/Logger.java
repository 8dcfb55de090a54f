/* Stand-in for the Cauly ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.fsn.cauly;

public class Logger {

	public enum LogLevel { None, Error, Debug }

	private static LogLevel level = LogLevel.None;

	public static void setLogLevel(LogLevel logLevel) {
		level = logLevel;
	}

}
