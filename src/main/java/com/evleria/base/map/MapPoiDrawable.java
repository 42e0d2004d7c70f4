/*
 * A drawable that paints the multiple-POI balloon with a 1-based index number written on it;
 * MapDrawPoiTools uses it as a numbered marker icon. The balloon's bounds put its bottom centre on
 * the drawable's origin. Each draw call paints the balloon, then the number, around that origin.
 */
package com.evleria.base.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.evleria.R;

/**
 * 动态支持图片展示
 *
 */
public class MapPoiDrawable extends Drawable {
	
	/**
	 * The number shown on the balloon; callers pass list index + 1.
	 */
	private int m_Position = 0;
	private Drawable m_Balloon = null;
	private float m_iWidth = 0;
	private float m_iHeight = 0;
	private Context m_Context = null;

	
	MapPoiDrawable(Context iContext, int iPosition) {
		this.m_Context = iContext;
		this.m_Position = iPosition;
		
        m_Balloon = m_Context.getResources().getDrawable(R.drawable.ui_poi_multiple);
        // Bounds put the balloon's bottom centre at the origin, so the map point sits under the
        // balloon's tip.
        m_Balloon.setBounds(-m_Balloon.getIntrinsicWidth() / 2,
        	                     -m_Balloon.getIntrinsicHeight(),
                                 m_Balloon.getIntrinsicWidth() / 2, 0);
	}

	@Override
	public void draw(Canvas canvas) {
		
        float screenX = 0;
        float screenY = 0;

		// Always draws at the drawable's own origin; the map places it by where the canvas is
		// positioned.
		drawAt(canvas, this.m_Balloon, screenX, screenY);
	}

	private void drawAt(Canvas canvas, Drawable icon, float x, float y) {
		
        //在图标上写上文字
        Paint p;
    
    	p = new Paint();
    	// save and restore around translate keep the offset from leaking into later drawing on the
    	// shared canvas.
    	canvas.save();
    	canvas.translate(x, y);
    	p.setFlags(Paint.ANTI_ALIAS_FLAG);
    	p.setColor(Color.rgb(59, 140, 253));
    	p.setFakeBoldText(true);
       	// 12 sp converted to pixels using the display metrics, so the label scales with the user's
       	// font size setting.
       	int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,  
       	m_Context.getResources().getDisplayMetrics());  
    	p.setTextSize(size);
    	p.setTextAlign(Paint.Align.CENTER);

		icon.draw(canvas);
		// The label is centred horizontally and placed halfway up the balloon; with a
		// 60-pixel-high balloon, its baseline sits at y = -30.
		canvas.drawText(this.m_Position+"", 0, -this.m_Balloon.getIntrinsicHeight() / 2, p);
        
        canvas.restore();
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

}
