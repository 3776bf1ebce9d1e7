/*
 * Wraps android.util.Log with a global switch and a level filter, both read from UmsConstants.
 * Every method returns at once when DebugEnabled is false. Otherwise the level checks decide which
 * messages reach the log, and each message is prefixed with the canonical name of the given class.
 */
package com.velvalix.frame.bigdata.ums;

import android.util.Log;

class CobubLog {

	public static void v(String tag, Class<?> classobj, String msg) {
		if (!UmsConstants.DebugEnabled)
			return;

		// Verbose output is written only when DebugLevel is none of Debug, Info, Warn or Error.
		if (UmsConstants.DebugLevel == UmsAgent.LogLevel.Debug || UmsConstants.DebugLevel == UmsAgent.LogLevel.Info
				|| UmsConstants.DebugLevel == UmsAgent.LogLevel.Warn || UmsConstants.DebugLevel == UmsAgent.LogLevel.Error) {

		} else {
			Log.v(tag, classobj.getCanonicalName() + ": " + msg);
		}
	}

	public static void d(String tag, Class<?> classobj, String msg) {
		if (!UmsConstants.DebugEnabled)
			return;

		// Debug output is skipped at Info, Warn and Error; at Debug level it is written.
		if (UmsConstants.DebugLevel == UmsAgent.LogLevel.Info || UmsConstants.DebugLevel == UmsAgent.LogLevel.Warn
				|| UmsConstants.DebugLevel == UmsAgent.LogLevel.Error) {

		} else {
			Log.d(tag, classobj.getCanonicalName() + ": " + msg);
		}
	}

	public static void i(String tag, Class<?> classobj, String msg) {
		if (!UmsConstants.DebugEnabled)
			return;

		if (UmsConstants.DebugLevel == UmsAgent.LogLevel.Warn || UmsConstants.DebugLevel == UmsAgent.LogLevel.Error) {

		} else {
			Log.i(tag, classobj.getCanonicalName() + ": " + msg);
		}
	}

	public static void w(String tag, Class<?> classobj, String msg) {
		if (!UmsConstants.DebugEnabled)
			return;

		if (UmsConstants.DebugLevel == UmsAgent.LogLevel.Error) {

		} else {
			Log.w(tag, classobj.getCanonicalName() + ": " + msg);
		}
	}

	/**
	 * Errors ignore DebugLevel and depend only on DebugEnabled.
	 */
	public static void e(String tag, Class<?> classobj, String msg) {
		if (!UmsConstants.DebugEnabled)
			return;

		Log.e(tag, classobj.getCanonicalName() + ": " + msg);
	}

	public static void e(String tag, Exception e) {
		if (!UmsConstants.DebugEnabled)
			return;

		Log.e(tag, e.toString());
		// Besides the one-line entry, the stack trace goes to standard error.
		e.printStackTrace();
	}
}
