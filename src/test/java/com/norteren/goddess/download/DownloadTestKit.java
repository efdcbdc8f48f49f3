/*
 * Shared helpers for the download tests. bind starts from fresh process state, clears
 * DownloadMgr's singleton, initialises a new manager and polls until its service is set. state
 * reads a task's stored state, or -1 once the row is gone. HeldFile's handler blocks on a one-shot
 * latch, so a single letGo releases every held request and every later one.
 */
package com.norteren.goddess.download;

import com.norteren.goddess.BrowserScreen;
import com.norteren.goddess.JKBrowserApplication;
import com.norteren.goddess.database.JKDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

/** The download service bound as at start, and a loopback file that waits halfway until let go. */
public class DownloadTestKit {

	/** A fresh process's DownloadMgr, once the service is bound. */
	public static DownloadMgr bind() throws Exception {
		BrowserScreen.freshProcess();
		ReflectionHelpers.setStaticField(DownloadMgr.class, "mInstance", null);
		DownloadMgr.init(JKBrowserApplication.getApplication());
		final DownloadMgr mgr = DownloadMgr.getInstance();
		// mDownService stays null until the service is connected, so callers wait for it here.
		BrowserScreen.waitFor(() -> mgr.mDownService != null);
		return mgr;
	}

	public static int state(int id) {
		DownloadItem item = JKDatabase.getInstance().getDownloadInfo(id);
		return item == null ? -1 : item.getState();
	}

	/**
	 * Serves /held/NAME: half the body, then the rest once let go; honours "Range: bytes=N-" unless
	 * told to ignore it.
	 */
	public static class HeldFile {
		public static final int SIZE = 40000;
		private final HttpServer server;
		private final CountDownLatch gate = new CountDownLatch(1);
		/** Requests still to answer with 500. */
		public volatile int failures;
		/** Answers every request with the whole body, as a server without ranges does. */
		public volatile boolean ignoresRange;

		public HeldFile() throws IOException {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// A thread pool, so a request held at the gate does not stop other requests from being
			// answered.
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/held/", this::handle);
			server.start();
		}

		public String url(String name) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/held/" + name;
		}

		public static byte[] body() {
			byte[] b = new byte[SIZE];
			// Byte i is i * 7 cut to a byte: i = 40 gives 280, stored as 24.
			for (int i = 0; i < SIZE; i++) b[i] = (byte) (i * 7);
			return b;
		}

		public void letGo() {
			gate.countDown();
		}

		public void stop() {
			letGo();
			server.stop(0);
		}

		private void handle(HttpExchange ex) throws IOException {
			if (failures > 0) {
				// Each request answered with 500 uses up one of failures; length -1 sends it with
				// no body.
				failures--;
				ex.sendResponseHeaders(500, -1);
				ex.close();
				return;
			}
			String range = ex.getRequestHeaders().getFirst("Range");
			// Non-digits are stripped, so "bytes=20000-" gives 20000.
			int from = range == null || ignoresRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			byte[] body = body();
			ex.sendResponseHeaders(from > 0 ? 206 : 200, SIZE - from);
			OutputStream out = ex.getResponseBody();
			// The first write covers from up to half. A request starting at or past half writes
			// nothing before waiting: from 30000 it waits, then sends the last 10000.
			int half = Math.max(from, SIZE / 2);
			out.write(body, from, half - from);
			out.flush();
			try {
				// Waits at most two minutes, after which the rest is sent anyway.
				gate.await(2, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			out.write(body, half, SIZE - half);
			out.close();
		}
	}
}
