/*
 * Lists restaurants around a given restaurant, built on SurroundRestaurantListActivity and its
 * distance, cuisine, price and keyword filters. getIntentParams takes the center point and the
 * restaurant id from the intent. updateSearchParams adds a query term built from that id, and
 * updateUI puts the result count in the title. When a search finds nothing, the NODATA dialog
 * restores the previous filter choices and shows the list again.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;

import java.util.HashMap;

public class RestaurantNearbyActivity extends SurroundRestaurantListActivity {

    private String mRestaurantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate here, unlike the other screens, and the first
        // page is requested once super.onCreate returns.
        setContentView(R.layout.restaurant_nearby);
        super.onCreate(savedInstanceState);

        startSearch(1);
    }

    @Override
    protected void updateSearchParams(HashMap<String, String> hashParams) {
        super.updateSearchParams(hashParams);
        // For id 123 this adds advancedQuery -restaurant_id:123 to the inherited search
        // parameters.
        hashParams.put("advancedQuery", "-restaurant_id:" + mRestaurantId);
    }

    @Override
    protected void getIntentParams(Intent intent) {
        // Overrides the base hook to read the restaurantPOI and restaurantId extras into the
        // center point and mRestaurantId.
        mCenterPOI = (LocationInfo) intent
                .getSerializableExtra("restaurantPOI");
        mRestaurantId = intent.getStringExtra("restaurantId");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case Constant.NODATA:
            CustomDialog customDialog = CommTools.createDialog(mContext, "",
                    R.drawable.wawa_sorry, "确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm, each filter with a saved previous index other than -1
                            // gets that index back, both on its button text and as the current
                            // index. The keyword is restored unless its saved value is "-1", and
                            // the list is made visible again.
                            if (mPreDistanceIndex != -1) {
                                mBtnDistance
                                        .setText(mDistanceArray[mPreDistanceIndex]);
                                mCurrentDistanceIndex = mPreDistanceIndex;
                            }
                            if (mPreCuisineIndex != -1) {
                                mBtnCuisine
                                        .setText(mCuisineArray[mPreCuisineIndex]);
                                mCurrentCuisineIndex = mPreCuisineIndex;
                            }
                            if (mPrePriceIndex != -1) {
                                mBtnPrice.setText(mPriceArray[mPrePriceIndex]);
                                mCurrentPriceIndex = mPrePriceIndex;
                            }
                            if (mPreKeyword == null
                                    || !mPreKeyword.equals("-1")) {
                                mCurrentKeyword = mPreKeyword;
                            }

                            if (mLv != null) {
                                mLv.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            // Distance index 3 with cuisine and price at 0 gets the general no-data message; any
            // other combination asks the user to change the query conditions. setCancelable(false)
            // keeps the back key from dismissing the dialog.
            if (mCurrentDistanceIndex == 3 && mCurrentCuisineIndex == 0
                    && mCurrentPriceIndex == 0) {
                customDialog.setMsg("亲，很遗憾，暂时没有找到相关数据，我们会尽快添加！");
            } else {
                customDialog.setMsg("亲，很遗憾，暂无符合查询条件的餐馆哦，请您更改一下查询条件试试吧！");
            }
            customDialog.setCancelable(false);
            dialog = customDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void updateUI(int totalSize) {
        // With 25 results, the title reads 周边商家{25家}.
        mTc.setTitle("周边商家{" + totalSize + "家}");
    }

    /**
     * Opens keyword search, passing this class's full name under the targetClassName key.
     */
    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent(mContext, SearchKeywordActivity.class);
        // 调用的activity的完整名字
        intent.putExtra("com.welnelio.shareModule.comm.targetClassName",
                RestaurantNearbyActivity.class.getName());
        startActivity(intent);
    }

}
