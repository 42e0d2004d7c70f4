/*
 * Parses business-area JSON into DataSet values: a flat list of areas, a list of hot areas read
 * from the nested rows[0], and a flat list of area-to-district links. Each method fills result and
 * description first, then walks the chosen array, skipping entries that are not JSON objects. Null
 * or empty input gives an empty DataSet. A missing or non-array rows returns early with only the
 * header fields set.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.entity.BusinessAreaRelationInfo;
import com.welnelio.restaurant.entity.DataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessAreaParser {
    public static DataSet<BusinessAreaInfo> parseBusinessAreaList(String json)
            throws JSONException {
        DataSet<BusinessAreaInfo> ds = new DataSet<BusinessAreaInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            // No rowCount is read here, unlike the hot-area parser, so this method never sets it.
            ds.setDesc(jo.optString("description"));

            if (!jo.has("rows"))
                return ds;

            // Here rows is read directly as the list of records, without the rows[0] unwrapping
            // used in parseHotBusinessAreaList.
            JSONArray ja = jo.optJSONArray("rows");

            if (ja == null)
                return ds;

            List<BusinessAreaInfo> busiList = new ArrayList<BusinessAreaInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    BusinessAreaInfo bInfo = new BusinessAreaInfo();

                    bInfo.setId(j.optString("BUSINESS_AREA_ID"));
                    bInfo.setName(j.optString("BUSINESS_AREA_NAME"));
                    bInfo.setShortPy(j.optString("SHORT_PY"));

                    busiList.add(bInfo);
                }
            }

            ds.setList(busiList);
        }

        return ds;
    }

    public static DataSet<BusinessAreaInfo> parseHotBusinessAreaList(String json) throws JSONException {
        DataSet<BusinessAreaInfo> ds = new DataSet<BusinessAreaInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            ds.setDesc(jo.optString("description"));
            ds.setRowCount(jo.optInt("rowCount"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja != null && ja.length() > 0) {
                // Hot areas arrive wrapped one level deeper: rows is an array whose first element
                // is the real array, so {"rows":[[{...},{...}]]} gives two entries.
                ja = (JSONArray) ja.get(0);
            }

            if (ja == null)
                return ds;

            List<BusinessAreaInfo> busiAreaList = new ArrayList<BusinessAreaInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    BusinessAreaInfo bInfo = new BusinessAreaInfo();

                    // Only name and id are filled; SHORT_PY is not read for hot areas.
                    bInfo.setName(j.optString("BUSINESS_AREA_NAME"));
                    bInfo.setId(j.optString("BUSINESS_AREA_ID"));

                    busiAreaList.add(bInfo);
                }
            }

            ds.setList(busiAreaList);
        }

        return ds;
    }

    /**
     * 商圈-区县 关联表数据
     * 
     * @param json
     * @return
     * @throws JSONException
     */
    public static DataSet<BusinessAreaRelationInfo> parseBusinessAreaRelation(String json)
            throws JSONException {
        DataSet<BusinessAreaRelationInfo> ds = new DataSet<BusinessAreaRelationInfo>();

        if (json != null && !json.equals("")) {
            JSONObject jo = new JSONObject(json);

            ds.setResultCode(jo.optString("result"));
            // As in parseBusinessAreaList, rowCount is not set and rows is a flat array of
            // objects.
            ds.setDesc(jo.optString("description"));

            if (!jo.has("rows"))
                return ds;

            JSONArray ja = jo.optJSONArray("rows");

            if (ja == null)
                return ds;

            List<BusinessAreaRelationInfo> busiList = new ArrayList<BusinessAreaRelationInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.optJSONObject(i);
                if (j != null) { // 仅当非空

                    BusinessAreaRelationInfo bInfo = new BusinessAreaRelationInfo();

                    bInfo.setBusinessId(j.optString("BUSINESS_AREA_ID"));
                    // Each entry links one business area to one district. Both ids stay strings,
                    // and a missing key yields an empty string from optString.
                    bInfo.setDistrictId(j.optString("DISTRICT_ID"));

                    busiList.add(bInfo);
                }
            }

            ds.setList(busiList);
        }

        return ds;
    }
}
