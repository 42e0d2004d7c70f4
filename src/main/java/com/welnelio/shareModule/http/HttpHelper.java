/*
 * Sends one blocking HTTP request with Apache HttpClient and returns the response, its entity, or
 * the body as text; each method wraps the one before it. Every call builds a new client with its
 * own timeouts. Failures reach the caller as exceptions.
 */
package com.welnelio.shareModule.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 传输：remoteType 0 以表单 POST 发送参数，1 以 GET 请求地址（下载文件）。
 */
public class HttpHelper {

	private static final int REMOTE_TYPE_POST = 0;
	private static final int REMOTE_TYPE_GET = 1;

	/**
	 * In milliseconds, so 20 seconds, applied to both the connection and each socket read.
	 */
	private static final int TIMEOUT = 20000;

	public static HttpResponse doRequestForResponse(Context context, String url, int remoteType,
			Map<String, String> params) throws Exception {
		HttpUriRequest request;
		// Only 1 selects GET, and then params are ignored. Any other value, not just 0, builds a
		// form POST.
		if (remoteType == REMOTE_TYPE_GET) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			// A null or empty map still sends a form body with no pairs, UTF-8 encoded.
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			request = post;
		}
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		return new DefaultHttpClient(httpParams).execute(request);
	}

	public static HttpEntity doRequestForEntity(Context context, String url, int remoteType,
			Map<String, String> params) throws Exception {
		return doRequestForResponse(context, url, remoteType, params).getEntity();
	}

	public static String doRequestForString(Context context, String url, int remoteType,
			Map<String, String> params) throws Exception {
		HttpEntity entity = doRequestForEntity(context, url, remoteType, params);
		// A null entity gives null. The UTF-8 argument is used only when the response names no
		// charset.
		return entity == null ? null : EntityUtils.toString(entity, HTTP.UTF_8);
	}
}
