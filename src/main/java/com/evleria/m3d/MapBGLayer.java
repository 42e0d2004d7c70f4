/*
 * Background tile layer fixed to engine layer 0 with a 256x256 RGB_565 buffer. Its getTile reports
 * success without drawing into the buffer. Night and tiles mode changes take effect by asking the
 * engine to reset the layer.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class MapBGLayer extends MapTilesLayer
{

    int m_iMapOpt = 9;
    boolean	bNightMode = false;
	boolean	bTilesMode = false;

	public MapBGLayer(M3DSurface surf)
	{
		super(surf);
		layerid = 0;
	}

	public boolean getTile(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int mapopt, Bitmap res) {
		return true;
	}

	public void beforeRender(GL10 gl) {
		// Creates and registers the buffer only once; onRenderReady registers it again on every
		// call.
		if(buffer==null) {
			buffer = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
			M3DEngine.setTilesLayerMap(layerid, buffer, 256, 256);
		}
	}

	public void onRenderReady(GL10 gl) {
		if(buffer==null) 
			buffer = Bitmap.createBitmap(256, 256,	 Bitmap.Config.RGB_565);
		M3DEngine.setTilesLayerMap(layerid, buffer, 256, 256);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
	}

	public void onRemoveFromSurface() {
		
	}
	
	public void setNightMode(boolean bval) {
		// An unchanged value returns early, so no reset is requested.
		if (bNightMode == bval) return;
		bNightMode = bval;
		if (bNightMode) m_iMapOpt=73;
		else m_iMapOpt=9;
	    M3DEngine.resetTilesLayer(layerid);       
	}

	public void setTilesMode(boolean bval) {
		if (bTilesMode == bval) return;
		bTilesMode = bval;
	    M3DEngine.resetTilesLayer(layerid);       
	}
}
