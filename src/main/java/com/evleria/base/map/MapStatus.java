/*
 * Holds the map's mode as a static bit set and translates changes to that mode into map behaviour.
 * SetMapStatus, AddMapStatus, RemoveMapStatus, StopTrace and ResumeTrace edit the bits, and each
 * ends with setMapAngle, which syncs the controller's navigation state with IsNavi. MsgLocProcess
 * and ExchangeMode each collapse the bits into a single mode by a fixed priority order. The first
 * stores a location fix and posts message 7 to the handler. The second switches the activity's
 * manager into the matching screen mode.
 */
package com.evleria.base.map;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.evleria.MainInfo;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapController;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;

/*
 *  Map 主要状态机
 * */
public class MapStatus {
    /**
     * Each mode is a separate bit, so modes combine with OR and are tested with AND; MAP_MODE_BASE
     * is the empty set.
     */
    static final int MAP_MODE_BASE = 0x00000000;
    public static final int MAP_MODE_DEFAULT = 0x00000001;
    public static final int MAP_MODE_MYPOS = 0x00000002;
    public static final int MAP_MODE_BROWSER = 0x00000004;
    public static final int MAP_MODE_NO_TRACE = 0x00000008;
    public static final int MAP_MODE_NV = 0x00000010;
    public static final int MAP_MODE_NV_TEXT = 0x00000020;
    public static final int MAP_MODE_NV_PV = 0x00000040;
    public static final int MAP_MODE_NV_SIM = 0x00000080;
    public static final int MAP_MODE_NV_START = 0x00000100;
    public static final int MAP_MODE_NV_BUSTEXT = 0x00000200 ;
    public static final int MAP_MODE_NV_RESUME = 0x00000400 ;
    public static final int MAP_MODE_SET_POSITION = 0x00000800 ;
    public static final int MAP_MODE_SET_POSITION_START = 0x00001000 ;
    public static final int MAP_MODE_SET_POSITION_DEST = 0x00002000 ;
    public static final int MAP_MODE_POILIST=	0x00004000 ;
    public static final int MAP_MODE_BUSROUTELIST=	0x00008000;
    public static final int MAP_MODE_GNAVI = 0x00010000;
    public static final int MAP_MODE_START_CONSTANT=	0x00020000;

    /**
     * Shared, process-wide state; every method reads or writes it directly.
     */
    public static int m_nMode = MAP_MODE_DEFAULT;
    
    public static void SetMapStatus(int nIn) {
    	// Any explicit status change ends the START_CONSTANT state.
    	if((MapStatus.m_nMode & MAP_MODE_START_CONSTANT) > 0){
    		MapStatus.m_nMode = MapStatus.m_nMode & ~MAP_MODE_START_CONSTANT;
    	}
    	
        // The MYPOS bit survives a replacement that lacks it: with MYPOS|POILIST set,
        // SetMapStatus(BROWSER) gives 0x6, not 0x4.
        if (((MapStatus.m_nMode & MAP_MODE_MYPOS) > 0)
                && (nIn & MAP_MODE_MYPOS) == 0) {
            MapStatus.m_nMode = nIn | MAP_MODE_MYPOS; // 不能把位置状态去掉

        } else {
            MapStatus.m_nMode = nIn;
        }
        
        setMapAngle();

    }

    public static int GetMapStatus() {
        return m_nMode;
    }
    
    public static void AddMapStatus(int nIn) {
    	if((MapStatus.m_nMode & MAP_MODE_START_CONSTANT) > 0){
    		MapStatus.m_nMode = MapStatus.m_nMode & ~MAP_MODE_START_CONSTANT;
    	}
    	
        MapStatus.m_nMode = MapStatus.m_nMode | nIn;
        
        setMapAngle();
    }
    
    public static void RemoveMapStatus(int nIn) {
        // Clears only the given bits; unlike the other setters, it leaves START_CONSTANT as it is.
        if ((MapStatus.m_nMode & nIn) > 0) {
            MapStatus.m_nMode = MapStatus.m_nMode & ~nIn;
        }        
        
        setMapAngle();      

    }

