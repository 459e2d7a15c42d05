package com.velvalia.hcicloudui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main thread's posted work until a condition holds, while worker threads go on. */
public final class MainLooper {
	private MainLooper() {
	}

	public static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs posted work for a while, for checks that something does not happen. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		idleUntil("nothing", () -> System.currentTimeMillis() >= end);
	}
}
