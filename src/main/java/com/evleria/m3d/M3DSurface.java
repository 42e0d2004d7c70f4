/*
 * Hosts the 3D map view. The constructor builds the map window, 3D controller, map controller and
 * renderer, installs the renderer in dirty-only mode and registers the background and label layers
 * with it. Tiles, night mode and traffic-info settings go straight to M3DEngine and then to the
 * affected layers. On the UI side onDraw paints labels, user points and overlays, and the renderer
 * reuses it for snapshots. Point queries merge user and label points sorted by distance, and
 * overlays are kept ordered by priority.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.Overlay;
import com.evleria.maplet.OverlayBundle;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.trafinfo.TrafInfoMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The data-loaded callback pushes the night-mode flag to the engine again after each engine load.
 */
public class M3DSurface extends M3DGLSurface implements M3DRenderer.DataLoadingListener {
public boolean getTrafInfoStat() {
return trafinfoLayer!=null;
}
public void onTrafInfoUpdated() {
if(trafinfoLayer!=null)
trafinfoLayer.reset();
}
public void addPOITapedListener(POITapedListener lis) {
if(!POITapedListenerList.contains(lis)) {
POITapedListenerList.add(lis);
}
}
public void removePOITapedListener(POITapedListener lis) {
POITapedListenerList.remove(lis);
}	
public interface POITapedListener {
public void onPOITaped(MapPointEx tagpp);
}
public M3DSurface(Context context, HelloMap mapView, String dir, int cenlon, int cenlat, int zoom) {
super(context);

this.datadir = dir;
this.mapView=mapView;
m_MapWindow = new MapWindow();
m_3DCtrl = new M3DController();
m_MapCtrl = new MapController(cenlon, cenlat, 
		zoom, dir, m_MapWindow, this, m_3DCtrl);
m_Renderer = new M3DRenderer(this, m_3DCtrl, m_MapCtrl, dir);
m_Proj = m_MapCtrl.getProjection();
setRenderer(m_Renderer);
setRenderMode(RENDERMODE_WHEN_DIRTY);
// The hidden .poiicon theme folder wins, and the plain poiicon folder is used only when it is
// absent; resetTheme makes the same choice.
if((new File(dir+"theme/.poiicon")).exists())
icomMgr=new M3DIcons(context, dir+"theme/.poiicon/icon");
else
icomMgr=new M3DIcons(context, dir+"theme/poiicon/icon");
labelContext=new M3DLabelLayer(context, this, icomMgr);
usrPointLayer=new M3DUsrIcon(context, this, icomMgr);
mapbg=new MapBGLayer(this);
// Only these two layers are registered with the renderer; the user point layer is drawn from
// onDraw instead.
m_Renderer.addM3DLayer(mapbg);
m_Renderer.addM3DLayer(labelContext);
bNightMode=false;
m_Renderer.addDataLoadingListener(this);
overlayBundle = new OverlayBundle();
this.setWillNotDraw(false);
}
@Override
public void onDraw(Canvas canvas) {
labelContext.onDraw(canvas);
usrPointLayer.onDraw(canvas);
if (mapView != null) {
mapView.onLayout(true, 0, 0, 0, 0);
}

// A true result from the overlay bundle schedules another onDraw pass.
if (overlayBundle.draw(canvas, 
		mapView, this.getDrawingTime())) {
invalidate();
}

}

public MapController getController() {
return m_MapCtrl;
}
public void addM3DLayer(M3DLayer lis) {
m_Renderer.addM3DLayer(lis);
}
public void removeM3DLayer(M3DLayer lis) {
m_Renderer.removeM3DLayer(lis);
// Cleanup runs after the layer has left the renderer's locked list, so later frames make no more
// callbacks to it.
lis.onRemoveFromSurface();
}

public void onSizeChanged(int w, int h, int oldw, int oldh) {	
super.onSizeChanged(w, h, oldw, oldh);
m_MapWindow.m_iStartX = 0;
m_MapWindow.m_iStartY = 0;
m_MapWindow.m_iWindowWidth = w;
m_MapWindow.m_iWindowHeight = h;
// The window spans the whole view with its focus at the center, so 480x800 gives focus (240,400).
m_MapWindow.m_iFocusX = w / 2;
m_MapWindow.m_iFocusY = h / 2;
}

public void setShowTiles(boolean stat) {
m_bShowTiles=stat;
// Tile mode and engine flags 3 and 9 move in opposite directions. Labels are reset and a frame is
// requested because the renderer only draws when asked.
if(m_bShowTiles) {
M3DEngine.glmDisable(3);
M3DEngine.glmDisable(9);
} else {
M3DEngine.glmEnable(3);
M3DEngine.glmEnable(9);
}
M3DEngine.setShowTiles(m_bShowTiles?1:0);
mapbg.setTilesMode(m_bShowTiles);
labelContext.reset();
this.requestRender();
}

public void setMapBGTex(int bgid,int skyid1,int skyid2) {
m_Renderer.setMapBGTex(bgid, skyid1, skyid2);
}
public void setNightMode(boolean flag) {
// The engine and background change only on a real switch, so a repeated call with the same flag
// does nothing.
if(bNightMode!=flag) {
bNightMode=flag;
if(bNightMode)  {
M3DEngine.setNightMode(1);
mapbg.setNightMode(true);
} else {
M3DEngine.setNightMode(0);
mapbg.setNightMode(false);
}
labelContext.reset();
}
}
public void setTrafInfoStat(boolean stat, TrafInfoMgr tiMgr) {
if(stat) {
// The layer is created once while enabled. Disabling removes it from the renderer before
// finalizing and dropping it, so a later enable builds a new one with the given manager.
if(trafinfoLayer==null) {
trafinfoLayer=new TrafInfoLayer(this, tiMgr);
m_Renderer.addM3DLayer(trafinfoLayer);
}
} else {
if(trafinfoLayer!=null) {
m_Renderer.removeM3DLayer(trafinfoLayer);
trafinfoLayer.finalize();
trafinfoLayer=null;
}
}
}
public void onDataLoaded() {
if(bNightMode) 
M3DEngine.setNightMode(1);
else
M3DEngine.setNightMode(0);
}

public int addPoint(int x, int y, short z, int id, String disc, int modid) {
return usrPointLayer.addPoint(x, y, z, id, disc, modid);
}
public int addPoint(int x, int y, short z, int id, String disc, Drawable drawable) {
return usrPointLayer.addPoint(x, y, z, id, disc, drawable);
}
public int updatePointXY(int nID,int ilon, int ilat, short z) {
return usrPointLayer.updatePointXY(nID, ilon, ilat, z);
}

public int updatePointIcon(int nID,int newtype) {
return usrPointLayer.updatePointIcon(nID,newtype);
}
public int updatePointIcon(int nID,Drawable newicon) {
return usrPointLayer.updatePointIcon(nID,newicon);
}




public int addPline(int[] x, int[] y, short[] z, String disc, 
int type,boolean bDraw,int Mcolor,int Mwidth,int Bcolor,int Bwidth) {
return usrPointLayer.addPline(x, y, z, disc, type,bDraw,Mcolor,Mwidth,Bcolor,Bwidth);
}
public void removeAllObjs() {
M3DEngine.removeAllObjs();
usrPointLayer.removeAllObjs();
}
public void removeObj(int id) {
// The user layer gets the first try; an id it does not remove is passed to the engine.
if(!usrPointLayer.removeObj(id))
M3DEngine.removeObj(id);
}

public void resetTheme() {
if(icomMgr!=null)
if((new File(datadir+"theme/.poiicon")).exists())
icomMgr.reset(datadir+"theme/.poiicon/icon");
else
icomMgr.reset(datadir+"theme/poiicon/icon");

if(labelContext!=null)
labelContext.reset();
M3DEngine.resetTilesLayer(0);
}



public boolean isShowTiles() {
return m_bShowTiles;
}
public boolean isNightMode() {
return bNightMode;
}


public void snapShot(Message msg) {	
m_Renderer.snapShot(msg);
}
/**
 * Both built-in layers leave the renderer before they are finalized.
 */
public void finalize() {
if(mapbg!=null) {
m_Renderer.removeM3DLayer(mapbg);
mapbg.finalize();	
}
if(labelContext!=null) {
m_Renderer.removeM3DLayer(labelContext);
labelContext.finalize();
}
}

/**
 * Orders points by Manhattan distance to the query point, nearest first; offsets of 10 and 5 score
 * 15.
 */
private final class MapPointExComparorLL implements Comparator<MapPointEx> {
int lon;
int lat;
public MapPointExComparorLL(int lon, int lat) {
this.lon=lon;
this.lat=lat;
}
public int compare(MapPointEx object1, MapPointEx object2) {
return Math.abs(object1.m_pLonLatx-lon)+
Math.abs(object1.m_pLonLaty-lat)-
Math.abs(object2.m_pLonLatx-lon)-
Math.abs(object2.m_pLonLaty-lat);
}
}
public ArrayList<MapPointEx> getPointList(int lon, int lat) {
// A new list is built, so adding label points and sorting never change the user layer's list.
ArrayList<MapPointEx> res=new ArrayList<MapPointEx>(usrPointLayer.getPointList(lon, lat));
res.addAll(labelContext.getPointList(lon, lat));
Collections.sort(res, new MapPointExComparorLL(lon, lat));
return res;
}

public final List<Overlay> getOverlays() {
return overlayBundle.getOverlays();
}
/**
 * Keeps the list in ascending priority ordinal by inserting the new overlay before the first entry
 * whose ordinal is not lower, so ordinals [0,2,3] with a new 2 become [0,2(new),2,3]. Returns
 * false for a null list or a duplicate.
 */
public boolean addOverlay(Overlay overlay) {
  List<Overlay> overlays = overlayBundle.getOverlays();
  boolean hasAdd = false;
  if ((overlays != null) && (!overlays.contains(overlay))) {
  for (int i = 0; i < overlays.size(); i++) {
  if (overlay.getPriorityLevel().ordinal() > overlays.get(i).getPriorityLevel().ordinal()) {
  continue;}
  overlays.add(i, overlay);
  hasAdd = true;
  break;
  }
  if (!hasAdd)
  overlays.add(overlay);
  return true;
  }
  return false;
}
public boolean removeOverlay(Overlay overlay) {
return overlayBundle.getOverlays().remove(overlay);
}

public interface M3DLayer {	
/** 
* call in glThread, start render, 
* you can load textures or other things here,
* may be call more time;
* **/
public void beforeRender(GL10 gl);

/** 
* call in glThread, last renderc call, 
* do render things here
* call after onSurfaceChanged() and onRenderReady()
* **/
public void onRender(GL10 gl,int renderstat);

/** 
* call in glThread, render init, may be call un load time, just once;
* set params here and init framebuffObjs, 
* call before onSurfaceChanged()
* **/
public void onRenderReady(GL10 gl);

/** call in glThread,may be call more time
 * set params here 
 **/
public void onSurfaceChanged(GL10 tGL, int width, int height);

/** call in glThread,just once;
 * clean your framebuffObjs here
 **/
public void onRemoveFromSurface();
};

/** data **/
private M3DIcons icomMgr;
private boolean bNightMode;
private M3DRenderer m_Renderer;
private MapWindow m_MapWindow;
private String datadir;
private boolean m_bShowTiles;
private MapBGLayer mapbg;
private TrafInfoLayer trafinfoLayer;
}
