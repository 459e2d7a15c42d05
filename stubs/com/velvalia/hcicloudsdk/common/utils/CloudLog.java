/* Stand-in for the vendor's cloud speech SDK (see README): its log, written to android.util.Log. */
package com.velvalia.hcicloudsdk.common.utils;

import android.util.Log;

public final class CloudLog {
	private CloudLog() {
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
