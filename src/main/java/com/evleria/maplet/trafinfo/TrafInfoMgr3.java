/*
 * Keeps the map's traffic layer fed from a server in the background. A worker thread looks up
 * which city covers the map centre and makes sure that city's road-network file is on local
 * storage, downloading it when the local size or time differs. It then loads the file into
 * TrafInfoServer3 and, each cycle, fetches live link states into TrafInfoServer3.putdata. Start,
 * stop and every user notice go through m_Handler message codes. A second thread, MapCenterThread,
 * wakes the worker early when the settled map centre falls in a different city, and every
 * response's bytes are added to per-network counters.
 */
package com.evleria.maplet.trafinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.tools.ApnHelper;
import com.evleria.maplet.tools.ApnInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 提供载入/控制交通信息数据的接口
 */
public class TrafInfoMgr3 extends TrafInfoMgr implements MapController.MapStatusListener {

	private static final int BUFFER_SIZE = 1024;
	/**
	 * Shared stop flag for the worker and the download loops; init and clean clear it, and
	 * UpdateThread.run sets it back to true when it starts.
	 */
	private boolean m_bIsRunning; // 后台下载线程是否处于运行状态
	private HelloMap m_Map = null;
	private Thread updateThread = null;
	/**
	 * The worker loop runs only while it is the current routine, so an older thread left behind by
	 * init exits once a newer instance replaces it.
	 */
	private volatile UpdateThread updateRutine = null;
	private int curCityCode = 0;
	/**
	 * City code whose network file is currently loaded; 0 means none, and clean resets it so the
	 * next cycle reloads the file.
	 */
	private int lastCityCode = 0;
	/**
	 * Running byte totals; webFlow is always the sum of the wifi and mobile shares.
	 */
	private int webFlow = 0;
	private int wifiFlow = 0;
	private int mobileFlow = 0;
	/**
	 * The worker waits on this monitor between cycles; MapCenterThread notifies it to cut the wait
	 * short.
	 */
	private Object downloadLock = new Object();
	/**
	 * Sent as the comp query parameter; when nonzero, downLoadTISData reads the live-state
	 * response through GZIP.
	 */
	private int isComp = 0;
	/**
	 * Gates the "data updated" toast so it shows once after a city change; MapCenterThread sets
	 * it, and the first message 3 clears it.
	 */
	private boolean notify = true; 
	private HttpClient httpClient = null;
	private static String DATA_PATH = "/sdcard/evleria/trafinfodata";
	private static String serverAddr = "http://traffic.server.example:8082/EvleRiaTIS/EvleRiaTIS?";
	private static String TISDataDownloadAddr = "http://traffic.server.example:8082/EvleRiaTIS/DownLoad?";
	/**
	 * Codes 1–7 and 10–14 show toasts, 8 and 9 run init and clean on this handler's thread, and 15
	 * wakes MapCenterThread.
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Toast.makeText(m_Map.getContext(), "开始接收交通信息",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(m_Map.getContext(), "交通信息已关闭",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				if (notify) {
					Toast.makeText(m_Map.getContext(), "交通数据已更新 ",
							Toast.LENGTH_LONG).show();
				}
				notify = false;
				break;
			case 4:
				Toast.makeText(m_Map.getContext(), "暂无交通信息，数据更新已暂停",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(m_Map.getContext(), "路况信息接收失败!",
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(m_Map.getContext(), "当前区域：" + (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(m_Map.getContext(), "该地图级别不支持交通信息显示",
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				init();
				break;
			case 9:
				clean();
				break;
			case 10:
				Toast.makeText(m_Map.getContext(), "开始下载城市路网数据 ",
						Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(m_Map.getContext(), "该区域暂不支持路况显示!",
						Toast.LENGTH_LONG).show();
				break;
			case 12:
				Toast.makeText(m_Map.getContext(), "路况地图初始化失败,未发现存储卡",
						Toast.LENGTH_LONG).show();
				break;
			case 13:
				Toast.makeText(m_Map.getContext(), "路况地图初始化失败,存储卡容量不足",
						Toast.LENGTH_LONG).show();
				break;
			case 14:
				Toast.makeText(m_Map.getContext(), "下载城市路网数据失败!",
						Toast.LENGTH_LONG).show();
				break;
			case 15 :
				// notify needs the thread object's monitor held, or it throws
				// IllegalMonitorStateException.
				synchronized (MapCenterThread) {
					MapCenterThread.notify();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Idles until message 15 arrives. A notify sent while this thread is busy with a lookup is not
	 * queued, so that move is skipped.
	 */
	private Thread MapCenterThread = new Thread() {
	
		boolean m_bRunning = true;
		public void run() {
			while (m_bRunning) {
				try {
				
					synchronized (MapCenterThread) {
						MapCenterThread.wait();
					}
					MapCoordinate pCurMapCenter = new MapCoordinate();
					m_Map.getController().getCenter(pCurMapCenter);
					// Makes an extra server lookup for each settled move; null means no network or
					// a failed request, and nothing is woken.
					int[] tempinfo = getTISInfo(pCurMapCenter.x, pCurMapCenter.y, 0);
					// Example: city 10 is loaded and the centre is now in city 20, so the worker
					// wakes. After clean, lastCityCode is 0 and any nonzero answer wakes it.
					if( tempinfo != null && lastCityCode != tempinfo[0]){						
						notify = true;
						synchronized (downloadLock) {
							downloadLock.notify();
						}
					}
				}
				catch (Exception e){
					
				}
				
			}
		}
	};

