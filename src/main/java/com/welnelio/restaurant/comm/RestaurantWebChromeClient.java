/*
 * Mirrors a WebView's load progress (0 to 100) in a ProgressBar, which is shown while loading and
 * hidden once progress reaches 100.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class RestaurantWebChromeClient extends WebChromeClient {
	private ProgressBar mPb;

	public RestaurantWebChromeClient(Context context, ProgressBar pb) {
		mPb = pb;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		mPb.setProgress(newProgress);
		mPb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
