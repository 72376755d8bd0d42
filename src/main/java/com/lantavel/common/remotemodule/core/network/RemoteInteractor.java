/*
 * Each fetch starts its own thread, which makes one request, reads the whole body as UTF-8 and
 * posts the outcome to the main looper. Listener methods therefore always run on the main thread,
 * never on the worker thread.
 */
package com.lantavel.common.remotemodule.core.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url over HTTP off the main thread and answers its listener on the main thread.
 */
public class RemoteInteractor {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	public interface RemoteResponseListener {
		void onRemoteResponse(String url, String body);

		void onRemoteError(String url, String error);
	}

	public static void fetch(final String url, final RemoteResponseListener listener) {
		// Bound to the main looper rather than the caller's, so fetch may be called from any
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						body = read(conn.getInputStream());
					} else {
						// Any status other than 200 counts as an error, even another 2xx code.
						error = "HTTP " + conn.getResponseCode();
					}
					conn.disconnect();
				} catch (Exception e) {
					error = e.toString();
				}

				final String result = body;
				final String failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An empty 200 body is still a response, because only a null body means
						// failure.
						if (result != null) {
							listener.onRemoteResponse(url, result);
						} else {
							listener.onRemoteError(url, failure);
						}
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Keeps reading until the stream reports no more data.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
