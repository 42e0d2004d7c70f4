/*
 * Shows the logged-in user's name and phone and routes taps to the order, favorites and user-info
 * screens. The order and favorites counts are hidden. Logging out clears the login flag through
 * LoginUtil. On success, an optional dialog offers a return to HomePageActivity. If LoginUtil
 * still reports a login afterwards, a toast asks the user to try again later.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.UserInfoActivity;
import com.welnelio.shareModule.utils.LoginUtil;

public class UserCenterActivity extends BaseActivity implements
        View.OnClickListener {
    private Button mBtnLogout;
    private TextView mTvUserPhone;
    private TextView mTvUserName;
    private TextView mTvOrderCount;
    private View mViewOrder;
    private TextView mTvFavoritesCount;
    private View mViewFavorites;
    private View mViewUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        
        mBtnLogout = (Button) findViewById(R.id.btnLogout);
        mTvUserPhone = (TextView) findViewById(R.id.tvUserPhone);
        mTvUserName = (TextView) findViewById(R.id.tvUserName);
        mViewOrder = findViewById(R.id.layoutOrder);
        mTvOrderCount = (TextView) findViewById(R.id.tvOrderCount);
        mViewFavorites = findViewById(R.id.layoutFavorites);
        mTvFavoritesCount = (TextView) findViewById(R.id.tvFavoritesCount);
        mViewUserInfo = findViewById(R.id.layoutUserInfo);
        
        // Name and phone are read once, when the activity is created, from LoginUtil's stored user
        // info.
        mTvUserName.setText(LoginUtil.getUserInfo(this).realname);
        mTvUserPhone.setText(LoginUtil.getUserInfo(this).phone);
        
        mTvOrderCount.setVisibility(View.GONE);
        mTvFavoritesCount.setVisibility(View.GONE);

        mBtnLogout.setOnClickListener(this);
        mViewOrder.setOnClickListener(this);
        mViewFavorites.setOnClickListener(this);
        mViewUserInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layoutOrder:
                // The screen for the order row depends on CTApplication's order type. "1" opens
                // MyOrderActivity and any other value opens OrderActivity. getOrderType must not
                // return null.
                if (((CTApplication) getApplication()).getOrderType().equals("1")) {
                    intent = new Intent(this, MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, OrderActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layoutFavorites:
                intent = new Intent(this, FavoritesActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutUserInfo:
            	  intent = new Intent(this, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btnLogout:
                LoginUtil.setLogin(this, false);
                // The login state is read back after being cleared. The success path runs only if
                // LoginUtil now reports logged out.
                if (!LoginUtil.isLogin(this)) {
                    // The success dialog is shown only when mShowDialog is set. Otherwise logout
                    // finishes without any visible feedback and the screen stays open.
                    if (mShowDialog) {
                        new AlertDialog.Builder(this).setTitle("提示")
                                .setMessage("注销成功！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent homePageintent = new Intent(
                                                UserCenterActivity.this, HomePageActivity.class);
                                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing
                                        // HomePageActivity in the task is brought forward and the
                                        // activities above it, including this one, are closed.
                                        homePageintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(homePageintent);

                                    }
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(this, "抱歉，请稍后再试...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
