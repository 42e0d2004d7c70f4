/*
 * Formats and parses timestamps in one fixed pattern, using the default time zone.
 */
package com.welnelio.zcx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：请求时间戳的格式，如 2012-6-30 14:30:21
 */
public class DateUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String dateFormate(Date date) {
        // Creates a new formatter on each call, because SimpleDateFormat is not thread-safe and
        // must not be shared.
        return new SimpleDateFormat(PATTERN).format(date);
    }

    public static Date stringToDate(String date) throws ParseException {
        return new SimpleDateFormat(PATTERN).parse(date);
    }
}
