/*
 * Builds one HTTP request, runs it on a shared pool of three threads, and hands the outcome back
 * on the main thread. The callback's onPreRequest can skip the network entirely. Otherwise send
 * opens the connection, writes any POST body, rejects every status but 200, and lets the
 * callback's bindData turn the stream into a result. Errors from send arrive as AppException and
 * go to onFailure, while progress from bindData is reposted to the main thread before it reaches
 * the listener. All setters must be called before execute, because the worker thread reads
 * callback, headers and body.
 */
package com.privira.net;

import android.os.Handler;
import android.os.Looper;

import com.privira.AppException;
import com.privira.net.callback.AbstractCallback;
import com.privira.net.callback.IProgressListener;
import com.privira.utilities.Trace;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request through HttpURLConnection (so the JVM's proxy settings apply). execute() runs
 * it on a background thread; the callback and the progress listener are told on the main thread.
 */
public class Request {

	public enum RequestMethod {
		GET, POST
	}

	/**
	 * Shared by every Request, so at most three run at once and later ones wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final String url;
	private final RequestMethod method;
	/**
	 * Insertion-ordered, and a repeated name replaces the earlier value, so a later
	 * addHeader("Content-Type", …) overrides the one set by the form setter.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String body;
	private AbstractCallback<?> callback;
	private IProgressListener progressListener;

	public Request(String url) {
		this(url, RequestMethod.GET);
	}

	public Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	/**
	 * Sends the pairs, in the order given, as an application/x-www-form-urlencoded body.
	 */
	public void setUrlEncodedFormEntity(List<NameValuePair> pairs) {
		// For example, pairs (a, "x y") and (b, null) give "a=x+y&b=", because URLEncoder turns a
		// space into '+' and a null value is sent as empty.
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair pair : pairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		body = form.toString();
		headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setCallback(AbstractCallback<?> callback) {
		this.callback = callback;
	}

	public void setProgressListener(IProgressListener listener) {
		this.progressListener = listener;
	}

	public void execute() {
		// A callback must be set first. A cached result still goes through deliver, so onSuccess
		// never runs inside execute itself.
		final Object cached = callback.onPreRequest();
		if (cached != null) {
			deliver(cached, null);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					deliver(send(), null);
				} catch (AppException e) {
					deliver(null, e);
				}
			}
		});
	}

	private Object send() throws AppException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method.name());
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// A body is written only for POST; on a GET any form set earlier is ignored.
			if (method == RequestMethod.POST && body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				// Fixed-length mode sends Content-Length and streams the bytes without buffering
				// the body a second time.
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = connection.getResponseCode();
			Trace.d(method + " " + url + " -> " + status);
			// Any other status, including other 2xx codes such as 204, becomes an HttpException
			// before the body is read.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new AppException(AppException.EnumException.HttpException,
						"HTTP " + status, null);
			}
			InputStream in = connection.getInputStream();
			try {
				// getContentLength is -1 when the server sends no length, and that value reaches
				// the progress listener unchanged.
				return callback.bindData(in, connection.getContentLength(), new IProgressListener() {
					@Override
					public void onProgressUpdate(final int curPos, final int contentLength) {
						if (progressListener != null) {
							// bindData runs on the worker thread, so each update is reposted to
							// the main looper. curPos and contentLength are final copies, so later
							// chunks do not change them.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									progressListener.onProgressUpdate(curPos, contentLength);
								}
							});
						}
					}
				});
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Covers connect, write, read and malformed-URL failures alike. An AppException thrown
			// above is not an IOException, so it passes through unchanged.
			throw new AppException(AppException.EnumException.IOException, e.getMessage(), e);
		} finally {
			if (connection != null) {
				// Runs on every path, after the stream is closed, so the connection is released
				// even when bindData throws.
				connection.disconnect();
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void deliver(final Object result, final AppException error) {
		// Both outcomes reach the callback on the main thread; whether error is null decides which
		// of result and error is used.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					Trace.e(url + ": " + error.getStatus() + " " + error.getMessage());
					callback.onFailure(error);
				} else {
					((AbstractCallback) callback).onSuccess(result);
				}
			}
		});
	}
}