	/**
	 * With a null map, nothing is set up. Otherwise the data path is the external directory if
	 * storage is mounted, else the "maper3datadir" preference (by default the app files dir plus
	 * "/") with "trafinfodata" appended.
	 */
	public TrafInfoMgr3(HelloMap map) {
		m_Map = map;

		if (m_Map != null) {
			MapCenterThread.start();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(m_Map.getContext());
			DATA_PATH = getDataDirectory();
			if (DATA_PATH == null) {
				DATA_PATH = settings.getString("maper3datadir",
						m_Map.getContext().getFilesDir().getAbsolutePath()
								+ "/")
						+ "trafinfodata";
			}

			httpClient = createHttpClient();

			if (m_Map != null) {
				ApnHelper apnHelper = new ApnHelper(map.getContext());
				int netType = apnHelper.getNetWorkType();
				ApnInfo apn = apnHelper.getDefaultAPN();
				// A proxy is set only on mobile networks whose default APN user starts with
				// "ctwap", ignoring case, and its port is always 80.
				if ((netType == ConnectivityManager.TYPE_MOBILE) && (apn != null)
						&& (apn.getUser() != null)
						&& (apn.getUser().toLowerCase().startsWith("ctwap"))) {
					String apnProxy = apn.getProxy();
					if ((apnProxy != null) && (!apnProxy.equals(""))) {
						HttpHost proxy = new HttpHost(apnProxy, 80);
						httpClient.getParams().setParameter(
								ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
				}
			}
		}
	}

	/**
	 * A thread-safe connection manager is needed because the worker and MapCenterThread both send
	 * requests through this one client.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Returns null when external storage is not mounted, and the constructor then falls back to
	 * the preference path.
	 */
	private String getDataDirectory() {
		String res = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			res = Environment.getExternalStorageDirectory()
					+ "/EvleRiaTISData";

			File f = new File(res);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return res;
	}

	/**
	 * Runs from message 8. It rebuilds the client if clean shut it down. The new thread sets
	 * m_bIsRunning back to true, so the updateRutine check is what stops the old thread.
	 */
	private void init() {
		if (httpClient == null) {
			httpClient = createHttpClient();
		}
		if (updateRutine != null) {

			m_bIsRunning = false;

			try {
				updateThread.interrupt();
			} catch (Exception e) {

			}

		}

		updateRutine = new UpdateThread();
		updateThread = new Thread(updateRutine);
		updateThread.start();

	}

	/**
	 * Runs from message 9. The "closed" toast appears only if a worker existed, and the client is
	 * discarded so init must create a new one.
	 */
	private void clean() {
		lastCityCode = 0;
		if (updateRutine != null) {
			try {
				m_bIsRunning = false;
				updateThread.interrupt();
				updateRutine = null;
				updateThread = null;
			} catch (Exception e) {

			}

			if (m_Handler != null) {
				m_Handler.sendEmptyMessage(2);
			}
		}
		
		if (httpClient != null) {
			if(httpClient.getConnectionManager() != null){
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
			
		}
		
		TrafInfoServer3.clean();

	}

	/**
	 * 重新载入交通信息数据
	 */
	public void open() {
		// Removing pending 8 and 9 first means rapid open/close calls collapse to the last one
		// within 1.5 s.
		m_Handler.removeMessages(8);
		m_Handler.removeMessages(9);
		m_Handler.sendEmptyMessageDelayed(8, 1500);
		m_Map.getController().registerStatusListener(this, 5);
	}

	public void close() {
		m_Handler.removeMessages(8);
		m_Handler.removeMessages(9);
		m_Handler.sendEmptyMessageDelayed(9, 1500);
		m_Map.getController().unRegisterStatusListener(this, 5);
	}

	@Override
	public int getLinkTrafStat(int mapid, int linkid, int dir) {

		return 0;
	}

	/**
	 * Passes every argument unchanged to TrafInfoServer3; res is the output bitmap.
	 */
	public int getTrafImage(int sizew,int sizeh,int cenlon,int cenlat,int zoom,int angle,Bitmap res){		
		return TrafInfoServer3.getTrafImage(sizew ,sizeh ,cenlon ,cenlat ,zoom ,angle ,res );	
	}
	@Override
	public void setUpdateHandler(Handler handler) {
	}

	@Override
	public void setServerAddr(String domain, int isCompress) {
		// If the first dotted label is 10, the query address gets no port. Any other number gives
		// port 8898, and a non-numeric label leads to the catch path with no port. The download
		// address never carries a port, and both addresses are static and shared.
		if (domain != null || 0 != isCompress) {
			String[] addr = domain.split("\\.");
			isComp = isCompress;
			try {				
				int testi = Integer.parseInt(addr[0]);
				if(10 == testi){
					serverAddr = "http://" + domain + "/EvleRiaTIS/EvleRiaTIS?";
					TISDataDownloadAddr = "http://" + domain + "/EvleRiaTIS/DownLoad?";
				}else{
					serverAddr = "http://" + domain + ":8898/EvleRiaTIS/EvleRiaTIS?";
					TISDataDownloadAddr = "http://" + domain + "/EvleRiaTIS/DownLoad?";
				}
				
			} catch (Exception e) {
				serverAddr = "http://" + domain + "/EvleRiaTIS/EvleRiaTIS?";
				TISDataDownloadAddr = "http://" + domain + "/EvleRiaTIS/DownLoad?";
			}
		}
	}

	@Override
	public void onMapStatusChanged(int statusType, int status) {
		if (m_Map != null) {
			// 1: 地图中心改变, 4: 地图级别改变
			if (statusType == MapController.LISTENER_TYPE_FOCUS) {
				if (m_Map.getController().getZoomVal() < 5000) {
					// 地图中心移动，更新交通信息
					m_Handler.removeMessages(15);
					m_Handler.sendEmptyMessageDelayed(15, 1500);

				}
			} else if (statusType == MapController.LISTENER_TYPE_ZOOM) {

				// A zoom value of 7400 or more shows the "level not supported" toast, debounced by
				// 1 s.
				if( m_Map.getController().getZoomVal() >= 7400){
					m_Handler.removeMessages(7);
					m_Handler.sendEmptyMessageDelayed(7, 1000);
				}

			}

		}

	}

	private class UpdateThread implements Runnable {

		@Override
		public void run() {

			m_bIsRunning = true;
			while (m_bIsRunning && updateRutine == this) {

				// The 15 s wait is used after failures. Five minutes is used after a successful
				// live update or when the area has no city.
				int time2Wait = 15 * 1000;
				int[] dataInfoWeb = null;
				int[] dataInfoLoc = null;
				try {
					MapCoordinate pMapCenter = new MapCoordinate();
					m_Map.getController().getCenter(pMapCenter);
					
					dataInfoWeb = getTISInfo(pMapCenter.x, pMapCenter.y,
							0);
					// Null means there was no active network or the lookup failed, so the loop
					// just waits 15 s.
					if (dataInfoWeb != null) {
						curCityCode = dataInfoWeb[0];
						if (curCityCode != 0) {
							// Example: city 31 with server time 7 gives DATA_PATH/31_7.dat.
							String path = DATA_PATH + "/" + dataInfoWeb[0]
									+ "_" + dataInfoWeb[2] + ".dat";
							// The local copy counts only when its city, size and time all equal
							// the server's values.
							dataInfoLoc = getDataInfo(DATA_PATH, curCityCode);

							// 检查本地是否存在数据，如果有则不需从服务器下载
							if (dataInfoWeb[0] == dataInfoLoc[0]
									&& dataInfoWeb[1] == dataInfoLoc[1]
									&& dataInfoWeb[2] == dataInfoLoc[2]) {

								// The network file is reloaded only on a city change; live states
								// are still fetched every cycle.
								if (lastCityCode != curCityCode) {
									TrafInfoServer3.clean();
									TrafInfoServer3.loadData(path.getBytes(),path.getBytes().length);
									lastCityCode = curCityCode;
								}
								m_Handler.sendEmptyMessage(1);
								if (downLoadTISData(pMapCenter)) { // 下载路况数据
									m_Handler.sendEmptyMessage(3);
									time2Wait = (5 * 60 * 1000);
								}

							} else {

								// 如果文件头中的 时间信息 和本地数据的 时间信息不同则需要在线下载
								m_Handler.sendEmptyMessage(10);
								 // dataInfoWeb[1] is the size the finished file must reach. Null
								 // means the download is incomplete, failed or was stopped.
								 byte[] pathData = getTIData(pMapCenter.x,pMapCenter.y, path, dataInfoWeb[1]);								 
								 if (pathData != null){
									 if (lastCityCode != curCityCode) {
											TrafInfoServer3.clean();
											TrafInfoServer3.loadData(path.getBytes(),path.getBytes().length);
											lastCityCode = curCityCode;
										}
										m_Handler.sendEmptyMessage(1);
										if (downLoadTISData(pMapCenter)) { // 下载路况数据
											m_Handler.sendEmptyMessage(3);
											time2Wait = (5 * 60 * 1000);
										}
								 }else{
									 // On failure, time2Wait stays 15 s, so a resumed download is
									 // attempted soon.
									 m_Handler.removeMessages(14);
									 m_Handler.sendEmptyMessageDelayed(14, 1000);
								 }								
							}
							if (!m_bIsRunning) {
								break;
							}
							// Runs even if the live download failed, so the map is refreshed with
							// whatever TrafInfoServer3 holds.
							TrafInfoServer3.updateTrafInfo();
							if (m_Map != null) {
								m_Map.onTrafInfoUpdated();
							}
						} else {
							// City code 0 means the area has no traffic service; it retries after
							// five minutes unless woken earlier.
							time2Wait = (5 * 60 * 1000);
							m_Handler.removeMessages(11);
							m_Handler.sendEmptyMessageDelayed(11, 1000);
						}
					}
				} catch (Exception e) {
					time2Wait = 15 * 1000;
				}

				try {
					if (!m_bIsRunning) {
						break;
					}
					synchronized (downloadLock) { // 睡眠到规定时间，中间可被唤醒
						// A notify from MapCenterThread ends the wait early. An interrupt from
						// init or clean throws, is caught, and the flag check below exits.
						downloadLock.wait(time2Wait);
					}
				} catch (Exception e) {
				}

				if (!m_bIsRunning) {
					break;
				}

			}
		}

	}

	/**
	 * 获得当前开启路况数据信息
	 * 
	 * @param root
	 *            路况数据路径
	 * @param citycode
	 *            当前城市代码
	 * @return [0]城市代码,[1]文件大小 ,[2]文件时间
	 */
	private int[] getDataInfo( String root, int citycode) {

		File file = new File(root);
		int[] res = { 0, 0, 0 };
		if (file.exists()) {
			File[] subFile = file.listFiles();
			for (int i = 0; i < subFile.length; i++) {

				String[] b = subFile[i].getName().split("\\.");
				String[] fileName = b[0].split("_");
				if (Integer.parseInt(fileName[0]) == citycode
						&& Integer.parseInt(fileName[1]) >= res[2]) {
					File f = new File(root + "/" + fileName[0] + "_" + fileName[1] + ".dat");
					res[0] = Integer.parseInt(fileName[0]);
					res[1] = (int) f.length();
					res[2] = Integer.parseInt(fileName[1]);
				}
			}

		} else {
			// A missing directory is created and the result stays {0,0,0}, which never matches a
			// server answer with a nonzero city.
			file.mkdirs();
		}

		return res;

	}

	/**
	 * The stream holds an unused int, then two sections. Each section has a mesh count, and each
	 * mesh has an id, a link count and short link ids. Links in the first section are stored with
	 * 122 and in the second with 115. Returns false with no active network or on any exception.
	 */
	private boolean downLoadTISData(MapCoordinate pLonLat) {

		boolean res = false;
		InputStream in = null;
		DataInputStream dis = null;
		HttpGet pageGet = null;
		int networkType = -1;

		if (m_Map != null) {
			if (m_Map.getContext() != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) m_Map
						.getContext().getSystemService(
								Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo == null) {
					return res;
				}
				networkType = activeNetInfo.getType();
			}
		}

		try {
			pageGet = new HttpGet(serverAddr + "lon=" + pLonLat.x
					+ "&lat=" + pLonLat.y + "&comp=" + isComp);
			HttpResponse response = httpClient.execute(pageGet);
			if (response != null) {
				in = response.getEntity().getContent();
			}
			if (in != null) {
				if (isComp != 0) {
					GZIPInputStream zipin = new GZIPInputStream(in);
					dis = new DataInputStream(zipin);

				} else {
					dis = new DataInputStream(in);
					
				}
				int size = 0;
				dis.readInt();
				int meshcnt = dis.readInt();
				size += 8;
				for (int i = 0; i < meshcnt &&m_bIsRunning ; i++) {
					int meshid = dis.readInt();
					int linkcnt = dis.readInt();					
					for (int k = 0; k < linkcnt; k++) {// LINKID
						// readShort sign-extends, so link ids above 32767 arrive as negative ints.
						int linkid = dis.readShort(); 
						TrafInfoServer3.putdata(meshid, linkid, -1, 122);
					}
					// The flow figure is computed, not counted: each mesh adds linkcnt*16, e.g. 3
					// links add 48, whatever the real byte count.
					size += linkcnt * 8 * 2;
				}
				meshcnt = dis.readInt();
				size += 4;
				for (int i = 0; i < meshcnt && m_bIsRunning; i++) {
					int meshid = dis.readInt();
					int linkcnt = dis.readInt();
					for (int k = 0; k < linkcnt; k++) {
						int linkid = dis.readShort();
						TrafInfoServer3.putdata(meshid, linkid, -1, 115);
					}
					size += linkcnt * 8 * 2;
				}

				if (ConnectivityManager.TYPE_WIFI == networkType) {
					wifiFlow += size;
				} else {
					mobileFlow += size;
				}
				webFlow += size;
				
				res = true;
			}
		} catch (Exception e) {
			m_Handler.removeMessages(5);
			m_Handler.sendEmptyMessageDelayed(5, 1000);
		} finally {
			// Aborting frees the request's connection for the shared manager.
			pageGet.abort();
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
		return res;
	}

	/**
	 * Reads the whole response into memory and counts its length against the current network type;
	 * on any error it posts toast 14 and returns null.
	 */
	private byte[] getTIData(int lon ,int lat,int isDown){
		
		InputStream is = null;
		byte[] isByte = null;		
		HttpGet pageGet = null;
		int networkType = -1;

		if (m_Map != null) {
			if (m_Map.getContext() != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) m_Map.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo == null) {
					return isByte;
				}
				networkType = activeNetInfo.getType();
			}
		}

		try {
			pageGet	= new HttpGet(TISDataDownloadAddr + "lon=" +lon + "&lat=" + lat + "&isDown=" + isDown);
			HttpResponse response = httpClient.execute(pageGet);
			is = response.getEntity().getContent();			
			isByte = getBytes(is);
			if( isByte != null ){
				if(ConnectivityManager.TYPE_WIFI == networkType){
					wifiFlow  += isByte.length;
				}else{
					mobileFlow += isByte.length;
				}
				webFlow += isByte.length;
			}
		}catch (Exception e) {
			m_Handler.removeMessages(14);
			m_Handler.sendEmptyMessageDelayed(14, 1000);
		}finally {
			pageGet.abort();
			if( is != null){
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			
			
		}
		return isByte ;
	}
	
	@SuppressWarnings("unused")
	private byte[] getTIData(int lon ,int lat,String locFileName,long filesize){		
		byte[] data = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		long pos = 0;
		int length = 10;
		File file = new File(locFileName+".download");
		
		try {
			if (file.exists() == false) {
				file.createNewFile();
			} else {
				// Example: a 4096-byte partial gives pos 4086; a partial of 10 bytes or fewer is
				// restarted from zero.
				pos = file.length() - length;
				if (pos <= 0) {
					file.delete();
					file.createNewFile();
					pos = 0;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String dataURL = TISDataDownloadAddr+"lon="+lon+"&lat="+lat+"&isDown=1&test=1";
		
		HttpURLConnection conn = null;
		try {
			// Uses its own HttpURLConnection, so the proxy set on the shared client does not apply
			// here.
			conn = (HttpURLConnection) new URL(dataURL).openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		InputStream is = null;
		try {
			if (pos > 0) {
				conn.setRequestProperty("RANGE", "bytes=" + pos);
				fis = new FileInputStream(file);
			}
			
			is = conn.getInputStream();

			if (pos > 0) {
				byte[] buffer_file = new byte[length];
				byte[] buffer_conn = new byte[length];
				fis.skip(pos);
				fis.read(buffer_file);
				is.read(buffer_conn);
				for (int i = 0; i < length; i++) {
					if (m_bIsRunning == false){
						if (fis != null) {
							fis.close();
							fis = null;
						}
						if (is != null) {
							is.close();
						}
						return null;
					}
					if (buffer_file[i] != buffer_conn[i]) {
						// 服务器上的文件已改变，需要重新下载
						if (fis != null) {
							fis.close();
							fis = null;
						}
						if (is != null) {
							is.close();
						}
						file.delete();
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		
		try {
			if (pos > 0) {
				// Append mode works because the 10 overlap bytes were already consumed. With
				// length 4096 and pos 4086, the stream's bytes 4086–4095 were compared, and
				// writing resumes at 4096.
				fos = new FileOutputStream(file, true);
			} else {
				fos = new FileOutputStream(file);
			}
			byte[] buffer = new byte[BUFFER_SIZE];
			while (true) { 
				int num = is.read(buffer);
				
				if (num == -1 ) {
					fos.flush();
					is.close();
					fos.close();
				
					break;
				}else if( m_bIsRunning == false){
					fos.flush();
					is.close();
					fos.close();
					conn.disconnect();
					return null;

				}

				fos.write(buffer, 0, num);				
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}


		// The old destination is deleted before the size check, so on a mismatch the method
		// returns null and only the partial file remains.
		File newFile = new File(locFileName);		
		if (newFile.exists()) {
			newFile.delete();
		}
		// The rename happens only when the partial exactly equals the server's size, e.g. 2048
		// bytes.
		if(file.length() == filesize){
			file.renameTo(newFile);		
					
			try {
				FileInputStream filein = new FileInputStream(newFile);
				data = getBytes(filein);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return data;
	}
	
	/**
	 * 获得当前城市的交通信息
	 * 
	 * @param lon
	 *            当前地图中心经度
	 * @param lat
	 *            当前地图中心纬度
	 * @param isDown
	 *            是否下载负载
	 * @return [0]城市代码，[1]文件大小,[2]文件时间
	 */
	private int[] getTISInfo(int lon, int lat, int isDown) {

		BufferedReader in = null;
		
		String line;
		HttpGet pageGet = null;
		StringBuffer sb;
		int networkType = -1;
		int[] tiInfo = null;

		if (m_Map != null) {
			if (m_Map.getContext() != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) m_Map
						.getContext().getSystemService(
								Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo == null) {
					return tiInfo;
				}
				networkType = activeNetInfo.getType();
			}
		}

		try {
			sb = new StringBuffer();
			pageGet = new HttpGet(TISDataDownloadAddr + "lon=" + lon + "&lat="
							+ lat + "&isDown=" + isDown);
			HttpResponse response = httpClient.execute(pageGet);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent(), "UTF-8"));
			while ((line = in.readLine()) != null) {
				sb.append(new String(line.getBytes()));
			}

			String dataDownURL = sb.toString();
			// The counted size is the byte length of the joined text in the default charset.
			int size = dataDownURL.getBytes().length;
			tiInfo = new int[3];
			String[] tempStr = dataDownURL.split(",");

			tiInfo[0] = Integer.parseInt(tempStr[0]);// /城市编码
			tiInfo[1] = Integer.parseInt(tempStr[1]);// /文件大小
			tiInfo[2] = Integer.parseInt(tempStr[2]);// /文件日期

			if (ConnectivityManager.TYPE_WIFI == networkType) {
				wifiFlow += size;
			} else {
				mobileFlow += size;
			}
			webFlow += size;

		} catch (Exception e) {

			m_Handler.removeMessages(5);
			m_Handler.sendEmptyMessageDelayed(5, 1000);
		} finally {
			pageGet.abort();
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return tiInfo;

	}

	/**
	 * Reads at most 1024 bytes per call into a 6 KB buffer. It returns an empty array for an empty
	 * stream, never null, and leaves closing the stream to the caller.
	 */
	private byte[] getBytes(InputStream is) throws Exception {
		ByteArrayOutputStream baos =  new ByteArrayOutputStream();
		byte[] b = new byte[6 * 1024];
		int len ;
		while ((len= is.read(b, 0, 1024)) != -1){
			baos.write(b,0,len);
		}
		baos.flush();
		return baos.toByteArray();		
	}

	/**
	 * Counters are updated from the worker and MapCenterThread and read here without
	 * synchronisation.
	 */
	public int getMobileFlow() {
		return mobileFlow;
	}

	public int getWebFlow() {
		return webFlow;
	}
	
	public int getWifiFlow(){
		return wifiFlow;
	}
}
