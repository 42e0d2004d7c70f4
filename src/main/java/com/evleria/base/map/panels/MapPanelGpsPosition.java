/*
 * Shows one image button in the bottom-right corner that moves the map to the user's current
 * position. Pressing it swaps in a pressed background and resumes tracing. It adds the MYPOS mode
 * when no navigation, simulation, my-position or resume mode is set. Then, if MYPOS is set and
 * none of the other three are, it animates the map to the current position, or shows a notice and
 * starts positioning when there is none yet. Releasing the button restores the normal background.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.MainInfo;
import com.evleria.R;
import com.evleria.base.map.MapStatus;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;

public class MapPanelGpsPosition extends LinearLayout
{
	private ImageButton m_obPosition;
	
	private DisplayMetrics 	m_Metrics = getResources().getDisplayMetrics();   //取得屏幕信息
	private int  			screenMin = 	m_Metrics.heightPixels < m_Metrics.widthPixels ?                //屏幕短边
											m_Metrics.heightPixels:m_Metrics.widthPixels;
	public MapPanelGpsPosition(Context context) {
		super(context);
		
		FrameLayout oFram = new FrameLayout(context);
		
		LinearLayout oLinearButton = new LinearLayout(context);
		oLinearButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		oLinearButton.setOrientation(LinearLayout.HORIZONTAL);
		oLinearButton.setGravity(Gravity.CENTER);
		
		m_obPosition = new ImageButton(context);
		m_obPosition.setBackgroundResource(R.drawable.ui_map_position_panel);
		oLinearButton.addView(m_obPosition);
		oFram.addView(oLinearButton);
		setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		this.addView(oFram);
	}

	public void SetPos()
	{
	    this.setPadding(0, 0, 0, 5);
	}
	/**
	 * Installs a touch listener on the button rather than a click listener; the context is used
	 * for the toast.
	 */
	public void setOnClickListener(final Context mContext){
		this.m_obPosition.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
			
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:{
				m_obPosition.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);
				int nStat = MapStatus.GetMapStatus();
				
				if(!MapStatus.IsTrace())
					MapStatus.ResumeTrace();
				HelloMap oMap = MainInfo.GetInstance().GetMap();
				// 地图未处于其他状态时加入状态位 2
				if((nStat & MapStatus.MAP_MODE_NV) == 0
				 &&(nStat & MapStatus.MAP_MODE_NV_SIM)== 0
				 &&(nStat & MapStatus.MAP_MODE_MYPOS) == 0
				 &&(nStat & MapStatus.MAP_MODE_NV_RESUME) == 0){
					MapStatus.AddMapStatus(MapStatus.MAP_MODE_MYPOS);
					
					 }
				
				// The status is read again because the flag may just have been added. A MYPOS flag
				// that was set earlier also passes.
				nStat = MapStatus.GetMapStatus();
				  if(((nStat & MapStatus.MAP_MODE_NV_RESUME) == 0)
		               && (nStat & MapStatus.MAP_MODE_NV) == 0
					          && (nStat & MapStatus.MAP_MODE_NV_SIM) == 0
					          && (nStat & MapStatus.MAP_MODE_MYPOS) > 0
					   ){
					 MapCoordinate coor = MainInfo.GetInstance().GetMapData().GetCurPos();
				     if(coor != null){
						// Message 6 goes to the panel manager before the map animates to the
						// position.
						MainInfo.GetInstance().GetMapView().SendMessage2PanelManager(6);
				     	oMap.getController().animateTo(coor);
				  	    oMap.postInvalidate();
				     }else{
				    	 Toast.makeText(mContext, "提示:\n\t 尚未获取到用户当前位置，请稍候", Toast.LENGTH_SHORT).show();
				    	 // Positioning starts, and its results go to the map view's geo handler.
				    	 MainInfo.GetInstance().getLocModule().StartPos(true);
				    	 MainInfo.GetInstance().getLocModule().setHandler(MainInfo.GetInstance().GetMapView().getGeoHandler());
				     }
				  }
				break;
				}
				case MotionEvent.ACTION_UP:{
					m_obPosition.setBackgroundResource(R.drawable.ui_map_position_panel);
					break;
				}
				}

			// Returning true consumes every touch, so the button's own click handling never runs.
			return true;
		}


		});

	}

	
	public void ShowPanel()
	{
		if(this.getVisibility() != View.VISIBLE){
			 this.setVisibility(View.VISIBLE);
		}
	}

	public void HidePanel()
	{
		if(this.getVisibility() == View.VISIBLE){
			this.setVisibility(View.INVISIBLE);
		}
	}

}
