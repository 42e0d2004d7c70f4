/*
 * Checks how SendRequest signs and sends a call, using a local JDK HttpServer that records every
 * form it receives. Requests to a path ending in /serverTime get a fixed server time and are
 * counted. All other posts are decoded into a sorted map, logged in mCalls and answered with
 * success, unless mFirstReply overrides the first answer. expectedSign recomputes the signature
 * from a logged form so the tests can compare it with the sign the client sent.
 */
package com.welnelio.restaurant.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welnelio.zcx.utils.MD5Util;
import com.welnelio.zcx.utils.OutputType;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signed call through SendRequest, as it arrives at a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SendRequestTest {
	/**
	 * Used both by the client in send and by expectedSign; the two must match for the sign checks
	 * to pass.
	 */
	private static final String SECRET = "s3cret";

	private HttpServer mServer;
	private final List<Map<String, String>> mCalls = new ArrayList<Map<String, String>>();
	/**
	 * How many times the client asked for the server time.
	 */
	private int mTimeCalls;
	/**
	 * When set, this is the answer to the first logged call; later calls always get the success
	 * reply.
	 */
	private String mFirstReply;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which send reads back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String body;
			if (exchange.getRequestURI().getPath().endsWith("/serverTime")) {
				mTimeCalls++;
				body = "{\"item\":{\"dateTime\":\"2030-01-02 03:04:05\"}}";
			} else {
				Map<String, String> form = new TreeMap<String, String>();
				String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String pair : raw.split("&")) {
					// Limit 2 keeps any '=' inside a value.
					String[] kv = pair.split("=", 2);
					// Keys and values are URL-decoded as UTF-8 before they are stored.
					form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
				mCalls.add(form);
				body = mCalls.size() == 1 && mFirstReply != null ? mFirstReply : "{\"result\":\"00\",\"description\":\"ok\"}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The exact length is sent so the client reads a body of fixed size; closing the
			// stream ends the exchange.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		// Stops at once, freeing the port between tests.
		mServer.stop(0);
	}

	private String send() throws Exception {
		SendRequest request = new SendRequest(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:" + mServer.getAddress().getPort(), OutputType.JSON, "key1", SECRET, 0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getCuisineFirst");
		params.put("version", "1.0");
		// Returns the raw reply body as a string.
		return request.executeForString("cuisine", params);
	}

	private static String expectedSign(Map<String, String> form) {
		StringBuilder sb = new StringBuilder();
		// Values are joined in key order with sign itself left out, then the secret is appended
		// and the MD5 taken. For example, value a under key x and value b under key y give the MD5
		// of "ab" followed by the secret.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(form).entrySet()) {
			if (!e.getKey().equals("sign")) {
				sb.append(e.getValue());
			}
		}
		return MD5Util.getMD5Str(sb.append(SECRET).toString());
	}

	@Test
	public void signedCallArrivesWithKeyTypeTimestampAndSign() throws Exception {
		assertEquals("{\"result\":\"00\",\"description\":\"ok\"}", send());

		Map<String, String> form = mCalls.get(0);
		assertEquals("key1", form.get("appKey"));
		assertEquals("json", form.get("ot"));
		assertEquals("getCuisineFirst", form.get("method"));
		// The client sends its timestamp as yyyy-MM-dd HH:mm:ss.
		assertTrue(form.get("timestamp").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertEquals(expectedSign(form), form.get("sign"));
	}

	@Test
	public void staleTimestampFetchesServerTimeAndRetriesWithNewSign() throws Exception {
		// Result 4020 on the first call is the case in which the client fetches the server time.
		mFirstReply = "{\"result\":\"4020\",\"description\":\"timestamp\"}";

		assertEquals("{\"result\":\"00\",\"description\":\"ok\"}", send());

		// One request for the time, then exactly one more call.
		assertEquals(1, mTimeCalls);
		assertEquals(2, mCalls.size());
		Map<String, String> retry = mCalls.get(1);
		// The second call uses the server's time as its timestamp.
		assertEquals("2030-01-02 03:04:05", retry.get("timestamp"));
		assertEquals(expectedSign(retry), retry.get("sign"));
		// The timestamp is one of the signed values, so a new timestamp changes the sign.
		assertNotEquals(mCalls.get(0).get("sign"), retry.get("sign"));
	}
}
