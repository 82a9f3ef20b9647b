/*
 * Tags log lines with the calling method, file and line number. isEnabled always returns false, so
 * info and error return before building a stack trace and nothing is logged.
 */
package com.belvezo.utils;

import android.util.Log;

public class Logger {

	static String fileName;
	static String methodName;
	static int lineNumber;

	public static boolean isEnabled() {
		return false;
	}

	private static void recordCaller(StackTraceElement[] ste) {
		// Index 0 is info or error, where the Throwable was created, so index 1 is their caller.
		// These static fields are shared across threads.
		fileName = ste[1].getFileName();
		methodName = ste[1].getMethodName();
		lineNumber = ste[1].getLineNumber();
	}

	private static String buildMessage(String message) {
		StringBuffer buffer = new StringBuffer();
		// Example output: "log日志打印doWork(Foo.java:42)================:msg".
		return buffer.append("log日志打印")
			.append(methodName)
			.append("(")
			.append(fileName)
			.append(":")
			.append(lineNumber)
			.append(")================:")
			.append(message).toString();
	}

	public static void info(String msg) {
		if (!isEnabled()) {
			return;
		}

		StackTraceElement[] ste = new Throwable().getStackTrace();
		recordCaller(ste);
		Log.i(fileName, buildMessage(msg));
	}

	public static void error(String msg) {
		if (!isEnabled()) {
			return;
		}

		StackTraceElement[] ste = new Throwable().getStackTrace();
		recordCaller(ste);
		Log.e(fileName, buildMessage(msg));
	}

}
