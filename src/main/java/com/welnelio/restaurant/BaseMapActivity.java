/*
 * Base for the app's map screens, mirroring BaseActivity. It installs a BaseController before the
 * parent's onCreate, creates the two request senders and disables transition animations. Unlike
 * BaseActivity, it creates no handler and runs no message polling; mHandler is inherited from the
 * parent class.
 */
package com.welnelio.restaurant;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.welnelio.restaurant.comm.BaseController;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.view.R;

public class BaseMapActivity extends com.welnelio.shareModule.BaseMapActivity {

    protected SendRequest mSendRequestJson;
    protected SendRequest mSendRequestFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mController = new BaseController(mContext, mShowDialog);
        super.onCreate(savedInstanceState);

        mSendRequestJson = CommTools.getSendRequestJson(mContext);
        mSendRequestFile = CommTools.getSendRequestFile(mContext);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Passing 0, 0 removes the enter and exit animations for this switch; finish does the same
        // when closing.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }

    /**
     * 捕获返回键，如果nc视图可见，则发送消息交由Handler处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View v = findViewById(R.id.nc);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                Message msg = new Message();
                msg.what = Constant.EXITAPP;
                mHandler.sendMessage(msg);
                // Consuming the back key keeps the activity open and leaves the next step to the
                // handler through the EXITAPP message.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
