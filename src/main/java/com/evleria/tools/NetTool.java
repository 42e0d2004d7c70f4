/*
 * Fetches data over HTTP as a raw stream, a decoded string or a form POST reply, sending the same
 * set of device headers on every request. Before each Apache HttpClient call it asks ApnHelper for
 * the active network type and the preferred APN. It routes through that APN's proxy on port 80
 * when the phone is on mobile data with a ctwap user. If the HttpClient GET fails, the stream and
 * string getters retry once with URLConnection. The static header fields hold only defaults until
 * initHeaderInfo fills them from a Context, so it should run before the first request. String GETs
 * report failure as "error=" plus an error code, while the POST returns null.
 */
package com.evleria.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class NetTool {

	/**
	 * A failure string is PREFIX followed by one of the codes below, e.g. a server status of 400
	 * or higher yields "error=1000002".
	 */
	public static final String	PREFIX			= "error=";
	/**
	 * Returned only by getData_URLConn when opening the connection's input stream fails.
	 */
	public static final int		ERROR_NET		= 1000000;

	/**
	 * 服务器错误
	 */
	public static final int		ERROR_SERVER	= 1000002;
	/**
	 * 无数据
	 */
	public static final int		ERROR_NO_DATA	= 1000003;
	
	/**
	 * 程序异常
	 */
	public static final int		ERROR_EXP		= 1000004;

	/**
	 * Replaced by every getInputStreamNet call and read only by closeConn, so closeConn reaches
	 * just the most recent client, and concurrent calls on one instance overwrite each other's
	 * client.
	 */
	private HttpClient			m_oHttpClient	= null;
	/**
	 * Milliseconds, used as both connect and socket timeout for HttpClient but only as the connect
	 * timeout for the URLConnection fallbacks.
	 */
	private static final int	TIMEOUT			= 15000;

	/**
	 * Header values shared by all requests; initHeaderInfo sets each of them except strLicense.
	 */
	public static String		strUserAgent	= "";
	public static String		strAppInfo		= "";
	public static String		strIMSI			= "";
	public static String		strMDN			= "";
	public static String		strModel		= "";
	public static String		strLicense		= "-1,-1,-1";

	/** 获取原始数据流 */
	public InputStream getInputStream(String strUrl) {
		// Same as getInputStreamNet.
		return getInputStreamNet(strUrl);
	}

	/** 获取原始数据流 */
	public InputStream getInputStreamNet(String strUrl) {
		InputStream is = null;
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(basicHttpParams, TIMEOUT);
		// A new client replaces m_oHttpClient on each call; read the returned stream first and
		// call closeConn afterwards, because shutting down the client closes its connections.
		m_oHttpClient = new DefaultHttpClient(basicHttpParams);
		try {
			URL url = new URL(strUrl);

			// 网络环境变化，添加代理
			ApnHelper apnHelper = new ApnHelper();
			int iNetWorkType = apnHelper.getNetWorkType();
			ApnInfo apnInfo = apnHelper.getDefaultAPN();
			if (iNetWorkType == ConnectivityManager.TYPE_MOBILE && apnInfo != null && apnInfo.getUser().toLowerCase().startsWith(ApnHelper.CTWAP)) {
				String strProxyHost = null;
				if (apnInfo != null) {
					strProxyHost = apnInfo.getProxy();
				}
				if (strProxyHost != null && !strProxyHost.equals("")) {
					HttpHost proxy = new HttpHost(strProxyHost, 80);
					m_oHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}

			// Only x-up-imsi is skipped when empty; the other headers are sent even when their
			// values are empty. The response status is not checked, so the body of an error reply
			// is returned like any other.
			HttpGet pageGet = new HttpGet(url.toURI());
			pageGet.addHeader("user-agent", strUserAgent);
			pageGet.addHeader("x-up-devcap-appinfo", strAppInfo);
			if (strIMSI != null && !strIMSI.equals("")) {
				pageGet.addHeader("x-up-imsi", strIMSI);
			}
			pageGet.addHeader("x-up-calling-line-id", strMDN);
			pageGet.addHeader("x-up-devcap-platform-id", strModel);
			pageGet.addHeader("x-up-devcap-brewlicense", strLicense);
			HttpResponse response = m_oHttpClient.execute(pageGet);
			is = response.getEntity().getContent();

		} catch (Exception ee) {
			// Any failure here, including a malformed URL or an unreachable proxy, falls back to a
			// plain URLConnection, which returns null if it fails too.
			ee.printStackTrace();
			is = getInputStream_URLConn(strUrl);
		}
		return is;
	}

	public void closeConn() {
		if (m_oHttpClient != null)
			m_oHttpClient.getConnectionManager().shutdown();
	}

	/** 获取原始数据流 - 使用URLConn */
	private InputStream getInputStream_URLConn(String strUrl) {
		// Only the connect timeout is set, with no read timeout; any exception gives null.
		InputStream is = null;
		try {
			URL url = new URL(strUrl);
			URLConnection conn = url.openConnection();
			// 设置超时间为15秒
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestProperty("user-agent", strUserAgent);
			conn.setRequestProperty("x-up-devcap-appinfo", strAppInfo);
			if (strIMSI != null && !strIMSI.equals("")) {
				conn.setRequestProperty("x-up-imsi", strIMSI);
			}
			conn.setRequestProperty("x-up-calling-line-id", strMDN);
			conn.setRequestProperty("x-up-devcap-platform-id", strModel);
			conn.setRequestProperty("x-up-devcap-brewlicense", strLicense);

			is = conn.getInputStream();

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return is;
	}

	/** 获取字符串数据 */
	public static String getData(String strUrl) {
		// Same as getDataNet.
		return getDataNet(strUrl);
	}

	/** 获取字符串数据 */
	public static String getDataNet(String strUrl) {
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(basicHttpParams, TIMEOUT);

		// Unlike getInputStreamNet, this client is local and is shut down in the finally block on
		// every exit, including the fallback return inside the inner catch.
		HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
		int iStatus = HttpStatus.SC_OK;
		try {
			URL url = new URL(strUrl);
			InputStream is = null;
			try {

				// 网络环境变化，添加代理
				ApnHelper apnHelper = new ApnHelper();
				int iNetWorkType = apnHelper.getNetWorkType();
				ApnInfo apnInfo = apnHelper.getDefaultAPN();
				if (iNetWorkType == ConnectivityManager.TYPE_MOBILE && apnInfo != null && apnInfo.getUser().toLowerCase().startsWith(ApnHelper.CTWAP)) {
					String strProxyHost = null;
					if (apnInfo != null) {
						strProxyHost = apnInfo.getProxy();
					}
					if (strProxyHost != null && !strProxyHost.equals("")) {
						HttpHost proxy = new HttpHost(strProxyHost, 80);
						httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
				}

				HttpGet pageGet = new HttpGet(url.toURI());
				pageGet.addHeader("user-agent", strUserAgent);
				pageGet.addHeader("x-up-devcap-appinfo", strAppInfo);
				if (strIMSI != null && !strIMSI.equals("")) {
					pageGet.addHeader("x-up-imsi", strIMSI);
				}
				pageGet.addHeader("x-up-calling-line-id", strMDN);
				pageGet.addHeader("x-up-devcap-platform-id", strModel);
				pageGet.addHeader("x-up-devcap-brewlicense", strLicense);
				HttpResponse response = httpClient.execute(pageGet);
				is = response.getEntity().getContent();
				// A failure to connect or execute goes to the URLConnection fallback, while a
				// completed reply with an error status is handled by the check after this try.
				iStatus = response.getStatusLine().getStatusCode();
			} catch (Exception ioe) {
				ioe.printStackTrace();
				return getData_URLConn(strUrl);
			}
			// A status of 400 or above, e.g. 404 or 503, yields "error=1000002" without reading
			// the body; lower statuses fall through and the body is read.
			if (iStatus >= HttpStatus.SC_BAD_REQUEST) {
				return PREFIX + ERROR_SERVER;
			}
			// Reads the whole body into a growing array that starts at 8192 bytes and grows by
			// 4096 whenever it fills. For example, a 10000-byte body fills the first 8192, nSize
			// becomes 12288, the bytes are copied into the larger array and the next read
			// continues at offset 8192 with room for 4096.
			int nSize = 8192;
			BufferedInputStream buffer = new BufferedInputStream(is, nSize);
			byte[] data = new byte[nSize];

			int nCount = 0;
			int nRes = buffer.read(data, 0, nSize);
			while (nRes != -1) {
				nCount += nRes;
				// The array grows only when it is exactly full, so every following read asks for
				// at least one byte.
				if (nCount >= nSize) {
					nSize = nSize + 4096;
					byte[] dataT = new byte[nSize];
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					buf.put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize - nCount);
			}
			is.close();
			buffer.close();

			if (data.length == 0) {
				return PREFIX + ERROR_NO_DATA;
			}

			// The whole array is decoded, including the unused zero bytes after nCount; trim
			// strips the resulting trailing NUL characters along with surrounding whitespace, so
			// an empty body comes back as an empty string.
			return new String(data, 0, nSize, "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// Reached when the URL is malformed or reading or decoding throws, giving "error=1000004".
		return PREFIX + ERROR_EXP;
	}

	/** 获取String数据 - 使用URLConn */
	private static String getData_URLConn(String strUrl) {
		// Uses the same read-and-decode steps as getDataNet but checks no status; for an HTTP URL
		// an error status makes getInputStream throw, which ends in the ERROR_NET branch.
		InputStream is = null;
		try {
			URL url = new URL(strUrl);
			URLConnection conn = url.openConnection();
			// 设置超时间为15秒
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestProperty("user-agent", strUserAgent);
			conn.setRequestProperty("x-up-devcap-appinfo", strAppInfo);
			if (strIMSI != null && !strIMSI.equals("")) {
				conn.setRequestProperty("x-up-imsi", strIMSI);
			}
			conn.setRequestProperty("x-up-calling-line-id", strMDN);
			conn.setRequestProperty("x-up-devcap-platform-id", strModel);
			conn.setRequestProperty("x-up-devcap-brewlicense", strLicense);

			try {
				is = conn.getInputStream();
			} catch (Exception ee) {
				ee.printStackTrace();
				return PREFIX + ERROR_NET;
			}
			int nSize = 8192;
			BufferedInputStream buffer = new BufferedInputStream(is, nSize);
			byte[] data = new byte[nSize];

			int nCount = 0;
			int nRes = buffer.read(data, 0, nSize);
			while (nRes != -1) {
				nCount += nRes;
				if (nCount >= nSize) {
					nSize = nSize + 4096;
					byte[] dataT = new byte[nSize];
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					buf.put(data, 0, nCount);
					data = dataT;
				}
				nRes = buffer.read(data, nCount, nSize - nCount);
			}
			is.close();
			buffer.close();

			if (data.length == 0) {
				return PREFIX + ERROR_NO_DATA;
			}
			return new String(data, 0, nSize, "UTF-8").trim();
		} catch (Exception ee) {
			ee.printStackTrace();
			// Any other exception, such as a malformed URL or a read error, gives "error=1000004".
			return PREFIX + ERROR_EXP;
		}
	}

	/**
	 * 网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Scans every network the manager reports and returns true on the first one in CONNECTED
		// state, whether or not it is the active one; a missing manager or list gives false.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info == null) {
			return false;
		}
		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * POST数据
	 * @param postParams 键值对
	 * @param strUrl url地址
	 * @return
	 */
	public static String PostData(List<NameValuePair> postParams, String strUrl) {
		// Same as PostDataNet.
		return PostDataNet(postParams, strUrl);
	}

	/**
	 * POST数据
	 * @param postParams 键值对
	 * @param strUrl url地址
	 * @return
	 */
	public static String PostDataNet(List<NameValuePair> postParams, String strUrl) {
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, NetTool.TIMEOUT);
		HttpConnectionParams.setSoTimeout(basicHttpParams, NetTool.TIMEOUT);

		HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
		HttpPost httpRequest = new HttpPost(strUrl);

		try {
			// Parameters are form-encoded as UTF-8 into the request body, and the same ctwap proxy
			// rule as in the GET methods is applied before the request runs.
			httpRequest.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));

			// 网络环境变化，添加代理
			ApnHelper apnHelper = new ApnHelper();
			int iNetWorkType = apnHelper.getNetWorkType();
			ApnInfo apnInfo = apnHelper.getDefaultAPN();
			if (iNetWorkType == ConnectivityManager.TYPE_MOBILE && apnInfo != null && apnInfo.getUser().toLowerCase().startsWith(ApnHelper.CTWAP)) {
				String strProxyHost = null;
				if (apnInfo != null) {
					strProxyHost = apnInfo.getProxy();
				}
				if (strProxyHost != null && !strProxyHost.equals("")) {
					HttpHost proxy = new HttpHost(strProxyHost, 80);
					httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only a 200 reply is read; any other status, like any exception, ends in the final
			// return null after the client is shut down.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();

				int nSize = 8192;
				BufferedInputStream buffer = new BufferedInputStream(is, nSize);
				byte[] data = new byte[nSize];

				int nCount = 0;
				int nRes = buffer.read(data, 0, nSize);
				while (nRes != -1) {
					nCount += nRes;
					if (nCount >= nSize) {
						nSize = nSize + 4096;
						byte[] dataT = new byte[nSize];
						ByteBuffer buf = ByteBuffer.wrap(dataT);
						buf.put(data, 0, nCount);
						data = dataT;
					}
					nRes = buffer.read(data, nCount, nSize - nCount);
				}
				is.close();
				buffer.close();

				if (data.length == 0) {
					return null;
				}

				// Decoded as in getDataNet, so the trailing zero bytes of the buffer are trimmed
				// away.
				return new String(data, 0, nSize, "UTF-8").trim();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}

	/** 初始化header信息 */
	public static void initHeaderInfo(Context mContext) {
		// A null context changes nothing. The user agent is a fixed app prefix followed by "v" and
		// the installed version name, the app-info header is "v" plus the same version, and the
		// model comes from Build.MODEL.
		if (mContext != null) {
			strUserAgent = "Welnelio_Hall_AN v" + getInstalledVersion(mContext);
			strAppInfo = "v" + getInstalledVersion(mContext);
			strModel = Build.MODEL;
			strIMSI = getIMSI(mContext);
			strMDN = getMDN(mContext);
		}
	}

	/** MDN */
	public static String getMDN(Context mContext) {
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			String strMdn = telMgr.getLine1Number();
			// Accepts only 11 digits starting with 1, so a number reported with a plus sign or
			// country code, or not reported at all, becomes the empty string.
			if (strMdn == null || !strMdn.matches("^(1)\\d{10}$")) {
				return "";
			}
			// 排除测试MDN
			if (strMdn.equals("18910000000")) {
				return "";
			}
			return strMdn;
		} else {
			return "";
		}
	}

	/** IMSI */
	public static String getIMSI(Context mContext) {
		String simSerial = "";
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			// getSubscriberId can return null, for example without a SIM, which is why the request
			// code checks strIMSI for null before adding x-up-imsi.
			simSerial = telMgr.getSubscriberId();
			return simSerial;
		} else {
			return "";
		}
	}

	/** 获取版本号 */
	public static String getInstalledVersion(Context mContext) {
		PackageManager pm = mContext.getPackageManager();
		String strVersion = "";
		// Looks up this app's own package; if the lookup fails, the empty string is returned.
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			strVersion = pi.versionName;
		} catch (NameNotFoundException nfe) {
			nfe.printStackTrace();
		}
		return strVersion;
	}
}