    /**
     * 处理GPS地图
     *
     */
    protected static boolean MsgLocProcess(MapView iMapActivity, Location iLocation, int iSrcType) 
    {   
    	if (iMapActivity == null || iLocation == null) {
            return true;
        }

        // Fixes south of the equator or west of the prime meridian are dropped here.
        if(iLocation.getLatitude() < 0 || iLocation.getLongitude() < 0){ // 防止gps错误
            return true;
        }
        
		int vel=(int)iLocation.getSpeed();
		
        MainInfo oMainInfo=MainInfo.GetInstance();

        MapCoordinate oPos = new MapCoordinate();
        // The int casts drop the fraction of each degree value, for example 39.9 becomes 39.
        oPos.x = (int)iLocation.getLongitude();
        oPos.y = (int)iLocation.getLatitude();
        iMapActivity.m_oMapData.SetGPSPoint(oPos);
        iMapActivity.m_oMapData.SetPosAccuracy(iLocation.getAccuracy());

        // Works on a local copy; m_nMode is not changed here.
        int nMapStatus = GetMapStatus();

        if(!IsTrace())
        {
        	nMapStatus = nMapStatus & ~MAP_MODE_NO_TRACE;
        }
            
        if((nMapStatus & MAP_MODE_SET_POSITION_START)>0)
        {
        	nMapStatus = nMapStatus & ~MAP_MODE_SET_POSITION_START;
        }
        	
        if((nMapStatus& MAP_MODE_SET_POSITION_DEST)>0)
        {
        	nMapStatus = nMapStatus & ~MAP_MODE_SET_POSITION_DEST;
        }
            
        // The first match wins, because later checks test the already collapsed value. NV beats
        // NV_SIM, then NV_START, then MYPOS. For example, NV|MYPOS (0x12) becomes NV, and the
        // MYPOS test then sees 0x10 and fails.
        if((nMapStatus & MAP_MODE_NV) >0)
        {
        	nMapStatus = MAP_MODE_NV;
        }
            
        if((nMapStatus &MAP_MODE_NV_SIM)>0)
        {
        	nMapStatus = MAP_MODE_NV_SIM;
        }
        
        if((nMapStatus & MAP_MODE_NV_START)>0)
        {
        	nMapStatus = MAP_MODE_NV_START;
        }
        
       if((nMapStatus & MAP_MODE_MYPOS) > 0){
        	nMapStatus = MAP_MODE_MYPOS;        	
        }

       
        Message oMsg;
        switch ( nMapStatus )
        {
		// Navigation and simulated navigation post nothing for a location update.
		case MAP_MODE_NV:
		{
		
		}
		break;
		case MAP_MODE_NV_SIM:
        {
       
        }
        break;
        case MAP_MODE_MYPOS:
        {
            // Message 7 carries the Location object; in MYPOS mode the map view is also
            // invalidated so that the position redraws.
            oMsg = iMapActivity.m_MPManger.GetHandler().obtainMessage(7, iLocation);            
            if(IsTrace())
            	MainInfo.GetInstance().GetMap().getController().animateTo(oPos);
            iMapActivity.m_MPManger.GetHandler().sendMessage(oMsg); 	            
            iMapActivity.m_oMap.postInvalidate();   

            break;
        }
        // Every other collapsed mode still passes the fix on as message 7.
        default:
        {
        	Handler oHandler = iMapActivity.m_MPManger.GetHandler();
        	oMsg = oHandler.obtainMessage(7, iLocation);
            oHandler.sendMessage(oMsg);
        }

        }

        return true;
    }
    
