/*
 * Intercepts WebView navigation so app links open native screens and tel: links open the dialer.
 * Any other URL goes to the default WebViewClient handling.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnelio.restaurant.PromotionDetailActivity;
import com.welnelio.restaurant.RestaurantDetailActivity;
import com.welnelio.shareModule.comm.Log;

/**
 * 拦截WebView请求
 */
public class RestaurantWebViewClient extends WebViewClient {
	private Context mContext;
	public RestaurantWebViewClient(Context context) {
		mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The id query parameter is passed as the "RestaurantId" extra and is null when the link
		// has no id.
		if (url.startsWith("restaurant://restaurant.detail")) {
			Log.v("chong", "商家详情");
			Uri uri = Uri.parse(url);
			String id = uri.getQueryParameter("id");
			Intent intent = new Intent(mContext, RestaurantDetailActivity.class);
			intent.putExtra("RestaurantId", id);
			mContext.startActivity(intent);	
			// Returning true tells the WebView the URL is handled, so it does not load it.
			return true;
		} else if (url.startsWith("restaurant://promotion.detail")) {

			Log.v("chong", "活动详情");
			Uri uri = Uri.parse(url);
			String id = uri.getQueryParameter("id");
			Intent intent = new Intent(mContext, PromotionDetailActivity.class);
			intent.putExtra("promotionId", id);
			mContext.startActivity(intent);
			return true;
			} else if (url.startsWith("tel:")) {
	          // ACTION_DIAL opens the dialer with the number filled in but places no call.
	          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	          mContext.startActivity(intent);
	       return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
