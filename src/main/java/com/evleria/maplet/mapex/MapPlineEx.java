/*
 * Holds a polyline as integer longitude and latitude vertex arrays, along with an envelope that
 * receives every vertex through ext2inc and screen-coordinate arrays sized to the vertex count.
 * The class itself never fills the screen arrays. Four constructors set the same fields from raw
 * arrays, from a buffer that stores the config type before the points, from a byte array that
 * stores it after them, or from an existing MapPline whose arrays are shared rather than copied.
 * merge joins another polyline of the same config type at a shared endpoint, keeps the joint
 * vertex once, and resizes the screen arrays to the new count.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapPline;
import com.evleria.maplet.tools.ByteBuffer;

public class MapPlineEx extends MapPline implements MapObjEx
{
	
	@Override
	public MapEnvelope getEnvelope() {
		return m_Envelope;
	}
	
	
   /**
    * Each constructor except the no-argument one sizes these arrays to the vertex count, and merge
    * does the same. Their values are only the Java default of zero until other code writes them.
    */
   public short[] m_pScreenX; //屏幕坐标
   public short[] m_pScreenY;
   public MapEnvelope m_Envelope;//外接矩形
   public int m_iScrCoorLength; //屏幕坐标长度
   
   public MapPlineEx()
   {
   }
   
   /**
    * 构造MapPlineEx
    * @param coorx 经度纬度x坐标
    * @param coory 经度纬度y坐标
    * @param info  道路信息
    * @param confType 配置类型
    * @param dir      行驶方向
    */
   public MapPlineEx(int[] coorx, int[] coory, String info, int confType,
         int dir)
   {
      // The envelope must exist before the loop below passes points into it.
      m_Envelope = new MapEnvelope();
      
      m_iConfType = confType;
      m_iDirection = (byte) dir;
      m_pLonLatx = coorx;
      m_pLonLaty = coory;
      m_pName = info;
      // The screen arrays are sized from the two inputs separately, but the loop walks
      // coorx.length and indexes coory with it. So coory must be at least as long as coorx.
      m_pScreenX = new short[coorx.length];
      m_pScreenY = new short[coory.length];
      for (int i = 0; i < coorx.length; i++)
      {
         m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
      }
   }
   
   /**
    * 构造MapPlineEx
    * @param myBuffer 缓冲区
    */
   public MapPlineEx(ByteBuffer myBuffer)
   {
      // Buffer layout read here: a short config type, a short vertex count, then count pairs of
      // int x followed by int y, then one length value and a string of that length.
      m_iConfType = myBuffer.getShort();
      int coorlength = myBuffer.getShort();
      m_pScreenX = new short[coorlength];
      m_pScreenY = new short[coorlength];
      
      m_Envelope = new MapEnvelope();
      m_pLonLatx = new int[coorlength];
      m_pLonLaty = new int[coorlength];
      for (int i = 0; i < coorlength; i++)
      {
         m_pLonLatx[i] = myBuffer.getInt();
         m_pLonLaty[i] = myBuffer.getInt();
         m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
      }
      
      // When the length read is zero or less, no string is read and m_pName keeps its prior value.
      int namelength = myBuffer.get();
      if (namelength > 0)
         m_pName = myBuffer.getUNIString(namelength);
   }
   /**
    * 构造MapPlineEx
    * @param mapid  地图id
    * @param linkid 地图linkid
    * @param data  地图数据
    */
   public MapPlineEx(int mapid,int linkid,byte data[])
   {
	   m_Envelope = new MapEnvelope();
	   
	   // Byte array layout read here: a short vertex count, then count pairs of int x and int y,
	   // then a short config type. Neither a name nor a direction is read from it.
	   ByteBuffer buf=ByteBuffer.wrap(data);
	   // x,y坐标数量
	   int coorlength = buf.getShort();
	   m_pLonLatx=new int[coorlength];
	   m_pLonLaty=new int[coorlength];
	   for (int i = 0; i < coorlength; i++)
	   {
	         m_pLonLatx[i] = buf.getInt();
	         m_pLonLaty[i] = buf.getInt();
	         m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
	   }
	   
	   // 配置类型
	   m_iConfType=buf.getShort();
	   
	   //屏幕坐标
	   m_pScreenX=new short[coorlength];
	   m_pScreenY=new short[coorlength];
   }
   
   public MapPlineEx(MapPline pl){
   		m_iConfType=pl.m_iConfType;
      int coorlength = pl.m_pLonLatx.length;
      m_pScreenX = new short[coorlength];
      m_pScreenY = new short[coorlength];
      
      m_Envelope = new MapEnvelope();
      // These are the same array objects as in pl. merge later replaces these references instead
      // of writing into the arrays, so pl's arrays are not altered by it.
      m_pLonLatx = pl.m_pLonLatx;
      m_pLonLaty = pl.m_pLonLaty;
      for (int i = 0; i < coorlength; i++)
      {
         m_Envelope.ext2inc(m_pLonLatx[i], m_pLonLaty[i]);
      }
      m_pName = pl.m_pName;
   }
   /**
    * 计算线段的连接状态
    * @param pline 将要连接的线段
    * @return 0, 线段不连接
    * 	1, 头和头连接
    * 	2, 头和尾连接
    * 	3, 尾和头连接
    * 	4, 尾和尾连接
    */
   private int connectedTo(MapPlineEx pline)
	{
		// The four endpoint pairings are tested in a fixed order, and the first match wins. Config
		// types that differ always give 0. For example, if this runs A to B and pline runs B to C,
		// this tail equals pline's head and the result is 3. Both lines need at least one vertex,
		// or index 0 fails.
		int connectionType = 0;
		//只有配置类型一致的线段才检查端点
		if (pline.m_iConfType == this.m_iConfType)
		{
			if (this.m_pLonLatx[0] == pline.m_pLonLatx[0]
          && this.m_pLonLaty[0] == pline.m_pLonLaty[0])
			{
				connectionType = 1;
			}
			else if (this.m_pLonLatx[0] == pline.m_pLonLatx[pline.m_pLonLatx.length-1] 
          && this.m_pLonLaty[0] == pline.m_pLonLaty[pline.m_pLonLatx.length-1])
			{
				connectionType = 2;
			}
			else if (this.m_pLonLatx[this.m_pLonLatx.length-1] == pline.m_pLonLatx[0] 
          && this.m_pLonLaty[this.m_pLonLatx.length-1] == pline.m_pLonLaty[0])
			{
				connectionType = 3;
			}
			else if (this.m_pLonLatx[this.m_pLonLatx.length-1] == pline.m_pLonLatx[pline.m_pLonLatx.length-1] 
          && this.m_pLonLaty[this.m_pLonLatx.length-1] == pline.m_pLonLaty[pline.m_pLonLatx.length-1])
			{
				connectionType = 4;
			}
		}
		
		return connectionType;
	}
	/**
	 * 作用：
	 * 把参数线段与当前线段在相连的端点处合并
	 * @param pline
	 * @return 两线段不相连时返回false
	 */
	public boolean merge(MapPlineEx pline)
	{
		boolean result = true;
		
		// With no shared endpoint, the method returns before anything is changed.
		int conncode = this.connectedTo(pline);
		if(conncode == 0)
			return false;
		
		int newlength;// 新构建的x,y坐标数组长度
		int newx[];// 新构建x坐标数组
		int newy[];// 新构建y坐标数组
		
		int coorlength = 0;
		
		newlength = pline.m_pLonLatx.length
				+ this.m_pLonLatx.length;
		
		// The joint vertex appears in both lines but is stored once. For example, 3 vertices plus
		// 4 vertices gives 6.
		newlength = newlength - 1;
		newx = new int[newlength];
		newy = new int[newlength];
		
		//合并x,y
		if (1 == conncode)
		{
			// Heads meet, so pline is written backward from its last vertex down to index 1,
			// leaving out its head. The whole of this follows, giving a line from pline's tail
			// through the joint to this tail.
			for (int i = pline.m_pLonLatx.length-1; i > 0; i--)
			{
				newx[coorlength] = pline.m_pLonLatx[i];
				newy[coorlength] = pline.m_pLonLaty[i];
	         coorlength++;
			}
			for (int i = 0; i < this.m_pLonLatx.length; i++)
			{
				newx[coorlength] = this.m_pLonLatx[i];
				newy[coorlength] = this.m_pLonLaty[i];
	         coorlength++;
			}
		}
		else if (2 == conncode)
		{
			// pline's tail is this head, so pline is written without its last vertex and the whole
			// of this comes after it.
			for (int i = 0; i < pline.m_pLonLatx.length-1; i++)
			{
				newx[coorlength] = pline.m_pLonLatx[i];
				newy[coorlength] = pline.m_pLonLaty[i];
	         coorlength++;
			}
			for (int i = 0; i < this.m_pLonLatx.length; i++)
			{
				newx[coorlength] = this.m_pLonLatx[i];
				newy[coorlength] = this.m_pLonLaty[i];
	         coorlength++;
			}
		}
		else if (3 == conncode)
		{
			// This tail is pline's head, so pline is appended from index 1 to leave out the shared
			// vertex.
			for (int i = 0; i < this.m_pLonLatx.length; i++)
			{
				newx[coorlength] = this.m_pLonLatx[i];
				newy[coorlength] = this.m_pLonLaty[i];
	         coorlength++;
			}
			for (int i = 1; i < pline.m_pLonLatx.length; i++)
			{
				newx[coorlength] = pline.m_pLonLatx[i];
				newy[coorlength] = pline.m_pLonLaty[i];
	         coorlength++;
			}
		}
		else if (4 == conncode)
		{
			for (int i = 0; i < this.m_pLonLatx.length; i++)
			{
				newx[coorlength] = this.m_pLonLatx[i];
				newy[coorlength] = this.m_pLonLaty[i];
	         coorlength++;
			}
			// The tails meet, so pline is appended backward starting at its second-to-last vertex.
			// In every case exactly newlength entries are written.
			for (int i = pline.m_pLonLatx.length-2; i >=0; i--)
			{
				newx[coorlength] = pline.m_pLonLatx[i];
				newy[coorlength] = pline.m_pLonLaty[i];
	         coorlength++;
			}
		}
		
		// 合并后并非重新构建屏幕坐标
		this.m_pLonLatx = newx;
		this.m_pLonLaty = newy;
		
		// Only pline's vertices are passed in, because this line's vertices already went into the
		// envelope when it was built.
		for (int i = 0; i < pline.m_pLonLatx.length; i++)
		{
			this.m_Envelope.ext2inc(pline.m_pLonLatx[i], pline.m_pLonLaty[i]);
		}

		// The arrays are sized to the merged count and hold zeros until screen positions are
		// computed again elsewhere.
		this.m_pScreenX = new short[coorlength];
		this.m_pScreenY = new short[coorlength];
		
		return result;
	}

}
