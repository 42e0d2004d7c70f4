/*
 * Keeps a ladder of zoom steps and a current position on it. Each step pairs a zoom value with a
 * scale. The constructor and reloadZoomConf read zoomconf.xml from datadir in two passes. The
 * first pass builds the value and scale tables. After a rewind, the second pass fills the four
 * per-grade default indexes. If the file is missing, init supplies a built-in 16-step ladder. The
 * tables and counts are static, so every instance shares the last loaded ladder. zoomIn, zoomOut
 * and setZoomIndex move along whole steps, while setZoomVal sets a free value and maps it to its
 * nearest step.
 */
package com.evleria.maplet.mapex;

import android.util.Log;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MapZoomer {
	/**
	 * Current zoom value; after setZoomVal it can sit between two steps, unlike the index and
	 * scale.
	 */
	private float m_iZoomVal;
	private int m_iZoomIndex;
	private int m_iZoomScale;
	/**
	 * Static ladder that any instance's load, or setZoomValArray, replaces for all instances;
	 * index 0 is treated as the lowest value and the last index as the highest.
	 */
	private static int[] m_piZoomVal;
	
	private static final int DEFAULT_ZOOM_INDEX = 3;
	/**
	 * Four-entry array owned by the caller and filled in place with per-grade default zoom
	 * indexes; reloadZoomConf writes to it again.
	 */
	private int[] m_piMapGradeZoomIndex;
	
	private static int[] m_piZoomScale;
	private static int MAXZOOMLEVEL = 15;
	private static int ZOOMCNT = MAXZOOMLEVEL+1;
	
	private String datadir;
	
	public MapZoomer(String datadir, int[] piMapGradeZoomIndex, int zoom){
		
		this.datadir = datadir;
		
		m_piMapGradeZoomIndex = piMapGradeZoomIndex;
		
		String zoomconffilepath = datadir + "zoomconf.xml";
		
		try{
			// A missing file throws FileNotFoundException here, which skips parsing and falls back
			// to init.
			RandomAccessFile conf = new RandomAccessFile(zoomconffilepath, "r");
			
			ArrayList<Integer> arrZoomVal = new ArrayList<Integer>();			
			ArrayList<Integer> arrZoomScale = new ArrayList<Integer>();
			
			String strLine = null;
			String[] splitItem = null;
			boolean bOldConf = true;
			try {
				while(true)
				{					
					strLine = conf.readLine();
					if(strLine==null) break;
					if(strLine.length()<=0) continue;
					// The line is split on double quotes, so for index="a" value="b" scale="c" the
					// pieces 1, 3 and 5 are a, b and c; the index is dropped.
					if(strLine.matches(".*index.*value.*"))//包含了 index+value+scale
					{
						splitItem = strLine.split("\"");
						//索引，不需要
						arrZoomVal.add(new Integer(splitItem[3]));
						arrZoomScale.add(new Integer(splitItem[5]));
					}
				}
				
				//从xml中读取zoom参数结束
				ZOOMCNT = arrZoomVal.size();
				MAXZOOMLEVEL = ZOOMCNT - 1;
				// With no matching lines ZOOMCNT becomes 0 and the tables keep their previous
				// content, or stay null, which is handled further down.
				if(ZOOMCNT>0)
				{
					//zoom 等级
					m_piZoomVal = new int[ZOOMCNT];
					for(int i=0;i<ZOOMCNT;i++)
					m_piZoomVal[i] = arrZoomVal.get(i);
					//各个等级对应的比例尺
					m_piZoomScale = new int[ZOOMCNT];
					for(int i=0;i<ZOOMCNT;i++)
						m_piZoomScale[i] = arrZoomScale.get(i);					
				}
				// Rewinds so the second pass can find the grade line wherever it appears.
				conf.seek(0);
				
				//从xml中读取各级别地图默认zoom等级
				while(true)
				{					
					strLine = conf.readLine();
					if(strLine==null) break;
					if(strLine.length()<=0) continue;
					if(strLine.contains("map-grade-zoom-index"))
					{
						splitItem = strLine.split("\"");
						// Quoted pieces 1, 3, 5 and 7 of the line give the indexes for grades 0 to
						// 3.
						piMapGradeZoomIndex[0] = new Integer(splitItem[1]);
						piMapGradeZoomIndex[1] = new Integer(splitItem[3]);
						piMapGradeZoomIndex[2] = new Integer(splitItem[5]);
						piMapGradeZoomIndex[3] = new Integer(splitItem[7]);						
						bOldConf = false;
						break;
					}
				}
				
				// For a 16-step ladder these defaults are 15, 10, 5 and 1.
				if(bOldConf)
				{
					//默认0级别全图，1,2,3级别支持的显示范围由全图往内缩
					//全图用最小的zoom level
					piMapGradeZoomIndex[0] = ZOOMCNT-1;
					piMapGradeZoomIndex[1] = ZOOMCNT*2/3;
					piMapGradeZoomIndex[2] = ZOOMCNT/3;
					piMapGradeZoomIndex[3] = 1;		
				}
			}
			catch(EOFException e){
			 }
			catch(IOException e){
			}
			finally{
				try{
					conf.close();
				} catch(IOException e){e.printStackTrace();}			
			}
			
			Log.d("Maper3", "ZoomConf Inited");
			
		} catch(FileNotFoundException ef){
			init();
			Log.e("Maper3", "ZoomConf Not Found!!");
		}
		// A requested zoom of 0 selects the default index 3, so index 0 cannot be chosen through
		// the constructor.
		if(zoom==0)
			m_iZoomIndex = DEFAULT_ZOOM_INDEX;
		else
			m_iZoomIndex = zoom;
		
		// Catches a file that opened but held no step lines, leaving the tables never built.
		if(m_piZoomVal==null||m_piZoomScale==null)
			init();
		m_iZoomVal = m_piZoomVal[m_iZoomIndex];
		m_iZoomScale = m_piZoomScale[m_iZoomIndex];
	}
	
	public static void setZoomValArray(int[] zva)
	{
		// Resets the count and the top level from the new array; the scale table is left as it
		// was.
		if(zva!=null){m_piZoomVal = zva;ZOOMCNT = zva.length;MAXZOOMLEVEL = ZOOMCNT-1;}
	}
	
	/**
	 * Copies only the position, because the tables are already shared statically.
	 */
	public void copyStat(MapZoomer mapzoomer){
		m_iZoomVal = mapzoomer.m_iZoomVal;
		m_iZoomIndex = mapzoomer.m_iZoomIndex;
		m_iZoomScale = mapzoomer.m_iZoomScale;
	}
	
	/**
	 * Steps one index down, toward m_piZoomVal[0]; returns false at index 0 and changes nothing.
	 */
	public boolean zoomIn(){
		if(m_iZoomIndex <= 0)
			return false;
		else
		{
			m_iZoomIndex--;
			m_iZoomVal = m_piZoomVal[m_iZoomIndex];
			m_iZoomScale = m_piZoomScale[m_iZoomIndex];
			return true;
		}
	}
	
	public boolean zoomOut(){
		if(m_iZoomIndex >= MAXZOOMLEVEL)
			return false;
		else
		{
			m_iZoomIndex++;
			m_iZoomVal = m_piZoomVal[m_iZoomIndex];
			m_iZoomScale = m_piZoomScale[m_iZoomIndex];
			return true;
		}
	}
	
	public boolean setZoomIndex(int zoomindex)
	{
		// Clamps the request to 0..MAXZOOMLEVEL; true means the index actually changed.
		if(zoomindex>MAXZOOMLEVEL)
		{
			zoomindex = MAXZOOMLEVEL;
		}
		else if(zoomindex<0)
		{
			zoomindex = 0;
		}
		if(zoomindex == m_iZoomIndex)
			return false;
		else
		{
			m_iZoomIndex = zoomindex;
			m_iZoomVal = m_piZoomVal[m_iZoomIndex];
			m_iZoomScale = m_piZoomScale[m_iZoomIndex];
			return true;
		}
	}

	//用户连续自定义当前zoom值
	public boolean setZoomVal(float val)
	{
		// Values outside the ladder are rejected and leave the state untouched.
		if((val<m_piZoomVal[0]||val>m_piZoomVal[m_piZoomVal.length-1]))
			return false;
		
		int i=0;
		int zoomindex = 0;
		for(;i<m_piZoomVal.length;i++)
		{
			// Finds the first step at or above val, then keeps whichever neighbour is nearer, with
			// ties going to the lower one. With the default ladder, val 20 hits i=4 (32): dz1=4
			// and dz2=12, so the index is 3. For val 30, dz1=14 and dz2=2, so the index is 4.
			if(val<=m_piZoomVal[i])
			{
				if(i==0)
					zoomindex = i;
				else
				{//取大小较为接近的index
					float dz1 = val-m_piZoomVal[i-1];
					float dz2 = m_piZoomVal[i]-val;						
					if(dz1>dz2)
						zoomindex = i;
					else
						zoomindex = i-1;
				}
				break;
			}
		}
		if(zoomindex<0) zoomindex=0;
		if(zoomindex>m_piZoomVal.length)
			zoomindex = m_piZoomVal.length-1;
		
		m_iZoomIndex = zoomindex;
		m_iZoomVal = val;
		m_iZoomScale = m_piZoomScale[m_iZoomIndex];
		
		// Snaps near the ends. At the bottom the distance must be within 0.05. At the top it must
		// be within the top value shifted right by 5: for 65536 that is 2048, so 64000 snaps to
		// 65536.
		if(m_iZoomIndex==0)
		{
			//当在最小索引时，距离小于0.05，则用改index指定值
			if(m_iZoomVal-m_piZoomVal[0]<=0.05)
				m_iZoomVal = m_piZoomVal[0];
		}
		else if((m_piZoomVal.length-1==m_iZoomIndex)&&
				(m_piZoomVal[m_piZoomVal.length-1]-m_iZoomVal<=m_piZoomVal[m_piZoomVal.length-1]>>5))
		{//当在最大索引且距离小于 1/32时，则用该index指定值
			m_iZoomVal = m_piZoomVal[m_piZoomVal.length-1];
		}
		
		return true;
	}
	
	public int getZoomIndex(){return m_iZoomIndex;};	
	public float getZoomVal(){return m_iZoomVal;};
	public int getZoomScale(){return m_iZoomScale;};
	
	/**
	 * Returns the next larger step value. Between the last two steps it returns the top value, and
	 * at the top it returns -1; any exception also yields the top value.
	 */
	public float getOutZoomVal()
	{
		try
		{
			if(m_iZoomIndex<m_piZoomVal.length-1)
				return m_piZoomVal[m_iZoomIndex+1];
			else if(m_iZoomVal<m_piZoomVal[m_piZoomVal.length-1])
				return m_piZoomVal[m_piZoomVal.length-1];
			else
				return -1;
		}
		catch(Exception e)
		{
			return m_piZoomVal[m_piZoomVal.length-1];
		}
	}
	/**
	 * Mirror of getOutZoomVal toward the smallest step, returning -1 once the value equals the
	 * lowest step.
	 */
	public float getInZoomVal()
	{
		try
		{
			if(m_iZoomIndex>0)
				return m_piZoomVal[m_iZoomIndex-1];
			else if(m_iZoomVal>m_piZoomVal[0])
				return m_piZoomVal[0];
			else
				return -1;
		}
		catch(Exception e)
		{
			return m_piZoomVal[0];
		}
	}
	
	int getMaxZoom()
	{
		return m_piZoomVal[m_piZoomVal.length-1];
	}
	int getMinZoom()
	{
		return m_piZoomVal[0];		
	}
	
	public int getZoomCnt(){return ZOOMCNT;};
	
	/**
	 * Compares the free value rather than the index, so it stays true at index 0 while the value
	 * sits above the lowest step.
	 */
	public boolean canZoomIn(){
		if(m_iZoomVal > m_piZoomVal[0])
			return true;	
		return false;
	}
	public boolean canZoomOut(){
		if(m_iZoomVal < m_piZoomVal[m_piZoomVal.length-1])
			return true;	
		return false;
	}
	
	/**
	 * Runs the same two passes as the constructor, but writes the grade indexes into the stored
	 * array and re-fits the current value to the new ladder.
	 */
	public void reloadZoomConf(){
		String zoomconffilepath = datadir + "zoomconf.xml";
		
		RandomAccessFile conf = null;
		try{
			conf = new RandomAccessFile(zoomconffilepath, "r");
			ArrayList<Integer> arrZoomVal = new ArrayList<Integer>();			
			ArrayList<Integer> arrZoomScale = new ArrayList<Integer>();
			
			String strLine = null;
			String[] splitItem = null;
			boolean bOldConf = true;
			try {
				while (true) {
					strLine = conf.readLine();
					if (strLine == null)
						break;
					if (strLine.length() <= 0)
						continue;
					if (strLine.matches(".*index.*value.*"))// 包含了 index+value+scale
					{
						splitItem = strLine.split("\"");
						// 索引，不需要
						arrZoomVal.add(new Integer(splitItem[3]));
						arrZoomScale.add(new Integer(splitItem[5]));
					}
				}

				ZOOMCNT = arrZoomVal.size();
				MAXZOOMLEVEL = ZOOMCNT - 1;
				if (ZOOMCNT > 0) {
					m_piZoomVal = new int[ZOOMCNT];
					for (int i = 0; i < ZOOMCNT; i++)
						m_piZoomVal[i] = arrZoomVal.get(i);
					m_piZoomScale = new int[ZOOMCNT];
					for (int i = 0; i < ZOOMCNT; i++)
						m_piZoomScale[i] = arrZoomScale.get(i);
				}
				// Re-fits the current value to the new ladder; if the value falls outside it,
				// setZoomVal returns false and the old index and scale remain.
				setZoomVal(m_iZoomVal);

				conf.seek(0);
				// 从xml中读取各级别地图默认zoom等级
				while (true) {
					strLine = conf.readLine();
					if (strLine == null)
						break;
					if (strLine.length() <= 0)
						continue;
					if (strLine.contains("map-grade-zoom-index")) {
						splitItem = strLine.split("\"");
						m_piMapGradeZoomIndex[0] = new Integer(splitItem[1]);
						m_piMapGradeZoomIndex[1] = new Integer(splitItem[3]);
						m_piMapGradeZoomIndex[2] = new Integer(splitItem[5]);
						m_piMapGradeZoomIndex[3] = new Integer(splitItem[7]);
						bOldConf = false;
						break;
					}
				}

				if (bOldConf) {
					m_piMapGradeZoomIndex[0] = ZOOMCNT - 1;
					m_piMapGradeZoomIndex[1] = ZOOMCNT * 2 / 3;
					m_piMapGradeZoomIndex[2] = ZOOMCNT / 3;
					m_piMapGradeZoomIndex[3] = 1;
				}
			} catch (EOFException e) {
			} catch (IOException e) {
			} finally {
				try {
					conf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Log.d("Maper3", "ZoomConf Inited");

		} catch (FileNotFoundException ef) {
			init();
			Log.e("Maper3", "ZoomConf Not Found!!");
		}
	}
	
	/**
	 * Overwrites the shared tables and counts, and the grade array, with a fixed 16-step ladder in
	 * which each value doubles from 2 to 65536.
	 */
	private void init()
	{
		ZOOMCNT = 16;
		MAXZOOMLEVEL = ZOOMCNT-1;
		m_piZoomVal = new int[ZOOMCNT];
		m_piZoomScale = new int[ZOOMCNT];
		
		m_piZoomVal[0] = 2;
		m_piZoomVal[1] = 4;
		m_piZoomVal[2] = 8;
		m_piZoomVal[3] = 16;
		m_piZoomVal[4] = 32;
		m_piZoomVal[5] = 64;
		m_piZoomVal[6] = 128;
		m_piZoomVal[7] = 256;
		m_piZoomVal[8] = 512;
		m_piZoomVal[9] = 1024;
		m_piZoomVal[10] = 2048;
		m_piZoomVal[11] = 4096;
		m_piZoomVal[12] = 8192;
		m_piZoomVal[13] = 16384;
		m_piZoomVal[14] = 32768;
		m_piZoomVal[15] = 65536;
	
		m_piZoomScale[0] = 10;
		m_piZoomScale[1] = 25;
		m_piZoomScale[2] = 50;
		m_piZoomScale[3] = 100;
		m_piZoomScale[4] = 250;
		m_piZoomScale[5] = 500;
		m_piZoomScale[6] = 1000;
		m_piZoomScale[7] = 2000;
		m_piZoomScale[8] = 5000;
		m_piZoomScale[9] = 10000;
		m_piZoomScale[10] = 20000;
		m_piZoomScale[11] = 40000;
		m_piZoomScale[12] = 60000;
		m_piZoomScale[13] = 100000;
		m_piZoomScale[14] = 200000;
		m_piZoomScale[15] = 500000;
		
		// With 16 steps the grade defaults are 15, 10, 5 and 1.
		m_piMapGradeZoomIndex[0] = ZOOMCNT-1;
		m_piMapGradeZoomIndex[1] = ZOOMCNT*2/3;
		m_piMapGradeZoomIndex[2] = ZOOMCNT/3;
		m_piMapGradeZoomIndex[3] = 1;
	}
	
}
