/*
 * Builds, signs and sends API requests, leaving the transport to a subclass's
 * sendMessageToService. A request resolves its URL against the base URL, adds appKey, output type
 * and a timestamp to the caller's map, signs the values with the app secret, and returns either
 * the raw HttpEntity for file replies or the body text. When the reply's result code is 4020 it
 * fetches the server time, stores the clock offset in a static field shared by every instance, and
 * resends up to three times with corrected timestamps.
 */
package com.welnelio.zcx.product;

import android.util.Log;

import com.welnelio.zcx.parser.JsonParser;
import com.welnelio.zcx.parser.XmlParser;
import com.welnelio.zcx.pojo.Result;
import com.welnelio.zcx.utils.ClientConstants;
import com.welnelio.zcx.utils.DateUtil;
import com.welnelio.zcx.utils.MD5Util;
import com.welnelio.zcx.utils.OutputType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述：客户端与服务器端信息传送的工具类
 * <p/>
 * 使用方法：此类需作为父类使用，用户只有继承此类，且在子类的构造函数里调用super(String serverBaseUrl, OutputType outputType, String appKey, String appSecret)方法
 * 才能合理使用本类的两个public方法。
 */
public abstract class SendInfoToServiceUtil {
    private final String TAG = "SendInfoToServiceUtil";
    private String mAppKey;
    private String mAppSecret;
    private String mServerBaseUrl;
    private OutputType mOutputType;

    /**
     * Client time minus server time in milliseconds, or null until measured; being static, one
     * measured offset shifts the timestamps of all instances and later requests.
     */
    private static Long timeDifference = null;

    private boolean mIsLogable = false;

    protected SendInfoToServiceUtil(String serverBaseUrl, OutputType outputType, String appKey,
                                    String appSecret) {
        this.mServerBaseUrl = serverBaseUrl;
        this.mOutputType = outputType;
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
    }

    /**
     * 把请求实体以String格式返回
     *
     * @param actName 行为名(方法名，文件名，要请求的http地址)
     * @param paramMaps 传入的参数列表
     * @return String格式的返回结果
     * @throws Exception
     */
    public String executeForString(String actName, Map<String, String> paramMaps) throws Exception {
        // Returns an empty string when the reply came back as a file entity instead of text.
        String result = "";
        Object obj = executeForObject(actName, paramMaps);
        if (obj instanceof String) {
            result = (String) obj;
        }

        return result;
    }

    /**
     * 把请求实体以HttpEntity格式返回
     *
     * @param actName
     * @param paramMaps
     * @return HttpEntity格式的返回结果
     * @throws Exception
     */
    public HttpEntity executeForEntity(String actName, Map<String, String> paramMaps) throws Exception {
        // Returns null unless the request ran in FILE mode and the server marked the reply as a
        // file; text replies are dropped here.
        HttpEntity entity = null;

        Object obj = executeForObject(actName, paramMaps);
        if (obj instanceof HttpEntity) {
            entity = (HttpEntity) obj;
        }

        return entity;
    }

    private Object executeForObject(String actName, Map<String, String> paramMaps) throws Exception {

        String url;

        if (actName.startsWith("http://")) {
            url = actName;
        } else {
            // 去除url的尾拼和头拼
            if (actName.startsWith("/")) {
                actName = actName.substring(1);
            }
            // The slash is appended to the field itself, so the change persists for later calls
            // and for the server-time URL; base "api" with actName "/login" yields "api/login".
            if (!mServerBaseUrl.endsWith("/")) {
                mServerBaseUrl += "/";
            }
            url = mServerBaseUrl + actName;
        }

        // Writes into the caller's map, so it must be mutable, and same-named entries the caller
        // supplied are overwritten.
        paramMaps.put("appKey", mAppKey);
        paramMaps.put("ot", mOutputType.getValue());

        Date clientTime = new Date();
        String timestamp = DateUtil.dateFormate(clientTime);
        Long clientTimeLong = clientTime.getTime();

        if (timeDifference != null) {
            // With a known offset the timestamp is shifted to server time: a client clock of
            // 10:00:05 and an offset of 5000 ms send 10:00:00.
            Date calcDate = new Date(clientTimeLong - timeDifference);
            timestamp = DateUtil.dateFormate(calcDate);
        }

        paramMaps.put("timestamp", timestamp);

        // The sign is computed after every other parameter is in the map; generateSign ignores the
        // sign key, so a sign left from an earlier call does not affect the new one.
        String sign = generateSign(paramMaps, mAppSecret);
        paramMaps.put("sign", sign);

        HttpResponse response = sendMessageToService(url, paramMaps);
        // In FILE mode a reply whose zcx-header is "file" is returned as an entity without being
        // read or checked for a result code.
        if (mOutputType.equals(OutputType.FILE)) {
            Header header = response.getFirstHeader("zcx-header");
            if (header != null && header.getValue().equals("file")) {
                // 文件类型的响应直接返回实体
                return convertResponseToEntity(response);
            }
        }

        String resultString = convertEntityToString(convertResponseToEntity(response));
        Object resultObject = resultString;

        Result result = parseResult(resultString);
        if (result != null && result.getResult() != null
                && result.getResult().equalsIgnoreCase("4020")) {
            // Clearing the offset makes the first retry fetch server time again rather than reuse
            // the stored value.
            timeDifference = null;
            for (int i = 0; i < 3; i++) {
                if (timeDifference != null) {
                    Date calcDate = new Date(clientTimeLong - timeDifference);
                    String time = DateUtil.dateFormate(calcDate);
                    paramMaps.put("timestamp", time);
                } else {
                    // If the server time cannot be read, getServiceDate returns null and this
                    // attempt resends the previous timestamp with a new sign.
                    Date serviceDate = getServiceDate();
                    if (serviceDate != null) {
                        String dateString = DateUtil.dateFormate(serviceDate);
                        paramMaps.put("timestamp", dateString);
                        // Example: client 10:00:05 and server 10:00:00 give an offset of 5000 ms,
                        // which later iterations and later requests subtract from their clock
                        // reading.
                        timeDifference = clientTimeLong - serviceDate.getTime();
                    }
                }

                String retrySign = generateSign(paramMaps, mAppSecret);
                paramMaps.put("sign", retrySign);

                response = sendMessageToService(url, paramMaps);
                if (mOutputType.equals(OutputType.FILE)) {
                    Header header = response.getFirstHeader("zcx-header");
                    if (header != null && header.getValue().equals("file")) {
                        // 文件类型的响应直接返回实体
                        return convertResponseToEntity(response);
                    }
                }
                resultString = convertEntityToString(convertResponseToEntity(response));
                resultObject = resultString;

                result = parseResult(resultString);
                // The loop stops on any other result code; a reply whose result code stays null
                // keeps retrying until the three attempts are used.
                if (result != null && result.getResult() != null
                        && !result.getResult().equalsIgnoreCase("4020")) {
                    break;
                }
            }

        }

        // After three 4020 replies the last body text is returned as is; the caller must check its
        // result code.
        return resultObject;
    }

