// Stand-in for the app's HTTP API, used by the tests and the start command (not part of the app).
// An in-process HTTP server that the JVM's http proxy setting points every http://*.example URL at:
// it answers /api.php/<endpoint> POSTs from Backend, pictures under /pic/ and /upload/, and the APK.
package com.tortemex.chb.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
	private static byte[] apk;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Backend backend;

	private ApiServer(HttpServer http, ExecutorService pool, Backend backend) {
		this.http = http;
		this.pool = pool;
		this.backend = backend;
	}

	/** Starts a server on a free port of 127.0.0.1 and points the JVM's http proxy at it. */
	public static ApiServer start() {
		try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
			if (in == null) {
				throw new IllegalStateException("/api-data.json is not on the class path");
			}
			Seed seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-api");
				t.setDaemon(true);
				return t;
			});
			ApiServer server = new ApiServer(http, pool, new Backend(seed));
			http.createContext("/", server::serve);
			http.setExecutor(pool);
			http.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			System.clearProperty("http.nonProxyHosts");
			System.out.println("[api] stand-in API listening on 127.0.0.1:" + server.port());
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stand-in API", e);
		}
	}

	/** Stops the server and drops the proxy setting if it still points here. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	// ---- state, for tests ----

	/** The last verification code sent to mobile for type ("1" register, "2" reset), or null. */
	public String codeFor(String mobile, String type) {
		return backend.codeFor(mobile, type);
	}

	/** Like count of an item: type "1" news, "2" activity photo (seeded base + one per device). */
	public int likes(String type, String id) {
		return backend.likes(type, id);
	}

	/** Comment texts of an item, oldest first. */
	public List<String> comments(String type, String id) {
		return backend.comments(type, id);
	}

	public String password(String mobile) {
		return backend.password(mobile);
	}

	public String nickname(String uid) {
		return backend.nickname(uid);
	}

	public String avatar(String uid) {
		return backend.avatar(uid);
	}

	/** Complaints received, each {pid, reason, uid, detail}. */
	public List<Map<String, String>> complaints() {
		return backend.complaints();
	}

	public List<String> feedback() {
		return backend.feedback();
	}

	/** Photo ids of an activity, newest first (the order activityPicList lists them). */
	public List<String> photoIds(String aid) {
		return backend.photoIds(aid);
	}

	public boolean collected(String deviceId, String newsId) {
		return backend.collected(deviceId, newsId);
	}

	public void setVersion(String officialid, String install) {
		backend.setVersion(officialid, install);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) {
		String path = ex.getRequestURI().getRawPath();
		try {
			int api = path.indexOf("/api.php/");
			if (api >= 0) {
				api(ex, path.substring(api + "/api.php/".length()).replaceAll("/+$", ""));
			} else {
				media(ex, path);
			}
		} catch (Throwable t) {
			System.out.println("[api] " + ex.getRequestMethod() + " " + path + " failed: " + t);
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException ignored) {
				// the response was already under way
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String endpoint) throws IOException {
		URI uri = ex.getRequestURI();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		List<String[]> pairs = new ArrayList<>();
		Backend.Upload file = null;
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			file = multipart(body, type, pairs);
		} else {
			form(ex.getRequestMethod().equals("POST") ? new String(body, StandardCharsets.UTF_8)
					: uri.getRawQuery(), pairs);
		}
		String url = uri.getScheme() != null && uri.getRawAuthority() != null
				? uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath()
				: "http://" + ex.getRequestHeaders().getFirst("Host") + uri.getRawPath();
		Map<String, String> params = new LinkedHashMap<>();
		StringBuilder signed = new StringBuilder(url).append('?');
		String signature = null;
		for (int i = 0; i < pairs.size(); i++) {
			String[] pair = pairs.get(i);
			if (signature == null && pair[0].equals("oauth_signature")) {
				signature = pair[1];
			} else if (signature == null) {
				signed.append(i > 0 ? "&" : "").append(pair[0]).append('=').append(pair[1]);
			}
			params.putIfAbsent(pair[0], pair[1]);
		}
		Backend.Reply reply = signature != null && signature.equalsIgnoreCase(md5(signed.toString()))
				? backend.handle(endpoint, params, file) : new Backend.Reply(101, null);
		int status = reply == null ? 404 : 200;
		reply = reply == null ? new Backend.Reply(111, null) : reply;
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("errno", reply.errno);
		json.put("errstr", reply.errstr);
		json.put("info", reply.info);
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		System.out.println("[api] " + ex.getRequestMethod() + " " + uri.getRawPath() + " " + reply.errno);
	}

	private void media(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		Backend.Upload stored = backend.file(path.substring(Math.max(0, path.indexOf("/upload/"))));
		int status = 200;
		if (path.contains("/download/") && name.endsWith(".apk")) {
			send(ex, 200, "application/vnd.android.package-archive", apk());
		} else if (path.contains("/upload/") && stored != null) {
			send(ex, 200, stored.contentType, stored.bytes);
		} else if (path.contains("/pic/") || path.contains("/upload/")) {
			int h = name.hashCode();
			// Pictures under /pic/, and /upload/ paths that were never uploaded here, are not read
			// from any store: each file name gets a generated 120 by 90 solid PNG whose colour
			// comes from the name's hash. The OR with 0x404040 sets bit 6 of every channel, so
			// each channel is at least 0x40, and the same name always gives the same colour.
			send(ex, 200, "image/png", png(120, 90, 0x404040 | (h & 0xbfbfbf)));
		} else {
			status = 404;
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("[api] " + ex.getRequestMethod() + " " + path + " " + status);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
		}
		ex.sendResponseHeaders(status, head ? -1 : bytes.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	/** Adds the name/value pairs of an urlencoded form, in order (a name without '=' has value ""). */
	private static void form(String body, List<String[]> pairs) {
		if (body == null || body.isEmpty()) {
			return;
		}
		for (String item : body.split("&")) {
			if (!item.isEmpty()) {
				int eq = item.indexOf('=');
				pairs.add(new String[] {decode(eq < 0 ? item : item.substring(0, eq)),
						eq < 0 ? "" : decode(item.substring(eq + 1))});
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Adds the text parts of a multipart body to pairs, in order, and returns the file part. */
	private static Backend.Upload multipart(byte[] body, String type, List<String[]> pairs) {
		Matcher b = Pattern.compile("(?i)boundary=(\"?)([^\";]+)\\1").matcher(type);
		if (!b.find()) return null;
		byte[] delim = ("--" + b.group(2)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + b.group(2)).getBytes(StandardCharsets.ISO_8859_1);
		Backend.Upload file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) break;
			String disposition = "", contentType = null;
			for (String line : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase();
				disposition = lower.startsWith("content-disposition:") ? line.substring(20) : disposition;
				contentType = lower.startsWith("content-type:") ? line.substring(13).split(";")[0].trim() : contentType;
			}
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
			Matcher name = NAME.matcher(disposition);
			String partName = name.find() ? name.group(1) : "";
			if (FILENAME.matcher(disposition).find() || partName.equals("file")) {
				file = new Backend.Upload(content, sniff(content, contentType));
			} else {
				pairs.add(new String[] {partName, new String(content, StandardCharsets.UTF_8)});
			}
			pos = end + 2;
		}
		return file;
	}

	private static String sniff(byte[] b, String declared) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		} else if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		} else if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		return declared != null && declared.startsWith("image/") ? declared : "image/jpeg";
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", x & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- generated media ----

	/** A solid-colour RGB PNG. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			byte[] line = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				line[1 + x * 3] = (byte) (rgb >> 16);
				line[2 + x * 3] = (byte) (rgb >> 8);
				line[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < height; y++) {
				z.write(line);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(width);
		d.writeInt(height);
		d.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** 300 KB standing in for the APK: a zip signature then fixed pseudo-random bytes. */
	private static synchronized byte[] apk() {
		if (apk == null) {
			// The download is 300 KB of pseudo-random bytes from a fixed seed, after the four-byte
			// zip local-header signature. It looks like an APK only by its size and first bytes:
			// it is not a valid zip, so Android can neither unpack nor install it.
			apk = new byte[300 * 1024];
			new Random(1).nextBytes(apk);
			System.arraycopy(new byte[] {'P', 'K', 3, 4}, 0, apk, 0, 4);
		}
		return apk;
	}
}
