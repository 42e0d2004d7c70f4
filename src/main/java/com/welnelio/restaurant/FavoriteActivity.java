/*
 * Shows the logged-in user's favorite restaurants in a list: the request parameters name the
 * favorites method and the user id, getDataSet posts them to the favorites URL and parses the
 * reply with FavoriteParser, rows are drawn by a RestaurantAdapter, and tapping a row opens the
 * restaurant detail screen.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.RestaurantAdapter;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.parser.FavoriteParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class FavoriteActivity extends
        ScrollPageListActivity<RestaurantInfo> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);

        // The search starts as soon as the layout is set, so the list loads without any user
        // action.
        startSearch(1);
    }

    protected void updateSearchParams(HashMap<String, String> hashParams) {
        hashParams.put("version", "1.0");
        hashParams.put("method", "searchProdUserFavoriteList");
        // The user id comes from the stored login info, so each user gets their own favorites
        // list.
        hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
    }

    protected BaseAdapter<RestaurantInfo> getAdapter(List<RestaurantInfo> dataList) {
        return new RestaurantAdapter(mContext, dataList, 0);
    }

    @Override
    protected DataSet<RestaurantInfo> getDataSet(HashMap<String, String> hashParams) throws Exception {
        String url = getString(R.string.favorite_url);
        String result = mSendRequestJson.executeForString(url, hashParams);
        // The reply string goes straight to FavoriteParser; any exception from the request or the
        // parser propagates to the caller.
        return FavoriteParser.parseFavoriteList(result);
    }

    @Override
    protected void onListItemClick(RestaurantInfo data) {
        Intent intent = new Intent(this, RestaurantDetailActivity.class);
        // The detail screen gets the tapped restaurant's id under the key "RestaurantId".
        intent.putExtra("RestaurantId", data.getRestaurantId());
        startActivity(intent);
    }
}