    /**
     * 生成sign字符串
     *
     * @param params 请求参数的Map类
     * @param spSecret spSecret
     * @return sign字符串
     */
    private String generateSign(Map<String, String> params, String spSecret) {
        // Sorts the keys in String order (case-sensitive, so uppercase first), concatenates their
        // values without the keys, with null values as empty and the sign key skipped, appends the
        // secret and hashes with MD5. Example: appKey=k, ot=json, timestamp=t and secret s hash
        // "kjsonts".
        List<String> listParams = new ArrayList<String>();
        Iterator<String> it = params.keySet().iterator();
        while (it.hasNext()) {
            listParams.add(it.next().toString());
        }

        Collections.sort(listParams);
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < listParams.size(); i++) {
            if (listParams.get(i) != null && !"sign".equals(listParams.get(i))) {
                sb.append(params.get(listParams.get(i)) != null ? params.get(listParams.get(i))
                        .toString() : "");
            }
        }
        sb.append(spSecret);
        return MD5Util.getMD5Str(sb.toString());
    }

    /**
     * Every output type other than JSON, including FILE, is parsed as XML.
     */
    private Result parseResult(String str) throws JSONException, XmlPullParserException, IOException {
        Result res;
        if (mOutputType.equals(OutputType.JSON)) {
            res = JsonParser.parseApiResult(str);
        } else {
            res = XmlParser.parseApiResult(str);
        }
        return res;
    }

    /**
     * 获取服务器上的时间
     *
     * @return 返回服务器上的时间
     * @throws Exception
     */
    private Date getServiceDate() throws Exception {
        // Uses its own map with fixed version and json output and is sent unsigned; parsing errors
        // are printed and yield null, while an empty body, such as after a 401, yields the current
        // client time and so an offset near zero.
        String url = ClientConstants.getServerTime(mServerBaseUrl);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("version", "1.0");
        paramMap.put("ot", "json");
        paramMap.put("appKey", mAppKey);

        HttpResponse response = sendMessageToService(url, paramMap);
        String text = convertEntityToString(convertResponseToEntity(response));

        Date date = null;
        try {
            date = JsonParser.parseServerDate(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 向服务器发送消息
     *
     * @param actName 请求的完整url
     * @param paramMaps 向服务器发送参数的Map
     * @return 服务器发送来的HttpResponse参数
     * @throws Exception
     */
    protected abstract HttpResponse sendMessageToService(String actName, Map<String, String> paramMaps)
            throws Exception;

    /**
     * Sets the logable.
     *
     * @param isLogable the new logable
     */
    public void setLogable(boolean isLogable) {
        this.mIsLogable = isLogable;
    }

    /**
     * Convert entity to string.
     *
     * @param entity the http Entity
     * @return the string
     * @throws ParseException
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private String convertEntityToString(HttpEntity entity) throws ParseException, IOException {
        String result = "";
        if (entity != null) {
            result = EntityUtils.toString(entity, HTTP.UTF_8);
        }
        if (mIsLogable && result != null) {
            Log.v(TAG, result);
        }
        return result;
    }

    /**
     * 获取HttpEntity
     *
     * @param response
     * @return
     * @throws ParseException
     * @throws IOException
     */
    private HttpEntity convertResponseToEntity(HttpResponse response)
            throws ParseException, IOException {

        HttpEntity entity = null;

        // A 401 reply yields a null entity, which convertEntityToString turns into an empty body.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
            return entity;
        }

        entity = response.getEntity();

        return entity;
    }

}
