/*
 * Abstract base for restaurant list screens: it supplies the searchRestaurants request, the fetch,
 * the adapter and the detail-opening click for ScrollPageListActivity, and leaves subclasses to
 * set the layout and start the search. Subclasses can extend updateSearchParams and change
 * mRestaurantItemType to alter the request and the row layout.
 */
package com.welnelio.restaurant;

import android.content.Intent;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.RestaurantAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.parser.RestaurantParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 餐厅列表
 * 
 */
public abstract class RestaurantListActivity extends
        ScrollPageListActivity<RestaurantInfo> {

    /**
     * Passed to RestaurantAdapter each time getAdapter runs, so a subclass must set it before the
     * adapter is built for it to take effect.
     */
    protected int mRestaurantItemType = 0;

    @Override
    protected void updateSearchParams(HashMap<String, String> hashParams) {
        hashParams.put("version", "1.1");
        hashParams.put("method", "searchRestaurants");
        // This request sends the city code, while the ranking screens send a city id; both come
        // from the application object.
        hashParams.put("cityCode", ((CTApplication) getApplication())
                .getCurrentCityCode());

        // 添加查询字段
        hashParams.put("resultFieldes",
                getString(R.string.restaurant_list_item_fields));
    }

    @Override
    protected BaseAdapter<RestaurantInfo> getAdapter(
            List<RestaurantInfo> dataList) {
        return new RestaurantAdapter(mContext, dataList, mRestaurantItemType);
    }

    @Override
    protected DataSet<RestaurantInfo> getDataSet(
            HashMap<String, String> hashParams) throws Exception {
        String url = getString(R.string.restaurant_url);
        String result = mSendRequestJson.executeForString(url,
                hashParams);
        return RestaurantParser.parseRestaurantList(result);
    }

    /**
     * Opens the detail screen with the row's restaurant id under the RestaurantId key, the same
     * key the ranking screens use.
     */
    @Override
    protected void onListItemClick(RestaurantInfo data) {
        Intent intent = new Intent(RestaurantListActivity.this,
                RestaurantDetailActivity.class);
        intent.putExtra("RestaurantId", data.getRestaurantId());
        startActivity(intent);
    }

}
