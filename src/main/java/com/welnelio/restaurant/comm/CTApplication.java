/*
 * Acts as the app-wide state holder: location fields, a position, a broadcast URL, a card flag and
 * several server-supplied lists, most of them cached in memory and backed by the default
 * SharedPreferences. Each getter except the position's loads its field from preferences the first
 * time it is found unset, and the list getters also parse the stored JSON into entity lists. The
 * list setters take raw JSON, parse it into the cache and persist the raw text, so the next
 * process can rebuild the list. onCreate also registers an image downloader that turns relative
 * query-string image addresses into full URLs.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.welnelio.restaurant.entity.AdmobLocalInfo;
import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.R;
import com.koushikdutta.urlimageviewhelper.HttpUrlDownloader;
import com.koushikdutta.urlimageviewhelper.UrlDownloader;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTApplication extends com.welnelio.shareModule.comm.CTApplication {

	/**
	 * These five location fields start null and are filled from preferences by their getters;
	 * their setters change only the in-memory value and write nothing back.
	 */
	private String currentCityName;// 当前定位的城市名
	private String currentCityCode;// 当前城市代码（到城市级）
	private String currentProvinceCode;// 当前省份代码（到省级）
	private String currentProvinceId;// 当前城市所在省份ID
	private String currentCityId;// 当前城市ID（到城市级）
	/**
	 * Held only in memory, with no preferences key, so it is null after a restart until
	 * setPosition is called again.
	 */
	private LocationInfo position;

	public LocationInfo getPosition() {
		return position;
	}

	public void setPosition(LocationInfo position) {
		this.position = position;
	}

	/**
	 * The list fields below cache parsed JSON; null means nothing has been loaded yet or the
	 * stored value was cleared.
	 */
	private List<String> commentTextList;// 评论语
	private String broadcastUrl;// 播报URL
	private String existCardFlag; // 是否办卡
	private List<CuisineInfo> hotCuisineList;// 美食
	private List<BusinessAreaInfo> hotBusinessAreaList;// 商区
	private List<AdmobLocalInfo> admobLocalList;
	private List<AdmobLocalInfo> discountList;

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片地址是相对的查询串（method=getImageById&…），由 UrlImageViewHelper 接在图片服务器地址后下载
		final String imageBaseUrl = getString(R.string.image_base_url);
		// Inserting at index 0 puts this downloader ahead of the library's existing ones, so it
		// gets the first chance to claim the relative addresses.
		UrlImageViewHelper.getDownloaders().add(0, new HttpUrlDownloader() {
			@Override
			public boolean canDownloadUrl(String url) {
				// A full http address does not start with "method=", so it is left to the other
				// downloaders.
				return url.startsWith("method=");
			}

			@Override
			public void download(Context context, String url, String filename,
					UrlDownloader.UrlDownloaderCallback callback, Runnable completion) {
				// The base string and the query string are joined with nothing in between, so any
				// separator the server needs must already end the image_base_url resource.
				super.download(context, imageBaseUrl + url, filename, callback, completion);
			}
		});
	}

	public String getCurrentCityName() {
		// If preferences hold no value the field stays null, so every later call reads preferences
		// again until a value appears.
		if (currentCityName == null) {
			currentCityName = getPreference().getString("location_city", null);
		}
		return currentCityName;
	}

	/**
	 * Not persisted: after a restart getCurrentCityName returns whatever is stored under
	 * "location_city" instead.
	 */
	public void setCurrentCityName(String currentCityName) {
		this.currentCityName = currentCityName;
	}

	public String getCurrentCityCode() {
		if (currentCityCode == null) {
			currentCityCode = getPreference().getString("location_citycode",
					null);
		}
		return currentCityCode;
	}

	public void setCurrentCityCode(String currentCityCode) {
		this.currentCityCode = currentCityCode;
	}

	public String getCurrentProvinceCode() {
		if (currentProvinceCode == null) {
			currentProvinceCode = getPreference().getString(
					"location_provincecode", null);
		}
		return currentProvinceCode;
	}

	public void setCurrentProvinceCode(String currentProvinceCode) {
		this.currentProvinceCode = currentProvinceCode;
	}

	public String getCurrentProvinceId() {
		if (currentProvinceId == null) {
			currentProvinceId = getPreference().getString("location_provinceid",
					null);
		}
		return currentProvinceId;
	}

	public void setCurrentProvinceId(String currentProvinceId) {
		this.currentProvinceId = currentProvinceId;
	}

	public String getCurrentCityId() {
		if (currentCityId == null) {
			currentCityId = getPreference().getString("location_cityid", null);
		}
		return currentCityId;
	}

	public void setCurrentCityId(String currentCityId) {
		this.currentCityId = currentCityId;
	}

	public List<String> getCommentTextList() {
		// Unlike the other list getters, an empty list does not trigger a reload here: a stored
		// array that failed to parse leaves an empty, non-null list that is kept for the rest of
		// the process.
		if (commentTextList == null) {
			String commentText = getPreference().getString("commentText", null);
			if (commentText != null) {
				commentTextList = commentTextParser(commentText);
			}
		}
		return commentTextList;
	}

	public String getBroadcastUrl() {
		if (broadcastUrl == null) {
			broadcastUrl = getPreference().getString("broadcastUrl", null);
		}
		return broadcastUrl;
	}

	public void setBroadcastUrl(String broadcastUrl) {
		this.broadcastUrl = broadcastUrl;
		// commit writes to storage synchronously on the calling thread.
		Editor editor = getPreference().edit();
		editor.putString("broadcastUrl", broadcastUrl);
		editor.commit();
	}

	public List<CuisineInfo> getHotCuisineList() {
		// An empty list also forces a re-read. A successful parse always adds the sentinel
		// entries, so the list is only empty when the stored JSON fails to parse, and then every
		// call parses it again.
		if (hotCuisineList == null || hotCuisineList.size() == 0) {
			String hotCuisineJson = getPreference().getString(
					"hot_cuisine_json", null);
			if (hotCuisineJson != null) {
				hotCuisineList = hotCuisineParser(hotCuisineJson);
			}
		}
		return hotCuisineList;
	}

	public List<BusinessAreaInfo> getHotBusinessAreaList() {
		if (hotBusinessAreaList == null || hotBusinessAreaList.size() == 0) {
			String hotBusinessAreaJson = getPreference().getString(
					"hot_business_area_json", null);
			if (hotBusinessAreaJson != null) {
				hotBusinessAreaList = hotBusinessAreaParser(hotBusinessAreaJson);
			}
		}
		return hotBusinessAreaList;
	}

	/**
	 * Passing null clears the cache, and putString with null removes the stored key.
	 */
	public void setCommentTextList(String commentText) {
		if (commentText != null) {
			commentTextList = commentTextParser(commentText);
		} else {
			commentTextList = null;
		}
		Editor editor = getPreference().edit();
		editor.putString("commentText", commentText);
		editor.commit();
	}

	/**
	 * Expects the raw JSON array text, which is parsed now and stored unchanged under
	 * "hot_cuisine_json".
	 */
	public void setHotCuisineList(String hotCuisineJson) {
		if (hotCuisineJson != null) {
			hotCuisineList = hotCuisineParser(hotCuisineJson);
		} else {
			hotCuisineList = null;
		}
		Editor editor = getPreference().edit();
		editor.putString("hot_cuisine_json", hotCuisineJson);
		editor.commit();
	}

	public void setHotBusinessAreaList(String hotBusinessAreaJson) {
		if (hotBusinessAreaJson != null) {
			hotBusinessAreaList = hotBusinessAreaParser(hotBusinessAreaJson);
		} else {
			hotBusinessAreaList = null;
		}
		Editor editor = getPreference().edit();
		editor.putString("hot_business_area_json", hotBusinessAreaJson);
		editor.commit();
	}

	public String getExistCardFlag() {
		if (existCardFlag == null) {
			existCardFlag = getPreference().getString("exist_card_flag", null);
		}
		return existCardFlag;
	}

	public void setExistCardFlag(String existCardFlag) {
		this.existCardFlag = existCardFlag;
		Editor editor = getPreference().edit();
		editor.putString("exist_card_flag", existCardFlag);
		editor.commit();
	}
	/**
	 * Follows the same reload rule as getHotCuisineList: a null or empty cache is rebuilt from
	 * "admob_local_json".
	 */
	public List<AdmobLocalInfo> getAdmobLocalList() {
		if (admobLocalList == null || admobLocalList.size() == 0) {
			String admobLocalJson = getPreference().getString(
					"admob_local_json", null);
			if (admobLocalJson != null) {
				admobLocalList = admobLocalParser(admobLocalJson);
			}
		}
		return admobLocalList;
	}
	public void setAdmobLocalList(String admobLocalJson) {
		if (admobLocalJson != null) {
			admobLocalList = admobLocalParser(admobLocalJson);
		} else {
			admobLocalList = null;
		}
		Editor editor = getPreference().edit();
		editor.putString("admob_local_json", admobLocalJson);
		editor.commit();
	}
	public List<AdmobLocalInfo> getDiscountList() {
		// Stored discount JSON goes through discountParser, which reads fewer fields than
		// admobLocalParser, so entries come back without URL or params.
		if (discountList == null || discountList.size() == 0) {
			String discountJson = getPreference().getString(
					"discount_json", null);
			if (discountJson != null) {
				discountList = discountParser(discountJson);
			}
		}
		return discountList;
	}
	public void setDiscountList(String discountJson) {
		if (discountJson != null) {
			discountList = discountParser(discountJson);
		} else {
			discountList = null;
		}
		Editor editor = getPreference().edit();
		editor.putString("discount_json", discountJson);
		editor.commit();
	}
	
	

	/**
	 * Looked up on each call. Android hands back the same preferences instance each time, so
	 * values written through one editor are visible to later reads.
	 */
	private SharedPreferences getPreference() {
		return PreferenceManager
				.getDefaultSharedPreferences(this);
	}

	/**
	 * Returns an empty list for malformed input. If a failure happens partway through, the strings
	 * already collected are returned.
	 */
	private List<String> commentTextParser(String commentText) {
		List<String> ctList = new ArrayList<String>();

		try {
			JSONArray ja = new JSONArray(commentText);
			for (int i = 0; i < ja.length(); i++) {
				ctList.add(ja.getString(i));
			}
			return ctList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ctList;
	}

	/**
	 * Array elements that are not objects are skipped, and missing fields become empty strings.
	 * Entries keep the JSON order, since SORT_NUM is only copied. The result is wrapped with an id
	 * "-1" "all" entry first and an id "-2" "more" entry last, so three valid objects give five
	 * entries.
	 */
	private List<CuisineInfo> hotCuisineParser(String hotCuisineJson) {
		List<CuisineInfo> hcList = new ArrayList<CuisineInfo>();
		try {
			JSONArray ja = new JSONArray(hotCuisineJson);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						CuisineInfo cuisineInfo = new CuisineInfo();
						cuisineInfo.setCuisineFirstId(j
								.optString("CUISINE_FIRST_ID"));
						cuisineInfo.setCuisineFirstName(j
								.optString("CUISINE_FIRST_NAME"));
						cuisineInfo.setSort(j.optString("SORT_NUM"));
						hcList.add(cuisineInfo);
					}
				}

				// The sentinels are added only when the array parses; malformed JSON returns a
				// list without them.
				if (hcList != null) {
					CuisineInfo cAllInfo = new CuisineInfo();
					cAllInfo.setCuisineFirstId("-1");
					cAllInfo.setCuisineFirstName("全部美食");
					hcList.add(0, cAllInfo);
					CuisineInfo cMoreInfo = new CuisineInfo();
					cMoreInfo.setCuisineFirstId("-2");
					cMoreInfo.setCuisineFirstName("更多");
					hcList.add(cMoreInfo);
				}
				return hcList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hcList;

	}

	/**
	 * Works like hotCuisineParser but adds only the trailing "more" entry with id "-2". For
	 * example, two areas give three entries.
	 */
	private List<BusinessAreaInfo> hotBusinessAreaParser(
			String hotBusinessAreaJson) {
		List<BusinessAreaInfo> hbaList = new ArrayList<BusinessAreaInfo>();
		try {
			JSONArray ja = new JSONArray(hotBusinessAreaJson);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						BusinessAreaInfo bInfo = new BusinessAreaInfo();
						bInfo.setName(j.optString("BUSINESS_AREA_NAME"));
						bInfo.setId(j.optString("BUSINESS_AREA_ID"));
						hbaList.add(bInfo);
					}
				}

				if (hbaList != null) {
					BusinessAreaInfo bMoreInfo = new BusinessAreaInfo();
					bMoreInfo.setId("-2");
					bMoreInfo.setName("更多");
					hbaList.add(bMoreInfo);
				}
				return hbaList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hbaList;

	}

	/**
	 * Copies only RELATION_ID, TYPE and TITLE, and skips array elements that are not objects.
	 */
	private List<AdmobLocalInfo> discountParser(String admobLocalJson) {
		List<AdmobLocalInfo> alList = new ArrayList<AdmobLocalInfo>();
		try {
			JSONArray ja = new JSONArray(admobLocalJson);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						AdmobLocalInfo alInfo = new AdmobLocalInfo();
						alInfo.setDataId(j.optString("RELATION_ID"));
						alInfo.setDataType(j.optString("TYPE"));
						alInfo.setTitle(j.optString("TITLE"));
						alList.add(alInfo);
					}
				}
				return alList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return alList;

	}
	/**
	 * Also reads URL and CONDITION. CONDITION is expected to be a string holding a JSON object.
	 */
	private List<AdmobLocalInfo> admobLocalParser(String admobLocalJson) {
		List<AdmobLocalInfo> alList = new ArrayList<AdmobLocalInfo>();
		try {
			JSONArray ja = new JSONArray(admobLocalJson);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					if (j != null) {
						AdmobLocalInfo alInfo = new AdmobLocalInfo();
						alInfo.setDataId(j.optString("RELATION_ID"));
						alInfo.setDataType(j.optString("TYPE"));
						alInfo.setTitle(j.optString("TITLE"));
						alInfo.setUrl(j.optString("URL"));
						// A missing CONDITION gives an empty string, which json2HashMap cannot
						// parse, so the entry is still added with an empty params map.
						String condition = j.optString("CONDITION");
						HashMap<String, String> map = json2HashMap(condition);
						alInfo.setParams(map);
						alList.add(alInfo);
					}
				}
				return alList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return alList;

	}

	/**
	 * Flattens only the top level: every value becomes a string through optString, so a nested
	 * object is stored as its JSON text. Malformed input returns an empty map.
	 */
	private HashMap<String, String> json2HashMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();

		try {
			JSONObject jo = new JSONObject(json);
			Iterator<String> keyIter = jo.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = jo.optString(key);
				map.put(key, value);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;

	}

}
