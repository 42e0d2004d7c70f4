/*
 * Hosts the map view inside a frame layout and connects it to the app-wide MainInfo singleton, the
 * location module and the panel manager. On construction it first brings the on-disk theme folder
 * and the two XML configs up to the versions in the raw resources, then attaches the shared map
 * and sets the panel manager to main mode. Position fixes arrive as messages on mGeoHandler, and
 * handleMessagePos picks which fix to pass on to MapStatus. POI taps and configuration changes go
 * to the panel manager and the map, and onDestroy tears them down.
 */
package com.evleria.base.map;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.MainInfo;
import com.evleria.R;
import com.evleria.base.map.panels.MapPanelManager;
import com.evleria.m3d.M3DSurface;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.maper3.Maper3Server;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;
import com.evleria.pubobj.PoiBase;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for map status changes, ignored here, and POI taps, which centre the map on the tapped
 * point.
 */
public class MapView extends FrameLayout  implements MapController.MapStatusListener,M3DSurface.POITapedListener{
	protected LinearLayout m_MapLayout;

	private float m_fDensity;
	
	protected MapData m_oMapData = null;
	
	public MapPanelManager m_MPManger = null; 
	
	protected HelloMap m_oMap = null;
	/**
	 * Counts fixes handled so far; cases 1025 and 1029 act only while it is still zero.
	 */
	private int m_bFirstLoc = 0;
	/**
	 * The most recent fix of each source type, kept so that later messages can compare against or
	 * defer to earlier ones.
	 */
	private Location CNetLoc = null;
	private Location WifiLoc = null;
	private Location APSLoc = null;

	/**
	 * The order matters: MainInfo must know the context and this view, and the location handler
	 * must be set before positioning starts, so that early fixes reach mGeoHandler.
	 */
	public MapView(Context mContext)
	{
		super(mContext);
		MainInfo.GetInstance().SetContext(mContext);
		MainInfo.GetInstance().SetMapView(this);
		MainInfo.GetInstance().getLocModule().setHandler(mGeoHandler);
		MainInfo.GetInstance().getLocModule().StartPos(true);
		m_fDensity = mContext.getResources().getDisplayMetrics().density;
		
		// Theme and config files are refreshed before the map data and map are fetched, so that
		// those objects find current files under the data path.
		loadThemeData(MainInfo.GetInstance().GetDataPath() + "locdata/");
		loadConf(MainInfo.GetInstance().GetDataPath() + "locdata/", "layerconf");
		loadConf(MainInfo.GetInstance().GetDataPath() + "locdata/", "zoomconf");
		
		//map datas
		m_oMapData = MainInfo.GetInstance().GetMapData();
		//map
		m_oMap = MainInfo.GetInstance().GetMap();
		m_oMap.addPOITapedListener(this);
        // The map object is shared through MainInfo and may still sit in an earlier view; Android
        // throws if a child with a parent is added again, so it is detached first.
        if(m_oMap != null && m_oMap.getParent() != null) {
            ((ViewGroup)m_oMap.getParent()).removeView(m_oMap);
        }
        
		this.addView(m_oMap);
		
		//panel manager
		m_MPManger = new MapPanelManager(mContext, this);
		m_MPManger.SetModeMain();
		
		InitMapSet();
	}
	
	//定位位置响应
    private Handler mGeoHandler = new Handler()
    {   	
    	// The boolean from handleMessagePos is not used here; all the work happens inside that
    	// method.
    	public void handleMessage(Message msg) 
    	{
    		if (handleMessagePos(msg))
    		{
    		}
    	}     	
    };
    
    public Handler getGeoHandler()
    {
    	return mGeoHandler;
    }
    
