/*
 * Adapts SendInfoToServiceUtil so that requests go through HttpHelper. The parent receives the
 * URL, output type and app credentials, while the context and remote type are kept for the
 * overriding send method.
 */
package com.welnelio.restaurant.http;

import android.content.Context;

import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.zcx.product.SendInfoToServiceUtil;
import com.welnelio.zcx.utils.OutputType;

import java.util.Map;

import org.apache.http.HttpResponse;

public class SendRequest extends SendInfoToServiceUtil {
	
	private Context mContext;
	private int mRemoteType;
	
	public SendRequest(Context context, String serverBaseUrl, OutputType outputType, String appKey, String appSecret, int remoteType) {
		super(serverBaseUrl, outputType, appKey, appSecret);
		mContext = context;
		mRemoteType = remoteType;
	}

	/**
	 * Sends each request the parent builds with the stored context and remote type; exceptions
	 * propagate unchanged.
	 */
	@Override
	protected HttpResponse sendMessageToService(String requestUrl, Map<String, String> paramMaps) throws Exception {
		return HttpHelper.doRequestForResponse(mContext, requestUrl, mRemoteType, paramMaps);
	}
}
