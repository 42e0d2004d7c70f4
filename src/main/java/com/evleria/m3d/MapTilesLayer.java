/*
 * Base for engine tile layers that fill tiles on a background thread started by the constructor.
 * Each onRender asks M3DEngine for the next tile into todrawtile and, if one is pending, wakes the
 * thread. The thread renders it into buffer through the subclass's getTile, tells the engine, and
 * requests a redraw before waiting again. Nothing is drawn while buffer is null.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public abstract class MapTilesLayer
	implements M3DSurface.M3DLayer
{
	private M3DSurface map3d;
	private boolean isRunning = false;
	private Object toDrawCond = new Object();	
	/**
	 * Pending tile: x, y and zoom at indexes 0, 1 and 2, guarded by its own lock.
	 */
	private int[] todrawtile = new int[3];
	protected Bitmap buffer;
	protected int layerid = -1;
	
	private Thread bgDrawThread = new Thread() {
		public void run() {
			boolean update = false;
			
			isRunning = true;
			while(isRunning) {
				synchronized(toDrawCond) {
					if(update) map3d.requestRender();
					update = false;
					try {
						toDrawCond.wait();
					} catch(Exception e) {
					}
				}
				
				if(!isRunning) break;
				if(buffer==null) continue;
				int zoom, tx = 0, ty = 0;
				synchronized(todrawtile) {
					zoom = todrawtile[2];
					tx = todrawtile[0];
					ty = todrawtile[1];
				}
				// A zero in any field means no usable request, so the wake-up is ignored.
				if(tx == 0 || ty == 0 || zoom == 0 || buffer==null) continue;
				
				// Locking buffer keeps the subclass from swapping or reading it while getTile
				// draws.
				synchronized(buffer) {
					if(getTile(256, 256, tx, ty, zoom, 0, buffer)) {
						update = true;
						M3DEngine.updateTilesLayerMap(layerid, tx, ty, zoom, 0);
					}
				}
			}
		}
	};
	
	public MapTilesLayer(M3DSurface surf)
	{
		this.map3d = surf;
		bgDrawThread.start();
	}
	
	abstract public boolean getTile(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int mapopt, Bitmap res);
	public void finalize() {
		isRunning = false;
		synchronized(toDrawCond) { toDrawCond.notify(); }
	}
	public void onRender(GL10 gl, int ret) {
		int res;
		synchronized(todrawtile) { res = M3DEngine.getToDrawTile(layerid, todrawtile); }
		if(res > 0) {
			synchronized(toDrawCond) {
				toDrawCond.notify();
			}
		}
	}

}
