/*
 * Single process-wide holder, reached through GetInstance, for the Android context, the map
 * engine, shared map data and overlays, the location module and a screen wake lock; most are
 * created lazily on first access. SetContext, or InitMap with a context, must run before anything
 * that needs the context. InitMap builds the engine at the data path found through AppInit and
 * restores the last saved center and zoom from default shared preferences; finalize writes them
 * back and shuts the engine down. Calls for the data path, the storage flag and the data version
 * are passed on to one lazily created AppInit.
 */
package com.evleria;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.evleria.Init.AppInit;
import com.evleria.base.map.MapAddons;
import com.evleria.base.map.MapData;
import com.evleria.base.map.MapView;
import com.evleria.loc.LocModuleInterface;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.PoiBase;

public class MainInfo {
	
	/**
	 * Created by the first GetInstance call and returned on every later one.
	 */
	private static MainInfo m_hinst = null;
	
	private Context m_oContext = null;
	
	private PowerManager.WakeLock mWakeLock;
	private SharedPreferences mPrefs = null;
	
    private HelloMap m_hMap = null;
    private MapData m_oMapData = null;  
    private AppInit m_oAppInit = null;
    private MapView m_oMapView = null;
    private MapAddons m_MapAddons = null;
    private PoiBase poi;
    //=========基础服务模块=================
    private LocModuleInterface m_loc = null;
    
    public LocModuleInterface getLocModule() {
    	if (null == m_loc) {
			m_loc = new LocModuleInterface(m_oContext);
		}
    	
    	// bDebug is set to false on every call, not only when the module is created.
    	m_loc.bDebug = false;
	
		return m_loc;
	}
    
	public MapView GetMapView() {
		return m_oMapView;
	}

	public void SetMapView(MapView m_oMapView) {
		this.m_oMapView = m_oMapView;
	}
	
	public MapData GetMapData() {
		if (m_oMapData == null) {
			m_oMapData = new MapData();
		}
		
		return m_oMapData;
	}

	
	public void SetContext(Context oCon) {
		m_oContext = oCon; 
	}
	
	public Context GetContext() {
		return m_oContext; 
	}
	
	/**
	 * Releases the wake lock, stops positioning, clears all overlays, then saves the map center
	 * and zoom under the keys InitMap reads, and finally exits the engine.
	 */
	@Override
	public void finalize() {
		WakeOff();
		
		if (m_loc != null) {
			m_loc.StopPos();
		}
		
		
		MainInfo.GetInstance().GetMapAddons().Clear();

		if (m_hMap != null) {
			
			MapCoordinate mcent = new MapCoordinate();
			m_hMap.MapGetCenter(mcent);
			
			if (mPrefs == null) {
				mPrefs = PreferenceManager.getDefaultSharedPreferences(m_oContext);
			}
			
			// Each key is committed separately, so an earlier key can be saved even if a later
			// commit fails.
			mPrefs.edit().putInt("MapCenterX", mcent.x).commit();
			mPrefs.edit().putInt("MapCenterY",mcent.y).commit();
			mPrefs.edit().putFloat("MapZoomValue", (float) m_hMap.getController().getZoomVal()).commit();
			
			m_hMap.ExitMap();
			m_hMap = null;
		}
	}
	
