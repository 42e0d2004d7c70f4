/*
 * Parses cuisine JSON into DataSet<CuisineInfo> through two methods that share one flow but differ
 * in key style: the full list uses camelCase keys and the hot list uses upper-case keys. Both copy
 * result, description and rowCount, read rows as a flat array, and build one CuisineInfo per
 * object entry. Null or empty input gives an empty DataSet.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuisineParser {
    public static DataSet<CuisineInfo> parseCuisineList(String json) throws JSONException {
        DataSet<CuisineInfo> ds = new DataSet<CuisineInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            ds.setDesc(jo.optString("description"));
            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            // A rows value that is not an array makes optJSONArray return null, so the DataSet
            // comes back with header fields only.
            if (ja == null)
                return ds;

            // Non-object entries are skipped, so cuisineList can be shorter than rows and than
            // rowCount.
            List<CuisineInfo> cuisineList = new ArrayList<CuisineInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    CuisineInfo cuisineInfo = new CuisineInfo();

                    cuisineInfo.setCuisineFirstId(j.optString("cuisineFirstId"));
                    cuisineInfo.setCuisineFirstName(j.optString("cuisineFirstName"));
                    cuisineInfo.setCuisineType(j.optString("cuisineType"));
                    cuisineInfo.setNote(j.optString("note"));
                    cuisineInfo.setProvinceId(j.optString("provinceId"));
                    // sort is kept as a string, and no ordering is applied; cuisineList follows
                    // the order of rows.
                    cuisineInfo.setSort(j.optString("sort"));

                    cuisineList.add(cuisineInfo);
                }
            }

            ds.setList(cuisineList);
        }

        return ds;
    }

    public static DataSet<CuisineInfo> parseHotCuisineList(String json) throws JSONException {
        DataSet<CuisineInfo> ds = new DataSet<CuisineInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            ds.setDesc(jo.optString("description"));
            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja == null)
                return ds;

            List<CuisineInfo> cuisineList = new ArrayList<CuisineInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    CuisineInfo cuisineInfo = new CuisineInfo();

                    // Hot cuisines fill only id, name and sort; type, note and province id are
                    // left unset.
                    cuisineInfo.setCuisineFirstId(j.optString("CUISINE_FIRST_ID"));
                    cuisineInfo.setCuisineFirstName(j.optString("CUISINE_FIRST_NAME"));
                    // SORT_NUM feeds the same sort field that the full list fills from sort.
                    cuisineInfo.setSort(j.optString("SORT_NUM"));

                    cuisineList.add(cuisineInfo);
                }
            }

            ds.setList(cuisineList);
        }

        return ds;
    }
}
