/*
 * Traffic overlay that adds its own engine tile layer and fills 256x256 ARGB_4444 tiles from
 * TrafInfoMgr. It draws only while the engine zoom value is below 4<<10, which is 4096. At or
 * above that, the layer is hidden and no tile requests are made.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evleria.maplet.trafinfo.TrafInfoMgr;

import javax.microedition.khronos.opengles.GL10;

public class TrafInfoLayer extends MapTilesLayer
{
	TrafInfoMgr tiMgr;
	int zoomlimit = 4<<10;
	
	public TrafInfoLayer(M3DSurface surf, TrafInfoMgr tiMgr)
	{
		super(surf);
		this.tiMgr = tiMgr;
	}
	
	public void beforeRender(GL10 gl) {
		// layerid stays -1 until the engine assigns one, here or in onRenderReady, which adds a
		// new layer on each call.
		if(buffer==null || -1 == layerid) {
			if (-1 == layerid) layerid = M3DEngine.addTilesLayer(8, 0);
			
			if(buffer==null) 
				buffer = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_4444);
			M3DEngine.setTilesLayerMap(layerid, buffer, 256, 256);  
		}
	}

	public void onRenderReady(GL10 gl)
	{
		if(buffer==null) 
			buffer = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_4444);
		layerid = M3DEngine.addTilesLayer(8, 0);
	    M3DEngine.setTilesLayerMap(layerid, buffer, 256, 256);         
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onRemoveFromSurface() {
	}

	public void finalize() {
		// The engine layer is removed before the base stops the drawing thread.
		M3DEngine.removeTilesLayer(layerid);
		super.finalize();
	}
	
	public boolean getTile(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int mapopt, Bitmap res) {
		// Tiles are always cleared to transparent and reported as updated, so tiles at or above
		// the zoom limit, or without a manager, come out empty.
		res.eraseColor(Color.TRANSPARENT);
		if(zoom<zoomlimit && tiMgr!=null) {
			tiMgr.getTrafImage(sizew, sizeh, cenlon, cenlat, zoom, 0, res);
		}
		return true;
	}
	
	public void onRender(GL10 gl, int ret) {
		if(M3DEngine.getZoomValue() >= zoomlimit)
			M3DEngine.setTilesLayerVisibility(layerid, 0);
		else {
			M3DEngine.setTilesLayerVisibility(layerid, 1);
			super.onRender(gl, ret);
		}
	}
	public void reset() {
	    M3DEngine.resetTilesLayer(layerid);       		
	}
		
}
