/*
 * Shows a local food's name, description and thumbnail, all taken from intent extras under the
 * keys LocalFoodId, LocalFoodName, LocalFoodDesc and LocalFoodImageId. It makes no data request of
 * its own apart from loading the picture. Tapping the company area opens LocalFoodDetailActivity
 * and forwards the id under the lowercase localFoodId key that activity reads.
 */
package com.welnelio.restaurant.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.ImageLoader;
import com.welnelio.shareModule.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;

public class LocalFoodDetailDescActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTvLocalFoodDesc,mTvTitle;
	private ImageView mImgLocalFoodPic;
	private ImageLoader mImageLoader;

	private View mViewLocalFoodCompany;

	private String mLocalFoodId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_food_detai_desc);

		mTvLocalFoodDesc = (TextView) findViewById(R.id.tvDesc);
		mImgLocalFoodPic = (ImageView) findViewById(R.id.imgPic);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mViewLocalFoodCompany=findViewById(R.id.layoutLocalFoodCompany);

		Intent intent = getIntent();
		mLocalFoodId=intent.getStringExtra("LocalFoodId");
		String localFoodName = intent.getStringExtra("LocalFoodName");
		String localFoodDesc = intent.getStringExtra("LocalFoodDesc");
		String localFoodImageId = intent.getStringExtra("LocalFoodImageId");

		// A missing or empty name keeps the layout's default title, and an empty description hides
		// its text view instead of showing a bare label.
		if (localFoodName != null && !localFoodName.equals("")) {
			mTvTitle.setText(localFoodName + "|简介");
		}
		
		if (localFoodDesc!=null&&!localFoodDesc.equals("")) {
			mTvLocalFoodDesc.setText("简介："+localFoodDesc);
		}else{
			mTvLocalFoodDesc.setVisibility(View.GONE);
		}
		
		if (localFoodImageId!=null) {
			// The picture URL is built the same way as the restaurant images: JSON request
			// parameters, URL-encoded into req, here asking for a 100 by 100 image.
			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("id", localFoodImageId);
			hashReq.put("width", "100");
			hashReq.put("height", "100");
			hashReq.put("mode", "1");
			hashReq.put("provinceCode",
					((CTApplication) getApplication())
							.getCurrentProvinceCode());

			String picUrl = mContext
					.getString(R.string.restaurant_image_url)
					+ "?method=getById&req="
					+ URLEncoder.encode(CommTools.getJSONObjectString(hashReq)
							.toString());
			mImageLoader=new ImageLoader(this);
			mImgLocalFoodPic.setTag(picUrl);
			mImageLoader.DisplayImage(picUrl, mContext,
					mImgLocalFoodPic, null);
		} else {
			// Without an image id a bundled default picture is shown and no loader is created.
			mImgLocalFoodPic
					.setImageResource(R.drawable.default_image);
		}


		mViewLocalFoodCompany.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layoutLocalFoodCompany:
			Intent intent = new Intent(LocalFoodDetailDescActivity.this,
					LocalFoodDetailActivity.class);
			intent.putExtra("localFoodId", mLocalFoodId);
			startActivity(intent);
			break;
		}
	}
}
