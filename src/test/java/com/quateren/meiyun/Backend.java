package com.quateren.meiyun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Test helper: the backend replacement, started once and given to the app as its server, and a
 * wait that runs the main thread until the app's answer has arrived.
 */
public final class Backend {

	private static BackendServer server;

	public static synchronized BackendServer start() {
		if (server == null) {
			try {
				server = new BackendServer(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			server.start();
			System.setProperty("smartmami.server", server.getBaseUrl());
		}
		return server;
	}

	public static void await(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call())
					return;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		fail("no answer within 10 s");
	}
}
