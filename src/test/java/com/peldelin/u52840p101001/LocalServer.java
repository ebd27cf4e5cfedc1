package com.peldelin.u52840p101001;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/** An HTTP server on 127.0.0.1 for the tests: serves the bytes put under a path, 404 elsewhere. */
public class LocalServer {
	private final HttpServer server;
	/**
	 * Concurrent maps because put runs on the test thread while requests are handled on pool
	 * threads.
	 */
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();

	public LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = bodies.get(path);
			if (body == null) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", types.get(path));
				// The length is declared up front, so the response has a fixed length and is not
				// chunked.
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		// A cached pool lets concurrent requests run without waiting on each other.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
		return url(path);
	}

	public String put(String path, String type, byte[] body) {
		types.put(path, type);
		bodies.put(path, body);
		return url(path);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public static String md5(String value) throws Exception {
		// BigInteger drops leading zeros, so %032x pads the MD5 back to its full 32 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(value.getBytes())));
	}

	public void stop() {
		server.stop(0);
	}
}
