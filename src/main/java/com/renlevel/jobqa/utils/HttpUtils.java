/*
 * Fetches XML files from the server URL held in resources and parses them into model objects. Each
 * request runs on its own thread, both download and parse, and exactly one DataCallback method is
 * posted to the caller's Handler: onTimeout for socket timeouts and onError for any other failure,
 * including non-200 answers and parse errors.
 */
package com.renlevel.jobqa.utils;

import android.content.Context;
import android.os.Handler;

import com.renlevel.jobqa.R;
import com.renlevel.jobqa.model.Packs;
import com.renlevel.jobqa.model.Questions;
import com.renlevel.jobqa.parsers.Parser;
import com.renlevel.jobqa.parsers.ParserFactory;
import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Fetches the content server's XML off the main thread and answers on the given handler.
 */
public class HttpUtils {
	/**
	 * Milliseconds: 15 seconds to connect, 10 seconds between reads.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 15;
	private static final int READ_TIMEOUT = 1000 * 10;

	@Inject
	private Context context;

	@Inject
	private ParserFactory parserFactory;

	public void getPacks(Handler handler, DataCallback<Packs> callback) {
		get("packs.xml", Packs.class, handler, callback);
	}

	/**
	 * Example: pack 7 requests "questions_7.xml" appended to server_url.
	 */
	public void getQuestions(int packId, Handler handler, DataCallback<Questions> callback) {
		get("questions_" + packId + ".xml", Questions.class, handler, callback);
	}

	@SuppressWarnings("unchecked")
	private <T> void get(String file, Class<T> dataType, final Handler handler, final DataCallback<T> callback) {
		final String url = context.getString(R.string.server_url) + file;
		// The cast is unchecked; the factory is relied on to return a parser producing dataType.
		final Parser<T> parser = (Parser<T>) parserFactory.getParser(dataType);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final T data = parser.parse(read(url));
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onReady(data);
						}
					});
				} catch (final SocketTimeoutException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onTimeout(e);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onError(e);
						}
					});
				}
			}
		}).start();
	}

	private static String read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECTION_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		try {
			// A non-200 status becomes an IOException and so reaches onError with the code and
			// URL.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server answered " + connection.getResponseCode() + " for " + url);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The body is decoded as UTF-8 regardless of any charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Disconnects even when the status check or a read throws.
			connection.disconnect();
		}
	}
}
