/*
 * Maps a comment-list JSON response to DataSet<CommentInfo>. It copies result, description and
 * rowCount, then turns each object in rows[0] into a CommentInfo. Null or empty input returns an
 * empty DataSet.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.CommentInfo;
import com.welnelio.restaurant.entity.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser {
    public static DataSet<CommentInfo> parseCommentList(String json) throws JSONException {
        DataSet<CommentInfo> ds = new DataSet<CommentInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            ds.setDesc(jo.optString("description"));
            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja != null && ja.length() > 0) {
                // Records sit in the first element of rows. The outer array is kept only when rows
                // is empty, in which case the loop adds nothing.
                ja = (JSONArray) ja.get(0);
            }

            if (ja == null)
                return ds;

            List<CommentInfo> commentList = new ArrayList<CommentInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    CommentInfo cInfo = new CommentInfo();
                    // TASTE, ENVIRONMENT and SERVICE are kept as strings with no numeric parsing;
                    // a missing one becomes an empty string.
                    cInfo.setTaste(j.optString("TASTE"));
                    cInfo.setEnvironment(j.optString("ENVIRONMENT"));
                    cInfo.setService(j.optString("SERVICE"));
                    cInfo.setContent(j.optString("CONTENT"));
                    cInfo.setDeviceNo(j.optString("DEVICE_NO"));
                    cInfo.setCreateTime(j.optString("CREATE_TIME"));
                    // NAME is stored as the restaurant name on each comment.
                    cInfo.setRestaurantName(j.optString("NAME"));

                    commentList.add(cInfo);
                }
            }

            ds.setList(commentList);
        }

        return ds;
    }

}
