/*
 * Shows the bus, business-hours and parking text passed in the intent, and hides each row whose
 * text is empty. Tapping the message icon opens the messaging app with the bus text filled in,
 * ready to send.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;

public class BusOtherActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView mImgMessage;
	/**
	 * Kept as a field because onClick reuses it as the SMS body after onCreate has returned.
	 */
	private String mBusInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_other);
		Intent i=getIntent();
		mBusInfo=i.getStringExtra("busInfo");
		String businessTime=i.getStringExtra("businessTime");
		String parkDesc=i.getStringExtra("parkDesc");
		
		TextView tvBusInfo=(TextView) findViewById(R.id.tvBusInfo);
		TextView tvBusinessTime=(TextView) findViewById(R.id.tvBusinessTime);
		TextView tvParkDesc=(TextView) findViewById(R.id.tvParkDesc);
		
		View viewBusInfo=findViewById(R.id.layoutBusInfo);
		View viewBusinessTime=findViewById(R.id.layoutBusinessTime);
		View viewParkDesc=findViewById(R.id.layoutParkDesc);
		
		mImgMessage=(ImageView) findViewById(R.id.imgMessage);
		
		// All three rows follow the same rule: fill the text view when the extra is non-empty,
		// otherwise set the whole row layout to GONE so it takes no space.
		if(!StringUtil.isEmpty(mBusInfo)){
			tvBusInfo.setText(mBusInfo);
		}else{
			viewBusInfo.setVisibility(View.GONE);
		}
		
		if(!StringUtil.isEmpty(businessTime)){
			tvBusinessTime.setText(businessTime);
		}else{
			viewBusinessTime.setVisibility(View.GONE);
		}
		
		if(!StringUtil.isEmpty(parkDesc)){
			tvParkDesc.setText(parkDesc);
		}else{
			viewParkDesc.setVisibility(View.GONE);
		}
		
		mImgMessage.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMessage:
			// 打开短信编辑界面，正文为公交信息
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")); 
            // The bare smsto: URI leaves the recipient blank for the user to fill in; the body is
            // null when the busInfo extra was missing.
            intent.putExtra("sms_body", mBusInfo);
            startActivity(intent);
            break;
		default:
			break;
		}
	}
}