    /**
     * Returns false only for unknown message codes and true otherwise, even when no fix was passed
     * on.
     */
    private boolean handleMessagePos(Message msg)
    {
    	boolean bRealLoc = true;
    	Location mLocation;
    	
    	// distanceBetween writes its result in metres into element 0; -1 stays if it is never
    	// called.
    	float[] fltDis = new float[]{-1};
    	switch ( msg.what )
		{
		/*----------------------网络定位结果回调----------------------------------*/
			case 1025:
				// only the first location is taken
				if (m_bFirstLoc == 0) {
					m_bFirstLoc++;
					mLocation = (Location)msg.obj;	
		    		bRealLoc = LocSucDeal(mLocation, msg.what);
				}
				
				break;
				
			// Same rule as 1025: this fix counts only if no fix of any kind came before it.
			case 1029:
				
				if (m_bFirstLoc == 0) {
					m_bFirstLoc++;
					Location NetWorkLoc = (Location)msg.obj;
					bRealLoc = LocSucDeal(NetWorkLoc, msg.what);
				}
				
				break;
				
			case 1027:	

				// Every case below raises the counter, so a later 1025 or 1029 message is ignored
				// once any of these has arrived.
				m_bFirstLoc++;
				MapView.this.WifiLoc = (Location)msg.obj;		
				// A Wi-Fi fix is used only while neither the 1026 nor the 1028 source has
				// delivered a fix.
				if ( MapView.this.CNetLoc == null && MapView.this.APSLoc == null) {
					bRealLoc = LocSucDeal(WifiLoc, msg.what);
				}
				
				break;
				
			// This code is passed on for every message, whatever came before.
			case 1030:
								
				m_bFirstLoc++;
				
				mLocation = (Location)msg.obj;
				bRealLoc = LocSucDeal(mLocation,  msg.what);
				break;
				

				
			case 1028:		
				
				m_bFirstLoc++;
				MapView.this.APSLoc = (Location)msg.obj;
				// With a 1026 fix already stored, the 1028 fix is stored but not used.
				if ( MapView.this.CNetLoc == null){
					
					//判断APS与wifi的位置是否相差比较大，需要判断
					if (MapView.this.WifiLoc == null ) {
						bRealLoc = LocSucDeal(APSLoc, msg.what);
					}else {
						// Both fixes are scaled by the same divisor before the distance is taken,
						// so the two points are compared on one scale.
						Location.distanceBetween(
								MapView.this.WifiLoc.getLatitude()/ 3600000.0 , MapView.this.WifiLoc.getLongitude()/ 3600000.0 , 
								MapView.this.APSLoc.getLatitude()/ 3600000.0,MapView.this.APSLoc.getLongitude()/ 3600000.0, fltDis);
						
						// The 1028 fix replaces the Wi-Fi one only when they lie at least 2000 m
						// apart; for example, a 1500 m gap leaves the Wi-Fi fix in place.
						if ( fltDis[0] >= 2000)
						{
							bRealLoc = LocSucDeal(APSLoc, msg.what);
						}
				
						break;
					}
					
				}

				

			break;
			
			case 1026:
				
				m_bFirstLoc++;
				// Mirrors case 1028 with the roles swapped: a stored 1028 fix blocks this one, and
				// a Wi-Fi fix blocks it unless the two are at least 2000 m apart.
				MapView.this.CNetLoc = (Location)msg.obj;
				if ( MapView.this.APSLoc == null){
					
					//判断CNet与wifi的位置是否相差比较大，需要判断
					if (MapView.this.WifiLoc == null ) {
						bRealLoc = LocSucDeal(CNetLoc, msg.what);
					}else {
						Location.distanceBetween(
								MapView.this.WifiLoc.getLatitude()/ 3600000.0 , MapView.this.WifiLoc.getLongitude()/ 3600000.0 , 
								MapView.this.CNetLoc.getLatitude()/ 3600000.0,MapView.this.CNetLoc.getLongitude()/ 3600000.0, fltDis);
						
						if ( fltDis[0] >= 2000)
						{
							bRealLoc = LocSucDeal(CNetLoc, msg.what);
						}
				
						break;
					}	
				}

				

			break;
		  default: 		
			  bRealLoc = false;
		    break;
		}
    	
    	return bRealLoc;
    }

	//向 panel manager 发送消息
	public void SendMessage2PanelManager(int msgID)
	{
		// Silently does nothing before the panel manager exists or after onDestroy has cleared it.
		if(m_MPManger != null)
		{
			m_MPManger.GetHandler().sendEmptyMessage(msgID);
		}
	}
	
	public void SendMessage2PanelManagerPos(int msgID, Object obj) {
		if(m_MPManger != null) {
			Message msg = new Message();
			msg.what = msgID;
			msg.obj = obj;
			m_MPManger.GetHandler().sendMessage(msg);
		}
	}
	
