/*
 * Two-list picker that returns a chosen business area, or a whole district, to its caller. The
 * left list shows districts, with an all-areas entry in front. Choosing a district reloads the
 * right list with that district's areas under a "whole district" first entry. A column of letters
 * refilters the right list by first letter within the current district. Tapping a right-list entry
 * finishes with RESULT_OK.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.adapter.BusinessAreaAdapter;
import com.welnelio.restaurant.adapter.DistrictAdapter;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.entity.DistrictInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class BusinessAreaMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView mLvDistrict;
	private ListView mLvBusinessArea;
	private ViewGroup mViewLetter;

	private List<DistrictInfo> mDistrictList;
	private List<BusinessAreaInfo> mBusinessAreaList;
	
	private DistrictAdapter mDistrictAdapter;
	private BusinessAreaAdapter mBusinessAreaAdapter;
	
	private String mCurrentDistrictId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_area_more);
		mDistrictList = CommTools.getDistrictList(mContext);
		// The prepended all-areas district takes position 0; onItemClick treats any position <= 0
		// as this entry and sets the current district back to null.
		DistrictInfo dInfo = new DistrictInfo();
		dInfo.setDistrictName("全部区域");
		dInfo.setDistrictId("-1");
		mDistrictList.add(0,dInfo);
		mBusinessAreaList = CommTools.getBusinessAreaList(mContext);
		// The first right-list entry has id -1; picking it returns district_id instead of an area
		// id.
		addFirstItem2BusinessArea("全境");
		
		mLvDistrict = (ListView)findViewById(R.id.lvDistrict);
		mLvBusinessArea = (ListView)findViewById(R.id.lvBusinessArea);
		mViewLetter = (ViewGroup)findViewById(R.id.layoutLetter);
		if(mDistrictAdapter == null){
			mDistrictAdapter = new DistrictAdapter(mContext, mDistrictList);
			mLvDistrict.setAdapter(mDistrictAdapter);
		} else {
			mDistrictAdapter.notifyDataSetChanged();
		}
		
		if(mBusinessAreaAdapter == null){
			mBusinessAreaAdapter = new BusinessAreaAdapter(mContext, mBusinessAreaList);
			mLvBusinessArea.setAdapter(mBusinessAreaAdapter);
		} else {
			mBusinessAreaAdapter.notifyDataSetChanged();
		}
		
		mLvDistrict.setOnItemClickListener(this);
		mLvBusinessArea.setOnItemClickListener(this);
		mViewLetter.removeAllViews();
		String[] letterArray = getResources().getStringArray(R.array.business_area_first_letter);
		for(int i=0;i<letterArray.length;i++){
			TextView tv = new TextView(mContext);
			// A height of 0 with weight 1 shares the column's height evenly among the letters;
			// with 20 letters, for example, each gets a twentieth.
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0, 1.0f));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(letterArray[i]);
			tv.setTextColor(getResources().getColor(R.color.text_business_area_letter));
			tv.setTextSize(12);
			mViewLetter.addView(tv);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String letter = ((TextView)v).getText().toString();
					// The letter search is scoped by mCurrentDistrictId. Its result replaces the
					// list without adding the -1 first entry, and a null result leaves the list
					// empty.
					mBusinessAreaList.clear();
					List<BusinessAreaInfo> biList = CommTools.getBusinessAreaList(mContext, letter, mCurrentDistrictId);
					if(biList != null){
						mBusinessAreaList.addAll(biList);
					}
					mBusinessAreaAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void addFirstItem2BusinessArea(String text) {
		BusinessAreaInfo bInfo = new BusinessAreaInfo();
		bInfo.setId("-1");
		bInfo.setName(text);
		mBusinessAreaList.add(0,bInfo);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lvDistrict:
			List<BusinessAreaInfo> biList;
			// Either branch rebuilds the right list and puts a -1 entry first, then scrolls the
			// list to the top and highlights the chosen district.
			if(position <= 0){
				mCurrentDistrictId = null;
				mBusinessAreaList.clear();;
				biList = CommTools.getBusinessAreaList(mContext);
				if(biList != null){
					mBusinessAreaList.addAll(biList);
				}
				addFirstItem2BusinessArea("全境");
			}else{
				DistrictInfo dInfo = mDistrictList.get(position);
				String districtId = dInfo.getDistrictId();
				mCurrentDistrictId = districtId;
				mBusinessAreaList.clear();
				biList = CommTools.getBusinessAreaList(mContext, null, districtId);
				if(biList != null){
					mBusinessAreaList.addAll(biList);
				}
				// The first entry's label is the district name followed by the "whole territory"
				// suffix.
				addFirstItem2BusinessArea(dInfo.getDistrictName()+"全境");
			}
			mBusinessAreaAdapter.notifyDataSetChanged();
			mLvBusinessArea.setSelection(0);
			
			mDistrictAdapter.setCurrentPosition(position);
			break;
		case R.id.lvBusinessArea:
			Intent intent = new Intent();
			String bId = mBusinessAreaList.get(position).getId();
			// A -1 id means the whole-district entry, so district_id is returned, and it is null
			// while the all-areas district is current. Any other entry returns its
			// business_area_id.
			if(bId != null && bId.equals("-1")){
				intent.putExtra("district_id", mCurrentDistrictId);
			} else {
				intent.putExtra("business_area_id", bId);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
