/*
 * Turns JSON text from the order service into DataSet objects holding OrderInfo entries, with one
 * static method for a paged list and one for a single order's detail. Both follow the same steps:
 * return an untouched DataSet for null or empty input, parse the text, copy the result code and
 * the required description, then build the list. Missing order fields become empty strings via
 * optString. A missing description or malformed text raises JSONException to the caller.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser
{
    /**
     * 解析订单列表JSONd数据
     * @param response
     * @return
     * @throws JSONException
     */
    public static DataSet<OrderInfo> parseOrderList(String response) throws JSONException
    {
        DataSet ds = new DataSet();
        // Null or empty input returns a fresh DataSet with no result code, description or list
        // assigned; non-empty text that is not a JSON object throws from the constructor below
        // instead.
        if ((response == null) || (response.equals("")))
        {
            return ds;
        }
        JSONObject objectResponse = new JSONObject(response);
        ds.setResultCode(objectResponse.optString("result"));
        // getString, unlike the optString calls around it, throws JSONException when description
        // is absent, so a reply without it fails as a whole.
        ds.setDesc(objectResponse.getString("description"));
        ds.setRowCount(objectResponse.optInt("rowCount"));
        // The list is set only when items exists and holds an array; otherwise the DataSet keeps
        // no list even though rowCount may still be non-zero.
        if (objectResponse.has("items"))
        {
            JSONArray array = objectResponse.optJSONArray("items");
            if(array !=null){
                List orderList = new ArrayList();
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject item = array.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped, so for items [ {..}, 7,
                    // {..} ] the list holds two orders.
                    if (item != null)
                    {
                        OrderInfo order = new OrderInfo();
                        order.setOrderId(item.optString("orderId"));
                        order.setRestaurantId(item.optString("restaurantId"));
                        order.setCreateTime(item.optString("createTime"));
                        order.setBookTime(item.optString("bookTime"));
                        order.setOrderSource(item.optString("orderSource"));
                        order.setOrderStatus(item.optString("orderStatus"));
                        order.setRestaurantName(item.optString("restaurantName"));
                        orderList.add(order);
                    }
                }
                ds.setList(orderList);
            }
        }
        return ds;
    }

    /**
     * 解析订单详情JSONd数据
     * @param response
     * @return
     * @throws JSONException
     */
    public static DataSet<OrderInfo> parseOrderDetail(String response) throws JSONException
    {
        DataSet ds = new DataSet();
        if ((response == null) || (response.equals("")))
        {
            return ds;
        }
        JSONObject objectResponse = new JSONObject(response);
        ds.setResultCode(objectResponse.optString("result"));
        ds.setDesc(objectResponse.getString("description"));
        // Detail fields sit at the top level beside result and description, and the answer is
        // always a one-element list; unlike the list form it also fills person count, customer
        // name and phone, expenseAmoun and provinceCode.
        List orderList = new ArrayList();
        OrderInfo order = new OrderInfo();
        order.setOrderId(objectResponse.optString("orderId"));
        order.setRestaurantId(objectResponse.optString("restaurantId"));
        order.setCreateTime(objectResponse.optString("createTime"));
        order.setBookTime(objectResponse.optString("bookTime"));
        order.setOrderSource(objectResponse.optString("orderSource"));
        order.setOrderStatus(objectResponse.optString("orderStatus"));
        order.setRestaurantName(objectResponse.optString("restaurantName"));
        order.setBookPersonNum(objectResponse.optString("bookPersonNum"));
        order.setCustName(objectResponse.optString("custName"));
        order.setCustTel(objectResponse.optString("custTel"));
        order.setExpenseAmoun(objectResponse.optString("expenseAmoun"));
        order.setProvinceCode(objectResponse.optString("provinceCode"));
        orderList.add(order);
        ds.setList(orderList);
        return ds;
    }
}
