/*
 * Lists the cuisines from CommTools.getCuisineList and hands the tapped one back to the caller. A
 * tap puts that cuisine's first-level id in the "cuisine_id" result extra, sets RESULT_OK and
 * finishes, so a caller that started this screen for a result reads the id in onActivityResult.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnelio.restaurant.adapter.CuisineMoreAdapter;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

/**
 * 更多菜系
 * 
 */
public class CuisineMoreActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private List<CuisineInfo> mDataList;
	private CuisineMoreAdapter mDataAdapter;
	private ListView mLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuisine_more);

		mDataList = CommTools.getCuisineList(this);

		mLv = (ListView) findViewById(R.id.lv);

		if (mDataAdapter == null) {
			mDataAdapter = new CuisineMoreAdapter(mContext, mDataList);
			mLv.setAdapter(mDataAdapter);
		} else {
			mDataAdapter.notifyDataSetChanged();
		}

		mLv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mDataList directly. A null entry is ignored, and the screen stays open.
		CuisineInfo cInfo = mDataList.get(position);
		if (cInfo != null) {
			Intent intent = new Intent();
			intent.putExtra("cuisine_id", cInfo.getCuisineFirstId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
