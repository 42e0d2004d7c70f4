/*
 * Converts JSON replies about promotional activities into DataSet objects of PromotionsInfo, with
 * one method for the list and one for a single activity's detail. Each returns an empty DataSet
 * for null or empty text. Otherwise it copies result and description before building entries, and
 * a missing description or malformed JSON throws JSONException.
 */
package com.welnelio.restaurant.view.parser;

import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.PromotionsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsParser
{
	/**
	 * 解析优惠活动列表JSONd数据
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public static DataSet<PromotionsInfo> parsePromotionsList(
			String response) throws JSONException{
		DataSet ds = new DataSet();
		if ((response == null) || (response.equals("")))
        {
            return ds;
        }
        JSONObject objectResponse = new JSONObject(response);
        ds.setResultCode(objectResponse.optString("result"));
        ds.setDesc(objectResponse.getString("description"));
        ds.setRowCount(objectResponse.optInt("rowCount"));
        // With no items key, or items not holding an array, no list is assigned, though rowCount
        // is still copied.
        if (objectResponse.has("items"))
        {
            JSONArray array = objectResponse.optJSONArray("items");
            if(array !=null){
            	List promotionsList = new ArrayList();
	            for (int i = 0; i < array.length(); i++)
	            {
	                JSONObject item = array.optJSONObject(i);
	                // Non-object entries are dropped, so the list may be shorter than the array
	                // and than rowCount.
	                if (item != null)
	                {
	                	PromotionsInfo promo = new PromotionsInfo();
	                	promo.setStartDate(item.optString("startDate"));
	                	promo.setEndDate(item.optString("endDate"));
	                	promo.setTitle(item.optString("title"));
	                    //取activityId为优惠Id
	                	promo.setPromotionId(item.optString("activityId"));
	                	promo.setImageId(item.optString("imageId"));
	                	promo.setLinkUrl(item.optString("linkUrl"));
	                	promotionsList.add(promo);
	                }
	            }
	            ds.setList(promotionsList);
            }
        }
		return ds;
	}
	
			
	/**
	 * 解析优惠活动详情JSONd数据
	 * @param response
	 * @return
	 * @throws JSONException
	 */	
	public static DataSet<PromotionsInfo> parsePromotionsDetail(
			String response) throws JSONException{
		DataSet ds = new DataSet();
        if ((response == null) || (response.equals("")))
        {
            return ds;
        }
        JSONObject objectResponse = new JSONObject(response);
        ds.setResultCode(objectResponse.optString("result"));
        // description is read with getString, so its absence aborts the whole parse, while every
        // other field falls back to an empty string.
        ds.setDesc(objectResponse.getString("description"));       
        // The detail reply carries the activity at the top level; it is wrapped as the sole
        // element of the list, and unlike the list form it also fills content, remark and manual.
        List promotionsList = new ArrayList();
        PromotionsInfo promo = new PromotionsInfo();
        promo.setContent(objectResponse.optString("content"));
        promo.setStartDate(objectResponse.optString("startDate"));
        promo.setEndDate(objectResponse.optString("endDate"));
        promo.setTitle(objectResponse.optString("title"));
        promo.setRemark(objectResponse.optString("remark"));
        promo.setImageId(objectResponse.optString("imageId"));
        promo.setPromotionId(objectResponse.optString("activityId"));
        promo.setManual(objectResponse.optString("manual"));
        promo.setLinkUrl(objectResponse.optString("linkUrl"));
        promotionsList.add(promo);
        ds.setList(promotionsList);
		return ds;
	}
}
