/*
 * Fetches a user's message count from the message service and returns the response parsed into a
 * DataSet.
 */
package com.welnelio.restaurant.accessor;

import android.content.Context;

import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.MessageCountInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.parser.MessageParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;

/**
 * 消息数
 *
 */
public class MessageAccessor {


    /**
     * Builds the getUserMessageCount request against the configured message_url and passes the raw
     * response string to MessageParser. Exceptions from either step propagate to the caller.
     */
    public static DataSet<MessageCountInfo> getMessageCount(Context context, SendRequest sr, String userId) throws Exception {
        String url = context.getString(R.string.message_url);
        HashMap<String, String> hashParams = new HashMap<String, String>();
        hashParams.put("method", "getUserMessageCount");
        hashParams.put("version", "1.0");
        hashParams.put("userId", userId);
        String result = sr.executeForString(url, hashParams);
        return MessageParser.parseMessageCount(result);
    }
}
