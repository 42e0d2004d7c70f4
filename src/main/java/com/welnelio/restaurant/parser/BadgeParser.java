/*
 * Converts badge JSON responses into DataSet<BadgeInfo>, either as a list from a nested rows array
 * or as a single detail item. Both methods copy result and description into the DataSet before
 * reading data, and both return an empty DataSet for a null or empty string. The list form takes
 * its records from the first element of rows. The detail form wraps its one item in a one-element
 * list.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.BadgeInfo;
import com.welnelio.restaurant.entity.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeParser {

    public static DataSet<BadgeInfo> parseBadgeList(String json) throws JSONException {
        DataSet<BadgeInfo> ds = new DataSet<BadgeInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            ds.setDesc(jo.optString("description"));
            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja != null && ja.length() > 0) {
                // Rows are expected to be an array of arrays, and only rows[0] is read, so any
                // later elements are dropped. With an empty rows array the outer array is kept as
                // is and the loop adds nothing.
                ja = (JSONArray) ja.get(0);
            }

            if (ja == null)
                return ds;

            List<BadgeInfo> badgeList = new ArrayList<BadgeInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    BadgeInfo badge = new BadgeInfo();

                    badge.setId(j.optString("BADGE_ID"));
                    badge.setImageId(j.optString("IMAGE_ID"));
                    badge.setName(j.optString("BADGE_NAME"));

                    badgeList.add(badge);
                }
            }

            ds.setList(badgeList);
        }

        return ds;
    }
    
    public static DataSet<BadgeInfo> parsebadgeDetail(String json) throws JSONException {
        DataSet<BadgeInfo> ds = new DataSet<BadgeInfo>();
        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            // getString, unlike optString in the list parser, throws JSONException when
            // description is absent.
            ds.setDesc(jo.getString("description"));

            List<BadgeInfo> badgeList = new ArrayList<BadgeInfo>();

            if (jo.has("item")) {
                JSONObject ji = jo.optJSONObject("item");
                if (ji != null) {
                    BadgeInfo badge = new BadgeInfo();
                    badge.setImageId(ji.optString("IMAGE_ID"));
                    badge.setId(ji.optString("ID"));
                    badge.setName(ji.optString("BADGE_NAME"));
                    badge.setRemark(ji.optString("REMARK"));
                    badge.setTime(ji.optString("CREATE_TIME"));

                    badgeList.add(badge);

                }
            }

            // The list is set even when item is missing, so a successful parse yields zero or one
            // badges.
            ds.setList(badgeList);
        }
        return ds;
    }
    
}
