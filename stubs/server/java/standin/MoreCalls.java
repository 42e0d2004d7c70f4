/*
 * The stand-in server's calls for update check, feedback, share. The versions on offer are the
 * "softVersion" table, each with its package file among the server's resources; feedback goes into the
 * "feedback" table; the share text is the "softShare" table and each friend told goes into "softShareSent".
 */
package standin;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers plain handlers: upgrade picks the row whose version string is greatest by
 * String.compareTo and links it to the upgrade/ handler, which serves that resource file or null
 * when absent; feedback stores every parameter as a row; softShare records one row per friend only
 * when all numbers match PHONE.
 */
class MoreCalls implements StandInServer.Area {

	private static final String PHONE = "1[0-9]{10}";

	@Override
	public void register(StandInServer server) {
		// The newest version for the client's category (versions compared as the client compares them).
		server.onPlain("upgrade", params -> {
			JSONObject newest = null;
			for (JSONObject row : server.where("softVersion", "category", params.get("category"))) {
				if (newest == null || newest.getString("version").compareTo(row.getString("version")) < 0) {
					newest = row;
				}
			}
			if (newest == null) {
				return new JSONObject();
			}
			return new JSONObject(newest, new String[] { "isoptional", "version", "desc" }).put("path",
					"http://127.0.0.1:" + StandInServer.PORT + "/upgrade/" + newest.getString("file"));
		});
		server.onPlain("upgrade/", params -> {
			InputStream in = MoreCalls.class.getResourceAsStream(params.get("path"));
			if (in == null) {
				return null;
			}
			try {
				return new StandInServer.Download(in.readAllBytes(), "application/vnd.android.package-archive");
			} finally {
				in.close();
			}
		});
		server.onPlain("feedback", params -> {
			JSONObject row = new JSONObject();
			for (Map.Entry<String, String> e : params.entrySet()) {
				row.put(e.getKey(), e.getValue());
			}
			server.insert("feedback", "id", row);
			return new JSONObject().put("resultcode", "00");
		});
		server.onPlain("softShare", params -> {
			JSONObject req = new JSONObject(params.get("req"));
			if ("getShareAppMsg".equals(params.get("method"))) {
				for (JSONObject row : server.where("softShare", null, null)) {
					return new JSONObject().put("resultCode", "00").put("context", row.getString("context"));
				}
				return new JSONObject().put("resultCode", "02");
			}
			String[] friends = req.optString("samSenderPhonenum").split("\\|");
			boolean valid = req.optString("samUserPhonenum").matches(PHONE);
			for (String friend : friends) {
				valid &= friend.matches(PHONE);
			}
			if (!valid) {
				return new JSONObject().put("resultCode", "01").put("context", "手机号码无效");
			}
			for (String friend : friends) {
				server.insert("softShareSent", "id", new JSONObject().put("friendPhone", friend)
						.put("userPhone", req.getString("samUserPhonenum")).put("userName", req.optString("samUserName")));
			}
			return new JSONObject().put("resultCode", "00");
		});
	}
}
