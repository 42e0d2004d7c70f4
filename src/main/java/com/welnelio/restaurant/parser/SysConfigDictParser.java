/*
 * Parses a list of key/value pairs from rows into SysConfigDictInfo records, one per object
 * element, keeping their order.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.SysConfigDictInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysConfigDictParser {

	/**
	 * 字典Key Value解析
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<SysConfigDictInfo> parseSysConfigDictList(String json)
			throws JSONException {
		DataSet<SysConfigDictInfo> ds = new DataSet<SysConfigDictInfo>();

		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.optString("description"));

			if (jo.has("rows")) {
				// Unlike the other list parsers, rows is read as a flat array of objects, with no
				// unwrapping of a nested first element. For example,
				// {"rows":[{"DICT_KEY":..,"DICT_VALUE":..}]} yields one entry. A rows value that
				// is missing or not an array leaves the list unset.
				JSONArray ja = jo.optJSONArray("rows");
				if (ja != null) {
					List<SysConfigDictInfo> sysConfigDictList = new ArrayList<SysConfigDictInfo>();

					for (int i = 0; i < ja.length(); i++) {
						// Non-object elements are skipped. Duplicate keys are not merged, so each
						// one becomes its own entry.
						JSONObject j = ja.optJSONObject(i);
						if (j != null) {
							SysConfigDictInfo sysConfigDictInfo = new SysConfigDictInfo();
							sysConfigDictInfo.setDictKey(j
									.optString("DICT_KEY"));
							sysConfigDictInfo.setDictValue(j
									.optString("DICT_VALUE"));
							sysConfigDictList.add(sysConfigDictInfo);
						}
					}
					ds.setList(sysConfigDictList);
				}
			}

		}

		return ds;
	}
}
