/*
 * Hosts a 3D map surface as a view group, wraps its controller, the traffic-info manager and the
 * map data server, and places extra child views either at fixed pixels or at projected map
 * positions. The constructor saves the data directory and server address to preferences, creates
 * the surface and adds it as the first child, takes its controller, then gets the traffic manager,
 * reads data version info from the local nav file, starts MapService and finally gets the server
 * bound to the surface. Most public methods pass straight through to the surface or controller.
 * ExitMap tears these parts down, and getInstance returns the most recently built view.
 */
package com.evleria.maplet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evleria.m3d.M3DEngine;
import com.evleria.m3d.M3DSurface;
import com.evleria.maplet.maper3.Maper3Server;
import com.evleria.maplet.mapex.MapAnimator;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.trafinfo.MapService;
import com.evleria.maplet.trafinfo.TrafInfoMgr;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class HelloMap extends ViewGroup
{
    /**
     * setZoom(MapGrade) maps each constant, in declaration order, to positions 0 to 3 of the
     * controller's grade-to-zoom index array.
     */
    public enum MapGrade{
        COUNTRY,
        PROVIENCE,
        CITY,
        STREET
    }
    
	/**
	 * Set to null by ExitMap; after that only the methods that check it for null, such as
	 * postInvalidate and MapGetDrawable(Message), stay callable.
	 */
	private M3DSurface      m_MapEngine;
	private MapController   m_MapControler;
	private TrafInfoMgr		m_TrafInfoMgr;
	private Maper3Server	m_Maper3Server;

	
	/**
	 * Overwritten by every constructor call, so getInstance returns the view built last, or null
	 * before any.
	 */
	static private HelloMap m_hInst = null;
	/**
	 * Time of the last render request made through postInvalidate; it is static, so the 200 ms
	 * throttle is shared by all instances.
	 */
	static private long t = 0;
	/**
	 * Written only by setUsrLib; it starts false on each process start even though the value is
	 * also stored in preferences.
	 */
	private static boolean m_bIsUsr = false;
	private String m_DataDir;
	/**
	 * The fallbacks here and below stay empty unless initDataVersions reads them from the nav
	 * file; the getters use them only when the server reports nothing.
	 */
	private String m_DataVersion = "";
	private String m_CensorCode = "";
	private String m_ISBNCode = "";
	
	public static String getMapEngineVersion()
	{
		// Wraps the engine's own version between a fixed prefix and suffix.
		return "7.33.0." + M3DEngine.getVersion() + ".11400";
	}
	
	/**
	 * The order matters: m_DataDir must be set before initDataVersions reads it through
	 * getDataDir, and the surface must exist before the server instance is given it.
	 */
	public HelloMap(Context context, String datadir, boolean bSDCard, String server, int lon, int lat, int zoom) {
		super(context);
		
		m_hInst = this;
		
		m_DataDir = datadir;
		// A null or empty datadir falls back to the app files directory. The trailing slash
		// matters because paths such as "mapdata/evleria.nav" are appended directly.
		if (null == m_DataDir || 0 == m_DataDir.length())
		{
			m_DataDir =   context.getFilesDir().getAbsolutePath() + "/";
		}
		
		// 存储数据目录和server地址
		SharedPreferences settings =
			PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the data directory, server URL and SD card flag synchronously, so they are
		// stored before the surface and services below are created.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("maper3datadir", m_DataDir);
		editor.putString("maper3servurl", server);
		editor.putBoolean("maper3datadirissdcard", bSDCard);
		editor.commit();

		m_MapEngine = new M3DSurface(context, this, m_DataDir, lon, lat, zoom);
		// The surface fills this view, anchored at offset 0,0 with left/top alignment.
		addView(m_MapEngine, new MapLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0,
				Gravity.LEFT | Gravity.TOP));
		// Every pan, zoom and rotate call below goes through this controller.
		m_MapControler = m_MapEngine.getController();
		
		m_TrafInfoMgr = TrafInfoMgr.getInstance(this, m_DataDir);
		
		// service
		initDataVersions();
		// Same request as startGPS, so location tracking starts as soon as the view is built.
		Intent loc = new Intent(context, MapService.class);
		loc.putExtra("InApp", true);
		context.startService(loc);
		
		m_Maper3Server = Maper3Server.getInstance(m_DataDir, server, context, this, m_MapEngine);
	}
	
	public void setMapBackgroundTex(int bgid, int skyid1, int skyid2)
	{
	    m_MapEngine.setMapBGTex(bgid, skyid1, skyid2);
	}
	
	public int getWifiFlowUp()
	{
	    // Each traffic getter returns 0 while no server is set.
	    if (m_Maper3Server == null) return 0;
	    return m_Maper3Server.getWifiFlowUp();
	}
	
	public int getWifiFlowDown()
	{
	    if (m_Maper3Server == null) return 0;
	    // Download totals add the traffic manager's own traffic to the server's, while upload
	    // totals count only the server.
	    if (m_TrafInfoMgr == null) return m_Maper3Server.getWifiFlowDown();
	    return m_Maper3Server.getWifiFlowDown() + m_TrafInfoMgr.getWifiFlow();
	}
	
	public int getMobileFlowUp()
	{
	    if (m_Maper3Server == null) return 0;
	    return m_Maper3Server.getMobileFlowUp();
	}
	
	public int getMobileFlowDown()
	{
	    if (m_Maper3Server == null) return 0;
        if (m_TrafInfoMgr == null) return m_Maper3Server.getMobileFlowDown();
        return m_Maper3Server.getMobileFlowDown() + m_TrafInfoMgr.getMobileFlow();
	}
	
	public int getWebFlow()
	{
	    if (m_Maper3Server == null) return 0;
	    if (m_TrafInfoMgr == null) return m_Maper3Server.getFlowDown();
	    return m_Maper3Server.getFlowDown() + m_TrafInfoMgr.getWebFlow();
	}
	
	public int getCacheSize()
	{
	    if (m_Maper3Server == null) return 0;
	    return m_Maper3Server.getCacheSize();
	}
	
	public void clearCache(String dir)
	{
	    // The directory is deleted even when there is no server to clear.
	    if (m_Maper3Server != null){
	        m_Maper3Server.clear();
	    }
	    Maper3Server.deleteDirs(new File(dir));
	}
	
	public void onResume()
	{
		m_MapEngine.onResume();
	}
	
	public void onPause()
	{
		m_MapEngine.onPause();
	}
	
	public void startGPS()
	{
        // startGPS and stopGPS both use startService and differ only in the InApp extra, so the
        // service reads the flag from each start command.
        Intent loc = new Intent(getContext(), MapService.class);
        // 在app 使用gps定位
        loc.putExtra("InApp", true);
	    getContext().startService(loc);
	}
	
	public void stopGPS()
	{
		Intent loc = new Intent(getContext(), MapService.class);
		// 不再使用gps定位
		loc.putExtra("InApp", false);
		getContext().startService(loc);
	}

	public void ExitMap()
	{
		// Teardown order: traffic updates stop, the surface is released and dropped, the server
		// closes, then the service is stopped.
		if (m_TrafInfoMgr != null)
			m_TrafInfoMgr.close();
		if (m_MapEngine != null)
			m_MapEngine.finalize();
		m_MapEngine = null;

		if (m_Maper3Server != null){
			m_Maper3Server.close();
		}

		System.gc();

		Intent loc = new Intent(getContext(), MapService.class);
		// 不再使用gps定位
		loc.putExtra("InApp", false);
		getContext().stopService(loc);
	}
	
	public void Redraw()
	{
		postInvalidate();
	}

	/**
	 * Replaces View.postInvalidate without calling it, and limits render requests to one per 200
	 * ms; calls inside the window are dropped, not deferred. Example: calls at 1000, 1150 and 1210
	 * ms render at 1000 and 1210 only.
	 */
	public void postInvalidate()
	{
		long tt = System.currentTimeMillis();
		if (tt - t >= 200) {
			if (m_MapEngine != null)
				m_MapEngine.requestRender();
			t = System.currentTimeMillis();
		}
	}

	public MapController getController()
	{
		return m_MapControler;
	}

	public void reset(boolean useAnimate)
	{
		// Does nothing when the map already has rotation 0 and a DAngle of 90.
		if (m_MapControler.getRotateAngle() == 0
				&& 90.0F == m_MapControler.getDAngle())
			return;

		if (!useAnimate)
		{
			// Without animation, the running animation of type 12 is stopped first, then rotation
			// is closed and DAngle is set directly.
			m_MapControler.stopAnimation(12, false);
			m_MapControler.closeRotate();
			m_MapControler.setDAngle(90);
		}
		else
		{
			m_MapControler.animateToNDAngle(0, 90);
		}
	}

	@Deprecated
	public void MapGetDrawable(int sizew, int sizeh, Bitmap resBmp) {

	}

	@Deprecated
	public void MapGetDrawable(int sizew, int sizeh, int cenlon, int cenlat,
			Bitmap resBmp) {
	}

	@Deprecated
	public void MapGetDrawable(int sizew, int sizeh, int cenlon, int cenlat,
			int zoom, int angle, Bitmap resBmp) {

	}

	public void MapGetDrawable(Message msg) {
		
		if (m_MapEngine != null) {
			// The snapshot result is delivered through the given Message; with no surface nothing
			// is sent.
			m_MapEngine.snapShot(msg);
		}
	}

	public ScrCoordinate getCursorPos() {
		ScrCoordinate res = new ScrCoordinate();
		
		// The engine packs x into the high 16 bits and y into the low 16; the short casts keep
		// negative off-screen values. Example: 0x006400C8 gives x 100, y 200. The cursor is the
		// screen position of the GL origin.
		int sxy = M3DEngine.glToPixel(0, 0, 0);
    	res.x = (short)((sxy >> 16) & 0xFFFF);
    	res.y = (short)(sxy & 0xFFFF);
    	
		return res;
	}
	
	public boolean isShowTiles()
	{
	    return m_MapEngine.isShowTiles();
	}
	
	public boolean isNightMode()
	{
	    return m_MapEngine.isNightMode();
	}
	
	public void setNightMode(boolean flag)
	{
	    m_MapEngine.setNightMode(flag);
	}
	
	public void setShowTiles(boolean isShow) {
		m_MapEngine.setShowTiles(isShow);
	}
	
	public boolean LonLat2Screen(MapCoordinate lonlatCoorIn,
			ScrCoordinate scrCoorOut) {
		return LonLat2Screen(lonlatCoorIn.x,lonlatCoorIn.y,0,scrCoorOut);
	}

	/**
	 * Returns false without touching scrCoorOut until the engine has loaded. Once loaded it always
	 * writes the projected point but reports true only when y lies between the top of the visible
	 * area and 50 px below the bottom; x is not tested. Example: height 800 and miny 120 accept y
	 * from 120 to 850.
	 */
	public boolean LonLat2Screen(int lon, int lat, int z, ScrCoordinate scrCoorOut)
	{
	    boolean found = false;
        if (MapGetLoadState())
        {
            // 可见区域的最小屏幕 y
            int sxy = M3DEngine.glToPixel(0, getHeight() * 2, 0);
            // The GL point at twice the view height is projected to find the smallest visible
            // screen y, clamped to 0.
            int miny = Math.max(0, (short)(sxy & 0xFFFF));
            
        	sxy = M3DEngine.lonlatToPixel(lon, lat, z);
        	scrCoorOut.x = (short)((sxy >> 16) & 0xFFFF);
        	scrCoorOut.y = (short)(sxy & 0xFFFF);
        	
        	// in view
        	if (scrCoorOut.y >= miny && scrCoorOut.y <= getHeight()+50) {
        	    found = true;
        	}
        }
        
        return found;
        
	}
	
	/**
	 * A nonzero load state means the map data is loaded.
	 */
	private boolean MapGetLoadState() {
		return M3DEngine.getLoadStat() != 0;
	}
	
	/**
	 * Points outside 0..width by miny..height are rejected before the engine is asked, and
	 * lonlatCoorIn is changed only when the engine succeeds.
	 */
	public boolean Screen2LonLat(ScrCoordinate scrCoorOut, MapCoordinate lonlatCoorIn)
	{
	    boolean res = false;
	    
        // 可见区域的最小屏幕 y
        int sxy = M3DEngine.glToPixel(0, getHeight() * 2, 0);
        int miny = Math.max(0, (short)(sxy & 0xFFFF));
            
        // out view
        if (scrCoorOut.x < 0 || scrCoorOut.x > getWidth() ||
            scrCoorOut.y < miny || scrCoorOut.y > getHeight())
        {
            return false;
        }
        
        int[] lonlat = new int[2];
    	if (M3DEngine.pixelToLonLat(scrCoorOut.x, scrCoorOut.y, lonlat) != 0) {
			lonlatCoorIn.x = lonlat[0];
			lonlatCoorIn.y = lonlat[1];
    		res = true;
     	}
	    
	    return res;
	}

	public boolean rotate(int angle) {
		// Stops any running ANITYPE_NANGLE animation before rotating by hand; MapSetCenter and
		// setZoom do the same for their own animation types.
		m_MapControler.stopAnimation(MapAnimator.ANITYPE_NANGLE, false);
		return m_MapControler.rotate(angle);
	}

	public void openRotate() {
		m_MapControler.openRotate();
	}

	public void closeRotate() {
		m_MapControler.closeRotate();
		// closeRotate and homingRotate go through the throttled postInvalidate, so a call soon
		// after another render may not redraw.
		this.postInvalidate();
	}

	public void homingRotate() {
		m_MapControler.homingRotate();
		this.postInvalidate();
	}

	public int getRotateAngle() {
		return m_MapControler.getRotateAngle();
	}

	public boolean isRotate() {
		return m_MapControler.isRotating();
	}
	
	public void MapGetCenter(MapCoordinate center)
	{
		m_MapControler.getCenter(center);
	}

	public void MapSetCenter(int lon, int lat) {
		m_MapControler.stopAnimation(MapAnimator.ANITYPE_FOCUS, false);
		m_MapControler.setCenter(lon, lat);
	}

	public MapPointInfo MapGetMapPointInfo(int lon, int lat) {
		return new MapPointInfo(m_MapEngine, lon, lat);
	}

	public void zoomIn() {
		m_MapControler.zoomIn();
	}

	public void zoomOut() {
		m_MapControler.zoomOut();
	}

	public boolean canZoomIn() {
		return m_MapControler.canZoomIn();
	}

	public boolean canZoomOut() {
		return m_MapControler.canZoomOut();
	}

	public void setZoom(int zoom) {
		m_MapControler.stopAnimation(MapAnimator.ANITYPE_ZOOM, false);
		m_MapControler.setZoom(zoom);
	}

	public void setZoom(MapGrade grade) {
		m_MapControler.stopAnimation(MapAnimator.ANITYPE_ZOOM, false);
		// Index stays 0 only if no case matches.
		int index = 0;
		switch (grade) {
		case COUNTRY:
			index = m_MapControler.m_piMapGradeZoomIndex[0];
			break;
		case PROVIENCE:
			index = m_MapControler.m_piMapGradeZoomIndex[1];
			break;
		case CITY:
			index = m_MapControler.m_piMapGradeZoomIndex[2];
			break;
		case STREET:
			index = m_MapControler.m_piMapGradeZoomIndex[3];
			break;
		}
		m_MapControler.setZoom(index);
	}

	public int getZoom() {
		return m_MapControler.getZoomIndex();
	}
	
	public int getZoomScale()
	{
	       return m_MapControler.getZoomScale();
	}
	
	public int getZoom(MapGrade grade) {		
		return m_MapControler.getZoom(grade);
	}

	public MapCityData MapGetAreaCode(int lon, int lat,int code) {
		return null;
	}

	// 添加层的定义(图层)
	public void addM3DLayer(M3DSurface.M3DLayer lis) {
		m_MapEngine.addM3DLayer(lis);
	}

	public void removeM3DLayer(M3DSurface.M3DLayer lis) {
		m_MapEngine.removeM3DLayer(lis);
	}

	// 添加点击标注的监听者
	public void addPOITapedListener(M3DSurface.POITapedListener lis) {
		m_MapEngine.addPOITapedListener(lis);
	}

	public void removePOITapedListener(M3DSurface.POITapedListener lis) {
		m_MapEngine.removePOITapedListener(lis);
	}

	public int AddPoint(int lon, int lat, String disc, int resourceid, int id) {
		// z is cast to short, so values outside -32768..32767 wrap, for example 40000 becomes
		// -25536. Overloads without an id pass 0.
		return m_MapEngine.addPoint(lon, lat, (short) 0, id, disc, resourceid);
	}

	public int AddPoint(int lon, int lat, int z, String disc, int resourceid, int id) {
		return m_MapEngine.addPoint(lon, lat, (short) z, id, disc, resourceid);
	}

	public int AddPoint(int x, int y, int z, String disc, int resourceid) {
		return m_MapEngine.addPoint(x, y, (short) z, 0, disc, resourceid);
	}

	public int AddPoint(int x, int y, int z, String disc, Drawable drawable, int id) {
		return m_MapEngine.addPoint(x, y, (short) z, id, disc, drawable);
	}

	public int AddPoint(int x, int y, int z, String disc, Drawable drawable) {
		return m_MapEngine.addPoint(x, y, (short) z, 0, disc, drawable);
	}

	public int UpdatePoint(int nID, int ilon, int ilat, int z) {

		return m_MapEngine.updatePointXY(nID, ilon, ilat, (short) z);
	}

	public int UpdatePointConf(int nID, int resourceid) {
		return m_MapEngine.updatePointIcon(nID, resourceid);
	}

	public int UpdatePointIcon(int nID, Drawable drawable) {

		return m_MapEngine.updatePointIcon(nID, drawable);
	}

	public int AddPLine(int nID, int nRGB, int[] pstrX, int[] pstrY,
			String strInfo, int nWidth) {
		// These overloads pass no z array and the fixed type 31 with the 3D flag off.
		return m_MapEngine.addPline(pstrX, pstrY, null, strInfo,
				31, false, 0, 0, 0, 0);
	}

	public int AddPLine(int[] pstrX, int[] pstrY, String strInfo) {
		return m_MapEngine.addPline(pstrX, pstrY, null, strInfo,
				31, false, 0, 0, 0, 0);
	}

	public int AddPLine(int[] pstrX, int[] pstrY, String strInfo, int confType, boolean dynamic) {
		return m_MapEngine.addPline(pstrX, pstrY, null, strInfo, confType, false, 0, 0, 0, 0);
	}

	public int AddPline(int[] pstrX, int[] pstrY, short[] pstrZ, String disc, int type) {
		return m_MapEngine.addPline(pstrX, pstrY, pstrZ, disc, type, false, 0, 0, 0, 0);
	}
	
	/**
	 * 绘制立体线
	 * pstrX： 经度值
	 * pstrY： 纬度值
	 * pstrZ： 海拔高度(单位米), 可以为null
	 * strInfo ：线的属性(暂时不用)
	 * frontColor：折线正面填充色
	 * frontWidth： 折线正面线段的宽度
	 * backColor:  折线背面填充色
	 * backWidth: 折线背面线段的宽度
	 * return ： 折线对应的标识
	 */
	public int AddPline(int[] pstrX, int[] pstrY, short[] pstrZ, String disc, int frontColor, int frontWidth, int backColor, int backWidth) {
		// This overload sets the 3D flag with type 0, so front and back colors and widths are
		// applied.
		return m_MapEngine.addPline(pstrX, pstrY, pstrZ, disc, 0, true, frontColor, frontWidth, backColor, backWidth);
	}
	
	public void RemoveAllObjs() {
		
		m_MapEngine.removeAllObjs();
	}

	public void RemoveObj(int id) {
		m_MapEngine.removeObj(id);
	}

	public final List<Overlay> getOverlays() {
		return m_MapEngine.getOverlays();
	}

	public boolean addOverlay(Overlay overlay) {
		return m_MapEngine.addOverlay(overlay);
	}
	
	public boolean removeOverlay(Overlay overlay) {
		return m_MapEngine.removeOverlay(overlay);
	}

	public String getPOIEngineVersion()
	{
		return "";
	}
	
	public String MapPointGetAddress(int lon, int lat, int poiId) {
		return "";
	}

	public String MapPointGetTelephone(int lon, int lat, int poiId) {
		return "";
	}

	public ArrayList searchPOI(String text, int familycode, int maxitemcout,
			int[] filters) {
		return null;
	}

	public ArrayList searchPOI(int lon, int lat, int radius, int maxitemcout,
			String keyword, int[] filters) {
		return null;
	}

	public void MapSetTrafinfoServer(String domain, int isComp)
	{
		if (m_TrafInfoMgr != null)
			m_TrafInfoMgr.setServerAddr(domain, isComp);
	}
	
	/**
	 * Does nothing when there is no traffic manager; otherwise it opens or closes the manager,
	 * tells the surface, and renders at once without the throttle.
	 */
	public void setTrafInfoStat(boolean showtraf)
	{
		if (m_TrafInfoMgr != null)
		{
			if (showtraf)
			{
				m_TrafInfoMgr.open();
				m_MapEngine.setTrafInfoStat(true, m_TrafInfoMgr);
			}
			else
			{
				m_TrafInfoMgr.close();
				m_MapEngine.setTrafInfoStat(false, m_TrafInfoMgr);
			}
			
			m_MapEngine.requestRender();
		}
	}
	
	public boolean getTrafInfoStat()
	{
		return m_MapEngine.getTrafInfoStat();
	}
	
	public void onTrafInfoUpdated()
	{
		// requestRender here skips the 200 ms throttle, so each traffic update redraws.
		m_MapEngine.onTrafInfoUpdated();
		m_MapEngine.requestRender();
	}

	public int MapGetTrafinfoData(int meshid, int linkid)
	{
		// The two-argument form asks for direction 0, and both return 0 with no traffic manager.
		return m_TrafInfoMgr != null ? m_TrafInfoMgr.getLinkTrafStat(meshid, linkid, 0) : 0;
	}
	
	public int MapGetTrafinfoData(int meshid, int linkid, int direction)
	{
		return m_TrafInfoMgr == null ? 0 : m_TrafInfoMgr.getLinkTrafStat(meshid, linkid, direction);
	}
	
	public void setTrafHandler(Handler handler)
	{
		if (m_TrafInfoMgr != null && handler != null)
		{
			// A null handler leaves any handler set before in place.
			m_TrafInfoMgr.setUpdateHandler(handler);
		}
	}
	
	public String getPathEngineVersion()
	{
		return "";
	}
	
	public void MapStopPathFinding() {
	}
	
	public LinkData MapGetLinkData(int mapid, int linkid)
	{
		return null;
	}

	public Link MapGetLink(int mapid, int linkid) {
		return null;
	}

	public Node MapGetNode(int mapid, int nodeid) {
		return null;
	}

	public void MapSetPathSrc(MapCoordinate[] pMapCoors) {

	}

	public void MapAddPathPass(MapCoordinate MapCoor) {

	}

	public void MapClearAllPathPass() {

	}

	public void MapRemovePathPass(int nPassNo) {

	}

	public void MapSetPathDes(MapCoordinate pDes) {

	}

	public void MapSetPathTollAdv(boolean bTollAdv) {

	}

	public void MapSetPathTrafAdv(boolean bTrafAdv) {

	}

	public void MapSetPathType(int nPathType) {

	}

	public int MapGetPathBandDist(int x, int y) {
		return -1;
	}

	public int MapGetPathLonLatDist(int lon1, int lat1, int lon2, int lat2) {
		return -1;
	}

	public void MapSetPathTurnAdv(boolean bTurnAdv) {

	}

	public void MapSetEludedPath(Link[] pLinks) {

	}

	public void MapClearEludedPath() {

	}

	public void MapSearchPath() {

	}

	public ArrayList MapGetRouteLinks() {
		return null;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Every child, the surface included, must carry MapLayoutParams, or the casts below throw.
		int count = getChildCount();
		
        int maxWidth = 0;
        int maxHeight = 0;

	    // Children are measured before the loop reads their measured sizes.
	    measureChildren(widthMeasureSpec, heightMeasureSpec);
		
        for (int i = 0; i < count; i++) {
        	View child = getChildAt(i);
        	if (child.getVisibility() == GONE) {
                continue;
            }
        	MapLayoutParams lp = (MapLayoutParams) child.getLayoutParams();      	
        	// The size is the farthest right and bottom edge over children that are not GONE,
        	// using the lp.x and lp.y offsets. Example: lp.x 10 and width 300 give 310, which is
        	// then raised to the suggested minimum and fitted to the spec by resolveSize.
        	int childRight = (lp.x + child.getMeasuredWidth());
        	int childBottom = (lp.y + child.getMeasuredHeight());
        	maxWidth = Math.max(maxWidth, childRight);
        	maxHeight = Math.max(maxHeight, childBottom);
        }
        
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }
    
	/**
	 * The t parameter hides the static throttle field inside this method.
	 */
	@Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int count = getChildCount();
		
		ScrCoordinate point = new ScrCoordinate(); 

        for (int i = 0; i < count; i++) {
        	View child = getChildAt(i);
        	if (child.getVisibility() == GONE) {
                continue;
            }
        	// Mode 0 places the anchor at the projected lon/lat of lp.point with lp.x and lp.y as
        	// a pixel offset; any other mode uses lp.x and lp.y as absolute pixels. The sums are
        	// stored as shorts and wrap outside that range.
        	MapLayoutParams lp = (MapLayoutParams) child.getLayoutParams();
        	// 经纬度模式
        	if (lp.mode == 0)
        	{
        		// position
        		int sxy = M3DEngine.lonlatToPixel(lp.point.x, lp.point.y, 0);
    	    	point.x = (short)((sxy >> 16) & 0xFFFF);
    	    	point.y = (short)(sxy & 0xFFFF);
        		point.x += lp.x;
        		point.y += lp.y;
        	}
        	else
        	{
        		point.x = (short)lp.x;
        		point.y = (short)lp.y;
        	}
        	
        	int width = child.getMeasuredWidth();
        	int height = child.getMeasuredHeight();
        	int x = point.x;
        	int y = point.y;
        	int alignment = lp.alignment;
        	// The anchor is moved by alignment: centered halves the size, and right or bottom
        	// subtracts size minus 1 so the last pixel lands on it. Example: width 40, RIGHT, x
        	// 100 gives a left edge of 61, spanning 61..100.
        	switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK)
        	{
        		case Gravity.CENTER_HORIZONTAL:
        			x -= (width / 2);
        			break;
        		case Gravity.RIGHT:
        			x -= (width - 1);
        			break;
        		case Gravity.LEFT:
        		default:
        			break;
        	}
        	switch (alignment & Gravity.VERTICAL_GRAVITY_MASK)
        	{
        		case Gravity.CENTER_VERTICAL:
        			y -= (height / 2);
        			break;
        		case Gravity.BOTTOM:
        			y -= (height - 1);
        			break;
        		case Gravity.TOP:
        		default:
        			break;
        	}
        	// Padding is added after alignment, so it moves every child, the surface included.
        	int childLeft = getPaddingLeft() + x;
            int childTop = getPaddingTop() + y;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }
	
	public static HelloMap getInstance() { return m_hInst; }
	
	/**
	 * Stores the flag in memory and in preferences under "so_is_user"; isUsr reads only the
	 * in-memory value.
	 */
	public static void setUsrLib(Context context, boolean isUsr)
	{
		m_bIsUsr = isUsr;
		SharedPreferences settings =
			PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("so_is_user", m_bIsUsr);
		editor.commit();
	}
	public static boolean isUsr() { return m_bIsUsr; } 
	public String getDataDir() { return m_DataDir; }
	/**
	 * The server's value wins; the nav-file value is used when the server is missing or returns
	 * null or empty. getCensorCode and getISBNCode follow the same rule.
	 */
	public String getDataVersion()
	{ 
		String dataVersion = null; 
		if (m_Maper3Server != null)	dataVersion = m_Maper3Server.getDataVersion();
		if (dataVersion == null || dataVersion.length() == 0)
		{
			dataVersion = m_DataVersion;
		}
		
		return dataVersion;
	}
	
	public String getCensorCode()
	{
		String censor = null; 
		if (m_Maper3Server != null)	censor = m_Maper3Server.getCensorCode();
		if (censor == null || censor.length() == 0)
		{
			censor = m_CensorCode;
		}
		
		return censor;
	}
	
	public String getISBNCode()
	{
		String isbn = null; 
		if (m_Maper3Server != null)	isbn = m_Maper3Server.getISBNCode();
		if (isbn == null || isbn.length() == 0)
		{
			isbn = m_ISBNCode;
		}
		
		return isbn;
	}
	
	/**
	 * Reads <dataDir>mapdata/evleria.nav, skips the first 4 bytes, then decodes the rest. Only
	 * IOException is caught, and it leaves the fallbacks empty.
	 */
	private void initDataVersions()
	{
		String path = getDataDir();
		RandomAccessFile navfile = null;

		try
		{
			// 获取数据的版本号信息
			int[] versionnum = new int[7];
			navfile = new RandomAccessFile(path + "mapdata/evleria.nav", "r");
			// The whole rest of the file is loaded into memory in one read.
			byte[] buffer = new byte[(int)navfile.length() - 4];
			navfile.seek(4);
			navfile.readFully(buffer);
			ByteBuffer myBuffer = ByteBuffer.wrap(buffer);
			for (int i =  0; i < 7; i++)
			{
				versionnum[i] = myBuffer.getInt();
			}
			// Seven ints become a dotted string, and %02d pads to two digits. Example:
			// 1,2,3,4,5,6,7 gives "1.02.030405.6.7".
			m_DataVersion = String.format("%d.%02d.%02d%02d%02d.%d.%d", versionnum[0], versionnum[1], versionnum[2],
					versionnum[3], versionnum[4], versionnum[5], versionnum[6]);
			
            // The censor and ISBN codes are read only if bytes remain; each is a length int
            // followed by a string of that length.
            if (myBuffer.hasRemaining()){
                int codelength = myBuffer.getInt();
                m_CensorCode = myBuffer.getUNIString(codelength);
                codelength = myBuffer.getInt();
                m_ISBNCode = myBuffer.getUNIString(codelength);
            }
		}
		catch (IOException e)
		{
			
		}
		finally
		{
			if (null != navfile)
			{
				try
				{
					navfile.close();
				}
				catch (IOException e)
				{
				}
			}
			
			// The local is cleared after close; the stream is closed whether or not reading
			// succeeded.
			navfile = null;
		}
	}

	/** 
	* 根据起始点和终点的经纬度来进行跳转到导航
	*/
	public void startNavi(int startlon, int startlat, int endlon, int endlat) {
		// Start and end lon/lat go to MapService with InApp set to true, the same flag startGPS
		// sends.
		Intent loc = new Intent();
		loc.setClass(getContext(), MapService.class);
		loc.putExtra("StartLon", startlon);
		loc.putExtra("StartLat", startlat);
		loc.putExtra("EndLon", endlon);
		loc.putExtra("EndLat", endlat);
		loc.putExtra("InApp", true);
		getContext().startService(loc);
	}
}
