/*
 * Shows the installed app version on an about screen and, unless Constant.isUnsupportPhone says
 * otherwise, offers a button that opens the dialer with a fixed number.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.view.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvVersion;

	private Button mBtnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);

		mTvVersion = (TextView) findViewById(R.id.tvVersion);
		mBtnOK = (Button) findViewById(R.id.btnOK);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The version name gets a "V" prefix, so versionName "2.1" shows as "V2.1"; if the
			// lookup fails, the text keeps its layout default.
			mTvVersion.setText("V" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (!Constant.isUnsupportPhone()) {
			mBtnOK.setOnClickListener(this);
		} else {
			mBtnOK.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			// ACTION_DIAL only fills the number into the dialer; the user still has to place the
			// call.
			Intent phoneBookIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4001234567"));
			startActivity(phoneBookIntent);
			break;

		default:
			break;
		}
	}
}
