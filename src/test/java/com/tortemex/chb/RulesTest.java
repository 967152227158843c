/*
 * Checks the rules that requests rest on: JsonParser's handling of empty input and of null fields,
 * and how the request layer reports each kind of failure. `failureOf` signs and posts a request as
 * the screens do, then waits for its callback. It returns the AppException the callback got, or
 * null on success. The tests then compare that exception's status across a good reply, a reply
 * that is not JSON, a missing path and a refused connection.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.JsonParser;
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.entities.VersionEntity;
import com.tortemex.chb.untils.OauthSign;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

/** The rules the requests rest on: the JSON check and the request layer. */
public class RulesTest extends AppTest {

	@Test
	public void jsonRules() {
		// Null or blank text gives null instead of throwing.
		assertNull(JsonParser.deserializeByJson(null, NewsEntity.class));
		assertNull(JsonParser.deserializeByJson(" ", NewsEntity.class));
		// An error number is kept even when the reply carries data, and a JSON null nextpage stays
		// null.
		NewsEntity news = JsonParser.deserializeByJson("{\"errno\":103,\"errstr\":\"暂无数据\","
				+ "\"info\":{\"nextpage\":null,\"list\":[{\"id\":\"301\",\"title\":\"川西\"}]}}", NewsEntity.class);
		assertEquals(103, news.getErrno());
		assertNull(news.getInfo().getNextpage());
		assertEquals("301", news.getInfo().getList().get(0).getId());
	}

	/** Sends a POST as the screens do and returns the failure its callback got (null on success). */
	private static AppException failureOf(String url) throws Exception {
		// One-element arrays let the anonymous callback hand its results back.
		final AppException[] failure = new AppException[1];
		final boolean[] done = new boolean[1];
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("os", "1"));
		params.add(new BasicNameValuePair("version", "1"));
		// The signature is computed over the two parameters added before it, so it must be added
		// last.
		params.add(new BasicNameValuePair("oauth_signature", OauthSign.getOauthSignatureKey(url, params)));
		Request request = new Request(url, Request.RequestMethod.POST);
		request.setUrlEncodedFormEntity(params);
		request.setCallback(new JsonCallback<VersionEntity>() {
			@Override
			public void onSuccess(VersionEntity result) {
				done[0] = true;
			}

			@Override
			public void onFailure(AppException e) {
				failure[0] = e;
				done[0] = true;
			}
		}.setReturnClass(VersionEntity.class));
		request.execute();
		// Either callback sets `done`, so the wait ends on success and on failure.
		waitFor(() -> done[0]);
		return failure[0];
	}

	@Test
	public void requestLayerTellsRefusedConnectionsFromBadReplies() throws Exception {
		// A version check answers with JSON; the APK bytes fail to parse; an unknown path fails as
		// an HTTP error.
		assertNull(failureOf("http://m.pictorial.example/api.php/index/checkVersion"));
		assertEquals(AppException.EnumException.ParseException,
				failureOf("http://m.pictorial.example/download/chb.apk").getStatus());
		assertEquals(AppException.EnumException.HttpException,
				failureOf("http://m.pictorial.example/nothing/here").getStatus());

		int closed;
		// Binding to port 0 picks a free loopback port. The socket is closed at once, so nothing
		// listens on that port afterwards.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		// Loopback is never proxied: the request goes straight to a port nobody listens on.
		assertEquals(AppException.EnumException.IOException,
				failureOf("http://127.0.0.1:" + closed + "/api.php/index/checkVersion").getStatus());
	}
}
