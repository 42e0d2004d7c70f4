/*
 * Shows an in-app list of the activities that can handle a target intent and launches the one the
 * user taps. createChooser packs the target and a title into an intent for this activity. onCreate
 * unpacks them and asks PackageManager for matching activities. It turns each match into a map row
 * for CreateChooserAdapter and keeps the raw results, so a tapped row can be mapped back to its
 * component.
 */
package com.welnelio.shareModule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.shareModule.adapter.CreateChooserAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择用哪个应用处理意图（如分享）
 */
public class ChooserActivity extends BaseActivity {
	private Intent mTarget;
	/**
	 * Kept in the same order as the adapter rows, so one list position indexes both.
	 */
	private List<ResolveInfo> mResolveList;

	public static Intent createChooser(Context context, Intent target, String title) {
		Intent intent = new Intent(context, ChooserActivity.class);
		intent.putExtra(Intent.EXTRA_INTENT, target);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_chooser);
		mTarget = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra(Intent.EXTRA_TITLE));

		PackageManager pm = getPackageManager();
		mResolveList = pm.queryIntentActivities(mTarget, 0);
		List<HashMap<String, Object>> chooserList = new ArrayList<HashMap<String, Object>>();
		for (ResolveInfo info : mResolveList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("AppIcon", info.loadIcon(pm));
			map.put("AppLabel", info.loadLabel(pm).toString());
			map.put("AppPackageName", info.activityInfo.packageName);
			chooserList.add(map);
		}
		ListView lvChooser = (ListView) findViewById(R.id.lvChooser);
		lvChooser.setAdapter(new CreateChooserAdapter(this, chooserList));
		lvChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ActivityInfo activityInfo = mResolveList.get(position).activityInfo;
				// Setting the class name makes the target explicit, so it goes straight to the
				// chosen activity instead of being resolved again. The stored target intent itself
				// is modified.
				mTarget.setClassName(activityInfo.packageName, activityInfo.name);
				startActivity(mTarget);
				// Closes the chooser so that back from the launched app does not return to it.
				finish();
			}
		});
	}
}
