/*
 * Shows the logged-in user's score information in a paged list, with three tabs: score details,
 * exchange records and consumption records. Each tab button sets mContentType and restarts the
 * search from page 1. The base class then calls updateSearchParams, getDataSet and getAdapter, and
 * all three read that same field. So the request method, the parser and the adapter type always
 * match the tab that is selected.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.ScoreAdapter;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.ScoreInfo;
import com.welnelio.restaurant.parser.ScoreParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

/**
 * 积分Activity
 */
public class ScoreActivity extends ScrollPageListActivity<ScoreInfo>
        implements View.OnClickListener {

    /**
     * 按钮积分信息
     */
    private Button mBtnInfo;

    /**
     * 按钮兑换记录
     */
    private Button mBtnGetList;

    /**
     * 按钮消费记录
     */
    private Button mBtnPayList;

    /**
     * 当前内容类型
     */
    private int mContentType = 0;

    /**
     * 内容类型：积分详情（需要登录才有积分信息）
     */
    private final int CONTENT_TYPE_TOTAL_SCORE = 0;

    /**
     * 内容类型：兑换记录
     */
    private final int CONTENT_TYPE_GET_LIST = 1;

    /**
     * 内容类型：消费记录
     */
    private final int CONTENT_TYPE_PAY_LIST = 2;

    /**
     * The content view must be set before the first startSearch, because the base class looks up
     * the list and loading views lazily on its first search. The default tab is the score details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score);
        mBtnInfo = (Button) findViewById(R.id.btnInfo);
        mBtnGetList = (Button) findViewById(R.id.btnGetList);
        mBtnPayList = (Button) findViewById(R.id.btnPayList);
        
        // 绑定事件监听器
        mBtnInfo.setOnClickListener(this);
        mBtnGetList.setOnClickListener(this);
        mBtnPayList.setOnClickListener(this);

        // 开始数据搜索
        this.startSearch(1);        
    }

    @Override
    protected void updateSearchParams(HashMap<String, String> params) {
        // By the time this runs, the base startSearch has already cleared the map and put pageSize
        // and pageIndex into it. These keys are added to that same request. The two record tabs
        // share one method and differ only in recordType: "1" for exchange records and "2" for
        // consumption records.
        params.put("version", "1.0");
        params.put("userId", LoginUtil.getUserInfo(mContext).muid);
        if (mContentType == CONTENT_TYPE_TOTAL_SCORE) {
            // 积分详情
            params.put("method", "getUserIntegral");
        } else {
            // 积分记录
            params.put("method", "getUserIntegralLineList");
            String recordType = null;
            if (mContentType == CONTENT_TYPE_GET_LIST) {
                // 兑换记录
                recordType = "1";
            } else if (mContentType == CONTENT_TYPE_PAY_LIST) {
                // 消费记录
                recordType = "2";
            }
            params.put("recordType", recordType);
        }
    }

    @Override
    protected BaseAdapter<ScoreInfo> getAdapter(List<ScoreInfo> dataList) {
        // For the three known tabs, the value passed to ScoreAdapter equals mContentType (0, 1 or
        // 2). This tells the adapter which kind of score rows it is given.
        int scoreType = -1;        
        if (mContentType == CONTENT_TYPE_TOTAL_SCORE) {
            scoreType = 0;
        }
        if (mContentType == CONTENT_TYPE_GET_LIST) {
            scoreType = 1;
        } else if (mContentType == CONTENT_TYPE_PAY_LIST) {
            scoreType = 2;
        }
        return new ScoreAdapter(mContext, dataList, scoreType);
    }

    @Override
    protected DataSet<ScoreInfo> getDataSet(HashMap<String, String> searchParams)
            throws Exception {
        DataSet<ScoreInfo> dataSet;
        String searchUrl = getString(R.string.score_url);
        // This runs on the base task's worker thread. A failed request or parse is thrown to the
        // caller, which reports UNKNOWERROR instead of showing data. Both kinds of data come from
        // the same URL, so only the parser chosen below separates them.
        String jsonResult = mSendRequestJson.executeForString(searchUrl,
                searchParams);
        if (mContentType == CONTENT_TYPE_TOTAL_SCORE) {
            // 积分详情
            dataSet = ScoreParser.parseScoreTotal(jsonResult);
        } else {
            // 积分记录
            dataSet = ScoreParser.parseScoreList(jsonResult);
        }
        return dataSet;
    }

    @Override
    protected void onListItemClick(ScoreInfo data) {
        // 不响应事件
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case Constant.NODATA:        
            // The base handler removes this dialog before showing it again. It is therefore
            // rebuilt each time, and its text follows the current tab. The details and exchange
            // tabs share the same "no score yet" message.
            String msg = "";
            switch (mContentType) {
            case CONTENT_TYPE_TOTAL_SCORE:
            case CONTENT_TYPE_GET_LIST:
                msg = "亲，很遗憾，您的账户暂无积分数据，多用客户端，快速攒积分！";
                break;
            case CONTENT_TYPE_PAY_LIST:
                msg = "亲，很遗憾，您的账户暂无积分消费记录，请密切关注我们的积分兑换活动！";
                break;
            }
            dialog = CommTools.createDialog(mContext, msg,
                    R.drawable.wawa_sorry, "确定", null);
            dialog.setCancelable(true);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Each case highlights the tapped button and resets the other two. It then sets
        // mContentType before calling startSearch(1), because the request parameters, the parser
        // and the adapter all read the type. Page 1 also resets paging, scrolls the list to the
        // top and cancels any request still running for the previous tab.
        switch (v.getId()) {
        case R.id.btnInfo:
            mBtnInfo.setBackgroundResource(R.drawable.login_press);
            mBtnGetList.setBackgroundResource(R.drawable.area_normal);
            mBtnPayList.setBackgroundResource(R.drawable.area_normal);
            mBtnInfo.setTextColor(getResources().getColor(com.welnelio.shareModule.R.color.text_white));
            mBtnGetList.setTextColor(getResources().getColor(R.color.text_res_detail_dark));
            mBtnPayList.setTextColor(getResources().getColor(R.color.text_res_detail_dark));
            mContentType = CONTENT_TYPE_TOTAL_SCORE;
            // 开始数据搜索
            this.startSearch(1);
            break;
        case R.id.btnGetList:
            mBtnInfo.setBackgroundResource(R.drawable.area_normal);
            mBtnGetList.setBackgroundResource(R.drawable.login_press);
            mBtnPayList.setBackgroundResource(R.drawable.area_normal);
            mBtnInfo.setTextColor(getResources().getColor(R.color.text_res_detail_dark));
            mBtnGetList.setTextColor(getResources().getColor(com.welnelio.shareModule.R.color.text_white));
            mBtnPayList.setTextColor(getResources().getColor(R.color.text_res_detail_dark));
            mContentType = CONTENT_TYPE_GET_LIST;
            // 开始数据搜索
            this.startSearch(1);
            break;
        case R.id.btnPayList:
            mBtnInfo.setBackgroundResource(R.drawable.area_normal);
            mBtnGetList.setBackgroundResource(R.drawable.area_normal);
            mBtnPayList.setBackgroundResource(R.drawable.login_press);
            mBtnInfo.setTextColor(getResources().getColor(R.color.text_res_detail_dark));
            mBtnGetList.setTextColor(getResources().getColor(R.color.text_res_detail_dark));
            mBtnPayList.setTextColor(getResources().getColor(com.welnelio.shareModule.R.color.text_white));
            mContentType = CONTENT_TYPE_PAY_LIST;
            // 开始数据搜索
            this.startSearch(1);
            break;
        }
    }
}
