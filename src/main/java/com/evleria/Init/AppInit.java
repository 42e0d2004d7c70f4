/*
 * Finds and prepares the directory that holds map data, and caches a map engine version string.
 * CheckFiles tries a fixed list of external storage roots, then the app's internal files
 * directory, creating the data subdirectory where needed. It stores the chosen path and whether
 * external storage was used, and GetDataPath and GetSDCardIsExist read those fields.
 * GetSDCardIsExist probes only while no path is set, but GetDataPath probes on every call.
 * SetMapDataVersion reads seven integers from a file under the chosen path into m_nMapDataVersion.
 */
package com.evleria.Init;

import android.os.Environment;

import com.evleria.MainInfo;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.tools.ByteBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AppInit
{		
	//SDCARD是否存在
	private boolean bSDCard = false;
	
	/**
	 * Filled by SetMapDataVersion in read order; left unchanged if reading the file fails.
	 */
	private int[] m_nMapDataVersion = new int[7];
	
	/**
	 * Full data directory ending in a slash, e.g. "/sdcard/sd/" +
	 * "/Android/data/<package>/enavi/"; null until CheckFiles finds a usable location.
	 */
	private String m_strDataPath = null;
	
	private String m_strDataVer = null;
	//==================SDCARD是否存在===================
   public boolean GetSDCardIsExist()
   {
   	// Probes only the first time; later calls return the cached flag.
   	if (m_strDataPath == null)
   	{
   		CheckFiles();
   	}
   	
   	return bSDCard;
   }
	
	//==================获取路径===================
    public String GetDataPath()
    {
    	// Re-probes on each call, so the path can change if storage is mounted or removed between
    	// calls.
    	CheckFiles();
    	
    	return m_strDataPath;
    }
    
  //==================获取地图数据版本号===================
    public String GetMapDataVersion()
    {
    	if (m_strDataVer == null)
    	{
    		// Fetches the map first (GetMap builds it through InitMap if needed) before the engine
    		// version is read; a non-null result is cached.
    		MainInfo.GetInstance().GetMap();
    		
    		m_strDataVer = HelloMap.getMapEngineVersion();
    	}
    	
    	return m_strDataVer;
    }
	
   //================== 相关目录检查 ===================
	public boolean CheckFiles()
	{
		// Roots are tried in order /sdcard/sd/, /sdcard/external_sd/, /sdcard-ext/, /sdcard/; the
		// first one that exists as a directory, and whose data subdirectory exists or can be
		// created, wins.
		String strPath = "/sdcard/sd/";
		String strDName = "/Android/data/" +
		MainInfo.GetInstance().GetContext().getPackageName() + "/enavi/";
		
		File oSDDir = Environment.getExternalStorageDirectory();
		
		// External roots are tried only when the storage directory is non-null and its state is
		// MEDIA_MOUNTED.
		if (oSDDir != null)
		{
			String state = Environment.getExternalStorageState();
	        if (Environment.MEDIA_MOUNTED.equals(state)) 
	        {
	        	bSDCard = true;
	        	//sd/
	        	if (CheckFilebyPath(strPath, strDName))
	        	{
	        		m_strDataPath = strPath + strDName;
	        		
	        		return true;
	        	}
	        	else
	        	{
	        		strPath = "/sdcard/external_sd/";
	        		if (CheckFilebyPath(strPath, strDName))
		        	{
		        		m_strDataPath = strPath + strDName;
		        
		        		return true;
		        	}
	        		else
	        		{
	        			strPath = "/sdcard-ext/";
	        			if (CheckFilebyPath(strPath, strDName))
	        			{
	        				m_strDataPath = strPath + strDName;
	        		
	        				return true;
			        	}
	        			else
		        		{
	        				strPath = "/sdcard/";
	        				if (CheckFilebyPath(strPath, strDName))
	        				{
	        					m_strDataPath = strPath + strDName;
	        		
	        					return true;
			        		}
		        		}
	        		}
	        	}
	        }
		}
		
		// Internal-storage fallback, reached when external storage is missing, unmounted or no
		// external root worked. If this also fails, m_strDataPath keeps its previous value (null
		// on first run), yet the method still returns true.
		strPath = MainInfo.GetInstance().GetContext().
					getFilesDir().getAbsolutePath() + "/";
		strDName = "enavi/";
    	if (CheckFilebyPath(strPath, strDName))
    	{
    		m_strDataPath = strPath + strDName;
    		bSDCard = false;
    	}
		return true;
	}
	
	private boolean CheckFilebyPath(String strIn, String strDName)
	{
		// Returns true only when strIn is an existing directory and strIn+strDName either already
		// is a directory or mkdirs creates it; any exception thrown here gives false.
		boolean dRet = false;

		try
		{
			File oFilePath = new File(strIn);
			if (oFilePath.isDirectory())
			{
				File oSDDataDir = new File(strIn + strDName);
			
				if (!oSDDataDir.isDirectory())
				{
					if (oSDDataDir.mkdirs())
					{
						dRet = true;
					}
				}
				else
				{
					dRet = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return dRet;
	}

	private boolean CheckFilebyPath(String strIn)
	{
		boolean bRet = false;
		// Refreshes the version header, then checks that the city list, map, nav and path files
		// all exist under strIn; each check runs only if the previous file was found.
		SetMapDataVersion();
		
		File oLinkFile = new File(strIn + "locdata/citylistdata/citylist_Y.dat");
		if (oLinkFile.exists())
		{
			oLinkFile = new File(strIn + "locdata/mapdata/0.map");
			if (oLinkFile.exists())
			{
				oLinkFile = new File(strIn + "locdata/navdata/0.nav");
				if (oLinkFile.exists())
				{
					oLinkFile = new File(strIn + "locdata/pathdata/0.pth");
					if (oLinkFile.exists())
					{
						bRet = true;
					}
				}
			}
		}
		
		return bRet;
	}
	
	//================== 设置地图版本号 ===================
	private void SetMapDataVersion()
	{
		// Makes sure the storage probe has run before the path is used to build the file name.
		if (m_strDataPath == null)
		{
			CheckFiles();
		}
		
		
		
		// Header layout: skip 4 bytes, then 7 ints of 4 bytes each, 28 bytes in all, decoded in
		// sequence by getInt.
		byte [] buffer = new byte[7 * 4];
		RandomAccessFile navfile = null;
		try
		{
			navfile = new RandomAccessFile(m_strDataPath + "locdata/mapdata/evleria.nav", "r");
			
			int [] versionnum = new int[7];
			
			navfile.seek(4);
			// readFully throws EOFException if fewer than 28 bytes follow offset 4; that and any
			// open or seek IOException skip the copy below.
			navfile.readFully(buffer);

			ByteBuffer myBuffer = ByteBuffer.wrap(buffer);

			for(int i=0;i<versionnum.length;i++){
				versionnum[i] = myBuffer.getInt();
			}

			m_nMapDataVersion[0] = versionnum[0];
			m_nMapDataVersion[1] = versionnum[1];
			m_nMapDataVersion[2] = versionnum[2];
			m_nMapDataVersion[3] = versionnum[3];
			m_nMapDataVersion[4] = versionnum[4];
			m_nMapDataVersion[5] = versionnum[5];
			m_nMapDataVersion[6] = versionnum[6];
		}
		catch (IOException e)
		{
		}
		finally{
			// Closes the file whether or not the read succeeded; close errors are ignored.
			if (navfile != null) {
				try {
					navfile.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
