/*
 * Lists five fixed help topics and opens HelpDetailActivity for the one tapped. onCreate builds
 * the topics from literal titles and string resources and shows them through HelpAdapter. The
 * tapped topic's title and text travel in the "helpTitle" and "helpMsg" extras, which
 * HelpDetailActivity reads back.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnelio.restaurant.adapter.HelpAdapter;
import com.welnelio.restaurant.entity.HelpInfo;
import com.welnelio.restaurant.view.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mLv;
    private List<HelpInfo> mDataList;
    private HelpAdapter mDataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        // Insertion order here is the display order. onItemClick indexes this same list by
        // position.
        mDataList = new ArrayList<HelpInfo>();

        HelpInfo help1 = new HelpInfo();
        help1.setTitle("下载/安装");
        help1.setMsg(getString(R.string.help1_text));
        mDataList.add(help1);

        HelpInfo help2 = new HelpInfo();
        help2.setTitle("注册/登录");
        help2.setMsg(getString(R.string.help2_text));
        mDataList.add(help2);

        HelpInfo help3 = new HelpInfo();
        help3.setTitle("美食播报");
        help3.setMsg(getString(R.string.help3_text));
        mDataList.add(help3);

        HelpInfo help4 = new HelpInfo();
        help4.setTitle("美食卡");
        help4.setMsg(getString(R.string.help4_text));
        mDataList.add(help4);

        HelpInfo help5 = new HelpInfo();
        help5.setTitle("用户中心");
        help5.setMsg(getString(R.string.help5_text));
        mDataList.add(help5);

        mLv = (ListView) findViewById(R.id.lv);
        if (mDataAdapter == null) {
            // The adapter is given mDataList itself, so later changes to the list are reported
            // through notifyDataSetChanged.
            mDataAdapter = new HelpAdapter(mContext, mDataList);
            mLv.setAdapter(mDataAdapter);
        } else {
            mDataAdapter.notifyDataSetChanged();
        }

        mLv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position from the list view indexes mDataList directly. The null check skips an
        // entry that holds null.
        HelpInfo help = mDataList.get(position);
        if (help != null) {
            Intent intent = new Intent(mContext, HelpDetailActivity.class);
            // These extra keys must match the ones HelpDetailActivity reads.
            intent.putExtra("helpTitle", help.getTitle());
            intent.putExtra("helpMsg", help.getMsg());
            startActivity(intent);
        }
    }
}
