/*
 * Parses food-card JSON responses into DataSet values. Two list forms read from rows[0], while a
 * card detail and a notice are each wrapped as a one-element list, and a helper turns a flag
 * string into the free state. Every parser copies result first and returns an empty DataSet for
 * null or empty input, and the list forms stop early when rows is missing or not an array. The
 * three card parsers route their free flag through isFree, so changing its rule changes each card
 * parsed here.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.FoodCardInfo;
import com.welnelio.restaurant.entity.FoodCardNoticeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodCardParser {
    public static DataSet<FoodCardInfo> parseFoodCardList(String json) throws JSONException {
        DataSet<FoodCardInfo> ds = new DataSet<FoodCardInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            // No description is read for this list, unlike parseMyFoodCardList.
            ds.setResultCode(jo.optString("result"));

            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja != null && ja.length() > 0) {
                // Records are nested one level down and only rows[0] is read, so
                // {"rows":[[{...}]]} gives one card.
                ja = (JSONArray) ja.get(0);
            }

            if (ja == null)
                return ds;

            List<FoodCardInfo> cardList = new ArrayList<FoodCardInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    FoodCardInfo cardInfo = new FoodCardInfo();

                    // This list uses lower-case keys and is the only one here that reads GPS
                    // coordinates, kept as strings.
                    cardInfo.setGpsX(j.optString("gps_x"));
                    cardInfo.setGpsY(j.optString("gps_y"));
                    cardInfo.setName(j.optString("name"));
                    cardInfo.setId(j.optString("food_card_id"));
                    cardInfo.setDiscount(j.optString("res_discount"));
                    // isFree maps "1" to false and anything else to true, so a card without
                    // is_free is treated as free.
                    cardInfo.setFree(isFree(j.optString("is_free")));

                    cardList.add(cardInfo);
                }
            }

            ds.setList(cardList);
        }

        return ds;
    }

    public static DataSet<FoodCardInfo> parseMyFoodCardList(String json) throws JSONException {
        DataSet<FoodCardInfo> ds = new DataSet<FoodCardInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            ds.setDesc(jo.optString("description"));

            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja != null && ja.length() > 0) {
                ja = (JSONArray) ja.get(0);
            }

            if (ja == null)
                return ds;

            List<FoodCardInfo> cardList = new ArrayList<FoodCardInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    FoodCardInfo cardInfo = new FoodCardInfo();

                    // Same nested rows layout as parseFoodCardList, but with upper-case keys and
                    // no coordinates.
                    cardInfo.setId(j.optString("FOOD_CARD_ID"));
                    cardInfo.setDiscount(j.optString("RES_DISCOUNT"));
                    cardInfo.setName(j.optString("NAME"));
                    cardInfo.setFree(isFree(j.optString("IS_FREE")));

                    cardList.add(cardInfo);
                }
            }

            ds.setList(cardList);
        }

        return ds;
    }

    /**
     * Reads a single card from item rather than rows, so rowCount is never set.
     */
    public static DataSet<FoodCardInfo> parseFoodCardDetail(String json) throws JSONException {
        DataSet<FoodCardInfo> ds = new DataSet<FoodCardInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            // getString throws JSONException if description is absent, so this detail call
            // requires it.
            ds.setDesc(jo.getString("description"));

            List<FoodCardInfo> resList = new ArrayList<FoodCardInfo>();
            if (jo.has("item")) {
                JSONObject ji = jo.optJSONObject("item");
                if (ji != null) {

                    FoodCardInfo cardInfo = new FoodCardInfo();

                    cardInfo.setAddress(ji.optString("ADDRESS"));
                    cardInfo.setId(ji.optString("FOOD_CARD_ID"));
                    cardInfo.setCuisineId(ji.optString("CUISINE_FIRST_ID"));
                    cardInfo.setDiscount(ji.optString("RES_DISCOUNT"));
                    cardInfo.setImageId(ji.optString("IMAGE_ID"));
                    cardInfo.setName(ji.optString("NAME"));
                    cardInfo.setRestaurantId(ji.optString("RESTAURANT_ID"));
                    cardInfo.setCount(ji.optString("USED_NUM"));
                    cardInfo.setAddStatus(ji.optString("ADD_STATUS"));
                    // The record's ID is stored as the user's card number, separate from
                    // FOOD_CARD_ID, while CARD_NO fills the display number.
                    cardInfo.setUserCardNo(ji.optString("ID"));
                    cardInfo.setDiscountInfo(ji.optString("REMARK"));
                    cardInfo.setPhone(ji.optString("SERVICE_TEL"));
                    cardInfo.setLogoImageId(ji.optString("LOGO_IMAGE_ID"));
                    cardInfo.setShowLogoFlag(ji.optString("IS_SHOW_LOGO"));
                    cardInfo.setDisplayNo(ji.optString("CARD_NO"));
                    cardInfo.setFree(isFree(ji.optString("IS_FREE")));
                    cardInfo.setProvider(ji.optString("TYPE_NAME"));
                    // orderMsg is the only camelCase key in this item and is stored as the extend
                    // field.
                    cardInfo.setExtend(ji.optString("orderMsg"));

                    resList.add(cardInfo);
                }
            }

            // Set even when item is missing, so a successful parse yields a list of zero or one
            // cards.
            ds.setList(resList);
        }

        return ds;
    }

    public static DataSet<FoodCardNoticeInfo> parseFoodCardNotice(String json) throws JSONException {
        DataSet<FoodCardNoticeInfo> ds = new DataSet<FoodCardNoticeInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            // Like the detail parser, this requires description to be present.
            ds.setDesc(jo.getString("description"));

            List<FoodCardNoticeInfo> resList = new ArrayList<FoodCardNoticeInfo>();
            if (jo.has("item")) {
                JSONObject ji = jo.optJSONObject("item");
                if (ji != null) {

                    FoodCardNoticeInfo cardInfo = new FoodCardNoticeInfo();

                    // Only the message text is taken from item.
                    cardInfo.setMessage(ji.optString("message"));

                    resList.add(cardInfo);
                }
            }

            ds.setList(resList);
        }

        return ds;
    }

    /**
     * Returns false only for the exact string "1"; null, "", "0" or "true" all give true.
     */
    public static boolean isFree(String freeFlag) {
        boolean isFree = true;
        if (freeFlag != null && freeFlag.equals("1")) {
            isFree = false;
        }
        return isFree;
    }
}
