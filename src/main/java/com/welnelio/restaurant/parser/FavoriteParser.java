/*
 * Converts a favorites JSON response into DataSet<RestaurantInfo>, reading the records from
 * rows[0] and mapping each object to a RestaurantInfo. Null or empty input gives an empty DataSet.
 * A missing or non-array rows returns only the result code and row count.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.RestaurantInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteParser {
    public static DataSet<RestaurantInfo> parseFavoriteList(String json) throws JSONException {
        DataSet<RestaurantInfo> ds = new DataSet<RestaurantInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            // description is not read here, so the DataSet's description is left unset.
            ds.setResultCode(jo.optString("result"));

            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja != null && ja.length() > 0) {
                ja = (JSONArray) ja.get(0);
            }

            if (ja == null)
                return ds;

            List<RestaurantInfo> resList = new ArrayList<RestaurantInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    RestaurantInfo res = new RestaurantInfo();

                    res.setRestaurantId(j.optString("RESTAURANT_ID"));
                    // Numeric fields fall back to 0: AVG_COST via optInt and STAR via optDouble,
                    // so a missing or non-numeric value reads as 0 rather than failing.
                    res.setAverageCost(j.optInt("AVG_COST", 0));
                    res.setOpFlag(j.optString("BOOKING_STATUS"));
                    // The image id comes from the lower-case key image_abbr_id, unlike the other
                    // upper-case keys.
                    res.setImageId(j.optString("image_abbr_id"));
                    res.setStar(j.optDouble("STAR", 0));
                    res.setCuisineFirstName(j.optString("CUISINE_FIRST_NAME"));
                    res.setName(j.optString("NAME"));
                    res.setFoodCardFlag(j.optString("FOOD_CARD_FLAG"));
                    res.setIsTakeout(j.optString("IS_TAKEOUT"));
                    res.setBusinessAreaName(j.optString("BUSINESS_AREA_NAME"));

                    resList.add(res);
                }
            }

            ds.setList(resList);
        }

        return ds;
    }
}
