/*
 * Stand-in for the program's server, which can't be had here: a small HTTP server on 127.0.0.1 that answers
 * the calls the app makes (see the areas in this package), working on its data file standin/data.json and on
 * what the app stores while it runs. It is started in-process by the tests and by the start runner.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	/** The port of base_url and the other server settings in src/main/res/values/strings.xml. */
	public static final int PORT = 18088;
	static final String APP_KEY = "restaurant_android";
	static final String APP_SECRET = "a7c3e9d1f2b84650";
	/** A timestamp further than this from the server's clock is answered with "4020". */
	static final long MAX_CLOCK_SKEW = 10 * 60 * 1000L;
	static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** An answer to one call: a JSONObject, a String (sent as is), or a Download (sent as a file). */
	public interface Call {
		Object answer(Map<String, String> params) throws Exception;
	}

	/** A file answer, sent with the header "zcx-header: file". */
	public static class Download {
		final byte[] mBytes;
		final String mType;

		public Download(byte[] bytes, String type) {
			mBytes = bytes;
			mType = type;
		}
	}

	/** One area of calls; each registers its calls on the server. */
	interface Area {
		void register(StandInServer server);
	}

	private static StandInServer sInstance;

	private final HttpServer mHttp;
	private final Map<String, Call> mSigned = new HashMap<String, Call>();
	private final Map<String, Call> mPlain = new HashMap<String, Call>();
	/** The data file, changed in memory by what the app stores. */
	JSONObject mData;
	/** Every call as it arrived: path, then its parameters. */
	public final List<Map<String, String>> mLog = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/**
	 * Starts the server (or gives the running one) with a fresh copy of its data and an empty log. A server
	 * left running by another Robolectric sandbox is stopped first, so that this one can take the port.
	 */
	public static synchronized StandInServer start() throws IOException, JSONException {
		if (sInstance == null) {
			Object other = System.getProperties().get(StandInServer.class.getName());
			if (other instanceof HttpServer) {
				((HttpServer) other).stop(0);
			}
			sInstance = new StandInServer();
			sInstance.mHttp.start();
			System.getProperties().put(StandInServer.class.getName(), sInstance.mHttp);
		}
		sInstance.mData = new JSONObject(readAll(StandInServer.class.getResourceAsStream("data.json")));
		sInstance.mLog.clear();
		return sInstance;
	}

	/** Stops the server (a test of the app with its server down); the next start() makes a new one. */
	public static synchronized void stop() {
		if (sInstance != null) {
			sInstance.mHttp.stop(0);
			System.getProperties().remove(StandInServer.class.getName());
			sInstance = null;
		}
	}

	private StandInServer() throws IOException, JSONException {
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mHttp.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		for (Area area : new Area[] { new FirstRunCalls(), new SearchCalls(), new DetailCalls(),
				new OrderCalls(), new UserCalls(), new FoodCardCalls(), new BroadcastCalls(), new MoreCalls(),
				new OldVersionCalls() }) {
			area.register(this);
		}
		onPlain("serverTime", params -> new JSONObject().put("item",
				new JSONObject().put("dateTime", new SimpleDateFormat(TIME_PATTERN).format(new Date()))));
	}

	/** A signed call: path is the URL resource's value (e.g. "prodApi"), method the "method" parameter. */
	void on(String path, String method, Call call) {
		mSigned.put(path + "#" + method, call);
	}

	/**
	 * An unsigned call or page, by path (e.g. "usercenter/setPassword.do"); a path ending in "/" takes every path
	 * under it, the rest handed on as the parameter "path".
	 */
	void onPlain(String path, Call call) {
		mPlain.put(path, call);
	}

	/** The rows of a table of the data file. */
	public JSONArray table(String name) throws JSONException {
		synchronized (mData) {
			JSONArray rows = mData.optJSONArray(name);
			if (rows == null) {
				rows = new JSONArray();
				mData.put(name, rows);
			}
			return rows;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object answer;
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath().substring(1);
			Map<String, String> params = new TreeMap<String, String>();
			parseForm(uri.getRawQuery(), params);
			parseForm(readAll(exchange.getRequestBody()), params);
			Map<String, String> entry = new HashMap<String, String>(params);
			entry.put("path", path);
			mLog.add(entry);
			Call plain = mPlain.get(path);
			for (Map.Entry<String, Call> e : mPlain.entrySet()) {
				if (plain == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
					plain = e.getValue();
					params.put("path", path.substring(e.getKey().length()));
				}
			}
			answer = plain != null ? plain.answer(params) : signed(path, params);
		} catch (Exception e) {
			e.printStackTrace();
			answer = "{\"result\":\"9999\"}";
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes;
		if (answer instanceof Download) {
			bytes = ((Download) answer).mBytes;
			exchange.getResponseHeaders().add("zcx-header", "file");
			exchange.getResponseHeaders().add("Content-Type", ((Download) answer).mType);
		} else {
			String text = answer.toString();
			bytes = text.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", text.startsWith("<")
					? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		}
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Object signed(String path, Map<String, String> params) throws Exception {
		Call call = mSigned.get(path + "#" + params.get("method"));
		if (call == null) {
			return null;
		}
		if (!APP_KEY.equals(params.get("appKey")) || !sign(params).equals(params.get("sign"))) {
			return error("4001", "签名错误");
		}
		Date time;
		try {
			time = new SimpleDateFormat(TIME_PATTERN).parse(params.get("timestamp"));
		} catch (Exception e) {
			time = null;
		}
		if (time == null || Math.abs(time.getTime() - System.currentTimeMillis()) > MAX_CLOCK_SKEW) {
			return error("4020", "时间戳过期");
		}
		return call.answer(params);
	}

	/** MD5 of the values in case-sensitive key order, sign left out, then the secret. */
	static String sign(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!e.getKey().equals("sign")) {
				sb.append(e.getValue());
			}
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				sb.append(APP_SECRET).toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static void parseForm(String raw, Map<String, String> into) throws IOException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** A plain picture: one solid colour, width x height. */
	static Download png(int width, int height, int rgb) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		return new Download(png.toByteArray(), "image/png");
	}

	// Reply conventions: result "00" = OK, "02" = no data; description; rowCount; rows; item.

	static JSONObject error(String code, String description) throws JSONException {
		return new JSONObject().put("result", code).put("description", description);
	}

	static JSONObject ok() throws JSONException {
		return error("00", "成功");
	}

	static JSONObject item(Object item) throws JSONException {
		return ok().put("item", item);
	}

	/**
	 * One page (pageIndex from 1, pageSize; a pageSize of -1 or none gives all) of rows, with rowCount; nested
	 * gives rows:[[…]]. No rows at all answers "02".
	 */
	static JSONObject rows(List<JSONObject> all, Map<String, String> params, boolean nested) throws JSONException {
		if (all.isEmpty()) {
			return error("02", "没有数据");
		}
		int size = params.containsKey("pageSize") ? Integer.parseInt(params.get("pageSize")) : -1;
		int index = params.containsKey("pageIndex") ? Integer.parseInt(params.get("pageIndex")) : 1;
		int from = size < 0 ? 0 : Math.min(all.size(), (index - 1) * size);
		int to = size < 0 ? all.size() : Math.min(all.size(), from + size);
		JSONArray page = new JSONArray();
		for (JSONObject row : all.subList(from, to)) {
			page.put(row);
		}
		return ok().put("rowCount", all.size()).put("rows", nested ? new JSONArray().put(page) : page);
	}

	/** The rows of a table whose field equals the value (all rows for a null field). */
	List<JSONObject> where(String table, String field, String value) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray rows = table(table);
		synchronized (mData) {
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (field == null || String.valueOf(row.opt(field)).equals(value)) {
					found.add(row);
				}
			}
		}
		return found;
	}

	/** Adds a row to a table, giving it the next number under idField; returns the row. */
	JSONObject insert(String table, String idField, JSONObject row) throws JSONException {
		JSONArray rows = table(table);
		synchronized (mData) {
			int max = 0;
			for (int i = 0; i < rows.length(); i++) {
				max = Math.max(max, rows.getJSONObject(i).optInt(idField));
			}
			row.put(idField, String.valueOf(max + 1));
			rows.put(row);
		}
		return row;
	}

	/** No SMS can be sent: the text goes to the console and into the server's log. */
	void sms(String phone, String text) {
		System.out.println("[SMS to " + phone + "] " + text);
		Map<String, String> entry = new HashMap<String, String>();
		entry.put("path", "sms");
		entry.put("phone", phone);
		entry.put("text", text);
		mLog.add(entry);
	}

	/** Removes the rows of a table whose field equals the value; returns how many went. */
	int delete(String table, String field, String value) throws JSONException {
		JSONArray rows = table(table);
		int removed = 0;
		synchronized (mData) {
			for (int i = rows.length() - 1; i >= 0; i--) {
				if (String.valueOf(rows.getJSONObject(i).opt(field)).equals(value)) {
					rows.remove(i);
					removed++;
				}
			}
		}
		return removed;
	}
}
