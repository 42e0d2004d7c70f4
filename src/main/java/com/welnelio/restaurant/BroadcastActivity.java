/*
 * Shows the current broadcast page for the user's city in the web view that comes from
 * WebActivity. onCreate wires three buttons to the rank, promotion and history screens and starts
 * GetDataTask, which asks the server for the current broadcast. Its onPostExecute stores the
 * broadcast id in mDataId and in the "broadcast" preferences, builds the page URL from the
 * application's broadcast base URL and passes it to startLoad. getDataId gives the same id to
 * JavaScript in the loaded page. Failures and empty results are posted to mHandler as Constant
 * codes, and onCreateDialog supplies the dialog for the NODATA id.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.BroadcastInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.parser.BroadcastParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.statapi.PhoneUtil;

import java.util.HashMap;

public class BroadcastActivity extends WebActivity implements View.OnClickListener {

    private Button mBtnHistory;
    private Button mBtnRank;
    private Button mBtnPromotion;
    private GetDataTask mGetDataTask;
    private String mDataId;
    private View mViewLoading;
    private View mViewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast);
        String source = getIntent().getStringExtra("Source");
        // Only launches tagged with Source "NotificationService" are recorded as a
        // notification-click event in Baidu statistics.
        if (source != null && source.equals("NotificationService")) {
            StatService.onEvent(mContext, "notification_click", "播报推送点击");
        }
        mBtnRank = (Button) findViewById(R.id.btnRank);
        mBtnPromotion = (Button) findViewById(R.id.btnPromotion);
        mBtnHistory = (Button) findViewById(R.id.btnHistory);
        mViewLoading = findViewById(R.id.layoutLoading);
        mViewContent = findViewById(R.id.layoutContent);
        mBtnRank.setOnClickListener(this);
        mBtnPromotion.setOnClickListener(this);
        mBtnHistory.setOnClickListener(this);

        if (mGetDataTask != null
                && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetDataTask.cancel(true);
        }

        mGetDataTask = new GetDataTask();
        mGetDataTask.execute(new Void[0]);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Dialog for the NODATA id, which onPostExecute posts when the first broadcast has a null
        // id or id "0".
        case Constant.NODATA:
            dialog = CommTools.createDialog(mContext,
                    "亲，很遗憾，暂时没有找到相关数据，我们会尽快添加！", R.drawable.wawa_sorry,
                    "确定", null);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnRank:
            startActivity(new Intent(mContext, RankActivity.class));
            break;
        case R.id.btnPromotion:
            startActivity(new Intent(mContext, PromotionActivity.class));
            break;
        case R.id.btnHistory:
            startActivity(new Intent(mContext, BroadcastHistoryActivity.class));
            break;
        default:
            break;
        }
    }

    private class GetDataTask extends
            AsyncTask<Void, Void, DataSet<BroadcastInfo>> {
        @Override
        protected DataSet<BroadcastInfo> doInBackground(Void... params) {
            DataSet<BroadcastInfo> result = null;
            Message msg = new Message();

            if (!CommTools.isNetworkAvailable(mContext)) {
                msg.what = Constant.NETWORKUNAVAILABLE;
                mHandler.sendMessage(msg);
            } else {
                String url = getString(R.string.broadcast_url);
                HashMap<String, String> hashParams = new HashMap<String, String>();
                hashParams.put("version", "1.0");
                hashParams.put("method", "getCurrentBroadcast");
                // The request is scoped to the application's current city and identifies the
                // device by IMSI and the value from PhoneUtil.getEsn.
                hashParams
                        .put("cityId",
                                ((CTApplication) getApplication())
                                        .getCurrentCityId());
                hashParams.put("imsi", PhoneUtil.getImsi(mContext));
                hashParams.put("deviceId", PhoneUtil.getEsn(mContext));
                hashParams.put("noticeFlag", "0");
                try {
                    String jsonStr = mSendRequestJson.executeForString(url,
                            hashParams);
                    result = BroadcastParser.parseBroadcastDetail(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(DataSet<BroadcastInfo> result) {
            super.onPostExecute(result);
            if (result != null) {
                // A missing or empty list is reported as UNKNOWERROR, while a first item with no
                // usable id is reported as NODATA.
                if (result.getList() != null && result.getList().size() > 0) {
                    BroadcastInfo bcInfo = result.getList().get(0);
                    if (bcInfo.getId() != null && !bcInfo.getId().equals("0")) {
                        mDataId = bcInfo.getId();

                        // The latest id is kept under broadcast_period_id in the private
                        // "broadcast" preferences and is written only when it differs from the
                        // stored one.
                        SharedPreferences spf = mContext
                                .getSharedPreferences("broadcast", Context.MODE_PRIVATE);
                        if (!spf.getString("broadcast_period_id", "").equals(
                                bcInfo.getId())) {
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putString("broadcast_period_id",
                                    bcInfo.getId());
                            editor.commit();
                        }
                        // The URL is base URL + id + "/index.html?deviceId=" + device id, so base
                        // "B/" with id "12" gives "B/12/index.html?deviceId=" followed by the
                        // device id.
                        StringBuilder sb = new StringBuilder(
                                String.valueOf(((CTApplication) getApplication())
                                        .getBroadcastUrl()));
                        sb.append(bcInfo.getId()).append("/index.html")
                                .append("?deviceId=")
                                .append(PhoneUtil.getEsn(mContext));
                        String url = sb.toString();
                        startLoad(url);
                    } else {
                        Message msg = new Message();
                        msg.what = Constant.NODATA;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                }
            }
            // The loading view is replaced by the content view in every outcome, including a null
            // result.
            mViewLoading.setVisibility(View.GONE);
            mViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marked for the JavaScript bridge; returns the id set in onPostExecute, or null before the
     * task has finished or when no broadcast was found.
     */
    @Override
    @JavascriptInterface
    public String getDataId() {
        return mDataId;
    }
}
