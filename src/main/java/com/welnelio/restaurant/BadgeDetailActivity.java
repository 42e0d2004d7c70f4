/*
 * Fetches one badge by the id passed in the "badgeId" extra and shows its picture, name, time and
 * description. GetDataTask requests getUserBadgeInformation from badge_url in the background and
 * parses the reply with BadgeParser. On the main thread it fills the views from the first entry of
 * the returned list. Network and parse failures are reported to mHandler as message codes, and the
 * content area is revealed whatever the outcome.
 */
package com.welnelio.restaurant;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.BadgeInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.parser.BadgeParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashMap;

public class BadgeDetailActivity extends BaseActivity {

    private String mBadgeId;

    private ImageView mImgPic;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvDesc;
    private View mViewLoading;
    private View mViewContent;

    private GetDataTask mGetDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badge_detail);

        // May be null if the starting intent has no such extra; it is put into the request
        // parameters as is.
        mBadgeId = getIntent().getStringExtra("badgeId");
        mImgPic = (ImageView) findViewById(R.id.imgBadge);
        mTvName = (TextView) findViewById(R.id.tvName);
        mTvTime = (TextView) findViewById(R.id.tvTime);
        mTvDesc = (TextView) findViewById(R.id.tvDesc);
        mViewLoading = findViewById(R.id.layoutLoading);
        mViewContent = findViewById(R.id.layoutContent);

        if (mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetDataTask.cancel(true);
        }
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute();
    }

    private class GetDataTask extends AsyncTask<Void, Void, DataSet<BadgeInfo>> {

        @Override
        protected DataSet<BadgeInfo> doInBackground(Void... params) {
            Message msg = new Message();
            // No flag like BadgeActivity's is kept here, because onPostExecute sends no message of
            // its own; each failure posts exactly one code.
            if (!CommTools.isNetworkAvailable(mContext)) {
                msg.what = Constant.NETWORKUNAVAILABLE;
                mHandler.sendMessage(msg);

            } else {
                String url = getString(R.string.badge_url);
                HashMap<String, String> hashParams = new HashMap<String, String>();
                hashParams.put("version", "1.0");
                hashParams.put("method", "getUserBadgeInformation");
                hashParams.put("badgeId", mBadgeId);

                try {
                    String result = mSendRequestJson.executeForString(url, hashParams);
                    return BadgeParser.parsebadgeDetail(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = Constant.UNKNOWERROR;
                    mHandler.sendMessage(msg);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(DataSet<BadgeInfo> result) {
            super.onPostExecute(result);

            if (result != null && result.getList() != null && result.getList().size() > 0) {
                // Only the first entry is used; any further entries in the list are ignored.
                BadgeInfo badge = result.getList().get(0);
                if (!StringUtil.isEmpty(badge.getImageId())) {
                    // Only the query part of the image request is built here, from the badge's
                    // image id. badge_null is the placeholder given to UrlImageViewHelper and is
                    // shown directly when there is no image id.
                    String resPicUrl = "method=getImageById&version=1.1&imageId=" + badge.getImageId();
                    UrlImageViewHelper.setUrlDrawable(mImgPic, resPicUrl, R.drawable.badge_null);

                } else {
                    mImgPic.setImageResource(R.drawable.badge_null);
                }

                // Each text field is hidden rather than left blank when its value is null; an
                // empty string still shows as an empty line.
                if (badge.getName() != null) {
                    mTvName.setText(badge.getName());
                } else {
                    mTvName.setVisibility(View.GONE);
                }

                if (badge.getTime() != null) {
                    mTvTime.setText(badge.getTime());
                } else {
                    mTvTime.setVisibility(View.GONE);
                }

                if (badge.getRemark() != null) {
                    mTvDesc.setText(badge.getRemark());
                } else {
                    mTvDesc.setVisibility(View.GONE);
                }
            }

            // Runs for every result, including null, so after a failure the content area appears
            // with the layout's default views.
            mViewLoading.setVisibility(View.GONE);
            mViewContent.setVisibility(View.VISIBLE);
        }
    }

}
