/*
 * Draws a compass image tilted by the map controller's pitch angle and rotated against the map's
 * rotation, and only while the visible flag is set. The map and controller come from the MainInfo
 * singleton when the view is built.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.evleria.MainInfo;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapController;

public class MapDirectionLayer extends ImageView {
	
	HelloMap mapView = MainInfo.GetInstance().GetMap();
	MapController mapController = mapView.getController();
	Bitmap icon;
	
	boolean visible = false;
	short posX = 50;
	short posY = 50;
	public MapDirectionLayer(Context c) {
		super(c);
		try{
			icon = BitmapFactory.decodeResource(getResources(), R.drawable.ui_compass);
		}catch(Exception ex){
			// If decoding fails, icon stays null and no bitmap is set, so the view has no image to
			// draw.
			icon = null;
		}
		if(icon != null)
			this.setImageBitmap(icon);
	}

	public void onDraw(Canvas canvas) {
		if (visible) {
			canvas.save();
			
			// Moving the origin to the view centre makes the tilt and the rotation pivot there.
			// The matching translate below moves it back so ImageView draws in its usual place.
			canvas.translate(getWidth() / 2, getHeight() / 2);
			Matrix matrix = new Matrix();
			// 按地图俯仰角倾斜图标
			Camera mCamera = new Camera();
			mCamera.save();
			// A pitch of 90 gives no tilt, and a pitch of 0 gives (90 - 0) * 2 / 3 = 60 degrees.
			mCamera.rotateX((90 - mapController.getDAngle()) * 2 / 3);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			canvas.concat(matrix);
			canvas.rotate(-mapController.getRotateAngle());
			canvas.translate(-getWidth() / 2, -getHeight() / 2);
			super.onDraw(canvas);
			
			canvas.restore();
		}
	}
	
	/**
	 * Only stores the flag and asks for no redraw, so the change shows on the next draw.
	 */
	public void setVisability(boolean vis){
		if (visible != vis ){
			visible = vis;
		}
	}

}
