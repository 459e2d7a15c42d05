/* Stand-in for the vendor's cloud speech SDK (see README): a failed assertion is logged, not thrown. */
package com.velvalia.hcicloudsdk.common.utils;

import android.util.Log;

public final class CloudAssert {
	private CloudAssert() {
	}

	public static void assertTrue(String tag, String msg, boolean condition) {
		if (!condition) {
			Log.e(tag, "assertion failed: " + msg);
		}
	}

	public static void assertNotNull(String tag, String msg, Object[] objects) {
		for (int i = 0; i < objects.length; i++) {
			assertTrue(tag, msg + ", argument " + i + " is not null", objects[i] != null);
		}
	}
}
