/*
 * Serves scripted replies from one loopback HTTP server per class loader and hands its address to
 * UserApp.setServerHost. Call start() first in each test, because it empties the reply table and
 * the hit count. Then call answer() for each path, then waitFor(), which pumps the Robolectric
 * main looper while the server's pool threads reply. The fields hits, lastQuery and answers are
 * shared between the test thread and those handler threads.
 */
package com.lorrazo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrazo.ba.ct.UserApp;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** A scripted HTTP server for the framework's tests: answer(path, status, body, delay); hits counts requests. */
public final class HttpStub {
	private static HttpServer server;
	private static final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	public static final AtomicInteger hits = new AtomicInteger();
	public static volatile String lastQuery;

	/** Starts the stub once and points the app at it; forgets earlier answers. */
	public static void start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				hits.incrementAndGet();
				lastQuery = ex.getRequestURI().getRawQuery();
				// Unscripted paths get a 404 with no delay. Each entry holds {Integer status,
				// String or byte[] body, Long delay}, as answer() boxes them.
				Object[] a = answers.getOrDefault(ex.getRequestURI().getPath(), new Object[] { 404, "{\"CT_ERROR_MSG\":\"no such page\"}", 0L });
				try {
					Thread.sleep((Long) a[2]);
				} catch (InterruptedException e) {
				}
				// The content length counts bytes, so a String body is encoded as UTF-8 first; for
				// example, "无" is 3 bytes.
				byte[] b = a[1] instanceof byte[] ? (byte[]) a[1] : ((String) a[1]).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders((Integer) a[0], b.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(b);
				} catch (java.io.IOException e) {
				}
			});
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
		}
		// These resets run on every call, not only when the server is first created.
		answers.clear();
		hits.set(0);
		UserApp.setServerHost("127.0.0.1:" + server.getAddress().getPort());
	}

	public static void answer(String path, int status, Object body, long delayMs) {
		answers.put(path, new Object[] { status, body, delayMs });
	}

	/** Runs the main looper until cond holds (at most 30 s). */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !cond.getAsBoolean();) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle and check, so a condition met during the final round still passes.
		shadowOf(Looper.getMainLooper()).idle();
		if (!cond.getAsBoolean()) throw new AssertionError("timed out");
	}
}
