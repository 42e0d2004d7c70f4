/*
 * Builds DataSet<BroadcastInfo> values from broadcast JSON. A list method reads the inner array
 * rows[0] and maps upper-case keys, while a detail method maps one item object with camelCase
 * keys. Null or empty input returns an empty DataSet, and malformed JSON throws JSONException.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.BroadcastInfo;
import com.welnelio.restaurant.entity.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastParser {

    public static DataSet<BroadcastInfo> parseBroadcastList(String json) throws JSONException {
        DataSet<BroadcastInfo> ds = new DataSet<BroadcastInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            ds.setDesc(jo.optString("description"));
            // rowCount is copied from the response, not counted, so it can differ from the list
            // size when rows hold nulls or non-object entries.
            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja != null && ja.length() > 0) {
                // Only the first element of rows holds the records; a non-array rows value gives
                // null from optJSONArray, which is handled just below.
                ja = (JSONArray) ja.get(0);
            }

            if (ja == null)
                return ds;

            List<BroadcastInfo> bcList = new ArrayList<BroadcastInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    BroadcastInfo bcInfo = new BroadcastInfo();

                    bcInfo.setId(j.optString("BROADCAST_ID"));
                    bcInfo.setTitle(j.optString("TITLE"));
                    bcInfo.setStartTime(j.optString("START_TIME"));
                    bcInfo.setEndTime(j.optString("END_TIME"));
                    bcInfo.setImageId(j.optString("IMAGE_ID"));
                    bcInfo.setPeriodId(j.optString("QIHAO"));

                    bcList.add(bcInfo);
                }
            }

            ds.setList(bcList);
        }

        return ds;
    }

    public static DataSet<BroadcastInfo> parseBroadcastDetail(String json) throws JSONException {
        DataSet<BroadcastInfo> ds = new DataSet<BroadcastInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            // description is required here; getString throws JSONException when it is missing.
            ds.setDesc(jo.getString("description"));

            List<BroadcastInfo> bcList = new ArrayList<BroadcastInfo>();
            if (jo.has("item")) {
                JSONObject ji = jo.optJSONObject("item");
                if (ji != null) {

                    BroadcastInfo bc = new BroadcastInfo();

                    bc.setId(ji.optString("broadcastId"));
                    bc.setTitle(ji.optString("title"));
                    bcList.add(bc);
                }
            }

            // The list is set once parsing succeeds, holding one entry if item is an object and
            // none otherwise.
            ds.setList(bcList);
        }

        return ds;
    }
}
