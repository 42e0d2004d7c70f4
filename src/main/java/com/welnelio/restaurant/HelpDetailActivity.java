/*
 * Displays one help topic, with the title in the TitleControl and the body in a TextView. Both
 * come from the "helpTitle" and "helpMsg" extras set by HelpActivity.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;

public class HelpDetailActivity extends BaseActivity {

    private TitleControl mTc;
    private TextView mTvMsg;
    private String mTitle, mMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_detail);

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("helpTitle");
        mMsg = intent.getStringExtra("helpMsg");

        mTc = (TitleControl) findViewById(R.id.tc);
        mTvMsg = (TextView) findViewById(R.id.tvMsg);

        // A missing extra arrives as null and is shown as empty text instead of being passed on.
        if (mTitle != null) {
            mTc.setTitle(mTitle);
        } else {
            mTc.setTitle("");
        }

        if (mMsg != null) {
            mTvMsg.setText(mMsg);
        } else {
            mTvMsg.setText("");
        }
    }

}
