/*
 * Keeps an on-device map data cache in step with a remote server through one background thread
 * that downloads layer configuration, zoom configuration, theme data and per-mesh layer data, and
 * passes the results to M3DEngine. The per-frame render callback queues the mesh requests the
 * engine reports, and the thread sends them in batches as binary POST bodies, then feeds the
 * binary reply back to the engine. Each mesh reply also carries the server's current config and
 * theme version numbers. When any of these differs from the local copy, the thread fetches that
 * item before any more mesh data. The instance is a process-wide singleton obtained through
 * getInstance, and byte counters are saved to a small file.
 */
package com.evleria.maplet.maper3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.evleria.m3d.M3DEngine;
import com.evleria.m3d.M3DSurface;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.mapex.MapProjection;
import com.evleria.maplet.tools.ApnHelper;
import com.evleria.maplet.tools.ApnInfo;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;
import com.evleria.maplet.tools.IOToolSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.microedition.khronos.opengles.GL10;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Registered as an M3D layer so onRender runs every frame; none of the other layer callbacks does
 * any work.
 */
public class Maper3Server implements M3DSurface.M3DLayer
{
	/**
	 * Singleton slot, set by the first getInstance call that takes arguments and never cleared.
	 */
	static private Maper3Server mInstance = null;
	private HelloMap map;
	private M3DSurface mapSurface;
	/**
	 * Time of the last low-space toast, used to show that toast at most once every 20 seconds.
	 */
	private static long m_iLastNotifyTime = 0;
	private boolean mbIsSDCard;
	
