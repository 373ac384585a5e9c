/*
 * Wraps android.util.Log under one fixed tag, dropping messages below a static level and prefixing
 * each one with the calling file and method taken from a fresh stack trace. With the level fixed
 * at DEBUG, verbose calls log nothing and every other level passes.
 */
package com.draveno.www.http;

import android.util.Log;

public class AppLogger {
	protected static final String TAG = "com.qkt.face.dorm.dahua";
	private static final int VERBOSE = 1;
	private static final int DEBUG = 2;
	private static final int INFO = 3;
	private static final int WARN = 4;
	private static final int ERROR = 5;
	/**
	 * Each check is level <= threshold, so at 2 isVerbose is false (2 > 1) while isDebug through
	 * isError are true.
	 */
	private static int currentLogLevel = DEBUG;
	private AppLogger() {
		
	}

	public static boolean isVerbose() {
		return currentLogLevel <= VERBOSE;
	}

	public static boolean isDebug() {
		return currentLogLevel <= DEBUG;
	}

	public static boolean isInfo() {
		return currentLogLevel <= INFO;
	}

	public static boolean isWarn() {
		return currentLogLevel <= WARN;
	}

	public static boolean isError() {
		return currentLogLevel <= ERROR;
	}
	
	public static void v(String str) {
		if(isVerbose()) Log.v(TAG, buildMessage(str));
	}
	
	public static void v(String str, Throwable tr) {
		if(isVerbose()) Log.v(TAG, buildMessage(str), tr);
	}
	
	public static void d(String str) {
		if(isDebug()) Log.d(TAG, buildMessage(str));
	}
	
	public static void d(String str, Throwable tr) {
		if(isDebug()) Log.d(TAG, buildMessage(str), tr);
	}
	
	public static void i(String str) {
		if(isInfo()){
			String msg = buildMessage(str);
			if(msg.length() > 3000){  
				// 过长的消息分段输出
				for(int i = 0; i < msg.length(); i += 3000){
					int end = i + 3000;  
					if(end < msg.length()){  
						Log.i(TAG+i, msg.substring(i, end));
					}else{  
						Log.i(TAG+i, msg.substring(i, msg.length()));  
					}  
				}  
			}else
				Log.i(TAG, msg);
		}
	}

	public static void i(String str, Throwable tr) {
		if(isInfo()) Log.i(TAG, buildMessage(str), tr);
	}

	public static void e(String str) {
		if(isError()) Log.e(TAG, buildMessage(str));
	}

	public static void w(String str) {
		if(isWarn()) Log.w(TAG, buildMessage(str));
	}
	
	public static void w(String str, Throwable tr) {
		if(isWarn()) Log.w(TAG, buildMessage(str), tr);
	}
	public static void w(Throwable tr) {
		if(isWarn()) Log.w(TAG, buildMessage(""), tr);
	}
	
	public static void e(String str, Throwable tr) {
		if(isError()) Log.e(TAG, buildMessage(str), tr);
	}
	protected static String buildMessage(String msg) {
		// Index 0 is this method and index 1 the public logging method, so index 2 only names the
		// caller when buildMessage is called directly from one of those methods.
		Throwable tr = new Throwable();
		tr.fillInStackTrace();
		StackTraceElement[] trace = tr.getStackTrace();
		// trace[2] 为调用日志方法的位置
		return trace[2].getFileName() + "." + trace[2].getMethodName() + "(): ####### " + msg;
	}

}
