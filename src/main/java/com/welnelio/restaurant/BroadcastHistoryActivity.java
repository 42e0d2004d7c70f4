/*
 * Lists past broadcasts for the current city in pages through the ScrollPageListActivity hooks.
 * onCreate asks for page 1; the overrides add the request fields, fetch and parse a page, build
 * the row adapter, and open BroadcastHistoryDetailActivity for a tapped item.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.BroadcastAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.entity.BroadcastInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.parser.BroadcastParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class BroadcastHistoryActivity extends ScrollPageListActivity<BroadcastInfo> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_history);

        startSearch(1);
    }

    @Override
    protected void updateSearchParams(HashMap<String, String> hashParams) {
        hashParams.put("version", "1.0");
        hashParams.put("method", "getProdBroadcastPlanList");
        hashParams.put("cityId", ((CTApplication) getApplication())
                .getCurrentCityId());
    }

    @Override
    protected BaseAdapter<BroadcastInfo> getAdapter(List<BroadcastInfo> dataList) {
        return new BroadcastAdapter(mContext, dataList);
    }

    @Override
    protected DataSet<BroadcastInfo> getDataSet(HashMap<String, String> hashParams)
            throws Exception {
        String url = getString(R.string.broadcast_history_url);
        String jsonStr = mSendRequestJson.executeForString(url, hashParams);
        return BroadcastParser.parseBroadcastList(jsonStr);
    }

    @Override
    protected void onListItemClick(BroadcastInfo data) {
        Intent intent = new Intent(mContext, BroadcastHistoryDetailActivity.class);
        // The detail screen receives the broadcast id under the extra key broadcastId.
        intent.putExtra("broadcastId", data.getId());
        startActivity(intent);
    }

}