	/**
	 * Reached only through getInstance. datadir is joined directly with file names, so it must end
	 * with a separator: "/sdcard/m/" gives "/sdcard/m/layerconf.xml". Field initializers run
	 * before this body, so the queues, handler and routine already exist when the thread starts at
	 * the end.
	 */
	private Maper3Server(String datadir, String server, HelloMap map, M3DSurface mapSurface)
	{
		this.map = map;
		this.datadir = datadir;
		if (server != null && server.length() != 0)
			baseurl = server;
		this.mapSurface = mapSurface;
		
		if (new File(datadir+"layerconf.xml").exists())
		{
			try
			{
				int filesize;
				{
					RandomAccessFile raf = new RandomAccessFile(datadir+"layerconf.xml", "r");
					filesize = (int)raf.length();
					byte[] data = new byte[filesize];
					raf.readFully(data);
					raf.close();
					// A file that fails the structural check is ignored. layerConfVersion then
					// stays 0 against a remote -1, so the data thread fetches a fresh copy first.
					if (verifyLayerConf(data))
					{
						String xmlstr = new String(data);
						Pattern p_zoom = Pattern.compile("<layer-config version=\\s*\"(\\d+)\"");
						Matcher m_zoom = p_zoom.matcher(xmlstr);
						if ( m_zoom.find() )
						{
							layerConfVersion= Integer.parseInt(m_zoom.group(1));;
							// Making remote equal to local means no refetch happens until a server
							// reply reports a different number.
							remoteLayerConfVersion=layerConfVersion;
						}
						p_zoom = Pattern.compile("<versioninfo dataversion=\\s*\"([^\"]*)\"\\s+isbn=\\s*\"([^\"]*)\"\\s+censor=\\s*\"([^\"]*)\"");
						m_zoom = p_zoom.matcher(xmlstr);
						if ( m_zoom.find() )
						{
							m_DataVersion = m_zoom.group(1);
							m_ISBNCode = m_zoom.group(2);
							m_CensorCode = m_zoom.group(3);
						}
						BufferedReader in = new BufferedReader(
								new FileReader(datadir+"layerconf.xml"));
						String l = null;
						// Entries are matched one line at a time, so id, type and name must appear
						// in that order on a single line. A later entry with the same id replaces
						// an earlier one.
						while ((l = in.readLine()) != null)
						{
							Pattern p_layer = Pattern
							.compile("<layer id\\s*=\\s*\"(\\d+)\"[^>]*type\\s*=\\s*\"(\\d+)\"[^>]*name\\s*=\\s*\"([^\"]+)\"");
							Matcher m_layer = p_layer.matcher(l);
							if (m_layer.find())
							{
								LayerInfo li = new LayerInfo();
								li.layerid = Integer.parseInt(m_layer.group(1));
								li.type = Integer.parseInt(m_layer.group(2));
								li.url = m_layer.group(3);
								// A name that does not start with "http", such as "roads", leaves
								// url null, and batching treats a null url as the default server.
								if (li.url != null && !li.url.startsWith("http"))
									li.url = null;
								layerInfo.put(li.layerid, li);
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
		if (new File(datadir+"zoomconf.xml").exists())
		{
			try
			{
				RandomAccessFile raf = new RandomAccessFile(datadir+"zoomconf.xml", "r");
				int filesize = (int)raf.length();
				byte[] data = new byte[filesize];
				raf.readFully(data);
				raf.close();
				if (verifyZoomConf(data))
				{
					String xmlstr = new String(data);
					Pattern p_zoom = Pattern.compile("<zoom-config version=\\s*\"(\\d+)\"");
					Matcher m_zoom = p_zoom.matcher(xmlstr);
					if ( m_zoom.find() )
					{
						zoomConfVersion= Integer.parseInt(m_zoom.group(1));;
						remoteZoomConfVersion = zoomConfVersion;
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
		// version.dat holds one big-endian int, written there by writeThemeData.
		if (new File(datadir + "theme/version.dat").exists())
		{
			try
			{
				RandomAccessFile raf = new RandomAccessFile(datadir + "theme/version.dat", "r");
				themeDataVersion = raf.readInt();
				remoteThemeDataVersion = themeDataVersion;
				raf.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// Restores the saved byte counters before the thread can add to them.
		readFlowSize();
		dataThread = new Thread(dataRoutine);
		dataThread.start();
		if ( map != null )
			map.addM3DLayer(this);
	}
	
	/**
	 * Returns false when the data directory's filesystem has fewer than 500000 free bytes. If the
	 * directory is missing or StatFs throws, the size stays at Integer.MAX_VALUE and the check
	 * passes.
	 */
	public boolean checkStorageSpace()
	{
		long avalible = Integer.MAX_VALUE;
		
		try
		{
			File f = new File(datadir);
			if ( f.exists() )
			{
				StatFs fss = new StatFs(datadir);
				int blocks = fss.getAvailableBlocks();
				long size = fss.getBlockSize();
				// blocks is an int and size a long, so the product is computed as a long.
				avalible = blocks * size;
			}
		}
		catch (Exception ex)
		{			
		}
		
		if ( avalible < 500000 ) 
		{
			showToast(avalible);
			return false;
		}
		return true;
	}
	/**
	 * A second call within 20 seconds of the last toast shows nothing. mbIsSDCard, read from
	 * preferences in getInstance, chooses which of the two messages is shown.
	 */
	private void showToast(long avalible)
	{
		if (System.currentTimeMillis() - m_iLastNotifyTime > 20 * 1000)
		{
			String msg;
			if (mbIsSDCard == true)
				msg = "T卡空间不足，无法下载地图，请清空部分数据";
			else
				msg = "手机空间不足，无法下载地图，请清空部分数据";
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			m_iLastNotifyTime = System.currentTimeMillis();
		}		
	}

	public boolean isIdle()
	{
		return mbIsIdle;
	}

	public int getFlowDown()
	{
		return flowSizeDown;
	}

	public int getFlowUp()
	{
		return flowSizeUp;
	}

	public int getCacheSize()
	{
		return cacheSize;
	}

	public int getWifiFlowUp()
	{
		return wifiFlowUp;
	}

	public int getWifiFlowDown()
	{
		return wifiFlowDown;
	}

	public int getMobileFlowUp()
	{
		return mobileFlowUp;
	}

	public int getMobileFlowDown()
	{
		return mobileFlowDown;
	}

	/**
	 * Returns null until the overload that takes arguments has run once.
	 */
	public static Maper3Server getInstance()
	{
		return mInstance;
	}

	/**
	 * The first call builds the instance and starts its thread. Later calls keep the same instance
	 * and queues but rebind map, context and surface. Removing the layer before adding it keeps it
	 * registered on the map only once. Subscriber and device ids are read here, and the thread
	 * reads them again while imsi is empty.
	 */
	public static Maper3Server getInstance(String datadir, String server, Context context, HelloMap map, M3DSurface mapSurface)
	{
		if ( mInstance == null )
		{
			mInstance = new Maper3Server(datadir, server, map, mapSurface);
			mInstance.mContext = context;
		}
		else
		{
			mInstance.map = map;
			mInstance.mContext = context;
			mInstance.mapSurface = mapSurface;
			if ( map != null )
			{
				map.removeM3DLayer(mInstance);
				map.addM3DLayer(mInstance);
			}
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		mInstance.mbIsSDCard = settings.getBoolean("maper3datadirissdcard", false);
		if ( context != null )
		{
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telMgr.getSubscriberId() != null)
				mInstance.imsi = telMgr.getSubscriberId();
			if (telMgr.getDeviceId() != null)
				mInstance.deviceid = URLEncoder.encode(telMgr.getDeviceId());
			mInstance.m_EngineVersion = HelloMap.getMapEngineVersion();
			// SDK "8", for example, gives "A8", which is sent as the pf parameter.
			mInstance.platform = "A"+Build.VERSION.SDK;
		}
		return mInstance;
	}

	public String getDataVersion()
	{
		return m_DataVersion;
	}
	public String getCensorCode()
	{
		return m_CensorCode;
	}
	public String getISBNCode()
	{
		return m_ISBNCode;
	}

	/**
	 * Checks structure only: there must be a "<layer-config" start and a later "</layer-config>",
	 * and each "<layer" inside must close with "/>" before the next "<layer" begins. "<layer
	 * a/><layer b/>" passes, but "<layer a><layer b/>" fails because the second start comes before
	 * the first "/>". Any exception or Error gives false.
	 */
	private boolean verifyLayerConf(byte[] b)
	{
		try
		{
			String conf = new String(b);			
			int layerconfStartIndex = conf.indexOf("<layer-config");
			if ( -1 != layerconfStartIndex )
			{
				int layerconfEndIndex = conf.indexOf("</layer-config>", layerconfStartIndex);
				if ( -1 != layerconfEndIndex )
				{
					conf = conf.substring(layerconfStartIndex+"<layer-config>".length(), layerconfEndIndex);
					int layerStartIndex = conf.indexOf("<layer");
					while ( -1 != layerStartIndex )
					{
						// Starting the search 6 characters past the current start skips the
						// current "<layer" itself.
						int nextLayerStartIndex = conf.indexOf("<layer", layerStartIndex+6);
						int layerEndIndex = conf.indexOf("/>", layerStartIndex+6);
						if ( layerEndIndex == -1 )
							return false;
						if ( -1 != nextLayerStartIndex && nextLayerStartIndex < layerEndIndex )
							return false;
						layerStartIndex = nextLayerStartIndex;
					}
					return true;
				}
			}
		}
		catch ( Exception ex )
		{
			
		}
		catch ( Error e )
		{
			
		}
		return false;
	}
	/**
	 * The reply goes to a .tmp file first and is swapped in only when a version number is found,
	 * so a reply without one never replaces layerconf.xml. This runs on the data thread, so
	 * observers are notified on that thread.
	 */
	private void writeLayerConf(byte[] b)
	{
		try
		{
			// If the check fails nothing is written and the versions still differ, so the next
			// pass requests the same data again.
			if ( !verifyLayerConf(b) )
				return;
			synchronized (layerConfFileLock)
			{
				File f = new File(datadir);
				if (!f.exists())
					f.mkdirs();
				RandomAccessFile raf = new RandomAccessFile(datadir+"layerconf.xml.tmp", "rw");
				raf.setLength(0);
				raf.write(b);
				raf.close();

				String xmlstr = new String(b);
				Pattern p_zoom = Pattern.compile("<layer-config version=\\s*\"(\\d+)\"");
				Matcher m_zoom = p_zoom.matcher(xmlstr);
				if ( m_zoom.find() )
				{
					layerConfVersion= Integer.parseInt(m_zoom.group(1));;
					remoteLayerConfVersion=layerConfVersion;
					File destfile = new File(datadir + "layerconf.xml");
					if ( destfile.exists() )
						destfile.delete();
					{
						File oldFile = new File(datadir+"layerconf.xml.tmp");
						File newFile = new File(datadir+"layerconf.xml");
						oldFile.renameTo(newFile);
					}
					// The engine reloads the config from disk, so the rename must finish before
					// this call.
					M3DEngine.reloadLayerConf();
					M3DEngine.resetTilesLayer(0);
					for ( DataObserver obs : obsList )
					{
						obs.onLayerConfChanged();
					}
				}
				p_zoom = Pattern.compile("<versioninfo dataversion=\\s*\"([^\"]*)\"\\s+isbn=\\s*\"([^\"]*)\"\\s+censor=\\s*\"([^\"]*)\"");
				m_zoom = p_zoom.matcher(xmlstr);
				if ( m_zoom.find() )
				{
					m_DataVersion = m_zoom.group(1);
					m_ISBNCode = m_zoom.group(2);
					m_CensorCode = m_zoom.group(3);
				}
			}
			// The layer table is rebuilt from the file on disk, even when no version was found and
			// the old file stayed in place. Ids missing from the new file keep their old entries.
			BufferedReader in = new BufferedReader(new FileReader(datadir+"layerconf.xml"));
			String l = null;
			while ((l = in.readLine()) != null)
			{
				Pattern p_layer = Pattern
						.compile("<layer id\\s*=\\s*\"(\\d+)\"[^>]*type\\s*=\\s*\"(\\d+)\"[^>]*name\\s*=\\s*\"([^\"]+)\"");
				Matcher m_layer = p_layer.matcher(l);
				if (m_layer.find())
				{
					LayerInfo li = new LayerInfo();
					li.layerid = Integer.parseInt(m_layer.group(1));
					li.type = Integer.parseInt(m_layer.group(2));
					li.url = m_layer.group(3);
					if (li.url != null && !li.url.startsWith("http"))
						li.url = null;
					layerInfo.put(li.layerid, li);
				}
			}
			in.close();
		}
		catch (IOException e)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception ex)
			{
			}
			e.printStackTrace();
		}

	}
	/**
	 * The same structural check as verifyLayerConf, applied to "<zoom-config" and its "<zoom"
	 * entries.
	 */
	private boolean verifyZoomConf(byte[] b)
	{
		try
		{
			String conf = new String(b);			
			int layerconfStartIndex = conf.indexOf("<zoom-config");
			if ( -1 != layerconfStartIndex )
			{
				int layerconfEndIndex = conf.indexOf("</zoom-config>", layerconfStartIndex);
				if ( -1 != layerconfEndIndex )
				{
					conf = conf.substring(layerconfStartIndex+"<zoom-config>".length(), layerconfEndIndex);
					int layerStartIndex = conf.indexOf("<zoom");
					while ( -1 != layerStartIndex )
					{
						int nextLayerStartIndex = conf.indexOf("<zoom", layerStartIndex+6);
						int layerEndIndex = conf.indexOf("/>", layerStartIndex+6);
						if ( -1 == layerEndIndex )
							return false;
						if ( -1 != nextLayerStartIndex && nextLayerStartIndex < layerEndIndex )
							return false;
						layerStartIndex = nextLayerStartIndex;
					}
					return true;
				}
			}
		}
		catch ( Exception ex )
		{
			
		}
		catch ( Error e )
		{
			
		}
		return false;
	}
	/**
	 * Uses the same tmp-then-rename sequence as writeLayerConf but takes no lock. After
	 * installing, the engine reloads zoom config and theme data, and so does the map's zoomer.
	 */
	private void writeZoomConf(byte[] b)
	{
		try
		{
			if ( !verifyZoomConf(b) )
				return;
			RandomAccessFile raf = new RandomAccessFile(datadir+"zoomconf.xml.tmp", "rw");
			raf.setLength(0);
			raf.write(b);
			raf.close();

				String xmlstr = new String(b);
				Pattern p_zoom = Pattern.compile("<zoom-config version=\\s*\"(\\d+)\"");
				Matcher m_zoom = p_zoom.matcher(xmlstr);
				if ( m_zoom.find() )
				{
					zoomConfVersion= Integer.parseInt(m_zoom.group(1));;
					remoteZoomConfVersion=zoomConfVersion;
					File destfile = new File(datadir + "zoomconf.xml");
					if ( destfile.exists() )
						destfile.delete();
					{
						File oldFile = new File(datadir+"zoomconf.xml.tmp");
						File newFile = new File(datadir+"zoomconf.xml");
						oldFile.renameTo(newFile);
					}
					M3DEngine.reloadZoomConf();
					M3DEngine.reloadThemeData();
					for ( DataObserver obs : obsList )
					{
						obs.onZoomConfChanged();
					}
					if ( map != null )
						map.getController().getZoomer().reloadZoomConf();
					return;
				}
		}
		catch (IOException e)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception ex)
			{
			}
			e.printStackTrace();
		}

	}

	/**
	 * Deletes children first, because File.delete removes only empty directories.
	 */
	public static void deleteDirs(File f)
	{
		if (f.exists())
		{
			File[] files = f.listFiles();
			for (File file : files)
			{
				if (file.isDirectory())
					deleteDirs(file);
				else
					file.delete();
			}
			f.delete();
		}
	}

	/**
	 * Returns the size of the partial theme download kept beside the app's files directory, or 0
	 * if there is none. This size is sent as the of= offset so the download can resume where it
	 * stopped.
	 */
	private int getTmpThemeOffset()
	{
		if ( mContext == null )
			return 0;
		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(
					mContext.getFilesDir().getParent() + "/theme.tmp",
					"r");
			return (int) raf.length();
		}
		catch (Exception ex)
		{
		}
		finally
		{
			try
			{
				if (raf != null)
					raf.close();
			}
			catch (Exception ex)
			{
			}
		}
		return 0;
	}

	/**
	 * Appends one chunk to the partial theme file. If the write fails the whole file is deleted,
	 * so the next request starts again from offset 0 instead of resuming with a gap.
	 */
	private void writeTmpTheme(byte[] b, int off, int len)
	{
		if ( mContext == null )
			return;
		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(
					mContext.getFilesDir().getParent() + "/theme.tmp",
					"rw");
			raf.seek(raf.length());
			raf.write(b, off, len);
			return;
		}
		catch (Exception ex)
		{
		}
		finally
		{
			try
			{
				if (raf != null)
					raf.close();
			}
			catch (Exception ex)
			{
			}
		}
		new File(mContext.getFilesDir().getParent() + "/theme.tmp")
				.delete();
	}

	/**
	 * Treats the partial file as complete only if it unzips as gzip and holds a full body of the
	 * length given by its leading int. Otherwise the file is deleted, which makes the next
	 * readTmpThemeData return null.
	 */
	private boolean checkTmpThemeData()
	{
		if ( mContext == null )
			return false;
		DataInputStream dis = null;
		try
		{
			dis = new DataInputStream(new GZIPInputStream(
					new FileInputStream(mContext.getFilesDir().getParent()
							+ "/theme.tmp")));
			int contentlength = dis.readInt();
			byte[] buffer = new byte[contentlength];
			dis.readFully(buffer);
			return true;
		}
		catch (Exception ex)
		{

		}
		finally
		{
			try
			{
				if (dis != null)
					dis.close();
				dis = null;
			}
			catch (Exception ex)
			{
			}
		}
		new File(mContext.getFilesDir().getParent() + "/theme.tmp")
				.delete();
		return false;
	}

	/**
	 * Returns the whole temp file, still compressed, or null if it cannot be read, in which case
	 * the file is deleted.
	 */
	private byte[] readTmpThemeData()
	{
		byte[] res = null;
		if ( mContext == null )
			return res;
		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(
					mContext.getFilesDir().getParent() + "/theme.tmp",
					"r");
			res = new byte[(int) raf.length()];
			raf.readFully(res);
			return res;
		}
		catch (Exception ex)
		{

		}
		finally
		{
			try
			{
				if (raf != null)
					raf.close();
			}
			catch (Exception ex)
			{
			}
		}
		new File(mContext.getFilesDir().getParent() + "/theme.tmp")
				.delete();
		return null;
	}

	/**
	 * The decompressed payload is a big-endian int version, then entries of int name length, a
	 * name read with getUNIString, an int size and that many content bytes, until the buffer runs
	 * out. Each entry is written to datadir plus its name. version.dat goes into a new theme.tmp
	 * directory, which finally replaces theme.
	 */
	private void writeThemeData(byte[] b)
	{
		try
		{
			File desFile = new File(datadir + "theme.tmp/");
			if ( desFile.exists() )
				deleteDirs(desFile);
			desFile.mkdirs();
			ByteBuffer themedata = ByteBuffer.wrap(b);
			themedata.order(ByteOrder.BIG_ENDIAN);
			int version = themedata.getInt();
			RandomAccessFile raf = new RandomAccessFile(datadir+"theme.tmp/version.dat", "rw");
			raf.writeInt(version);
			raf.close();
			while (themedata.hasRemaining())
			{
				int namelength = themedata.getInt();
				String name = themedata.getUNIString(namelength).replace('\\',
						File.separatorChar);
				int size = themedata.getInt();
				// An entry that resolves outside datadir is not written, but its bytes are still
				// skipped so the next header is read from the right place.
				if (!isInsideDataDir(datadir + name))
				{
					themedata.skip(size);
					continue;
				}
				String newPath = datadir + name;
				newPath = newPath.substring(0, newPath.lastIndexOf('/'));
				new File(newPath).mkdirs();
				raf = new RandomAccessFile(datadir + name, "rw");
				// data.offset() points at the entry's content inside b, so bytes are copied
				// straight from the reply buffer. The write does not move the buffer, which is why
				// the skip follows.
				raf.write(b, themedata.offset(), size);
				raf.close();

				themedata.skip(size);
			}

			File srcFile = new File(datadir+"theme/");
			if (srcFile.exists())
				deleteDirs(srcFile);
			if (!desFile.renameTo(srcFile))
				Log.e("MaperQ", "theme rename Fail");
			// The versions are recorded even when the rename fails, which is only logged.
			themeDataVersion = version;
			remoteThemeDataVersion=version;
			M3DEngine.reloadThemeData();
			for ( DataObserver obs : obsList )
			{
				obs.onThemeDataChanged();
			}
			if ( mapSurface != null )
				mapSurface.resetTheme();
		}
		catch (IOException e)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception ex)
			{
			}
			e.printStackTrace();
		}

	}

	/**
	 * Both paths are made canonical, which resolves "..". With datadir "/data/m/", the name "../x"
	 * resolves to "/data/x", which lacks the prefix, so the result is false. The trailing
	 * separator stops "/data/mx" from passing as inside "/data/m". An empty datadir means the
	 * current directory.
	 */
	private boolean isInsideDataDir(String path) throws IOException
	{
		String base = new File(datadir.length() == 0 ? "." : datadir).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return new File(path).getCanonicalPath().startsWith(base);
	}

	/**
	 * Each pass sends one request. The priority is layer config, then zoom config, then theme data
	 * while its local and remote versions differ, and otherwise a batch of up to 64 mesh requests.
	 * The pass posts the request, unpacks the reply and dispatches it by reqType. It then counts
	 * failures, redraws the map and saves the counters at most once every 10 seconds.
	 */
	private Runnable dataRoutine = new Runnable()
	{

		@Override
		public void run()
		{
			while (stop == false)
			{
				byte[] postdata = null;
				mbIsIdle = false;
				int network = -1;
				if ( mContext != null )
				{
					// Each pass replaces the pending message, so the storage check fires only when
					// no pass has started for 10 seconds, for example during an idle wait or a
					// slow download.
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 10000);
					ConnectivityManager connectivityManager = (ConnectivityManager) mContext
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager
							.getActiveNetworkInfo();
					// With no active network the thread sleeps one second and tries again without
					// touching the queues.
					if (activeNetInfo == null)
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (Exception ex)
						{
						}
						continue;
					}
					network = activeNetInfo.getType();
					if ( imsi == null || imsi.equals("") )
					{
						TelephonyManager telMgr = (TelephonyManager) mContext
								.getSystemService(Context.TELEPHONY_SERVICE);
						if (telMgr.getSubscriberId() != null)
							imsi = telMgr.getSubscriberId();
						if (telMgr.getDeviceId() != null)
							deviceid = URLEncoder.encode(telMgr.getDeviceId());
					}
				}
				int reqType = 4;
				String url = null;
				if (layerConfVersion != remoteLayerConfVersion)
				{
					url = baseurl + "/MaperQ/MaperQ?type=3&id="+imsi;					
					reqType = 1;
					Log.i("MaperQ", "Getting LayerConf Data:"+layerConfVersion+":" + remoteLayerConfVersion);
				}
				else if (zoomConfVersion != remoteZoomConfVersion)
				{
					url = baseurl + "/MaperQ/MaperQ?type=5&id="+imsi;
					reqType = 2;
					Log.i("MaperQ", "Getting ZoomConf Data"+zoomConfVersion+":" + remoteZoomConfVersion);
				}
				else if (themeDataVersion != remoteThemeDataVersion)
				{
					// Theme replies are expected gzip-compressed, so the flag is set again even if
					// an earlier plain reply cleared it.
					compressData = true;
					url = baseurl + "/MaperQ/MaperQ?type=9&of="
							+ getTmpThemeOffset()+"&id="+imsi;
					reqType = 3;
					Log.i("MaperQ", "Getting Theme Data"+themeDataVersion+":" + remoteThemeDataVersion);
				}
				else
				{
					// Blocks until addRequest calls notify. The stop check after the wait ends the
					// loop if stop was set in the meantime.
					if (doingList.isEmpty() && todoList.isEmpty())
					{
						synchronized (todoList)
						{
		                    try {
		                        mbIsIdle = true;
		                        todoList.wait();
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
						}
					}
					if (stop)
						return;
					// A wakeup with both lists empty, such as from addRequest(null), only starts a
					// new pass.
					if (todoList.isEmpty() && doingList.isEmpty())
						continue;
					mbIsIdle = false;
				}
				if (reqType == 4)
				{
					// A new batch is built only once the previous one is finished; otherwise the
					// same doingList is sent again.
					if (doingList.isEmpty())
					{
						synchronized (todoList)
						{
							int reqCnt = 64;
							while (todoList.isEmpty() == false
									&& doingList.size() < reqCnt)
							{
								// Taking from the end serves the highest dlp first, because
								// addRequest sorts in ascending order.
								MapRequest mr = todoList
										.remove(todoList.size() - 1);
								// Only requests for which getMeshStat returns 0 are fetched. The
								// others are removed from the queue and dropped.
								if (0 == M3DEngine.getMeshStat(mr.layerid,
										mr.minlon, mr.minlat, mr.maxlon,
										mr.maxlat))
								{
									LayerInfo li = layerInfo.get(mr.layerid);
									if (li == null)
										continue;
									// Type-8 layers are fetched only while the surface shows
									// tiles.
									if ( li.type == 8 && ( mapSurface == null || !mapSurface.isShowTiles() ) )
										continue;
									// one batch only goes to a single server url
									if (doingurl == null)
									{
										if (li.url == null)
											doingurl = "";
										else
											doingurl = li.url;
									}
									else if (li.url == null
											|| li.url.length() == 0)
									{
										if (doingurl.length() > 0)
											continue;
									}
									else if (doingurl.equals(li.url) == false)
									{
										continue;
									}
									// Duplicates are found by layer id and bounds only; dlp is not
									// compared.
									boolean isContain = false;
									for ( int i = 0; i < doingList.size(); i++)
									{
										MapRequest ow = doingList.get(i);
										if ( ow.layerid == mr.layerid &&
												ow.minlon == mr.minlon &&
												ow.minlat == mr.minlat &&
												ow.maxlon == mr.maxlon &&
												ow.maxlat == mr.maxlat )
										{
											isContain = true;
											break;
										}
									}
									if ( !isContain )
										doingList.add(mr);
								}
							}
							todoList.notify();
						}
					}
					else if ( mapSurface == null || !mapSurface.isShowTiles() )
					{
						// While tiles are hidden, requests for unknown or type-8 layers are
						// removed from an unfinished batch. The loop counts down so each removal
						// does not shift indexes it has yet to visit.
						for ( int i = doingList.size() - 1; i>= 0; i--)
						{
							MapRequest mr = doingList.get(i);
							LayerInfo li = layerInfo.get(mr.layerid);
							if ( li == null )
								doingList.remove(i);
							else if (li.type == 8)
								doingList.remove(i);
						}
					}
					if (doingList.isEmpty())
						continue;
					// A layer-specific server is sent the id parameter directly, while the default
					// server uses its own path. isPreloader, set by the last addRequest call, adds
					// type=11.
					if (doingurl != null && doingurl.length() > 0)
					{
						if ( isPreloader == false )
							url = doingurl + "?id="+imsi;
						else
							url = doingurl + "?type=11&id="+imsi;
					}
					else
					{
						if ( isPreloader == false )
							url = baseurl + "/MaperQ/MaperQ?id="+imsi;
						else
							url = baseurl + "/MaperQ/MaperQ?type=11&id="+imsi;
					}
					System.out.println("Getting Layer Data:"+doingList.size());
					try
					{
						// The body is an int count followed by five ints per request: layer id and
						// bounds, with no dlp. Two requests give 4 + 2*20 = 44 bytes.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						IOToolSet.writeInt(baos, doingList.size());
						for (int i = 0; i < doingList.size(); i++)
						{
							MapRequest mr = doingList.get(i);
							IOToolSet.writeInt(baos, mr.layerid);
							IOToolSet.writeInt(baos, mr.minlon);
							IOToolSet.writeInt(baos, mr.minlat);
							IOToolSet.writeInt(baos, mr.maxlon);
							IOToolSet.writeInt(baos, mr.maxlat);
						}
						baos.flush();
						postdata = baos.toByteArray();
						baos.close();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				if ( url == null )
					continue;
				if ( stop )
					return;
				url += "&dd=" + deviceid + "&pf=" +platform
				+ "&ev=" + m_EngineVersion + "&dv=" + URLEncoder.encode(m_DataVersion)
				+ "&nt=" + network
				+ "&bm="+URLEncoder.encode(Build.BRAND+" "+Build.MODEL);
				// After one reply fails the framing check below, every later request asks for
				// uncompressed replies.
				if ( useCompressProtocal == false )
					url += "&comp=0";
				DataInputStream dis = null;
				// Connect and read timeouts are 10 seconds. A new client is made for each pass and
				// shut down on every normal exit path.
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				try
				{
					if (map != null)
					{
						ApnHelper apnHelper = new ApnHelper(map.getContext());
						int netType = apnHelper.getNetWorkType();
						ApnInfo apn = apnHelper.getDefaultAPN();
						// On a mobile network whose default APN user starts with "ctwap", traffic
						// goes through the APN proxy on port 80.
						if ((netType == ConnectivityManager.TYPE_MOBILE)
								&& (apn != null) && (apn.getUser() != null)
								&& apn.getUser().toLowerCase()
										.startsWith("ctwap"))
						{
							String proxy = apn.getProxy();
							if ((proxy != null)
									&& (proxy.equals("") == false))
							{
								HttpHost proxyHost = new HttpHost(
										proxy, 80);
								httpClient
										.getParams()
										.setParameter(
												ConnRoutePNames.DEFAULT_PROXY,
												proxyHost);
							}
						}
					}
					HttpPost httpost = new HttpPost(url);
					if (postdata != null)
					{
						// Bytes are added both to the total and to the Wi-Fi or mobile counter,
						// chosen by the active network type.
						if ( ConnectivityManager.TYPE_WIFI == network )
							wifiFlowUp += postdata.length;
						else
							mobileFlowUp += postdata.length;
						flowSizeUp += postdata.length;
						httpost.setEntity(new ByteArrayEntity(postdata));
					}
					HttpResponse response = httpClient.execute(httpost);
					// continue skips the failure counter, so after a non-200 or missing response
					// the same batch is resent unchanged.
					if (response == null || HttpStatus.SC_OK != response.getStatusLine().getStatusCode())
					{
						httpClient.getConnectionManager().shutdown();
						Log.e("MaperQ", 
								"Network Error 2:" + (response == null ? "null response" : response.getStatusLine().getStatusCode()));
						continue;
					}

					HttpEntity inputEntity = response.getEntity();
					int insize = (int) inputEntity.getContentLength();
					if ( ConnectivityManager.TYPE_WIFI == network )
						wifiFlowDown += insize;
					else
						mobileFlowDown += insize;
					flowSizeDown += insize;
					// A theme reply may be empty, because a resumed download may already be
					// complete in the temp file.
					if (insize <= 0 && 3 != reqType)
					{
						httpClient.getConnectionManager().shutdown();
						Log.e("MaperQ", "Network Error 1");
						continue;
					}

					Log.i("MaperQ", "insize:" + insize);
					// Math.max stops an unknown length of -1 from creating a negative array size.
					// For theme requests the buffer is replaced below.
					byte[] buffer = new byte[Math.max(insize, 0)];
					dis = new DataInputStream(inputEntity.getContent());
					if ( 3 != reqType )
						dis.readFully(buffer);
					else
					{
						// theme data is appended to a temp file so an interrupted download can resume
						if ( insize != 0 )
						{
							byte[] tmp = new byte[10*1024];
							int readlength = 0;
							while ( (readlength = dis.read(tmp)) != -1 )
								writeTmpTheme(tmp, 0, readlength);
						}
						// An incomplete file is deleted here, readTmpThemeData then returns null
						// and the pass ends, so the next download starts at offset 0. A valid file
						// is read and then deleted, so it is used only once.
						checkTmpThemeData();
						buffer = readTmpThemeData();
						new File(mContext.getFilesDir().getParent() + "/theme.tmp").delete();
						if (buffer == null)
						{
							httpClient.getConnectionManager().shutdown();
							continue;
						}
					}
					dis.close();
					dis = null;
					httpClient.getConnectionManager().shutdown();

					// Replies shorter than four bytes skip unpacking and go straight to dispatch.
					if ( useCompressProtocal && buffer.length >= 4 )
					{
						// 0x8b1f is the gzip magic; otherwise a 4-byte length prefix is expected
						int zipHead = (buffer[0] & 255) + ((buffer[1] & 255) << 8);
						int testSize = 0;
						// The first four bytes are read big-endian. For 00 00 00 64 followed by
						// 100 bytes, testSize is 100 = 104 - 4, so the prefix is stripped.
						testSize = (buffer[3] & 255)
								+ ((buffer[2] & 255) << 8)
								+ ((buffer[1] & 255) << 16) + ((buffer[0] & 255) << 24);
						if (zipHead == 0x8b1f && compressData)
						{
						dis = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(buffer)));
						// The decompressed stream begins with its own int length, which sizes the
						// real body.
						insize = dis.readInt();															
						buffer = new byte[insize];
						dis.readFully(buffer);
						dis.close();
						dis = null;
						}
						else if ( testSize == buffer.length - 4 )
						{
							byte[] tmpbuffer = new byte[testSize];
							System.arraycopy(buffer, 4, tmpbuffer, 0, testSize);
							buffer = tmpbuffer;
							compressData = false;
						}
						else
						{
							// A reply in neither format is discarded, and the next pass asks for
							// comp=0.
							useCompressProtocal = false;
							continue;
						}
					}
					Log.i("MaperQ", "insize 2:"+buffer.length);
					// cacheSize adds the unpacked size of every reply that reaches dispatch; it is
					// not a measure of disk usage.
					cacheSize += buffer.length;
					switch (reqType)
					{
					case 1:
						writeLayerConf(buffer);
						break;
					case 2:
						writeZoomConf(buffer);
						break;
					case 3:
						writeThemeData(buffer);
						break;
					case 4:
						writeLayerData(buffer);
						break;
					}
					// Only a reply that is fully handled resets the count of consecutive failures.
					failCnt = 0;
				}
				catch (Exception ex)
				{
					failCnt++;
					ex.printStackTrace();
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception e)
					{
					}
				}
				catch (Error e)
				{
					// An Error gets a five-second pause, longer than the one-second pause for
					// exceptions.
					failCnt++;
					e.printStackTrace();
					try
					{
						Thread.sleep(5000);
					}
					catch (Exception ex)
					{
					}
				}
				finally
				{
					try
					{
						if (dis != null)
							dis.close();
						dis = null;
					}
					catch (Exception ex)
					{
					}
				}
				if ( failCnt >= 3 )
				{
					synchronized (todoList)
					{
						for (int i = doingList.size() - 1; i >= 0; i--)
						{
							todoList.add(0, doingList.remove(i));
						}
						doingurl = null;
					}
				}
				if ( map != null )
					map.postInvalidate();
				if ( ( System.currentTimeMillis() - lastWriteFlowTime ) > 10000 )
				{
					writeFlowSize();
					lastWriteFlowTime = System.currentTimeMillis();
				}
			}

		}

	};
	/**
	 * The handler is bound to the looper of the thread that created the instance, so the storage
	 * check and its toast run there, not on the data thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			checkStorageSpace();
		}
	};
	private String datadir;
	private String baseurl = "http://mapserver.example:8080";
	private Context mContext;
	/**
	 * Sent as the id parameter of every request.
	 */
	private String imsi = "";
	private String deviceid = "";
	private String platform = "";

	private String m_EngineVersion = "";
	private Thread dataThread;

	private boolean stop = false;

	/**
	 * Local versions come from the files on disk, and are 0 when a file is absent. Remote versions
	 * are -1 until a mesh reply reports the server's values, so any mismatch schedules a download.
	 */
	private int layerConfVersion = 0;
	private int zoomConfVersion = 0;
	private int themeDataVersion = 0;
	private String m_DataVersion = "";
	private String m_CensorCode = "";
	private String m_ISBNCode = "";
	private int remoteLayerConfVersion = -1;
	private int remoteZoomConfVersion = -1;
	private int remoteThemeDataVersion = -1;

	/**
	 * Number of consecutive passes that ended in an exception or Error.
	 */
	private int failCnt = 0;
	/**
	 * Only flowSizeUp, flowSizeDown and cacheSize are saved to flow.dat. The Wi-Fi and mobile
	 * counters start at 0 on every run.
	 */
	private int flowSizeUp = 0;
	private int flowSizeDown = 0;
	private int wifiFlowUp = 0;
	private int wifiFlowDown = 0;
	private int mobileFlowUp = 0;
	private int mobileFlowDown = 0;
	private int cacheSize = 0;
	private boolean mbIsIdle = true;
	/**
	 * compressData allows gzip unpacking of a reply. useCompressProtocal, once cleared, stays
	 * cleared for the life of the instance.
	 */
	private boolean compressData = true;
	private boolean useCompressProtocal = true;

	/**
	 * Overwritten by every addRequest call, including the per-frame calls from onRender, which
	 * pass false.
	 */
	private boolean isPreloader = false;

	/**
	 * Maps layer id to LayerInfo, filled from layerconf.xml. Hashtable synchronizes each single
	 * access.
	 */
	private Hashtable<Integer, LayerInfo> layerInfo = new Hashtable<Integer, LayerInfo>();

	/**
	 * One mesh request: layer id, the dlp priority used for sorting, and the bounds.
	 */
	private static class MapRequest
	{
		int layerid;
		int dlp;
		int minlon;
		int minlat;
		int maxlon;
		int maxlat;
	}

	private static class LayerInfo
	{
		int layerid;
		int type;
		/**
		 * null means the layer is served by the default server.
		 */
		String url;
	}

	private Object layerConfFileLock = new Object();
	private long lastWriteFlowTime = 0;

	/**
	 * Server url of the batch in doingList: null when there is no batch, and "" for the default
	 * server.
	 */
	private String doingurl = null;

	private List<MapRequest> todoList = new ArrayList<MapRequest>();
	private List<MapRequest> doingList = new ArrayList<MapRequest>();

	@Override
	public void beforeRender(GL10 gl)
	{
	}
	
	/**
	 * Starts from the full range. At each level the lowest base-4 digit picks a quadrant: digits 0
	 * and 1 keep the lower latitude half, 2 and 3 the upper; digits 0 and 2 keep the lower
	 * longitude half, 1 and 3 the upper. For id 6 at level 2, digit 2 gives lat [0,MAXLAT] and lon
	 * [-MAXLON,0], then digit 1 gives lat [0,MAXLAT/2] and lon [-MAXLON/2,0].
	 */
	private static MapEnvelope meshid2Env(int id, int le)
	{		
		MapEnvelope res = new MapEnvelope();
		res.m_iStartLon = -MapProjection.MAXLON;
		res.m_iStartLat = -MapProjection.MAXLAT;
		res.m_iEndLon = MapProjection.MAXLON;
		res.m_iEndLat = MapProjection.MAXLAT;		
		for (int k = 0; k < le; k++)
		{
			int bIsLeft = id % 4;
			id = id / 4;
			if(bIsLeft == 0 || bIsLeft == 1)
				res.m_iEndLat = ((res.m_iStartLat + res.m_iEndLat) / 2);			
			else
				res.m_iStartLat = ((res.m_iStartLat + res.m_iEndLat) / 2);
			if(bIsLeft == 0 || bIsLeft == 2)
				res.m_iEndLon = ((res.m_iStartLon + res.m_iEndLon) / 2);			
			else
				res.m_iStartLon = ((res.m_iStartLon + res.m_iEndLon) / 2);			
		}
		return res;
	}
	
	/**
	 * The reply holds three ints for the remote layer-config, zoom-config and theme versions, then
	 * a mesh count. Each mesh record has int layer id, int mesh id, one level byte, int size and
	 * that many bytes, which are passed to the engine directly from b. Storing the remote versions
	 * here is what triggers config refetches.
	 */
	private void writeLayerData(byte[] b)
	{
		ByteBuffer data = ByteBuffer.wrap(b);
		remoteLayerConfVersion = data.getInt();
		remoteZoomConfVersion = data.getInt();
		remoteThemeDataVersion = data.getInt();
		int meshcnt = data.getInt();		
		for (int i = 0; i < meshcnt; i++)
		{
			int layerid=data.getInt();
			int meshid=data.getInt();
			// The level is an unsigned byte, so a read value of -1 becomes 255.
			int le=data.get();
			if ( le< 0 )
				le+=256;						
			int datasize = data.getInt();
			// A size of 0 or less passes null data to the engine for that mesh.
			if (datasize <= 0)
				M3DEngine.putLayerData(layerid, meshid, le, null, 0, 0, true, false);
			else
			{
				M3DEngine.putLayerData(layerid, meshid, le, b, data.offset(), datasize, true, false);
				data.skip(datasize);
			}
		}
		M3DEngine.syncAllData();
		synchronized (todoList)
		{
			for (int i = doingList.size() - 1; i >= 0; i--)
			{
				MapRequest mr = doingList.remove(i);
				if ( 0 == M3DEngine.getMeshStat(mr.layerid, mr.minlon, mr.minlat, mr.maxlon, mr.maxlat) )
					todoList.add(0, mr);
			}
			doingList.clear();
			doingurl = null;
		}
	}

	/**
	 * Records are decoded as layer id, dlp and four bounds. Leftover bytes fewer than a full
	 * record are ignored: 50 bytes give 2 records. force is stored in isPreloader. If the data
	 * thread has ended, a new one is started.
	 */
	public void addRequest(byte[] b, boolean force)
	{
		isPreloader = force;
		if ( b == null )
		{
			synchronized ( todoList )
			{				
				todoList.notify();
			}
			return;
		}
		ByteBuffer data = ByteBuffer.wrap(b);
		// each request record is six ints
		int reqCnt = b.length / 24;
		synchronized (todoList)
		{
			for (int i = 0; i < reqCnt; i++)
			{
				MapRequest mapReq = new MapRequest();
				mapReq.layerid = data.getInt();
				mapReq.dlp = data.getInt();
				mapReq.minlon = data.getInt();
				mapReq.minlat = data.getInt();
				mapReq.maxlon = data.getInt();
				mapReq.maxlat = data.getInt();
				todoList.add(mapReq);
				// The queue is capped at 1024. Entries are dropped from the head, which after the
				// previous sort holds the lowest dlp, the entries served last.
				while (todoList.size() > 1024)
					todoList.remove(0);
			}
		}
		synchronized (todoList)
		{			
			Collections.sort(todoList, new Comparator<MapRequest>(){
				
				public int compare(MapRequest object1, MapRequest object2)
				{
					// Sorts by dlp in ascending order; the data thread takes from the end.
					return object1.dlp - object2.dlp;
				}});

			todoList.notify();
		}
		if ( dataThread == null || dataThread.isAlive() == false )
		{
			dataThread = new Thread(dataRoutine);
			dataThread.start();
		}
	
		
	}
	
	@Override
	public void onRender(GL10 arg0, int viewID)
	{
		// May be null, in which case addRequest only wakes the thread.
		byte [] req=M3DEngine.getRequestData();		
		addRequest(req, false);
	}

    @Override
    public void onRenderReady(GL10 gl) {
    }
	
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    }
    
