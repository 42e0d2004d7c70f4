/*
 * Holds the map screen's shared state: route start and end points with saved previous copies, the
 * current and navigation positions, navigation view values, and numbered POI lists keyed by list
 * type with a selected index for each list. Layer visibility is a bit set in a static field, so
 * every instance shares it, and setPOILIstSuper adds to a list only when that list's layer bit is
 * on and its type is the current one. setPOIListBase and setPOILIstSuper stamp ids from a running
 * counter. setPoiListItem clamps and records a selection, hands the chosen POI to the MainInfo
 * singleton and moves the map to it. getPoiBubberData finds a POI by id and restores its list type
 * and index.
 */
package com.evleria.base.map;

import com.evleria.MainInfo;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class  MapData {

	/**
	 * Zero means no layer bits are set.
	 */
	public static final int MAP_LAYER_BASE          = 0x00000000;

	// layer bit flags, combined in m_nMode
	public static final int MAP_LAYER_TYPE_COLLECTION = 1;
	/**
	 * Each flag is a distinct power of two, so any mix fits in one int; for example
	 * COLLECTION|RESULT is 1|4 = 5.
	 */
	public static final int MAP_LAYER_TYPE_HISTORY = 2;
	public static final int MAP_LAYER_TYPE_RESULT = 4;
	public static final int MAP_LAYER_TYPE_SKIFIELD = 8;
	public static final int MAP_LAYER_TYPE_TABLE_POINT = 16;
	public static final int MAP_LAYER_TYPE_BARBECUE = 32;
	public static final int MAP_LAYER_TYPE_POI = 64;

	/**
	 * Static, so every MapData instance and the static GetMapLayerStatus read and write the same
	 * bits.
	 */
	public static int m_nMode = 0;

	public static final int POI_COLLECTION = 1000;
	public static final int POI_HISTORY = 1001;
    public static final int POI_POI = 1002;
    public static final int POI_TRAFFIC = 1002;

    private int m_BusRouteLine;

    private int m_BusRouteLinePoi;

	/**
	 * Current route start and end. ExchangePoints swaps the two POIs, and SetEndPoint replaces
	 * both end fields together.
	 */
	PoiBase m_PoiBaseStart = null;
	PoiBase m_PoiBaseEnd = null;
	MapCoordinate m_CoorStart = null;
	MapCoordinate m_CoorEnd = null;
	/**
	 * Filled with independent copies by SetPrePoint. DeletePrePoint clears all four previous
	 * fields, while ClearMapData clears only the two POIs.
	 */
	PoiBase m_PrePoiBaseEnd = null;
	PoiBase m_PrePoiBaseStart = null;

	MapCoordinate m_PreCoorStart = null;
	MapCoordinate m_PreCoorEnd = null;

    /**
     * Stays -1 until setCity is called.
     */
    int m_citycode = -1;
    boolean isSearchInCountry = false;
    boolean isSearchByButton = false;
	
	private boolean m_bSetStart = false;
	private boolean m_bSetEnd = false;
	
	
	private boolean m_bShowRoute = false;
	MapCoordinate m_CoorMyPos = null;
	/**
	 * Static, so it is shared by all instances. SetGPSPoint sets it to true.
	 */
	private static boolean m_bGPS = true;
	/**
	 * Holds the accuracy as a whole number, rounded by SetPosAccuracy.
	 */
	private int fltPosAccuracy = 0;
	MapCoordinate m_CoorMyPosNavi = null;
    /**
     * @记录 记录连续搜索的数据
     */
    private HashMap<Integer,ArrayList<PoiBase>> m_poiBaseList = null;
	
	public static final int POJ_MAX_COUNT = 3;

    private int m_PoiListType = 0;

    /**
     * Selected index for each list type in m_poiBaseList, whose keys are POILIST_TYPE_* values. It
     * is created lazily, and getPoiListItem answers 0 for a type that has no entry.
     */
    private HashMap<Integer,Integer> m_PoiListItem = null;

    /**
     * Written by SelectSetIndex only when the map is not in bus-route-list mode.
     */
    private int m_nIndex = 0;

    public final static int POILIST_TYPE_RESULT = 0;
    /**
     * Shares the value 0 with POILIST_TYPE_RESULT, so both name the same list key.
     */
    private final static int POILIST_TYPE_BASE_ID = 0;
    public final static int POILIST_TYPE_COLLECTION = 1;
    public final static int POILIST_TYPE_HISTORY = 2;
    public final static int POILIST_TYPE_SKIFIFLD = 3;
    public final static int POILIST_TYPE_TABLE = 4;
    public final static int POILIST_TYPE_BARBECUE = 5;
    public final static int POILIST_TYPE_POI = 6;

    /**
     * Stays -1 until SetNaviStatus is called.
     */
    private int m_nNaviStateNumber = -1;
    /**
     * @点
     */
    private PoiBase m_poiBase = null;
    /**
     * Has a fixed length of POJ_MAX_COUNT (3), and getPoiID hands out this same array.
     */
    private int[] m_poiId = new int[POJ_MAX_COUNT];

    private int m_iSpeed = 0;

    /**
     * Next id to stamp onto a POI. It starts at 1 and is advanced by setPOIListBase and
     * setPOILIstSuper.
     */
    private int m_PoiMaxId = 1;

    private boolean m_isNavi = false;

    private String m_sSetDestClassName = "";

    private String m_nPoiErrorUploadStr = null;

    private long m_nTimeStopTrace = 0;

    private boolean m_nISNaviRouteBook = false;

    private boolean m_bisNorth;

    /**
     * -1 marks that no navigation view is saved, and ClearNaviMapStatus puts these sentinels back.
     */
    private double m_nNaviPreRule = -1;

    private float m_nNaviPreAngle = -1;

    private float m_nNaviPreRotate = -1;

    private ArrayList<String> mVoiceSearchList = null;

    private boolean m_nImageShow = false;

    private boolean m_nImageSet = true;

    /**
     * Stays -1 until SetPathScheme is called.
     */
    private int m_nSchemePath = -1;

    private boolean m_bNaviPath = false;

    private boolean isPathNaviSuccess = false;

    public boolean GetPathNaviSuccess(){
        return this.isPathNaviSuccess;
    }

    public void SetPathNaviSuccess(boolean pathnavi){
        this.isPathNaviSuccess = pathnavi;
    }

    private int m_nGnaviMemberIndex = 0;

    public MapData(){
        // The voice list is created once here. setmVoiceSearchList refills this same object, so a
        // reference obtained from getmVoiceSearchList keeps showing the current contents.
        mVoiceSearchList = new ArrayList<String>();
    }

    public void setCity(int code){
        this.m_citycode = code;
    }

    public int getCity(){
        return this.m_citycode;
    }

    public boolean getSearchArea(){
        return this.isSearchInCountry;
    }

    public void setSearchArea(boolean area){
        this.isSearchInCountry = area;
    }

    public boolean getSearchBy(){
        return this.isSearchByButton;
    }

    public void setSearchByButton(boolean isByButton){
        this.isSearchByButton = isByButton;
    }

    public void SetNaviPath(boolean isNaviPath){
        this.m_bNaviPath = isNaviPath;
    }

    public boolean GetNaviPath(){
        return this.m_bNaviPath;
    }

    public void SetPathScheme(int PathType){
        this.m_nSchemePath = PathType;
    }

    public int GetPathScheme(){
        return this.m_nSchemePath;
    }

    public ArrayList<String> getmVoiceSearchList() {
        return mVoiceSearchList;
    }

    public void setmVoiceSearchList(ArrayList<String> mVoiceSearchList) {
        // The contents are copied in rather than the argument being stored. addAll throws
        // NullPointerException on a null argument, after the list has already been cleared.
        this.mVoiceSearchList.clear();
        this.mVoiceSearchList.addAll(mVoiceSearchList);
    }

    public void ClearNaviMapStatus(){
        this.m_nNaviPreRule = -1;
        this.m_nNaviPreAngle = -1;
        m_nNaviPreRotate = -1;
    }

	public void ClearMapData()
	{
		// Resets endpoints, route flags, navigation position and current POI. Layer bits, POI
		// lists, selections and m_CoorMyPos are kept.
		m_PrePoiBaseEnd = null;
		m_PrePoiBaseStart = null;
		
		m_PoiBaseStart = null;
		m_PoiBaseEnd = null;
		m_CoorStart = null;
		m_CoorEnd = null;
		m_bSetStart = false;
		m_bSetEnd = false;
		m_bShowRoute = false;
		
		m_CoorMyPosNavi = null;
		

        m_poiBase = null;

	}
	
	public void ClearStartPoint()
	{
		m_PoiBaseStart = null;
		m_CoorStart = null;
	}
	public void ClearEndPoint()
	{
		m_PoiBaseEnd = null;
		m_CoorEnd = null;
	}
	
	
	public void AddMapLayerStatus(int nIn)
	{
		// ORing a bit that is already set would change nothing, so this check only skips a no-op.
		if((m_nMode & nIn) == 0)
            m_nMode |= nIn;
	}
	
	public void RemoveMapLayerStatus(int nIn)
	{
        // Zero clears every layer; any other value clears only its own bits. For example, mode 5
        // with nIn 4 leaves 1.
        if (nIn == 0){
            m_nMode = 0;
        }else if((m_nMode & nIn) > 0){
                m_nMode &= (~nIn);
        }
	}
	
	static public int GetMapLayerStatus()
	{
		return m_nMode;
	}
	
	public void setNaviRouteBook(boolean IsNaviRouteBook){
		m_nISNaviRouteBook = IsNaviRouteBook;
	}

	public boolean getNaviRouteBook(){
		return m_nISNaviRouteBook;
	}

	public void SetNaviStopTrace(long ms_timeStopTrace){
		m_nTimeStopTrace = ms_timeStopTrace;
	}

	public long getNaviStopTrace(){
		return m_nTimeStopTrace;
	}

    public void SetNaviStatus(int nStatusNumber){
        m_nNaviStateNumber = nStatusNumber;
    }

    public int getNaviStatus(){
        return m_nNaviStateNumber;
    }

    public HashMap<Integer, ArrayList<PoiBase>> getPoiBaseList() {
        return m_poiBaseList;
    }

    public String getPoiErrorUploadStr() {
        return m_nPoiErrorUploadStr;
    }

    public void setPoiErrorUploadStr(String PoiErrorUploadStr) {
        this.m_nPoiErrorUploadStr = PoiErrorUploadStr;
    }

	public void setIsNavi(boolean isNavi){
		m_isNavi = isNavi;
	}

	public boolean getIsNavi(){
		return m_isNavi;
	}

    public void setPoiMaxId(int maxid){
        m_PoiMaxId = maxid;
    }

    public int getPoiMaxId(){
        return m_PoiMaxId;
    }

    public void setBusRouteLine(int busRouteLine){
        m_BusRouteLine = busRouteLine;
    }

    public int getBusRouteLine(){
        return m_BusRouteLine;
    }

    public void setPoiListType(int PoiListType){
        m_PoiListType = PoiListType;
    }

    public int getPoiListType(){
        return m_PoiListType;
    }

    /**
     * Clamps the index into the list for type, records it, makes type current, then publishes the
     * chosen POI. For a list of size 5, 7 becomes 4 and -3 becomes 0. It returns false when there
     * are no lists, no list for type, or an empty list.
     */
    public boolean setPoiListItem(int PoiListItem,int type){
        if(m_poiBaseList == null)
            return false;
        if(m_PoiListItem == null)
            this.m_PoiListItem = new HashMap<Integer,Integer>();
        // Assigned before the list check below, so the current type changes even when the method
        // returns false.
        this.m_PoiListType = type;
        if(m_poiBaseList.get(type) == null)
            return false;
        if(PoiListItem < m_poiBaseList.get(type).size() && PoiListItem >= 0)
            this.m_PoiListItem.put(type, PoiListItem);
        else if(PoiListItem < 0)
            this.m_PoiListItem.put(type,0);
        else
            this.m_PoiListItem.put(type, m_poiBaseList.get(type).size()-1);

        // -1 reads the list for m_PoiListType, which equals type after the assignment above.
        ArrayList<PoiBase> poiArray = this.getPoiBaseList(-1);
        if(poiArray == null || (poiArray != null && poiArray.size() == 0 )){
            MainInfo.GetInstance().setPoiBase(null);
            return false;
        }else{
            int index = getPoiListItem(this.getPoiListType());
            if(index < 0 || index > poiArray.size() - 1){
                MainInfo.GetInstance().setPoiBase(null);
                return false;
            }
            PoiBase poi = poiArray.get(index);
            MainInfo.GetInstance().setPoiBase(poi);
            // The map animates to the selected POI and is then redrawn.
            MainInfo.GetInstance().GetMap().getController().animateTo(new MapCoordinate(poi.x,poi.y));
            MainInfo.GetInstance().GetMap().postInvalidate();

        }

        return true;
    }

    public int getPoiListItem(int type){
        // A missing map or entry yields 0, the same as selecting the first item.
        if(this.m_PoiListItem == null || this.m_PoiListItem.get(type) == null)
            return 0;
        return this.m_PoiListItem.get(type);
    }

    public void AddPOI(PoiBase poi)
	{
        m_poiBase = poi;
	}

    public void ClearCurPOI(){
        m_poiBase = null;
    }


    public void setNorth(boolean isNorth){
        m_bisNorth = isNorth;

    }
    
    public boolean getNorth(){
    	return m_bisNorth;
    }
	
	public void SetGPSPoint(MapCoordinate coorGPS)
	{
		m_bGPS = true;
		m_CoorMyPos = coorGPS;
	}

    static boolean updateCurPosition(int nX, int nY)
    {
        return false;
    }
	
	public void SetPosAccuracy(float fltAccuracy)
	{
        // Math.round on a float returns an int, so 12.6 becomes 13 and 12.4 becomes 12.
        // GetPosAccuracy returns that whole number widened to float.
        this.fltPosAccuracy = Math.round(fltAccuracy);
	}

    public float GetPosAccuracy()
    {
        return this.fltPosAccuracy;
    }

    public void SelectSetIndex(int index){
        // In bus-route-list mode the index goes to m_BusRouteLinePoi, which getSelectIndex does
        // not return.
        if ((MapStatus.GetMapStatus()&(MapStatus.MAP_MODE_BUSROUTELIST))> 0){
            this.m_BusRouteLinePoi = index;
        }else{
            this.m_nIndex = index;
        }
    }

    public int getSelectIndex(){
        return this.m_nIndex;
    }

    public void SetNaviCurSpeed(int nSpeed){
        this.m_iSpeed = nSpeed;
    }

    public int getNaviCurSpeed(){
        return m_iSpeed;
    }

	public void setPOIListBase(ArrayList<PoiBase> poiBase,int PoiListItem){
		if(m_poiBaseList == null)
			m_poiBaseList = new HashMap<Integer, ArrayList<PoiBase>>();
		// A new list is stored only for type 0, type 6, or a type that has no list yet. For any
		// other type that already has a list, the call changes nothing, not even the selection.
		if(m_PoiListType == POILIST_TYPE_BASE_ID || m_PoiListType == POILIST_TYPE_POI || m_poiBaseList.get(m_PoiListType)==null){
            ArrayList<PoiBase> poiArray = new ArrayList<PoiBase>();
            for(int i = 0;i<poiBase.size();i++){
                PoiBase poi = poiBase.get(i);
                // The caller's objects are renumbered in place. With m_PoiMaxId at 1, three POIs
                // get ids 1, 2 and 3, and the counter ends at 4.
                poi.id = m_PoiMaxId ++;
                poiArray.add(poi);
            }
			m_poiBaseList.put(m_PoiListType, poiArray);
			setPoiListItem(PoiListItem, m_PoiListType);
		}
	}

    public void ClearPoiListBase(int type){
        if(m_poiBaseList != null){
            // -1 drops every list, but the selections in m_PoiListItem are left as they are.
            if(type == -1)
                m_poiBaseList.clear();
            else if(m_poiBaseList.get(type) != null)
                m_poiBaseList.remove((Integer)type);
        }
    }

	public void setPOILIstSuper(PoiBase poi){
	    if(m_poiBaseList == null)
            m_poiBaseList = new HashMap<Integer, ArrayList<PoiBase>>();
        // A copy with a fresh id is made. The id is used up even when no branch below matches and
        // the copy is dropped.
        PoiBase poi_temp = new PoiBase(poi.name,poi.address,poi.tel,poi.x,poi.y,m_PoiMaxId);
        m_PoiMaxId++;
        // Each branch needs both the layer bit set in m_nMode and the matching current list type.
        // The pairs are COLLECTION with 1, HISTORY with 2, SKIFIELD with 3, TABLE_POINT with 4,
        // BARBECUE with 5, RESULT with 0 and POI with 6.
        if((m_nMode&MapData.MAP_LAYER_TYPE_COLLECTION)>0 && m_PoiListType == POILIST_TYPE_COLLECTION ){
            ArrayList<PoiBase> poiArray = m_poiBaseList.get(POILIST_TYPE_COLLECTION);
            if(poiArray == null)
                poiArray = new ArrayList<PoiBase>();
            poiArray.add(poi_temp);
            m_poiBaseList.put(POILIST_TYPE_COLLECTION,poiArray);
        }else if((m_nMode&MapData.MAP_LAYER_TYPE_HISTORY)>0 && m_PoiListType == POILIST_TYPE_HISTORY){
            ArrayList<PoiBase> poiArray = m_poiBaseList.get(POILIST_TYPE_HISTORY);
            if(poiArray == null)
                poiArray = new ArrayList<PoiBase>();
            poiArray.add(poi_temp);
            m_poiBaseList.put(POILIST_TYPE_HISTORY,poiArray);
        }else if((m_nMode&MapData.MAP_LAYER_TYPE_SKIFIELD)>0 && m_PoiListType == POILIST_TYPE_SKIFIFLD){
            ArrayList<PoiBase> poiArray = m_poiBaseList.get(POILIST_TYPE_SKIFIFLD);
            if(poiArray == null)
                poiArray = new ArrayList<PoiBase>();
            poiArray.add(poi_temp);
            m_poiBaseList.put(POILIST_TYPE_SKIFIFLD,poiArray);
        }else if((m_nMode&MapData.MAP_LAYER_TYPE_TABLE_POINT)>0 && m_PoiListType == POILIST_TYPE_TABLE){
            ArrayList<PoiBase> poiArray = m_poiBaseList.get(POILIST_TYPE_TABLE);
            if(poiArray == null)
                poiArray = new ArrayList<PoiBase>();
            poiArray.add(poi_temp);
            m_poiBaseList.put(POILIST_TYPE_TABLE,poiArray);
        }else if((m_nMode&MapData.MAP_LAYER_TYPE_BARBECUE)>0 && m_PoiListType == POILIST_TYPE_BARBECUE){
            ArrayList<PoiBase> poiArray = m_poiBaseList.get(POILIST_TYPE_BARBECUE);
            if(poiArray == null)
                poiArray = new ArrayList<PoiBase>();
            poiArray.add(poi_temp);
            m_poiBaseList.put(POILIST_TYPE_BARBECUE,poiArray);
        } else if((m_nMode&MapData.MAP_LAYER_TYPE_RESULT)>0 && m_PoiListType == POILIST_TYPE_BASE_ID){
            ArrayList<PoiBase> poiArray = m_poiBaseList.get(POILIST_TYPE_BASE_ID);
            if(poiArray == null)
                poiArray = new ArrayList<PoiBase>();
            poiArray.add(poi_temp);
            m_poiBaseList.put(POILIST_TYPE_BASE_ID,poiArray);
        }else if((m_nMode&MapData.MAP_LAYER_TYPE_POI)>0 && m_PoiListType == POILIST_TYPE_POI){
            ArrayList<PoiBase> poiArray = m_poiBaseList.get(POILIST_TYPE_POI);
            if(poiArray == null)
                poiArray = new ArrayList<PoiBase>();
            poiArray.add(poi_temp);
            m_poiBaseList.put(POILIST_TYPE_POI,poiArray);
        }


    }

    public PoiBase getPoiBubberData(PoiBase poi){
	    if(poi == null)
            return null;
        MainInfo.GetInstance().GetMap();
        // The lists are read from the MapData held by MainInfo, while the type and index that are
        // found are written to this object's fields.
        MapData oMapData = MainInfo.GetInstance().GetMapData();
        HashMap<Integer, ArrayList<PoiBase>> poiBase = oMapData.getPoiBaseList();
        if(poiBase == null)
            return null;
        PoiBase base = null;
        // every list is searched; a later match overrides an earlier one
        Iterator<Map.Entry<Integer,ArrayList<PoiBase>>> iter = poiBase.entrySet().iterator();
        // When an id appears in several lists, which match wins depends on HashMap iteration
        // order.
        while(iter.hasNext()){
            Map.Entry<Integer,ArrayList<PoiBase>> entry = iter.next();
            Object key = entry.getKey();
            ArrayList<PoiBase> val = entry.getValue();
            if(val != null){
                for(int i = 0;i<val.size();i++){
                    PoiBase poi_temp = val.get(i);
                    if(poi_temp.id == poi.id){
                        base = poi_temp;
                        // The matching list's type becomes current, so getPoiBaseList(-1)
                        // afterwards returns that list.
                        m_PoiListType = Integer.parseInt(String.valueOf(key));
                        // m_PoiListItem can be null here if setPoiListItem was never called
                        // on this object, so it is created here when needed.
                        if(this.m_PoiListItem == null)
                            this.m_PoiListItem = new HashMap<Integer,Integer>();
                        this.m_PoiListItem.put(m_PoiListType,i);
                        break;
                    }
                }
            }
        }
        return base;
    }

	public ArrayList<PoiBase> getPoiBaseList(int type){
		// Creating the map here means getPoiBaseList() is non-null after any call to this method.
		// The returned list itself can still be null.
		if(m_poiBaseList == null)
			m_poiBaseList = new HashMap<Integer, ArrayList<PoiBase>>();
        ArrayList<PoiBase> poiArray = null;
        // A negative type reads the list for the current list type.
        if(type >= 0)
            poiArray = m_poiBaseList.get(type);
        else
            poiArray = m_poiBaseList.get(m_PoiListType);
		return poiArray;
	}

	public void ExchangePoints()
	{
		if (m_PoiBaseStart == null || m_PoiBaseEnd == null ) 
			return;
		
		PoiBase poTemp = null;
		// The POIs are swapped, but the coordinate objects are not. Their x and y are overwritten
		// in place from the swapped POIs, so both objects must already exist, and anyone holding
		// them sees the new values.
		poTemp = m_PoiBaseEnd;
		m_PoiBaseEnd = m_PoiBaseStart;
		m_PoiBaseStart = poTemp;
		
		m_CoorStart.x = m_PoiBaseStart.x ;
		m_CoorStart.y = m_PoiBaseStart.y;
		
		m_CoorEnd.x = m_PoiBaseEnd.x;
		m_CoorEnd.y = m_PoiBaseEnd.y;
	}

    public int[] getPoiID(){
        return this.m_poiId;
    }

	public void SetShowRoute(boolean bIn) {
		m_bShowRoute = bIn;
	}
	
	public void DeleteStartPoint()
	{
		m_CoorStart = null;
		m_PoiBaseStart = null;
	}
	
	
	public void DeleteEndPoint()
	{
		m_CoorEnd = null;
		m_PoiBaseEnd = null;
	}
	
	public void DeletePrePoint()
	{
		m_PrePoiBaseEnd = null;
		m_PrePoiBaseStart = null;
		
		m_PreCoorStart = null;
		m_PreCoorEnd = null;
	}
	
	public void SetPrePoint(PoiBase PoiBaseStart, PoiBase PoiBaseEnd)
	{

		// New objects are built from the fields, so later changes to the arguments do not reach
		// the saved copies. A null argument keeps the earlier saved point.
		if(PoiBaseStart != null){
            m_PrePoiBaseStart = new PoiBase(PoiBaseStart.name,PoiBaseStart.address,PoiBaseStart.tel,PoiBaseStart.x,PoiBaseStart.y);
            m_PreCoorStart = new MapCoordinate(PoiBaseStart.x, PoiBaseStart.y);
        }

		if(PoiBaseEnd != null){
            m_PrePoiBaseEnd = new PoiBase(PoiBaseEnd.name,PoiBaseEnd.address,PoiBaseEnd.tel,PoiBaseEnd.x,PoiBaseEnd.y);
            m_PreCoorEnd = new MapCoordinate(PoiBaseEnd.x, PoiBaseEnd.y);
        }
	}

	public void SetEndPoint(MapCoordinate point)
	{
		HelloMap m_Map = MainInfo.GetInstance().GetMap();
		// A null point means the current map center, which MapGetCenter fills in.
		if(point == null){
			point = new MapCoordinate();
            m_Map.MapGetCenter(point);
		}
		
		if (m_CoorEnd == null) {
			m_CoorEnd = new MapCoordinate();
		}
		// The end point is replaced when x or y differs from the stored one. A fresh end starts
		// from a default MapCoordinate.
		if (m_CoorEnd.x != point.x || m_CoorEnd.y != point.y) {
			// The caller's object is stored directly, not copied.
			m_CoorEnd = point;
			if (m_PoiBaseEnd != null) {
				m_PoiBaseEnd = null;
			}

			// The end POI is rebuilt at the new coordinates with a fixed name and no address or
			// phone, and m_bSetEnd records that an end has been set.
			m_PoiBaseEnd = new PoiBase("我的位置", null, null, m_CoorEnd.x,
					m_CoorEnd.y);
			m_bSetEnd = true;
		}
	}
	
	public  PoiBase  GetEndPointPOI()
	{
		return m_PoiBaseEnd;
	}
	public  PoiBase  GetStartPointPOI()
	{
		return m_PoiBaseStart;
	}
	
	public  MapCoordinate  GetStartPoint()
	{
		return m_CoorStart;
	}
	
	public  MapCoordinate  GetEndPoint()
	{
		return m_CoorEnd;
	}
	
	public PoiBase  GetPreEndPointPOI()
	{
		return m_PrePoiBaseEnd;
	}
	public PoiBase  GetPreStartPointPOI()
	{
		return m_PrePoiBaseStart;
	}
	public MapCoordinate  GetPreStartPoint()
	{
		return m_PreCoorStart;
	}
	public MapCoordinate  GetPreEndPoint()
	{
		return m_PreCoorEnd;
	}
	
	/**
	 * Set by SetGPSPoint. ClearMapData leaves it in place.
	 */
	public MapCoordinate GetCurPos()
	{
		return m_CoorMyPos;	
	}
	
	public MapCoordinate GetCurPosNavi()
	{
		return m_CoorMyPosNavi;
	}
	
	public void SetCurPosNavi(MapCoordinate coorPosNavi)
	{
		m_CoorMyPosNavi = coorPosNavi;
	}

	public void setImageShow(boolean isShow){
		this.m_nImageShow = isShow;
	}

	public boolean getImageShow(){
		return this.m_nImageShow;
	}

	public void SetImageSet(boolean imageSet){
		this.m_nImageSet = imageSet;
	}

	public boolean GetImageSet(){
		return this.m_nImageSet;
	}

	public String getSetDestClassName() {
		return m_sSetDestClassName;
	}

	public void setSetDestClassName(String m_sSetDestClassName) {
		this.m_sSetDestClassName = m_sSetDestClassName;
	}

	public void SetGnaviMemberIndex(int index){
		m_nGnaviMemberIndex = index;
	}

	public int GetGnaviMemberIndex(){
		return m_nGnaviMemberIndex;
	}

	/**
	 * Saves the navigation view values that ClearNaviMapStatus resets to -1.
	 */
	public void SetNaviPreStatus(double rule,float preAngle,float preRotate){
		this.m_nNaviPreRule = rule;
		this.m_nNaviPreAngle = preAngle;
		this.m_nNaviPreRotate = preRotate;
	}

	public double getNaviPreRule(){
		return m_nNaviPreRule;
	}

	public float getNaviPreAngle(){
		return m_nNaviPreAngle;
	}

	public float getNaviPreRotate(){
		return m_nNaviPreRotate;
	}
}
