/*
 * Feeds each parser a literal JSON reply and checks what lands in the returned DataSet: the parsed
 * list, the result code and the description. Each test covers one reply rule: details under
 * "item", an empty or null body, a no-data code, and a missing description.
 */
package com.welnelio.restaurant.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welnelio.restaurant.entity.CommentInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.FoodCardInfo;
import com.welnelio.restaurant.entity.OrderInfo;
import com.welnelio.restaurant.entity.RestaurantDetailDataInfo;
import com.welnelio.restaurant.entity.RestaurantInfo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers on replies shaped as the server sends them, one test per reply rule. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@Test
	public void detailIsReadFromItem() throws Exception {
		// The card sits under "item" and becomes the list's only entry. The numeric RES_DISCOUNT
		// 85 comes back as the string "85", and IS_FREE "1" reads as not free.
		DataSet<FoodCardInfo> card = FoodCardParser.parseFoodCardDetail("{\"result\":\"00\",\"description\":\"\","
				+ "\"item\":{\"FOOD_CARD_ID\":\"c1\",\"ID\":\"u9\",\"CARD_NO\":\"0009\",\"RES_DISCOUNT\":85,\"IS_FREE\":\"1\",\"orderMsg\":\"订购\"}}");
		FoodCardInfo info = card.getList().get(0);
		assertEquals("u9", info.getUserCardNo());
		assertEquals("0009", info.getDisplayNo());
		assertEquals("85", info.getDiscount());
		assertFalse(info.isFree());
		assertEquals("订购", info.getExtend());

		// The restaurant detail nests three objects under "item": resInfo gives the restaurant,
		// resComment gives a comment DataSet whose rows are arrays of arrays, and resExtra gives
		// the extra flags. Here IS_FREE "0" reads as card free.
		DataSet<RestaurantDetailDataInfo> detail = ProdApiParser.parseRestaurantDetailData("{\"result\":\"00\","
				+ "\"description\":\"\",\"item\":{\"resInfo\":{\"restaurantId\":\"7\",\"name\":\"老店\"},"
				+ "\"resComment\":{\"rowCount\":3,\"rows\":[[{\"TASTE\":\"4\",\"CONTENT\":\"好吃\"}]]},"
				+ "\"resExtra\":{\"FAVORITE_FLAG\":\"1\",\"IS_FREE\":\"0\"}}}");
		RestaurantDetailDataInfo data = detail.getList().get(0);
		assertEquals("老店", data.getRes().getName());
		assertEquals(3, data.getCommentDs().getRowCount());
		CommentInfo comment = data.getCommentDs().getList().get(0);
		assertEquals("4", comment.getTaste());
		assertEquals("好吃", comment.getContent());
		assertEquals("1", data.getResExtend().getAddFavoriteFlag());
		assertTrue(data.getResExtend().isCardFree());
	}

	@Test
	public void emptyBodyGivesNoListButResultInfoThrows() throws Exception {
		// An empty body gives a DataSet with neither a result code nor a list instead of an
		// exception, and so does a null body for the message parser.
		DataSet<RestaurantInfo> ds = RestaurantParser.parseRestaurantList("");
		assertNull(ds.getResultCode());
		assertNull(ds.getList());
		assertNull(MessageParser.parseMessageDetail(null).getList());
		try {
			ResultParser.parseResultInfo("");
			fail();
		} catch (JSONException e) {
			// ResultParser has no guard for an empty body
		}
	}

	@Test
	public void noDataCodeKeepsTheCodeAndLeavesTheListUnset() throws Exception {
		// Result "02" keeps the code and the description but leaves the list null rather than
		// empty.
		DataSet<OrderInfo> ds = OrderParser.parseOrderList("{\"result\":\"02\",\"description\":\"无数据\"}");
		assertEquals("02", ds.getResultCode());
		assertEquals("无数据", ds.getDesc());
		assertNull(ds.getList());
	}

	@Test
	public void missingDescriptionFailsOnlyWhereItIsRequired() throws Exception {
		// The reply has a result and an item but no description.
		String reply = "{\"result\":\"00\",\"item\":{\"restaurantId\":\"7\",\"orderId\":\"O1\"}}";
		try {
			RestaurantParser.parseRestaurantDetail(reply);
			fail();
		} catch (JSONException e) {
			// description is read with getString
		}
		// The order parser tolerates the missing description and still reads the item.
		assertEquals("O1", OrderParser.parseOrderDetail(reply).getList().get(0).getOrderId());
	}
}
