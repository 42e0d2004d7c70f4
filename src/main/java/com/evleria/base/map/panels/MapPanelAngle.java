/*
 * Shows one image button that switches the shared map controller's pitch between 90 and 0. It
 * picks one of two selector backgrounds by whether the pitch is exactly 90. Reset reads the pitch
 * each time it runs, so calling it brings the button back in step with the map.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.MainInfo;
import com.evleria.R;

public class MapPanelAngle extends LinearLayout {

	private ImageButton mAngle = null;

	public MapPanelAngle(Context context) {
		super(context);

		mAngle = new ImageButton(context);
		Reset();
		addView(mAngle);
		
		setGravity(Gravity.TOP | Gravity.RIGHT);
	}

	public void SetPos() {
		setPadding(0, 5,5,0);
	}

	public void Reset() {
		// This is an exact float comparison, so any pitch other than 90, such as 45, takes the
		// first background.
		if (90f != MainInfo.GetInstance().GetMap().getController()
				.getDAngle()) {
			mAngle.setBackgroundResource(R.drawable.panel_map2d3d_to3d_selector);
		} else {
			mAngle.setBackgroundResource(R.drawable.panel_map2d3d_to2d_selector);
		}
	}

	public void setOnClickListener(final Context mContext) {
		mAngle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//切换 2D 3D 视图
				if (90f != MainInfo.GetInstance().GetMap().getController()
						.getDAngle()) {
                    MainInfo.GetInstance().GetMap().getController()
                    .setDAngle(90);
				} else {
					 MainInfo.GetInstance().GetMap().getController()
                     .setDAngle(0);
				}
					// Reset runs after the change so the background matches the new pitch, and
					// postInvalidate asks the map to redraw.
					Reset();
			    MainInfo.GetInstance().GetMap().postInvalidate();
			}
		});
	}

	public void ShowPanel(Activity act) {
		 // A null activity leaves visibility unchanged.
		 if(act != null)
	        {
	            if (this.getVisibility() != VISIBLE)
	            {
	            	this.setVisibility(VISIBLE);
	            }
	        }
	}

	public void HidePanel(Activity act) {
		  if(act != null)
	        {
	            if (this.getVisibility() == VISIBLE)
	            {
	            	// INVISIBLE, unlike GONE, keeps the panel's layout space.
	            	this.setVisibility(INVISIBLE);
	            }
	        }
	}
}