    /**
     * 模式切换
     */
    protected static boolean ExchangeMode(MapView iMapActivity) {

    	// Returns false without changes when there is no activity or manager; every other path
    	// returns true.
    	if(iMapActivity == null || iMapActivity.m_MPManger == null)
    		return false;
    	
    	int oMode = GetMapStatus();
    	
    	// START_CONSTANT overrides every other bit when the local mode is chosen.
    	if((oMode & MapStatus.MAP_MODE_START_CONSTANT) > 0){
    		oMode = MapStatus.MAP_MODE_START_CONSTANT;
    	}

    	
    	//去掉到此处时模式还未被取消的NO_TRACE
    	if ( ( oMode & MapStatus.MAP_MODE_NO_TRACE )>0 ) {
    		oMode = oMode & ~MapStatus.MAP_MODE_NO_TRACE;
    	}
    	
    	
    	// 去掉到此处时模式还未被真正地取消的MYPOS
    	if ((oMode & MapStatus.MAP_MODE_MYPOS) > 0) {
            oMode = oMode & ~MapStatus.MAP_MODE_MYPOS;
        }

        
   	 // The first set bit wins, in this order: SET_POSITION_START, SET_POSITION_DEST, NV_RESUME,
   	 // NV_SIM, NV, NV_TEXT, NV_PV, GNAVI. Each later test sees only the already collapsed value.
   	 if((oMode& MAP_MODE_SET_POSITION_START)>0)
   			oMode = MAP_MODE_SET_POSITION_START;
   	 
   	 if((oMode& MAP_MODE_SET_POSITION_DEST)>0)
			oMode = MAP_MODE_SET_POSITION_DEST;
   	 
   	 if((oMode & MAP_MODE_NV_RESUME)>0)
   			oMode = MAP_MODE_NV_RESUME;
   	 
   	 if((oMode & MAP_MODE_NV_SIM)>0)
  			oMode = MAP_MODE_NV_SIM;
   	 
	 if((oMode & MAP_MODE_NV) >0)
	 		oMode = MAP_MODE_NV;
	 
	 if((oMode & MAP_MODE_NV_TEXT) >0)
 		   oMode = MAP_MODE_NV_TEXT;
	
	 if((oMode & MAP_MODE_NV_PV) >0)
	 	   oMode = MAP_MODE_NV_PV;

	 if((oMode & MAP_MODE_GNAVI) >0)
 	   oMode = MAP_MODE_GNAVI;


	
        switch (oMode)
        {
       // Reached only when POILIST is the sole remaining bit; POILIST combined with, say,
       // BUSROUTELIST falls through to the default.
       case MAP_MODE_POILIST:
        {
        	   ArrayList<PoiBase> oPoibase = iMapActivity.m_oMapData.getPoiBaseList(-1);
      	   if(oPoibase != null && oPoibase.size() != 0) {
      		  
      		   MapData oMapData = MainInfo.GetInstance().GetMapData();
       		
	       		//添加poi点
	       		MainInfo.GetInstance().GetMapAddons().AddPOIList(0);
	       		
	       		// The stored selection is used only when it is a valid index into the list.
	       		int item = oMapData.getPoiListItem(oMapData.getPoiListType());
	       		if(item >= 0 && item <= oPoibase.size()-1){
	       			MainInfo.GetInstance().setPoiBase(oPoibase.get(item));
	       			
	       		}
	       		
		    		iMapActivity.m_MPManger.GetHandler().sendEmptyMessage(9);
		    		
		    		MainInfo.GetInstance().GetMap().postInvalidate();

      	}
      	   
         	 
        }
        break;
                      
        case MAP_MODE_BROWSER:
        {
        	
        }
        break;
        	
        // Any mode without its own case, including the collapsed navigation modes, sends the
        // manager back to its main mode.
        default:
        {
            iMapActivity.m_MPManger.SetModeMain();
        }
        }

        // 判断当前模式是否需要位置
        if ( ((MapStatus.GetMapStatus() & MAP_MODE_NV) == 0)&&((MapStatus.GetMapStatus() & MAP_MODE_NV_SIM)==0)
        		&& ((MapStatus.GetMapStatus() & (MAP_MODE_MYPOS)) > 0)) {
            // 启动位置 模式
        	iMapActivity.m_MPManger.SetModeMyPos();
        }
        
        setMapAngle();
        
        return true;
    }
    
	 /**
	  * Always false, so location updates never recentre the map and MsgLocProcess always clears
	  * NO_TRACE from its local copy.
	  */
	 public static boolean IsTrace() {
		 
		return false;
			
	 }

     /**
      * 停止自动跟踪
      */
     public static void StopTrace() {

    	 if((MapStatus.m_nMode & MAP_MODE_START_CONSTANT) > 0){
         	MapStatus.m_nMode = MapStatus.m_nMode & ~MAP_MODE_START_CONSTANT;
         }
    	 
         // Sets NO_TRACE; ResumeTrace clears it again.
         MapStatus.m_nMode = MapStatus.m_nMode | MAP_MODE_NO_TRACE;
         
         setMapAngle();
 
     }
     
     /**
      * 重新开启自动跟踪
      */
     public static void ResumeTrace() {

         m_nMode = m_nMode & ~MAP_MODE_NO_TRACE;
         
         setMapAngle();

     }
     
     
     private static void setMapAngle(){
    	 
    	 // Does nothing while the controller's angle is 90.
    	 if(90 != MainInfo.GetInstance().GetMap().getController().getDAngle()){
    		 
    		 boolean oIsOrig = IsNavi();
    		 // The angle is read before setMapStatus is called, so it can be restored afterwards
    		 // when the navigation state has not changed.
    		 int angle = (int) MainInfo.GetInstance().GetMap().getController().getDAngle();
			 if(MapController.isNavi == oIsOrig){
				 //导航状态未变时，保留原有角度
				 	HelloMap.getInstance().getController().setMapStatus(oIsOrig);
					MainInfo.GetInstance().GetMap().getController().setDAngle(angle);
					}else{
						// When the navigation state flips, the controller keeps whatever angle
						// setMapStatus leaves.
						HelloMap.getInstance().getController().setMapStatus(oIsOrig);
					}
    		 
    	}
     }
     
     /**
      * @return true为导航模式
      */
     public static boolean IsNavi()
     {
    	 int mode = GetMapStatus();
    	 // True when any navigation bit is set, meaning NV, NV_SIM, NV_START or NV_RESUME.
    	 return (MAP_MODE_DEFAULT != mode && ((mode & MAP_MODE_NV) > 0 
    			 	|| (mode & MAP_MODE_NV_SIM) > 0 
    			 	|| (mode & MAP_MODE_NV_START) > 0
    			 	|| (mode & MAP_MODE_NV_RESUME) > 0));
     }

    
}
