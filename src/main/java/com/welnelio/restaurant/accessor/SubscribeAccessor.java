/*
 * Asks the card order service whether a user may make a reservation, sending the user id, phone
 * and IMSI, and returns the parsed result.
 */
package com.welnelio.restaurant.accessor;

import android.content.Context;

import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;

/**
 * 预约 判断预约资格
 */
public class SubscribeAccessor {

    /**
     * Exceptions from the request or from parseCheckAuthResultInfo propagate to the caller. Null
     * arguments are put into the parameter map as they are.
     */
    public static ResultInfo checkAuth(Context context, SendRequest sr, String userId, String phone, String imsi) throws Exception {
        String url = context.getString(R.string.card_order_url);
        HashMap<String, String> hashParams = new HashMap<String, String>();
        hashParams.put("method", "checkAuth");
        hashParams.put("version", "1.0");
        hashParams.put("userId", userId);
        hashParams.put("phone", phone);
        hashParams.put("imsi", imsi);
        String result = sr.executeForString(url, hashParams);
        return ResultParser.parseCheckAuthResultInfo(result);
    }
}
