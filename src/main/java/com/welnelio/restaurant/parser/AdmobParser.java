/*
 * Turns a JSON response string into a DataSet of AdmobInfo. The result, description and rowCount
 * header fields are copied first. Each object in the flat rows array then becomes one AdmobInfo. A
 * null or empty string yields an empty DataSet, and malformed JSON surfaces as the JSONException
 * from the JSONObject constructor.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.AdmobInfo;
import com.welnelio.restaurant.entity.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmobParser {

    public static DataSet<AdmobInfo> parseAdmobList(String json) throws JSONException {
        DataSet<AdmobInfo> ds = new DataSet<AdmobInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            ds.setDesc(jo.optString("description"));

            ds.setRowCount(jo.optInt("rowCount"));

            // A missing rows key, or a rows value that is not an array, returns early with only
            // the header fields filled and no list set.
            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja == null)
                return ds;

            List<AdmobInfo> admobList = new ArrayList<AdmobInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    AdmobInfo admob = new AdmobInfo();

                    // Keys are read with optString, so a missing key gives an empty string rather
                    // than an exception.
                    admob.setImageId(j.optString("imageId"));
                    admob.setDataId(j.optString("typeValue"));
                    admob.setDataType(j.optString("type"));
                    admobList.add(admob);
                }
            }

            ds.setList(admobList);
        }

        return ds;
    }
}
