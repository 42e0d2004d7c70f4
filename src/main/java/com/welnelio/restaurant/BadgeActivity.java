/*
 * Loads the signed-in user's badges in the background and shows them in a grid; tapping a badge
 * opens BadgeDetailActivity with that badge's id. GetDataTask hides the grid and shows a loading
 * view, then posts a request built from badge_url and the user's muid and parses the reply with
 * BadgeParser. On the main thread it fills the shared mDataList and adapter. Errors and empty
 * results are not shown here but are passed to mHandler as message codes.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welnelio.restaurant.adapter.BadgeAdapter;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.BadgeInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.parser.BadgeParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class BadgeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView mGv;
    private View mViewLoading;

    private BadgeAdapter mDataAdapter;
    private List<BadgeInfo> mDataList;
    private GetDataTask mGetDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badge);

        mGv = (GridView) findViewById(R.id.gv);
        mViewLoading = findViewById(R.id.layoutLoading);
        mGv.setOnItemClickListener(this);

        // Cancels a load that has not finished before starting a fresh one, so two tasks never
        // fill mDataList at once.
        if (mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetDataTask.cancel(true);
        }
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute();
    }

    private class GetDataTask extends AsyncTask<Void, Void, DataSet<BadgeInfo>> {

        /**
         * Set when the request or parse threw and UNKNOWERROR was already sent, so onPostExecute
         * does not also send NODATA. The offline branch leaves it false, so an offline load posts
         * NETWORKUNAVAILABLE and then NODATA.
         */
        private boolean hasShownDialog = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mViewLoading.setVisibility(View.VISIBLE);
            mGv.setVisibility(View.GONE);
        }

        @Override
        protected DataSet<BadgeInfo> doInBackground(Void... params) {
            Message msg = new Message();
            // Runs off the main thread, so problems are reported by posting a message to mHandler
            // rather than by touching views; each call sends at most one message from here.
            if (!CommTools.isNetworkAvailable(mContext)) {
                msg.what = Constant.NETWORKUNAVAILABLE;
                mHandler.sendMessage(msg);

            } else {
                String url = getString(R.string.badge_url);
                HashMap<String, String> hashParams = new HashMap<String, String>();
                hashParams.put("version", "1.0");
                hashParams.put("method", "getUserBadgeLineList");
                hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
                hashParams.put("pageSize", "-1");
                hashParams.put("pageIndex", "1");

                try {
                    String result = mSendRequestJson.executeForString(url, hashParams);
                    return BadgeParser.parseBadgeList(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                    hasShownDialog = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(DataSet<BadgeInfo> result) {
            super.onPostExecute(result);

            // Only a non-empty list counts as data. A null result, a null list and size 0 all fall
            // to the NODATA branch, and the grid stays hidden from onPreExecute.
            if (result != null && result.getList() != null && result.getList().size() > 0) {
                // The list given to the adapter is refilled in place rather than replaced, and
                // notifyDataSetChanged then redraws the grid from it.
                if (mDataList != null) {
                    mDataList.clear();
                    mDataList.addAll(result.getList());
                } else {
                    mDataList = result.getList();
                }

                if (mDataAdapter == null) {
                    mDataAdapter = new BadgeAdapter(mContext, mDataList);
                    mGv.setAdapter(mDataAdapter);
                } else {
                    mDataAdapter.notifyDataSetChanged();
                }

                mGv.setVisibility(View.VISIBLE);

            } else {
                if (!hasShownDialog) {
                    Message msg = new Message();
                    msg.what = Constant.NODATA;
                    mHandler.sendMessage(msg);
                }
            }

            mViewLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        Intent intent = new Intent(mContext, BadgeDetailActivity.class);
        // postion indexes mDataList directly; taps only arrive once the grid is visible, which
        // happens after the list has been filled.
        intent.putExtra("badgeId", mDataList.get(postion).getId());
        startActivity(intent);
    }
}
