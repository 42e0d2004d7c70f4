/*
 * Parses two screen-level payloads: the city home-screen data and the data for a restaurant's
 * detail screen. Each method returns an empty DataSet for null or empty input and throws
 * JSONException when "description" is missing. Each produces a one-element list only when "item"
 * is an object. Within "item", each section is read on its own, so a missing or wrongly typed
 * section just leaves that part of the result unset. Home-screen sections such as hot cuisines,
 * ads and coupons are kept as raw JSON strings rather than parsed into entities.
 */
package com.welnelio.restaurant.parser;

import com.welnelio.restaurant.entity.CommentInfo;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.DataVersionInfo;
import com.welnelio.restaurant.entity.FirstDataInfo;
import com.welnelio.restaurant.entity.RestaurantDetailDataInfo;
import com.welnelio.restaurant.entity.RestaurantExtendInfo;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.entity.SysConfigDictInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdApiParser {
	/**
	 * 解析手机城市站点首屏数据
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<FirstDataInfo> parseFirstData(String json)
			throws JSONException {
		DataSet<FirstDataInfo> ds = new DataSet<FirstDataInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.getString("description"));
			// No list is set when "item" is missing or not an object.
			JSONObject ji = jo.optJSONObject("item");
			if (ji != null) {
				List<FirstDataInfo> dataList = new ArrayList<FirstDataInfo>();
				FirstDataInfo data = new FirstDataInfo();
				// 系统字典信息
				JSONArray jaConfig = ji.optJSONArray("configDict");
				// Entries that are not objects are skipped, so the dictionary list can be shorter
				// than the array.
				if (jaConfig != null) {
					List<SysConfigDictInfo> sysConfigDictList = new ArrayList<SysConfigDictInfo>();
					for (int i = 0; i < jaConfig.length(); i++) {
						JSONObject j = jaConfig.optJSONObject(i);
						if (j != null) {
							SysConfigDictInfo sysConfigDictInfo = new SysConfigDictInfo();
							sysConfigDictInfo.setDictKey(j.optString("DICT_KEY"));
							sysConfigDictInfo.setDictValue(j.optString("DICT_VALUE"));
							sysConfigDictList.add(sysConfigDictInfo);
						}
					}
					data.setSysConfigDictList(sysConfigDictList);
				}

				// 菜系
				JSONArray jaCuisine = ji.optJSONArray("cuisine");
				// Sort and province id are kept as strings, as given in the reply.
				if (jaCuisine != null) {
					List<CuisineInfo> cuisineList = new ArrayList<CuisineInfo>();
					for (int i = 0; i < jaCuisine.length(); i++) {
						JSONObject j = jaCuisine.optJSONObject(i);
						if (j != null) {
							CuisineInfo cuisineInfo = new CuisineInfo();
							cuisineInfo.setCuisineFirstId(j.optString("cuisineFirstId"));
							cuisineInfo.setCuisineFirstName(j.optString("cuisineFirstName"));
							cuisineInfo.setCuisineType(j.optString("cuisineType"));
							cuisineInfo.setNote(j.optString("note"));
							cuisineInfo.setProvinceId(j.optString("provinceId"));
							cuisineInfo.setSort(j.optString("sort"));
							cuisineList.add(cuisineInfo);
						}
					}
					data.setCuisineList(cuisineList);
				}

				// 缓存数据的版本信息
				JSONObject joDataVersion = ji.optJSONObject("prodCityDataVersion");
				// Only the business-area version is copied out of the version object.
				if (joDataVersion != null) {
					DataVersionInfo dvInfo = new DataVersionInfo();
					dvInfo.setBusinessAreaVersion(joDataVersion.optString("prodBaVersion"));
					data.setDataVersion(dvInfo);
				}

				// 是否存在会员卡
				data.setExistCardFlag(ji.optString("isExistsCard"));

				// 热门菜系
				JSONArray jaHotCuisine = ji.optJSONArray("cuisineImg");
				// toString re-serialises the array, so whoever reads this field must parse the
				// JSON again.
				if (jaHotCuisine != null) {
					data.setHotCuisineJson(jaHotCuisine.toString());
				}

				// 热门地段
				JSONArray jaHotBusinessArea = ji.optJSONArray("hotBusinessArea");
				// The hot areas come wrapped in an outer array, so its first element replaces it:
				// [[a,b]] becomes [a,b]. An empty outer array is kept and stored as "[]", and a
				// first element that is not an array throws ClassCastException.
				if (jaHotBusinessArea != null && jaHotBusinessArea.length() > 0) {
					jaHotBusinessArea = (JSONArray) jaHotBusinessArea.get(0);
				}
				if (jaHotBusinessArea != null) {
					data.setHotBusinessAreaJson(jaHotBusinessArea.toString());
				}

				// 本地广告
				JSONArray jaAdmobLocal = ji.optJSONArray("localItemInfo");
				if (jaAdmobLocal != null) {
					data.setAdmobLocalJson(jaAdmobLocal.toString());
				}

				// 优惠券
				JSONArray jaDiscount = ji.optJSONArray("couponInfo");
				if (jaDiscount != null) {
					data.setDiscountJson(jaDiscount.toString());
				}

				// One FirstDataInfo is added even when every section is absent.
				dataList.add(data);

				ds.setList(dataList);
			}
		}
		return ds;
	}

	/**
	 * 获取进入餐厅详情界面的数据
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<RestaurantDetailDataInfo> parseRestaurantDetailData(
			String json) throws JSONException {
		DataSet<RestaurantDetailDataInfo> ds = new DataSet<RestaurantDetailDataInfo>();
		if (json != null && !json.equals("")) {
			JSONObject jo = new JSONObject(json);
			ds.setResultCode(jo.optString("result"));
			ds.setDesc(jo.getString("description"));
			JSONObject ji = jo.optJSONObject("item");
			if (ji != null) {
				List<RestaurantDetailDataInfo> dataList = new ArrayList<RestaurantDetailDataInfo>();
				RestaurantDetailDataInfo data = new RestaurantDetailDataInfo();

				// 餐厅信息
				JSONObject joRes = ji.optJSONObject("resInfo");
				if (joRes != null) {
					RestaurantInfo res = new RestaurantInfo();
					res.setRestaurantId(joRes.optString("restaurantId"));
					res.setTrafficRoute(joRes.optString("trafficRoute"));
					// GPS coordinates are kept as strings, as given in the reply.
					res.setGpsX(joRes.optString("gpsX"));
					res.setGpsY(joRes.optString("gpsY"));
					res.setIntroduce(joRes.optString("introduce"));
					res.setIsParking(joRes.optString("isParking"));
					res.setParkingDesc(joRes.optString("parkingDesc"));
					// A missing or non-numeric average cost becomes 0, as does a missing star
					// rating below.
					res.setAverageCost(joRes.optInt("avgCost", 0));
					res.setIsServiceCharge(joRes.optString("isServiceCharge"));
					res.setSpecialty(joRes.optString("specialty"));
					res.setBookPhoneNumber(joRes.optString("bookTel"));
					res.setIsSupportCard(joRes.optString("isSupportCard"));
					res.setIsReserveRoom(joRes.optString("isReserveRoom"));
					res.setOpFlag(joRes.optString("opFlag"));
					res.setImageId(joRes.optString("imageAbbrId"));
					res.setStar(joRes.optDouble("star", 0));
					res.setCuisineFirstName(joRes.optString("cuisineFirstName"));
					res.setAddress(joRes.optString("address"));
					res.setName(joRes.optString("name"));
					res.setBusinessTime(joRes.optString("businessTime"));
					// 是否有美食卡标志
					res.setFoodCardFlag(joRes.optString("foodCardFlag"));
					// 折扣
					res.setDiscount(joRes.optString("discount"));
					data.setRes(res);
				}

				// 评价信息
				JSONObject joComment = ji.optJSONObject("resComment");
				if (joComment != null) {
					// The comment object is serialised back to text and passed to CommentParser,
					// so it must have the same shape as a standalone comment-list reply.
					DataSet<CommentInfo> commentDs = CommentParser
							.parseCommentList(joComment.toString());
					if (commentDs != null) {
						data.setCommentDs(commentDs);
					}
				}

				// 餐厅扩展信息
				JSONObject joResExtend = ji.optJSONObject("resExtra");
				if (joResExtend != null) {
					// Each extension field is copied as a string, except IS_FREE, which
					// FoodCardParser.isFree converts before it is stored as the card-free flag.
					RestaurantExtendInfo resExtend = new RestaurantExtendInfo();
					// 用户会员卡号
					resExtend.setUserCardNum(joResExtend.optString("MY_CARD_ID"));
					// 是否允许添加到收藏夹
					resExtend.setAddFavoriteFlag(joResExtend.optString("FAVORITE_FLAG"));
					// 美食卡号
					resExtend.setFoodCardId(joResExtend.optString("FOOD_CARD_ID"));
					// 餐厅美食卡简单折扣描述
					resExtend.setResDiscount(joResExtend.optString("RES_DISCOUNT"));
					// 餐厅是否免会员卡
					resExtend.setCardFree(FoodCardParser
							.isFree(joResExtend.optString("IS_FREE")));
					data.setResExtend(resExtend);
				}

				// The result holds exactly one RestaurantDetailDataInfo, even when all three
				// sections are missing.
				dataList.add(data);

				ds.setList(dataList);
			}
		}
		return ds;
	}
}
