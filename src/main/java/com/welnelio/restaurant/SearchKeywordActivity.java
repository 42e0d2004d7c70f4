/*
 * Collects a search keyword and hands it to the activity named by the "targetClassName" intent
 * extra, passing the keyword as EXTRA_TEXT. It then finishes, so this screen is not left on the
 * back stack.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelio.restaurant.usercontrol.SearchControl;
import com.welnelio.restaurant.view.R;

/**
 * 关键字搜索Activity 需要通过Intent参数
 * "com.welnelio.shareModule.comm.targetClassName"提供类名，用以指定搜索结果提交的目标
 */
public class SearchKeywordActivity extends BaseActivity {

    private SearchControl mSc;

    /**
     * 目标类名
     */
    private String mTargetClassName = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_keyword);
        mTargetClassName = getIntent().getStringExtra(
                "com.welnelio.shareModule.comm.targetClassName");
        
        mSc = (SearchControl) findViewById(R.id.sc);
        mSc.setOnSearchClickListener(new SearchControl.OnSearchClickListener() {

            @Override
            public void onSearchClick(View v, String keyword) {
                Intent intent = new Intent();
                // The target is resolved by class name within this app's context.
                intent.setClassName(mContext, mTargetClassName);
                intent.putExtra(Intent.EXTRA_TEXT, keyword);
                startActivity(intent);
                finish();
            }
        });
    }
}