	/**
	 * 处理层配置文件
	 * @param datadir
	 * @param conf
	 */
	private void loadConf(String datadir, String conf)
	{
		// Keeps datadir/conf.xml when its version attribute matches the raw resource; otherwise it
		// overwrites the file with the resource bytes. If the attribute is missing on both sides,
		// both versions read as 0 and the file is kept.
		DataInputStream dis = null;
		try
		{
			byte[] data = null;
			File f = new File(datadir + conf + ".xml");
			
			// When the file is absent, control skips straight to copying the raw resource out.
			if(f.exists())
			{
				int version_file = 0;
				int version_raw = 0;

				String content_file = null;
				Pattern patten = null;
				Matcher matcher = null;

				if(conf.equals("layerconf"))
				{
					RandomAccessFile raf = new RandomAccessFile(datadir + "layerconf.xml", "r");
					int length = (int)raf.length();
					byte[] filedata = new byte[length];
					raf.readFully(filedata);
					raf.close();
					content_file = new String(filedata);
					patten = Pattern.compile("<layer-config version=\\s*\"(\\d+)\"");
					matcher = patten.matcher(content_file);
					// Only the first match is used, and a file without the attribute keeps version
					// 0.
					if(matcher.find())
						version_file = Integer.parseInt(matcher.group(1));
					
					dis = new DataInputStream(getResources().openRawResource(R.raw.layerconf));
					data = new byte[dis.available()];
					dis.readFully(data);
					content_file = new String(data);
					matcher = patten.matcher(content_file);
					if(matcher.find())
						version_raw = Integer.parseInt(matcher.group(1));
				}
				else
				{
					RandomAccessFile raf = new RandomAccessFile(datadir + "zoomconf.xml", "r");
					int length = (int)raf.length();
					byte[] filedata = new byte[length];
					raf.readFully(filedata);
					raf.close();
					content_file = new String(filedata);
					patten = Pattern.compile("<zoom-config version=\\s*\"(\\d+)\"");
					matcher = patten.matcher(content_file);
					if(matcher.find())
						version_file = Integer.parseInt(matcher.group(1));
					
					dis = new DataInputStream(getResources().openRawResource(R.raw.zoomconf));
					data = new byte[dis.available()];
					dis.readFully(data);
					content_file = new String(data);
					matcher = patten.matcher(content_file);
					if(matcher.find())
						version_raw = Integer.parseInt(matcher.group(1));
					
				}

				// On a mismatch, dis is still open and data already holds the raw bytes, so the
				// copy below reuses them instead of reading again.
				if(version_file != version_raw)
				{
					f.delete();
				}
				else
				{					
					if(dis != null)
					{
						try
						{
							dis.close();
						}
						catch(Exception e) {}
					}
					return;
				}
			}
			
			// This branch runs only when no file existed, so the resource has not been read yet.
			if(dis == null)
			{
				if(conf.equals("layerconf"))
				{
					dis = new DataInputStream(getResources().openRawResource(R.raw.layerconf));
				}
				else
				{
					dis = new DataInputStream(getResources().openRawResource(R.raw.zoomconf));
				}
				data = new byte[dis.available()];
				dis.readFully(data);
			}
			
			// Truncates before writing, so a shorter resource leaves no stale trailing bytes.
			RandomAccessFile raf = new RandomAccessFile(datadir+conf+".xml", "rw");
			raf.setLength(0);
			raf.write(data);
			raf.close();
			
			if(dis != null)
			{
				try
				{
					dis.close();
					dis = null;
				}
				catch(Exception e) {}
			}
		}
		catch(Exception e)
		{
			if(dis != null)
			{
				try
				{
					dis.close();
				}
				catch(Exception ie) {}
			}
		}
		catch(Error e)
		{
			if(dis != null)
			{
				try
				{
					dis.close();
				}
				catch(Exception ie) {}
			}
		}
		finally
		{
			if(dis != null)
			{
				try
				{
					dis.close();
				}
				catch(Exception e) {}
			}
		}
	}
	
