/*
 * Runs a server socket on a free loopback port. init must be called before start, and the caller
 * reads getPort to build the URL it hands to the player. run loops on accept with a 5-second
 * timeout, so a cleared isRunning flag is noticed within that time, and it serves each client on a
 * thread of its own. processRequest reads the request line, skips the headers, opens the upstream
 * connection and reports the outcome through the handler. It then writes a minimal HTTP response
 * and copies bytes until the upstream ends, stop is called or the client drops.
 */
package com.peldelin.u52840p101001.embedded.MediaPlugin;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Local HTTP proxy on 127.0.0.1 for the MediaPlayer: a request for http://127.0.0.1:port/<stream url>
 * opens the stream url (http or https only), tells the plugin its content type (message 4), or that it
 * can't be opened (message 17), and relays the stream's bytes.
 */
public class StreamProxy implements Runnable {
	private static final String TAG = StreamProxy.class.getName();

	/**
	 * 0 asks the system for any free port; init replaces it with the port actually bound.
	 */
	private int port = 0;
	/**
	 * Volatile because stop runs on a different thread from run and from the relay threads that
	 * read it.
	 */
	private volatile boolean isRunning = true;
	private ServerSocket socket = null;
	private Thread thread = null;
	private Handler handler = null;
	/**
	 * Set by the most recent request that opened a stream; empty when the upstream reports no
	 * type.
	 */
	private String contentType = "";

	public void init(Handler handler) {
		this.handler = handler;
		try {
			// Binding to the loopback address accepts only connections from the same device; a
			// backlog of 0 leaves the queue length to the default.
			socket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
			socket.setSoTimeout(5000);
			port = socket.getLocalPort();
		} catch (IOException e) {
			// Failure is only logged, and port then stays 0.
			Log.e(TAG, "Error initializing server", e);
		}
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		// The flag is cleared first, so the exception that closing the socket causes in a blocked
		// accept is recognised as a shutdown and not logged.
		isRunning = false;
		if (thread != null)
			thread.interrupt();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	public int getPort() {
		return port;
	}

	public String getContentType() {
		return contentType;
	}

	public void run() {
		while (isRunning) {
			try {
				// On timeout, accept throws SocketTimeoutException, which is ignored so the loop
				// rechecks isRunning.
				final Socket client = socket.accept();
				new Thread() {
					public void run() {
						processRequest(client);
					}
				}.start();
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				if (isRunning)
					Log.e(TAG, "Error connecting to client", e);
			}
		}
	}

	private void processRequest(Socket client) {
		InputStream stream = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
			// "GET /<stream url> HTTP/1.1", then the headers up to an empty line
			String[] request = reader.readLine().split(" ");
			String line;
			// Headers are read and discarded up to the blank line that ends them.
			while ((line = reader.readLine()) != null && line.length() > 0) {
			}
			try {
				URL url = new URL(request[1].substring(1));
				// Any other protocol is rejected before a connection is opened.
				if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https"))
					throw new IOException("Not an http stream: " + url.getProtocol());
				URLConnection connection = url.openConnection();
				connection.connect();
				stream = connection.getInputStream();
				contentType = connection.getContentType() != null ? connection.getContentType() : "";
			} catch (Exception e) {
				Log.w(TAG, "Cannot open stream " + request[1], e);
				// On any opening failure the plugin is told and the player gets a 502 response
				// with no body.
				handler.sendEmptyMessage(17);
				client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nConnection: close\r\n\r\n".getBytes());
				return;
			}
			// Sent only once the stream is open and contentType is set, so the plugin can read it
			// through getContentType.
			handler.sendEmptyMessage(4);

			OutputStream out = client.getOutputStream();
			// No Content-Length is sent; Connection: close tells the player the body ends when the
			// socket closes.
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nConnection: close\r\n\r\n").getBytes());
			byte[] buffer = new byte[16384];
			int count;
			// isRunning is checked before each chunk, so stop also ends relays that are running.
			while (isRunning && (count = stream.read(buffer)) > 0)
				out.write(buffer, 0, count);
			out.flush();
		} catch (Exception e) {
			Log.w(TAG, "Stream relay ended: " + e);
		} finally {
			try {
				if (stream != null)
					stream.close();
				client.close();
			} catch (IOException e) {
			}
		}
	}
}
