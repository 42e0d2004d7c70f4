/* The stand-in server's calls for booking and orders. */
package standin;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps orders in the server's order table under orderId. createOrder copies STORED_KEYS and adds
 * the restaurant name, time and status 1. The list reverses the rows that where gives and trims
 * them to LIST_KEYS. cancelOrder changes the status while holding the lock on mData.
 */
class OrderCalls implements StandInServer.Area {

	/** The fields of an order row in getOrderByPage; the detail adds DETAIL_KEYS. */
	private static final String[] LIST_KEYS = { "orderId", "restaurantId", "createTime", "bookTime", "orderSource",
			"orderStatus", "restaurantName" };
	private static final String[] DETAIL_KEYS = { "orderId", "restaurantId", "createTime", "bookTime", "orderSource",
			"orderStatus", "restaurantName", "bookPersonNum", "custName", "custTel", "bookRequire" };
	private static final String[] STORED_KEYS = { "custId", "restaurantId", "custName", "custTel", "custSex",
			"bookTime", "bookPersonNum", "bookRequire", "orderSource" };

	private StandInServer mServer;

	@Override
	public void register(StandInServer server) {
		mServer = server;
		server.on("order", "createOrder", this::createOrder);
		server.on("order", "getOrderByPage", params -> {
			List<JSONObject> orders = server.where("order", "custId", params.get("custId"));
			Collections.reverse(orders);
			for (int i = 0; i < orders.size(); i++) {
				orders.set(i, new JSONObject(orders.get(i), LIST_KEYS));
			}
			return StandInServer.rows(orders, params, false);
		});
		server.on("order", "getOrderDetailsById", params -> {
			JSONObject order = find(params.get("orderId"));
			return order == null ? StandInServer.error("02", "没有该订单")
					: StandInServer.item(new JSONObject(order, DETAIL_KEYS));
		});
		server.on("order", "cancelOrder", this::cancelOrder);
	}

	/** Stores a new order (status 1 = 原始订单, see order_status_id) for the restaurant; a guest's has no custId. */
	private Object createOrder(Map<String, String> params) throws JSONException {
		List<JSONObject> restaurants = mServer.where("restaurant", "restaurant_id", params.get("restaurantId"));
		if (restaurants.isEmpty()) {
			return StandInServer.error("02", "没有该餐馆");
		}
		JSONObject order = new JSONObject();
		for (String key : STORED_KEYS) {
			order.putOpt(key, params.get(key));
		}
		order.put("restaurantName", restaurants.get(0).getString("name"));
		order.put("createTime", new SimpleDateFormat(StandInServer.TIME_PATTERN).format(new Date()));
		order.put("orderStatus", "1");
		mServer.insert("order", "orderId", order);
		return StandInServer.item(new JSONObject(order, new String[] { "restaurantId", "orderId" }));
	}

	/** Cancels an order still open: 原始订单 (1) becomes 已取消 (4), 已确认 (2) 客户取消待通知商家 (6). */
	private Object cancelOrder(Map<String, String> params) throws JSONException {
		JSONObject order = find(params.get("orderId"));
		if (order == null) {
			return StandInServer.error("02", "没有该订单");
		}
		synchronized (mServer.mData) {
			String status = order.getString("orderStatus");
			if (!status.equals("1") && !status.equals("2")) {
				return StandInServer.error("01", "该订单不能取消");
			}
			order.put("orderStatus", status.equals("1") ? "4" : "6");
		}
		return StandInServer.ok();
	}

	private JSONObject find(String orderId) throws JSONException {
		List<JSONObject> orders = mServer.where("order", "orderId", orderId);
		return orders.isEmpty() ? null : orders.get(0);
	}
}
