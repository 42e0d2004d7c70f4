/*
 * Shows a speech-bubble panel on the map with the name of the point the user picked. The
 * constructor builds the view tree (an outer layout, a bubble-backed layout and one TextView),
 * sizes it for a default label and registers for 3D status events. ReSet chooses the text, resizes
 * the bubble to fit and returns whether there is anything to show. The text is either the map
 * point names found at the poi's position or the map centre, or else the current poi's own name.
 * ShowPanel then attaches the panel to the map, anchored at the point ReSet stored and lifted by
 * the height given to setScr.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.MainInfo;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapPointInfo;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.Vector;

public class MapPanelBubble_SingleLine extends LinearLayout implements MapController.MapStatusListener
{

	private PoiBase poi;
	private boolean	isMappInfo = false;
	private LinearLayout	m_layoutBG;			
	private Drawable m_imgBubble2;
	private Context m_oContext;
	private TextView m_tvBubble;
	/**
	 * This is the share of the short screen side the text may span. After SIDESPACE on each side,
	 * a 480-pixel short side allows 480 * 0.8 - 10 = 374 pixels of text.
	 */
	private float		RATIO = 0.8f;
	private int			m_nWidth = 0;
	private int			m_nHeight = 0;
	private Vector<MapPointEx> poiVec;
	private boolean			m_isShow;
	private DisplayMetrics 	m_Metrics = getResources().getDisplayMetrics();   //取得屏幕信息
	private int  			screenMax = 	m_Metrics.heightPixels > m_Metrics.widthPixels ?                //屏幕长边
											m_Metrics.heightPixels:m_Metrics.widthPixels;
	private int  			screenMin = 	m_Metrics.heightPixels < m_Metrics.widthPixels ?                //屏幕短边
											m_Metrics.heightPixels:m_Metrics.widthPixels;
	private final int		SIDESPACE	= 5;
	/**
	 * Used only to measure text for truncation and sizing; the TextView draws with its own size.
	 */
	private TextPaint m_TextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private LinearLayout m_oLinearText;
	private String strTemp = "地图点选地点";
	private boolean b_isMyPos;
	MapCoordinate m_point ;
	MapCoordinate m_CurPoint ;
	private int m_height = 0;

	public MapPanelBubble_SingleLine(Context context)
	{
		super(context);
		m_point = new MapCoordinate();
		m_CurPoint = new MapCoordinate();
		m_isShow = true;
		b_isMyPos = false;
		m_oLinearText = null;
		m_oContext = context;
		MainInfo.GetInstance().GetMap().getController().registerStatusListener(this, MapController.LISTENER_TYPE_3D);
		m_imgBubble2 = getResources().getDrawable(R.drawable.ui_map_bubble2);
		// Text is measured at 18 * density while the TextView renders at 16 * density, so widths
		// are worked out for the larger size.
		m_TextPaint.setTextSize(18 * m_Metrics.density);
		String strShowText = CutoffText(strTemp,
				this.screenMin * RATIO - SIDESPACE * 2, this.m_TextPaint);
		int textWidth = (int) m_TextPaint.measureText(strShowText);
		int minWidth = m_imgBubble2.getIntrinsicWidth();
		m_nWidth = textWidth + SIDESPACE * 2;
		
		// The bubble is never narrower than its drawable. 100 pixels of text gives 110, which
		// grows to the drawable's width if that is, say, 150.
		if (m_nWidth < minWidth)
		{
			m_nWidth = minWidth;
		}
		m_nHeight = m_imgBubble2.getIntrinsicHeight();
		m_layoutBG = new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m_layoutBG.setLayoutParams(layoutParams);
		m_tvBubble = new TextView(context);
		m_tvBubble.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		m_tvBubble.setTextColor(Color.BLACK);
		m_tvBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * m_Metrics.density);
		m_tvBubble.setGravity(Gravity.CENTER);
		m_tvBubble.setText(strShowText);
		m_tvBubble.setSingleLine(true);
		
		// A top padding of 10 dp, rounded to the nearest pixel, sets the single-line text lower
		// inside the bubble.
		m_tvBubble.setPadding(0, (int) (10 * m_Metrics.density + 0.5f), 0, 0);
		
		m_oLinearText = new LinearLayout(context);
		m_oLinearText.setBackgroundDrawable(m_imgBubble2);
		m_oLinearText.setLayoutParams(new LinearLayout.LayoutParams(m_nWidth, m_nHeight));
		m_oLinearText.setOrientation(LinearLayout.VERTICAL);
		m_oLinearText.setPadding(0, 0, 0, 0);
		m_oLinearText.setGravity(Gravity.CENTER_HORIZONTAL);
		m_oLinearText.addView(m_tvBubble);
		
		m_layoutBG.addView(m_oLinearText);
		
		this.addView(m_layoutBG);
	}

	public void setIsMyPos(boolean isPos)
	{
		this.b_isMyPos = isPos;
	}
	public boolean isMyPos()
	{
		return this.b_isMyPos;
	}
	/**
	 * Synchronized, so two calls on this panel never run at once.
	 */
	public synchronized boolean ReSet(boolean byUser)
	{
		  this.RATIO = 0.8f;        
		  this.m_oLinearText.setBackgroundResource(R.drawable.ui_map_bubble2);
		  this.m_oLinearText.setPadding(0, 0, 0, 0);
	      poi = MainInfo.GetInstance().getPoi();
	        MapCoordinate point = new MapCoordinate();
	       
	        HelloMap map = MainInfo.GetInstance().GetMap();
	        // With byUser and a current poi, the lookup uses the poi's coordinates; otherwise it
	        // uses the map centre. m_CurPoint keeps that point as the anchor for ShowPanel, while
	        // m_point receives the centre.
	        if(byUser && poi != null){
	        	point.x = poi.x;
	        	point.y = poi.y;
	        }else
	        	map.MapGetCenter(point);
	        
	        m_CurPoint.x = point.x;
	        m_CurPoint.y = point.y;
	         map.MapGetCenter(m_point);
	        MapPointInfo mappInfo = map.MapGetMapPointInfo(point.x, point.y);
	    	boolean bRt = false;
	    	
	    	// Full-width parentheses become ASCII ones, so the "我的位置(精度:" prefix test and the
	    	// split on '(' below can match.
	    	if (poi != null && poi.name != null && poi.name.startsWith("我的位置")){
	    		poi.name = poi.name.replaceAll("\\（", "(").replaceAll("\\）", ")");
	    	}
	    	// For this name, the map's point info is dropped so it cannot replace the name, and
	    	// the lift offset goes back to 0.
	    	if(poi != null && poi.name != null && (poi.name.equals("我的位置") || poi.name.startsWith("我的位置(精度:"))){
	    		m_height = 0;
	    		mappInfo = null;
	    	}
	    	
	        if(   mappInfo != null 
	        		&& mappInfo.getPointList() != null 
	        		&& mappInfo.getPointList().size() != 0 
	        		)
	        {
	        	isMappInfo = true;
	        	this.setVisibility(View.VISIBLE);
	        	ArrayList<MapPointEx> poiArry = mappInfo.getPointList();
	        	
	        	if(poiArry.size() != 0)
	        	{
	        		// vec records the names already taken. Null entries and empty names are
	        		// skipped and later duplicates are ignored, so the first point with a given
	        		// name wins.
	        		Vector<Object> vec = new Vector<Object>();
	        		this.poiVec = new Vector<MapPointEx>();
					for(int i = 0; i < poiArry.size(); i++)
					{
						if(poiArry.get(i) != null && !poiArry.get(i).m_pName.equals(""))
						{
							if(vec.contains(poiArry.get(i).m_pName)){
							
							}else{
								// A point that matches the current poi by both id and name
								// replaces everything collected so far and ends the scan, so that
								// point alone is shown.
								if(poi != null && poi.id == poiArry.get(i).m_ID  && poi.name!= null && poi.name.equals(poiArry.get(i).m_pName)){
									poiVec.removeAllElements();
									poiVec.add(poiArry.get(i));
									break;
								}
								this.poiVec.add(poiArry.get(i));
								vec.add(poiArry.get(i).m_pName);
							}
							
						}
					}
					// Every point was filtered out, so the panel hides and reports nothing to
					// show.
					if(poiVec.size() == 0){
						setVisibility(View.INVISIBLE);
						return false;
					}
					String strShowText = CutoffText(poiVec.get(0).m_pName,
							this.screenMin * RATIO - SIDESPACE * 2, this.m_TextPaint);
					// With no current poi, a new PoiBase is built from the first kept point;
					// otherwise the existing poi takes that point's name and coordinates.
					if(poi == null)
					{
						poi = MainInfo.GetInstance().getPoi();
						poi = new PoiBase(poiVec.get(0).m_pName,null, poiVec.get(0).m_pLonLatx, poiVec.get(0).m_pLonLaty);
					}
					else
					{
						poi.x = poiVec.get(0).m_pLonLatx;
						poi.y = poiVec.get(0).m_pLonLaty;
						poi.name = poiVec.get(0).m_pName;
					}
					int textWidth = (int) m_TextPaint.measureText(strShowText);
					int minWidth = m_imgBubble2.getIntrinsicWidth();
					m_nWidth = textWidth + SIDESPACE * 2;
					
					if (m_nWidth < minWidth)
					{
						m_nWidth = minWidth;
					}
					m_nHeight = m_imgBubble2.getIntrinsicHeight();
					this.m_tvBubble.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					this.m_oLinearText.setLayoutParams(new LinearLayout.LayoutParams(m_nWidth, m_nHeight));
					this.m_oLinearText.setPadding(0, 0, 0, 0);
					this.m_tvBubble.setGravity(Gravity.CENTER);
					this.m_tvBubble.setSingleLine(true);
					this.m_tvBubble.setPadding(0, (int) (10 * m_Metrics.density + 0.5f), 0, 0);
					this.m_tvBubble.setText(strShowText);
					this.m_oLinearText.setVisibility(View.VISIBLE);
					
					if(poiVec.get(0).m_pName != null )
					{
						SetPos();
						this.m_oLinearText.setVisibility(View.VISIBLE);
						this.setVisibility(View.VISIBLE);
						bRt = true; //显示气泡，外部判断
					}
					else{
						this.setVisibility(View.INVISIBLE);
						return false;
					}
	        	}
	        	else{
	        		this.setVisibility(View.INVISIBLE);
	        		return false;
	        	}
	        }
	        else
	        {
	        	// With no usable map points, the poi's own name is used instead. Without a poi,
	        	// visibility is left as it was and false is returned.
	        	isMappInfo = false;
              
	        	
	        	if(poi != null)
	        	{
	        		this.setVisibility(View.VISIBLE);
	        		
	        		// A null or blank name hides the panel.
	        		if(poi.name == null ||(poi.name != null && poi.name.trim().equals(""))){
	        			this.setVisibility(View.INVISIBLE);
	        			return false;
	        		}
	        		else
	        		{
	        			
	        			// The accuracy form is split over two lines: a newline goes in after the
	        			// first four characters, and everything after it is set at 12 dip. The
	        			// width is the wider of two parts, each measured with the 18-dp paint: the
	        			// text before the first '(', and '(' plus the text up to the next '('.
	        			if (poi != null && poi.name != null && poi.name.startsWith("我的位置(精度:")){
	            			StringBuffer mSb = new StringBuffer(poi.name);
	            			mSb.insert(4, "\n");
	            			SpannableString msp = new SpannableString(mSb);  
	            		    msp.setSpan(new AbsoluteSizeSpan(12, true), 4, mSb.length(),  
	            		                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	            		    String[]  name = poi.name.split("\\(");
	            		    int textWidth1 =(int) m_TextPaint.measureText(name[0]);;  
	            		    int textWidth2 =(int) m_TextPaint.measureText("(" +  name[1]);;  
	            		    int textWidth = textWidth1 > textWidth2 ? textWidth1:textWidth2;
	            			int minWidth = m_imgBubble2.getIntrinsicWidth();
	    					m_nWidth = textWidth + SIDESPACE * 2;
	    					
	    					if (m_nWidth < minWidth)
	    					{
	    						m_nWidth = minWidth;
	    					}
	    					m_nHeight = m_imgBubble2.getIntrinsicHeight();
	    					this.m_oLinearText.setLayoutParams(new LinearLayout.LayoutParams(m_nWidth, m_nHeight));
	    					this.m_oLinearText.setPadding(0, 0, 0, 0);
	    					this.m_tvBubble.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    					this.m_tvBubble.setGravity(Gravity.CENTER);
	    					// This layout is multi-line and has no top padding, unlike the
	    					// single-line layouts.
	    					this.m_tvBubble.setSingleLine(false);
	    					this.m_tvBubble.setPadding(0, 0, 0, 0);
	    					this.m_tvBubble.setText(msp);
	    					this.m_oLinearText.setVisibility(View.VISIBLE);
	    					
	    					bRt = true;
	            		}
	            		else{
	            			// Any other name is cut to fit and shown on one line, the same way as
	            			// a map point name.
	            			String strShowText = CutoffText(poi.name,
	    							this.screenMin * RATIO - SIDESPACE * 2, this.m_TextPaint);
	    					int textWidth = (int) m_TextPaint.measureText(strShowText);
	    					int minWidth = m_imgBubble2.getIntrinsicWidth();
	    					m_nWidth = textWidth + SIDESPACE * 2;
	    					
	    					if (m_nWidth < minWidth)
	    					{
	    						m_nWidth = minWidth;
	    					}
	    					m_nHeight = m_imgBubble2.getIntrinsicHeight();
	    					this.m_oLinearText.setLayoutParams(new LinearLayout.LayoutParams(m_nWidth, m_nHeight));
	    					this.m_oLinearText.setPadding(0, 0, 0, 0);
	    					this.m_tvBubble.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    					this.m_tvBubble.setGravity(Gravity.CENTER);
	    					this.m_tvBubble.setSingleLine(true);
	    					this.m_tvBubble.setPadding(0, (int) (10 * m_Metrics.density + 0.5f), 0, 0);
	    					this.m_tvBubble.setText(strShowText);
	    					this.m_oLinearText.setVisibility(View.VISIBLE);
	    					
	    					bRt = true;
	            		}
	        			
	        		}
	        	}
	        }
	        return bRt;
	}
    
 

	public void SetPos()
	{
		
	}
	
	/**
	 * ShowPanel uses this height, negated, as the vertical offset. ReSet resets it to 0 for the
	 * position name.
	 */
	public void setScr(int height){
		m_height = height;
	}
	/**
	 * Adds character widths one at a time into an int, so the fraction is dropped at each step. At
	 * the first character that would push the total past maxWidth, the text stops and an ellipsis
	 * is appended. With 18-pixel characters and a 374-pixel limit, 20 characters make 360 and the
	 * 21st would make 378, so 20 characters plus the ellipsis are returned.
	 */
	private String CutoffText(String text, float maxWidth,
			TextPaint textPaint)
	{
		StringBuffer newText = new StringBuffer();
		int w = 0, i;
		int lineNum = 1;
		int textLength;

		// A null text becomes the default label, which is also written into the current poi's
		// name.
		if (text == null)
		{
			text = "地图点选地点";
			this.poi.name = text;
		}
		textLength = text.length();
		for (i = 0; i < textLength; i++)
		{
			w += textPaint.measureText(text.substring(i, i + 1));
			// truncate text if exceed max width
			if (w > maxWidth)
			{
				lineNum++;
				i--;
				newText.append("\u2026");
				break;
			}
			newText.append(text.substring(i, i + 1));
		}

		return newText.toString();
	}

	public void ShowPanel()
	{
		this.setVisibility(View.VISIBLE);
		HelloMap oMap = MainInfo.GetInstance().GetMap();
		
		// Removing and re-adding applies fresh layout params: anchored at m_CurPoint, offset
		// vertically by minus m_height, with gravity centred horizontally at the bottom.
		if (this.getParent() != null)
		{
			oMap.removeView(this);
		}
		oMap.addView(this, new MapLayoutParams(MapLayoutParams.WRAP_CONTENT,
				MapLayoutParams.WRAP_CONTENT, m_CurPoint, 0, -m_height , android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.BOTTOM));
		
		
		oMap.postInvalidate();
	}

	public void HidePanel()
	{
		this.setVisibility(View.INVISIBLE);
		m_isShow = true;

		HelloMap oMap = MainInfo.GetInstance().GetMap();
		// Removal and redraw happen only when the panel is attached.
		if (this.getParent() != null)
		{
			oMap.removeView(this);
			
			oMap.postInvalidate();
		}
	}

	public void onMapStatusChanged(int type, int value) 
	{
		// A focus change re-runs ReSet with byUser true, so the poi's coordinates are used when a
		// poi exists. A 3D change sends message 1 to the panel manager.
		switch(type){
		
			case MapController.LISTENER_TYPE_FOCUS:{
				ReSet(true);
			}
			break;
			case MapController.LISTENER_TYPE_3D:
				// 通知面板管理器重置气泡
				MainInfo.GetInstance().GetMapView().SendMessage2PanelManager(1);
			break;
		}
	}
}