	/**
	 * 处理主题文件
	 * @param datadir
	 */
	private void loadThemeData(String datadir)
	{
		// Rebuilds datadir/theme/ from the raw theme resource unless theme/version.dat already
		// holds the same leading big-endian int as the resource.
		DataInputStream dis = null;
		byte[] data = null;							
		ByteBuffer themedata = null;

		try
		{
			int version_file = 0;
			int version_raw = 0;
			File f = new File(datadir + "theme/");
			
			if(f.exists() && new File(datadir + "theme/version.dat").exists())
			{
				RandomAccessFile raf = new RandomAccessFile(datadir + "theme/version.dat", "r");
				version_file = raf.readInt();
				raf.close();
				
				dis = new DataInputStream(getResources().openRawResource(R.raw.theme));
				data = new byte[dis.available()];
				dis.readFully(data);
				themedata = ByteBuffer.wrap(data);
				themedata.order(ByteOrder.BIG_ENDIAN);		
				version_raw = themedata.getInt();
					
				// A theme folder without version.dat skips this check and is always rebuilt.
				if(version_file == version_raw)
				{					
					if(dis != null)
					{
						try
						{
							dis.close();
						}
						catch(Exception e) {}
					}
					return;
				}
			}			
			

			// The resource is read here only when it was not already read during the version
			// check.
			if(dis == null)
			{
				dis = new DataInputStream(getResources().openRawResource(R.raw.theme));
				data = new byte[dis.available()];
				dis.readFully(data);
				themedata = ByteBuffer.wrap(data);
				themedata.order(ByteOrder.BIG_ENDIAN);		
				version_raw = themedata.getInt();
			}

			// Unpacking goes into a fresh theme.tmp/ folder, which is swapped in for theme/ only
			// after every entry has been written.
			File desFile = new File(datadir + "theme.tmp/");
			if(desFile.exists())
			{
				Maper3Server.deleteDirs(desFile);
			}
			desFile.mkdirs();

			
			RandomAccessFile raf = new RandomAccessFile(datadir+"theme.tmp/version.dat", "rw");
			raf.writeInt(version_raw);
			raf.close();
			
			// the buffer is already past the version header; each entry is name length, name, size, content
			while(themedata.hasRemaining())
			{				

				int namelength = themedata.getInt();

				// Backslashes in stored names become the platform separator, so each name forms a
				// path below datadir.
				String filename = themedata.getUNIString(namelength).replace('\\', File.separatorChar);
				int filesize = themedata.getInt();
				String path = datadir+filename;
				
				// Cutting at the last '/' gives the parent folder, which is created before the
				// file is opened.
				path = path.substring(0,path.lastIndexOf('/'));
				
				File file = new File(path);

				file.mkdirs();
				raf = new RandomAccessFile(datadir+filename, "rw");
				// Writes filesize bytes of the backing array starting at the buffer offset; skip
				// then moves the buffer past them, so the next getInt reads the following entry
				// header.
				raf.write(data, themedata.offset(), filesize);

				raf.close();
				themedata.skip(filesize);
			}
			
			// The old theme/ is removed first, because renameTo onto an existing folder can fail.
			f = new File(datadir+"theme/");
			if(f.exists())
			{
				Maper3Server.deleteDirs(f);
			}
			desFile.renameTo(f);
			
			if(dis != null)
			{
				try
				{
					dis.close();
					dis = null;
				}
				catch(Exception e) {}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(dis != null)
			{
				try
				{
					dis.close();
				}
				catch(Exception ie) {}
			}
		}
		catch(Error e)
		{
			if(dis != null)
			{
				try
				{
					dis.close();
				}
				catch(Exception ie) {}
			}
		}
		finally
		{
			if(dis != null)
			{
				try
				{
					dis.close();
				}
				catch(Exception e) {}
			}
		}	
	}
	
	/**
	 * Clearing m_MPManger makes the SendMessage2PanelManager methods and onConfigurationChanged
	 * skip the panel manager afterwards.
	 */
	public void onDestroy()
	{
		if ( m_MPManger != null)
		{
			m_MPManger.onDestory();
			m_MPManger = null;
		}
		
		// Shuts down the shared MainInfo as well, so this view is not meant to be used after this
		// call.
		MainInfo.GetInstance().finalize();
	}
	

	public void onConfigurationChanged(Configuration newConfig)
	{
		if ( m_MPManger != null )
			m_MPManger.onConfigurationChanged(newConfig);
		
		// On screens with density below 1, the map is paused and resumed after every configuration
		// change.
		if(m_fDensity < 1)
		{
			m_oMap.onPause();
			m_oMap.onResume();
		}
	}

	@Override
	public void onMapStatusChanged(int arg0, int arg1) {
	}

	@Override
	public void onPOITaped(MapPointEx obj) {
		
		// A tap that hits no POI arrives as null and is ignored.
		if ( obj == null)
			return;
		
		// The tapped point becomes the current POI in MainInfo before the bubble is set, so
		// setBubbleSrc can read it from there.
		PoiBase poi = new PoiBase(obj.m_pName,null,null,obj.m_pLonLatx,obj.m_pLonLaty,obj.m_ID);
		MainInfo.GetInstance().setPoiBase(poi);
		
		m_MPManger.setBubbleSrc();//设置气泡源
		
		
		MapCoordinate point = new MapCoordinate(poi.x , poi.y);
		// Centres the map on the POI's stored coordinates with animation.
		m_oMap.getController().animateTo(point);
		
	}

	private void InitMapSet()
	{
		// Applies the map mode through MapStatus, which receives this view.
		MapStatus.ExchangeMode(this);
	}

	private boolean LocSucDeal(Location mLocation , int locType)
	{
		// The fix and its message code go to MapStatus, whose boolean becomes the result of
		// handleMessagePos for that message.
		return MapStatus.MsgLocProcess(this, mLocation, locType);
	}
}
