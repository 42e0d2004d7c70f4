/*
 * Reads a configuration dictionary reply into a DataSet of SysConfigDictInfo key/value pairs. It
 * returns an empty DataSet for null or empty text and throws JSONException when the text is
 * malformed or lacks description. Entries come from a dataList array, and no rowCount is read.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.SysConfigDictInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysConfigDictParser
{
	/**
     * 解析系统配置字典列表JSON数据
     * @param response
     * @return
     * @throws JSONException
     */
    public static DataSet<SysConfigDictInfo> parseSysConfigDictList(String response) throws JSONException
    {
        DataSet ds = new DataSet();
        if ((response == null) || (response.equals("")))
        {
            return ds;
        }
        JSONObject objectResponse = new JSONObject(response);
        ds.setResultCode(objectResponse.optString("result"));
        ds.setDesc(objectResponse.getString("description"));
        // The list is set only when dataList is an array; non-object entries are skipped, and a
        // pair missing DICT_KEY or DICT_VALUE gets an empty string there.
        if (objectResponse.has("dataList"))
        {
            JSONArray array = objectResponse.optJSONArray("dataList");
            if(array !=null){
                List sysConfigDictList = new ArrayList();
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null)
                    {
                    	SysConfigDictInfo sysConfigDictInfo = new SysConfigDictInfo();
                    	sysConfigDictInfo.setDictKey(item.optString("DICT_KEY"));
                    	sysConfigDictInfo.setDictValue(item.optString("DICT_VALUE"));
                    	sysConfigDictList.add(sysConfigDictInfo);
                    }
                }
                ds.setList(sysConfigDictList);
            }
        }
        return ds;
    }
}
