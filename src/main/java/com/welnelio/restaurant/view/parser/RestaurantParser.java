/*
 * Maps JSON replies for restaurants into DataSet objects of RestaurantInfo: parseRestaurantList
 * reads an items array of summaries, and parseRestaurantDetail reads one restaurant from the top
 * level of the reply. Both share the same outline: return an untouched DataSet on null or empty
 * input, copy result and a mandatory description, then fill entries field by field. Text fields
 * default to empty strings when absent, while starLevel is the one numeric restaurant field and
 * defaults to 0.0.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.RestaurantInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantParser
{

    /**
     * 解析餐馆列表JSONd数据
     * @param response
     * @return
     * @throws JSONException
     */
    public static DataSet<RestaurantInfo> parseRestaurantList(String response) throws JSONException
    {
        DataSet ds = new DataSet();
        // Empty input short-circuits before parsing; non-empty text that is not a JSON object
        // throws JSONException from the constructor below.
        if ((response == null) || (response.equals("")))
        {
            return ds;
        }
        JSONObject objectResponse = new JSONObject(response);
        ds.setResultCode(objectResponse.optString("result"));
        // getString makes description mandatory: a reply lacking it throws rather than yielding a
        // partial DataSet.
        ds.setDesc(objectResponse.getString("description"));
        ds.setRowCount(objectResponse.optInt("rowCount"));
        // The list is only assigned when items is present and is an array, so a reply with items
        // set to a non-array value leaves the DataSet without a list.
        if (objectResponse.has("items"))
        {
            JSONArray array = objectResponse.optJSONArray("items");
            if(array !=null){
                List restaurantList = new ArrayList();
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not objects are skipped, so the list may hold fewer
                    // restaurants than the array length or rowCount.
                    if (item != null)
                    {
                        RestaurantInfo res = new RestaurantInfo();
                        res.setRestaurantId(item.optString("restaurantId"));
                        res.setGpsX(item.optString("gpsX"));
                        res.setGpsY(item.optString("gpsY"));
                        res.setIsParking(item.optString("isParking"));
                        res.setLowAverageCost(item.optString("lowAvgCost"));
                        res.setHigtAverageCost(item.optString("highAvgCost"));
                        res.setIsSupportCard(item.optString("isSupportCard"));
                        res.setIsReserveRoom(item.optString("isReserveRoom"));
                        res.setBookingStatus(item.optString("bookingStatus"));
                        res.setImageById(item.optString("imageAbbrId"));
                        // optDouble falls back to 0.0 when starLevel is missing or not numeric, so
                        // a value of 4.5 is kept while an absent one gives 0.0.
                        res.setStarLevel(item.optDouble("starLevel", 0.0));
                        res.setCuisineFirstName(item.optString("cuisineFirstName"));
                        res.setBuisnessAreaId(item.optString("buisnessAreaId"));
                        res.setCouponFlag(item.optString("couponFlag"));
                        res.setName(item.optString("name"));
                        res.setAddress(item.optString("address"));
                        //区县名、省份代码、城市名、城市代码
                        res.setDistrictName(item.optString("districtName"));
                        res.setProvinceCode(item.optString("provinceCode"));
                        res.setCityName(item.optString("cityName"));
                        res.setCityCode(item.optString("cityCode"));
                        restaurantList.add(res);
                    }
                }
                ds.setList(restaurantList);
            }
        }
        return ds;
    }

    /**
     * 解析餐馆详情JSONd数据
     * @param response
     * @return
     * @throws JSONException
     */
    public static DataSet<RestaurantInfo> parseRestaurantDetail(String response) throws JSONException
    {
        DataSet ds = new DataSet();
        if ((response == null) || (response.equals("")))
        {
            return ds;
        }
        JSONObject objectResponse = new JSONObject(response);
        ds.setResultCode(objectResponse.optString("result"));
        ds.setDesc(objectResponse.getString("description"));
        // The detail form fills traffic route, introduction, parking description, service charge,
        // specialty, booking phone, card and room descriptions that the list form omits, but skips
        // provinceCode and cityCode; it always returns a list of exactly one restaurant.
        List restaurantList = new ArrayList();
        RestaurantInfo res = new RestaurantInfo();
        res.setRestaurantId(objectResponse.optString("restaurantId"));
        res.setCityName(objectResponse.optString("cityName"));
        res.setTrafficRoute(objectResponse.optString("trafficRoute"));
        res.setGpsX(objectResponse.optString("gpsX"));
        res.setGpsY(objectResponse.optString("gpsY"));
        res.setIntroduce(objectResponse.optString("introduce"));
        res.setIsParking(objectResponse.optString("isParking"));
        res.setParkingDesc(objectResponse.optString("parkingDesc"));
        res.setLowAverageCost(objectResponse.optString("lowAvgCost"));
        res.setHigtAverageCost(objectResponse.optString("highAvgCost"));
        res.setIsServiceCharge(objectResponse.optString("isServiceCharge"));
        res.setSpecialty(objectResponse.optString("specialty"));
        res.setBookPhoneNumber(objectResponse.optString("bookTel"));
        res.setIsSupportCard(objectResponse.optString("isSupportCard"));
        res.setCardDesc(objectResponse.optString("cardDesc"));
        res.setIsReserveRoom(objectResponse.optString("isReserveRoom"));
        res.setReserveRoomDesc(objectResponse.optString("reserveRoomDesc"));
        res.setBookingStatus(objectResponse.optString("bookingStatus"));
        res.setImageById(objectResponse.optString("imageAbbrId"));
        // As in the list, starLevel uses optDouble with a 0.0 default, so an unrated restaurant
        // cannot be told apart from one rated zero.
        res.setStarLevel(objectResponse.optDouble("starLevel", 0.0));
        res.setCuisineFirstName(objectResponse.optString("cuisineFirstName"));
        res.setBuisnessAreaId(objectResponse.optString("buisnessAreaId"));
        res.setCouponFlag(objectResponse.optString("couponFlag"));
        res.setAddress(objectResponse.optString("address"));
        res.setName(objectResponse.optString("name"));
        res.setDistrictName(objectResponse.optString("districtName"));
        restaurantList.add(res);
        ds.setList(restaurantList);
        return ds;
    }
}
