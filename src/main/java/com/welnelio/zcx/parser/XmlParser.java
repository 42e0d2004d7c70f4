/*
 * Parses small XML API replies with a pull parser: one method fills a Result from result,
 * description and spid elements, the other extracts a server Date from a dateTime element. Both
 * turn the string into a UTF-8 byte stream, walk events until END_DOCUMENT, match elements by name
 * at any depth, and return a default object for null or empty input instead of parsing.
 */
package com.welnelio.zcx.parser;

import com.welnelio.zcx.pojo.Result;
import com.welnelio.zcx.utils.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 描述：解析类
 */
public class XmlParser {

    /**
     * 解析 API 返回通用 Xml 字符串
     * <p/>
     * 通用 Xml：
     * <p/>
     * <result>1000</result> <description></description>
     *
     * @param resultXmlStr Xml字符串
     * @return 解析返回的Result对象
     * @throws XmlPullParserException XML pull解析异常
     * @throws IOException IO异常
     */
    public static Result parseApiResult(String resultXmlStr) throws XmlPullParserException,
            IOException {
        // Fields stay unset when the matching elements are absent, so a missing tag and an empty
        // input both leave the Result as constructed.
        Result res = new Result();

        if (resultXmlStr == null || resultXmlStr.equals("")) {
            return res;
        }

        InputStream is = new ByteArrayInputStream(resultXmlStr.getBytes("UTF-8"));
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(is, "UTF-8");

        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for text and document events, but it is only dereferenced under
            // START_TAG.
            String nodeName = xmlPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (nodeName.equals("result")) {
                        // nextText reads the element's text and leaves the parser on its END_TAG,
                        // so the next() at the loop bottom moves past the element; if the same tag
                        // appears twice, the later value overwrites the earlier.
                        String result = xmlPullParser.nextText();
                        // Whitespace-only text is stored as null, so callers see null rather than
                        // blanks.
                        if (result != null && result.trim().equals("")) {
                            result = null;
                        }
                        res.setResult(result);
                    } else if (nodeName.equals("description")) {
                        String description = xmlPullParser.nextText();
                        if (description != null && description.trim().equals("")) {
                            description = null;
                        }
                        res.setDescription(description);
                    } else if (nodeName.equals("spid")) {
                        String spid = xmlPullParser.nextText();
                        if (spid != null && spid.trim().equals("")) {
                            spid = null;
                        }
                        res.setSpid(spid);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }

            eventType = xmlPullParser.next();
        }

        return res;
    }

    /**
     * 解析 API 返回服务器时间 XML 字符串
     * <p/>
     * <result> <item> <dateTime></dateTime> </item> </result>
     *
     * @param dateXmlStr Xml字符串
     * @return 解析的时间 Date
     * @throws XmlPullParserException XML pull解析异常
     * @throws IOException IO异常
     * @throws ParseException 格式化时间异常
     */
    public static Date parseServerDate(String dateXmlStr) throws XmlPullParserException,
            IOException, ParseException {
        // The current client time is the fallback, returned when the input is empty or no
        // non-blank dateTime element is found.
        Date serverDate = new Date();
        if (dateXmlStr == null || dateXmlStr.equals("")) {
            return serverDate;
        }

        InputStream is = new ByteArrayInputStream(dateXmlStr.getBytes("UTF-8"));
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(is, "UTF-8");

        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = xmlPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (nodeName.equals("dateTime")) {
                        String dateTime = xmlPullParser.nextText();
                        if (dateTime == null || dateTime.trim().equals("")) {
                            // This branch must advance the parser itself, because continue skips
                            // the next() at the loop bottom; otherwise the loop would stay on the
                            // same event.
                            eventType = xmlPullParser.next();
                            continue;
                        }
                        // Any ParseException from DateUtil propagates to the caller; the fallback
                        // is not used in that case. With several dateTime elements the last
                        // non-blank one wins.
                        serverDate = DateUtil.stringToDate(dateTime);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }

            eventType = xmlPullParser.next();
        }
        return serverDate;
    }

}