    @Override
    public void onRemoveFromSurface()
    {
    }

    /**
     * Only saves the counters; the data thread keeps running.
     */
    public void close()
	{
		writeFlowSize();
	}

	/**
	 * flow.dat holds three big-endian ints: bytes up, bytes down and cacheSize. Errors are
	 * ignored.
	 */
	private void writeFlowSize()
	{
		try
		{
			RandomAccessFile raf = new RandomAccessFile(
					datadir + "flow.dat", "rw");
			raf.writeInt(flowSizeUp);
			raf.writeInt(flowSizeDown);
			raf.writeInt(cacheSize);
			raf.close();
			
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Reads the three ints in the same order. A missing file leaves the counters at 0.
	 */
	private void readFlowSize()
	{
		try
		{
			RandomAccessFile raf = new RandomAccessFile(
					datadir + "flow.dat", "r");
			flowSizeUp = raf.readInt();
			flowSizeDown = raf.readInt();
			cacheSize = raf.readInt();
			raf.close();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Observers are called on the data thread after a config or theme install. Adding the same
	 * observer twice has no effect.
	 */
	public void registerDataObserver(DataObserver obs)
	{
		if ( obsList.contains(obs) == false )
			obsList.add(obs);
	}

	public void unregisterDataObserver(DataObserver obs)
	{
		obsList.remove(obs);
	}

	private List<DataObserver> obsList = new ArrayList<DataObserver>();

	/**
	 * Sets local versions to 0 and remote versions to -1, so the thread fetches all three configs
	 * again. doingList and layerInfo are kept.
	 */
	public void clear()
	{
		synchronized (todoList)
		{
			todoList.clear();
		}
		layerConfVersion = 0;
		zoomConfVersion = 0;
		themeDataVersion = 0;
		m_DataVersion = "";
		m_CensorCode = "";
		m_ISBNCode = "";
		remoteLayerConfVersion = -1;
		remoteZoomConfVersion = -1;
		remoteThemeDataVersion = -1;
		flowSizeUp = 0;
		flowSizeDown = 0;
		cacheSize = 0;
	}

	/**
	 * Called from writeLayerConf, writeZoomConf and writeThemeData on the data thread, after the
	 * engine has reloaded the new data.
	 */
	public interface DataObserver
	{
		void onLayerConfChanged();

		void onThemeDataChanged();

		void onZoomConfChanged();
	}
}
