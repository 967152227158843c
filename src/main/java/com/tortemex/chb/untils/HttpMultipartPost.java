/*
 * Sends a multipart/form-data POST built by hand over HttpURLConnection. execute starts a worker
 * thread that runs upload and then deliver. upload signs the text fields, writes the head bytes,
 * streams the file, writes the closing boundary and judges the JSON reply. Any exception along the
 * way counts as failure. deliver posts the result to the main looper, so one execute gives one
 * success or failed call.
 */
package com.tortemex.chb.untils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privira.utilities.Trace;
import com.tortemex.chb.IUploadCallBack;
import com.tortemex.chb.entities.FilePostEntity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Uploads one file as multipart/form-data together with the text fields of a FilePostEntity
 * (uid, aid, desc, each only when non-null, then their oauth_signature), on a background
 * thread. The callback runs on the main thread: success when the reply's errno is 100, failed
 * otherwise.
 */
public class HttpMultipartPost {

	/**
	 * Multipart lines must end in CRLF.
	 */
	private static final String CRLF = "\r\n";
	private static final String UTF8 = "UTF-8";
	/**
	 * The errno value meaning success. Any other value, or a missing errno (read as -1), is a
	 * failure.
	 */
	private static final int SUCCESS_ERRNO = 100;

	private final String mFilePath;
	private final FilePostEntity mEntity;
	private final IUploadCallBack mCallBack;
	/**
	 * Bound to the main looper when the object is created, so the object can be built on any
	 * thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public HttpMultipartPost(Context context, String filePath, FilePostEntity entity,
			IUploadCallBack callback) {
		mFilePath = filePath;
		mEntity = entity;
		mCallBack = callback;
	}

	/** Starts the upload on a new thread and returns at once. */
	public void execute() {
		// Each call starts its own thread, so calling execute twice uploads the file twice.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean ok;
				try {
					// Exceptions from signing, I/O or JSON parsing all become a false result
					// instead of ending the thread.
					ok = upload();
				} catch (Exception e) {
					Trace.e("HttpMultipartPost: " + e);
					ok = false;
				}
				deliver(ok);
			}
		}, "HttpMultipartPost").start();
	}

	private void deliver(final boolean ok) {
		// Without a callback the result is simply dropped.
		if (mCallBack == null) {
			return;
		}
		// Always the main looper: the calling thread may run a looper of its own.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (ok) {
					mCallBack.success();
				} else {
					mCallBack.failed();
				}
			}
		});
	}

	private boolean upload() throws Exception {
		String url = mEntity.getUrl();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The order of adding matters: OauthSign hashes the pairs in list order, so the signature
		// covers uid, aid and desc in this order. The signature is then added after them.
		addIfSet(params, "uid", mEntity.getUid());
		addIfSet(params, "aid", mEntity.getAid());
		addIfSet(params, "desc", mEntity.getDesc());
		String signature = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signature));

		// Checked after signing but before any connection opens, so a missing file causes no
		// network traffic.
		File file = new File(mFilePath);
		if (!file.isFile()) {
			Trace.e("HttpMultipartPost: no file " + mFilePath);
			return false;
		}
		// The boundary mixes the time with a random double's bits, so it is unlikely to occur
		// inside the file's bytes.
		String boundary = "----chb" + Long.toHexString(System.currentTimeMillis())
				+ Long.toHexString(Double.doubleToLongBits(Math.random()));

		StringBuilder head = new StringBuilder();
		// Text parts are written before the file part, in list order, so oauth_signature comes
		// last among them.
		for (NameValuePair pair : params) {
			head.append("--").append(boundary).append(CRLF)
					.append("Content-Disposition: form-data; name=\"").append(pair.getName())
					.append('"').append(CRLF)
					.append("Content-Type: text/plain; charset=UTF-8").append(CRLF)
					.append(CRLF)
					.append(pair.getValue()).append(CRLF);
		}
		String name = file.getName();
		head.append("--").append(boundary).append(CRLF)
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(name)
				.append('"').append(CRLF)
				.append("Content-Type: ")
				.append(name.toLowerCase(Locale.US).endsWith(".png") ? "image/png"
						: "application/octet-stream").append(CRLF)
				.append(CRLF);
		// Encoded now so the exact byte lengths are known for the fixed-length header.
		byte[] headBytes = head.toString().getBytes(UTF8);
		byte[] tailBytes = (CRLF + "--" + boundary + "--" + CRLF).getBytes(UTF8);

		Trace.d("HttpMultipartPost: " + url + " " + params + " file=" + mFilePath);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", UTF8);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The declared length must equal exactly what is written: head plus file plus tail. A
			// 300-byte head, a 10,000-byte file and a 40-byte tail give 10,340. A mismatch makes
			// the request fail.
			conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);

			// The file is streamed in chunks rather than held whole in memory.
			OutputStream out = conn.getOutputStream();
			try {
				out.write(headBytes);
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The tail starts with CRLF, which ends the file content before the closing
				// boundary.
				out.write(tailBytes);
				out.flush();
			} finally {
				out.close();
			}

			// getResponseCode finishes the request if needed and waits for the status.
			int code = conn.getResponseCode();
			// Any status outside 200–299 fails without reading the body.
			if (code < 200 || code >= 300) {
				Trace.e("HttpMultipartPost: HTTP " + code);
				return false;
			}
			InputStream in = conn.getInputStream();
			String reply;
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body);
				reply = body.toString(UTF8);
			} finally {
				in.close();
			}
			Trace.d("HttpMultipartPost reply: " + reply);
			// trim tolerates whitespace around the JSON. A body that is not a JSON object throws,
			// and execute turns that into failure.
			return new JSONObject(reply.trim()).optInt("errno", -1) == SUCCESS_ERRNO;
		} finally {
			// The connection is released whatever the outcome.
			conn.disconnect();
		}
	}

	/**
	 * Null fields are left out of both the body and the signature; an empty string is still sent.
	 */
	private static void addIfSet(List<NameValuePair> params, String name, String value) {
		if (value != null) {
			params.add(new BasicNameValuePair(name, value));
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until the end of the stream; neither stream is closed here.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
