/*
 * Stand-in for Google Tag Manager v3's Logger: keeps the level it is given.
 */
package com.google.tagmanager;

public class Logger {

	public enum LogLevel {
		VERBOSE
	}

	LogLevel logLevel;

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