	  public void WakeOn()
	  {
	    // Acquires only once; repeated calls do nothing until WakeOff clears the field.
	    if (mWakeLock == null)
	    {
	      PowerManager pm = (PowerManager)m_oContext.getSystemService("power");
	      // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; the tag is
	      // the package name.
	      this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, m_oContext.getPackageName());
	      if (this.mWakeLock.isHeld())
	      {
	        this.mWakeLock.release();
	      }
	      this.mWakeLock.acquire();
	    }
	  }

	  public void WakeOff()
	  {
	    // Releasing and dropping the lock lets a later WakeOn create a fresh one.
	    if (this.mWakeLock != null)
	    {
	      this.mWakeLock.release();
	      this.mWakeLock = null;
	    }
	  }

	  public boolean InitMap(Context oIn)
	  {
	    boolean bRet = true;
	    // Fails only when there is neither a stored context nor a new one; a non-null argument
	    // replaces the stored context.
	    if ((m_oContext == null) && (oIn == null))
	    {
	      bRet = false;
	      return bRet;
	    }
	    if (oIn != null) {
	      m_oContext = oIn;
	    }
	    try
	    {
	      // The engine is built once; later calls with a live map only update the context and
	      // return true.
	      if (m_hMap == null)
	      {
	        HelloMap.setUsrLib(m_oContext, true);
	        

			if (mPrefs == null)
				mPrefs = PreferenceManager.getDefaultSharedPreferences(m_oContext);

			// Center and zoom saved by the last finalize; the literal defaults apply on first
			// launch, with zoom defaulting to 12.
			int preX = mPrefs.getInt("MapCenterX", 419031495);
			int preY = mPrefs.getInt("MapCenterY", 143664145);
			PoiBase curPoiTmp = new PoiBase("", "", preX, preY);
			float fltZoomValue = mPrefs.getFloat("MapZoomValue", 12.0f);
	        
	        // The engine gets the locdata subdirectory of the data path, the external-storage
	        // flag, a server address and the start center; GetDataPath re-probes storage here.
	        m_hMap = new HelloMap(m_oContext, String
					.format("%slocdata/", GetInstance().GetDataPath()), GetInstance().GetSDCardIsExist(),
					"http://mapengine.example:8087",
					curPoiTmp.x, curPoiTmp.y,  2);
	        
	        // 记录上次保存的地图中心点
	        setPoiBase(new PoiBase(null, null, null, curPoiTmp.x, curPoiTmp.y));
	        
	        // Zoom is applied after construction, and RemoveAllObjs starts the map with no overlay
	        // objects.
	        m_hMap.getController().setZoomVal(fltZoomValue);
	        m_hMap.setMapBackgroundTex(R.drawable.loading_tile, R.drawable.skybox1, R.drawable.skybox4);
	        m_hMap.RemoveAllObjs();
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      // Any failure leaves m_hMap null, so the next GetMap tries to build it again.
	      m_hMap = null;
	      bRet = false;
	    }
	    return bRet;
	  }

	  public HelloMap GetMap()
	  {
	    // Returns null when initialisation fails, so callers must handle a null map.
	    if (m_hMap == null) {
	      if (!InitMap(m_oContext))
	        return null;
	    }
	    return m_hMap;
	  }

	public MapAddons GetMapAddons()
	{
		if (m_MapAddons == null)
		{
			m_MapAddons = new MapAddons();
		}
		
		return m_MapAddons;
	}
	
    public boolean GetSDCardIsExist()
    {
    	// These three methods share one AppInit, so its cached path and version persist across
    	// calls.
    	if (m_oAppInit == null)
    	{
    		m_oAppInit = new AppInit();
    	}
    	
    	return m_oAppInit.GetSDCardIsExist();
    }
    
    public String GetDataPath()
    {
    	if (m_oAppInit == null)
    	{
    		m_oAppInit = new AppInit();
    	}
    	
    	return m_oAppInit.GetDataPath();
    }
    
    public String GetMapDataVersion()
    {
    	if (m_oAppInit == null)
    	{
    		m_oAppInit = new AppInit();
    	}
    	
    	return m_oAppInit.GetMapDataVersion();
    }
       
    public static MainInfo GetInstance()
    {
    	if (m_hinst != null)
    		return m_hinst;
    	
    	m_hinst = new MainInfo();
    	
    	return m_hinst;
    }
    
    public void setPoiBase(PoiBase poi){
    	this.poi = poi;
    }

    public PoiBase getPoi() {
		return poi;
	}
}
