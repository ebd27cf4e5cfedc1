package com.peldelin.u52840p101001;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper, its clock going on about as fast as real time, until the app's background work has made the condition true. */
public class Idle {
	public static void until(Callable<Boolean> condition) throws Exception {
		// Fails with "timed out" after 20 s of real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Advances the looper's clock by 10 ms, then sleeps 10 ms, so delayed messages run at
			// about real pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
