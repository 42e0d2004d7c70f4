/*
 * Turns a device position into a JSON address string and hands it to a LocationCallBack by one of
 * two paths. requestCoarseLocation reads the serving cell tower, posts it with any stored wifi
 * list to a remote geolocation service on a background thread, and reports with flag 0.
 * requestFineLocation registers for GPS updates, and onLocationChanged reports the first accepted
 * fix with flag 1. Both paths pass coordinates through getCurLocation and then getLocation, which
 * reverse-geocodes them and attaches area and city codes. One shared instance comes from
 * getInstance, and the static isFine flag lets only the first GPS fix count until releaseLocation
 * clears it.
 */
package com.ralbetro.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Proxy;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.Geocoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalbetroLocation implements LocationListener {

	/**
	 * Set by requestFineLocation before its provider checks and cleared by removeUpdate.
	 */
	private LocationManager locationManager = null;
	/**
	 * Static, so it is shared by all users of the class; set when a GPS fix with positive latitude
	 * is accepted and cleared only by releaseLocation, so fixes in between are ignored.
	 */
	private static boolean isFine = false;
	/**
	 * Last accepted GPS fix, stored here so the worker thread started in onLocationChanged can
	 * read it.
	 */
	private static Location curLoc;
	private LocationCallBack mycallback = null;
	/**
	 * curLat, curLng and curAlt are overwritten on each getCurLocation call, under the instance
	 * lock.
	 */
	private double curLat;
	private double curLng;
	private double curAlt;
	/**
	 * Static application context set by the constructor; the static helpers such as httpGetConnect
	 * read it, so it is null until getInstance has run once.
	 */
	static Context ctx;
	private CellIDInfo cellInfo;
	private JSONObject result;
	private static RalbetroLocation instance = null;
	/**
	 * Wifi access point list added as wifi_towers to every coarse request while it is non-null.
	 */
	private static JSONArray wifiArray = null;

	public static JSONArray getWifiArray() {
		return wifiArray;
	}

	public static void setWifiArray(String wifiArr) {
		// Any exception while parsing leaves the array null, so a bad string drops wifi data from
		// later requests instead of failing them.
		try {
			wifiArray = new JSONArray(wifiArr);
		} catch (Exception e) {
			wifiArray = null;
		}

	}

	/**
	 * Key passed to the map library's Geocoder in getLocation.
	 */
	private String apikey;

	/**
	 * Lazily creates the single instance; the context, callback and key are used only on the first
	 * call, and later arguments are ignored.
	 */
	public static synchronized RalbetroLocation getInstance(Context ctx,
			LocationCallBack callBack,String apikey) {
		if (instance == null)
			instance = new RalbetroLocation(ctx, callBack,apikey);
		return instance;
	}

	/**
	 * Lets the next GPS fix with positive latitude be reported again; it does not unregister the
	 * listener, which is removeUpdate's job.
	 */
	public void releaseLocation() {
		isFine = false;
	}

	private RalbetroLocation(Context ctx, LocationCallBack callBack,String apikey) {
		// Keeps the application context, which lives as long as the process, rather than the
		// caller's context.
		RalbetroLocation.ctx = ctx.getApplicationContext();
		mycallback = callBack;
		this.apikey = apikey;
	}

	/**
	 * Fills cellInfo from the telephony service, then sends it on a new thread; the result arrives
	 * later through the callback with flag 0, and any exception there only prints a stack trace,
	 * so the callback is then not called.
	 */
	@SuppressWarnings("deprecation")
	public void requestCoarseLocation() {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A fresh holder on each call; if the network type matches neither branch or no cell
		// location is returned, radioType stays null and the request carries no cell_towers entry.
		cellInfo = new CellIDInfo();
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			try {
				CdmaCellLocation loc = (CdmaCellLocation) tm.getCellLocation();
				if (loc != null) {
					int sid = loc.getSystemId();
					int bid = loc.getBaseStationId();
					int nid = loc.getNetworkId();

					// CDMA ids go into the GSM-style fields: base station id as cell id, network
					// id as area code, system id as network code.
					cellInfo.cellId = bid;
					cellInfo.locationAreaCode = nid;
					cellInfo.mobileNetworkCode = String.valueOf(sid);
					cellInfo.mobileCountryCode = String.valueOf(460);
					cellInfo.radioType = "cdma";
				}
			} catch (Exception e) {
			}
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS
				|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
			GsmCellLocation loc = (GsmCellLocation) tm.getCellLocation();
			if (loc != null) {
				try {
					int cid = loc.getCid();
					int lac = loc.getLac();
					int inetid = 0;
					// The operator string is the country code followed by the network code;
					// characters 3 to 5 give a two-digit network code, so "12345" yields 45.
					if (tm.getNetworkOperator() != null
							&& !"".equals(tm.getNetworkOperator())) {
						// the country code is parsed but a fixed value is sent below
						Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
						inetid = Integer.valueOf(tm.getNetworkOperator()
								.substring(3, 5));
					}
					cellInfo.cellId = cid;
					cellInfo.locationAreaCode = lac;
					cellInfo.mobileNetworkCode = String.valueOf(inetid);
					cellInfo.mobileCountryCode = String.valueOf(460);
					cellInfo.radioType = "gsm";

				} catch (Exception e) {
				}

			}

		}
		// The network call runs off the caller's thread and reads the cellInfo field filled above.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					// On wifi no proxy is set; otherwise the system default proxy, if one exists,
					// routes the request.
					boolean isWifi = isNetworkWifi(ctx);
					if (!isWifi) {
						String proxyHost = Proxy.getDefaultHost();
						if (proxyHost != null) {
							HttpHost proxy = new HttpHost(
									Proxy.getDefaultHost(),
									Proxy.getDefaultPort());
							client.getParams().setParameter(
									"http.route.default-proxy", proxy);
						}
					}

					HttpPost post = new HttpPost("https://www.google.com/loc/json");
					JSONObject holder = new JSONObject();
					// The body combines fixed protocol fields with the cell and wifi data;
					// address_language asks for addresses in Chinese.
					holder.put("version", "1.1.0");
					holder.put("host", "maps.google.com");
					holder.put("address_language", "zh_CN");
					holder.put("request_address", true);

					holder.put("radio_type", cellInfo.radioType);

					JSONArray array = new JSONArray();
					JSONObject data = new JSONObject();
					data.put("cell_id", cellInfo.cellId);
					data.put("location_area_code", cellInfo.locationAreaCode);
					data.put("mobile_country_code", cellInfo.mobileCountryCode);
					data.put("mobile_network_code", cellInfo.mobileNetworkCode);
					data.put("age", 0);
					data.put("signal_strength", cellInfo.mobileNetworkCode);
					array.put(data);

					if (cellInfo.radioType != null
							&& !"".equals(cellInfo.radioType)) {
						holder.put("cell_towers", array);
					}

					if (getWifiArray() != null) {
						holder.put("wifi_towers", getWifiArray());
					}

					StringEntity se = new StringEntity(holder.toString());
					System.out.println("========request=" + holder.toString());
					post.setEntity(se);
					HttpResponse resp = client.execute(post);
					try {
						HttpEntity entity = resp.getEntity();

						BufferedReader br = new BufferedReader(
								new InputStreamReader(entity.getContent()));
						StringBuffer sb = new StringBuffer();
						// Lines are joined without separators and then parsed as one JSON object.
						String result = br.readLine();
						while (result != null) {
							sb.append(result);
							result = br.readLine();
						}
						JSONObject jsonObject = new JSONObject(sb.toString());
						// getString throws if the response has no location key, which lands in the
						// catch below and skips the callback; an empty value is turned into 0,0.
						String locStr = jsonObject.getString("location");
						Location loc = new Location("gsm");
						if (locStr == null || "".equals(locStr)) {
							loc.setLatitude(0d);
							loc.setLongitude(0d);
						} else {
							JSONObject locObj = new JSONObject(locStr);
							double lat = Double.valueOf(locObj
									.getString("latitude"));
							double lng = Double.valueOf(locObj
									.getString("longitude"));

							loc.setLatitude(lat);
							loc.setLongitude(lng);
						}

						// The fix is normalised by getCurLocation, then reverse-geocoded into the
						// JSON string passed to the callback.
						Location curLoc = getCurLocation(loc);
						mycallback.handleLocation(getLocation(
								String.valueOf(curLoc.getLatitude()),
								String.valueOf(curLoc.getLongitude())), 0);

					} catch (final Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}).start();
	}

	/**
	 * Returns silently if the GPS provider is disabled; otherwise registers this listener with a
	 * 5000 ms minimum interval and 0 m minimum distance. This overload delivers fixes on the
	 * calling thread's Looper, so the caller needs one.
	 */
	public void requestFineLocation() {
		Criteria criteria = new Criteria();
		locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return;
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return;

		String provider = LocationManager.GPS_PROVIDER;
		locationManager.getLastKnownLocation(provider);
		locationManager.requestLocationUpdates(provider, 5000, 0, this);

	}

	/**
	 * Reverse-geocodes the point to one address and builds the JSON the callback receives:
	 * address, lat, lng, area and city names and codes, and status ok. Any geocoding exception,
	 * including an empty result list, leaves the address empty but still returns the JSON.
	 */
	private String getLocation(String str_latitude, String str_longitude) {
		String addr = "";
		String provinceName = "";
		String cityName = "";
		Geocoder mylocation = new Geocoder(ctx,apikey);
		try {

			List<Address> locations = mylocation.getFromLocation(
					Double.valueOf(str_latitude), Double.valueOf(str_longitude), 1);

			Address addresses = locations.get(0);
			provinceName = addresses.getAdminArea();
			cityName = "";
			String featureName = addresses.getFeatureName();
			// Without a locality, the city name is the province name minus its last character, so
			// a three-character province gives its first two.
			if (addresses.getLocality() == null
					|| "".equals(addresses.getLocality())) {
				addr = provinceName + featureName;
				cityName = provinceName.substring(0,
						provinceName.length() - 1);
			} else {
				addr = provinceName + addresses.getLocality() + featureName;
				cityName = addresses.getLocality();
			}

		} catch (Exception e) {
			addr = "";
		}
		if (null == addr || ("").equals(addr.trim())) {
			addr = "";
		}

		JSONObject holder = new JSONObject();
		try {
			holder.put("address", addr);
			holder.put("lat", str_latitude);
			holder.put("lng", str_longitude);
			// add major type city and province
			String[] str = CityCodeUtil.getProvinceCode(provinceName, cityName)
					.split("\\:");
			// The lookup returns colon-separated fields: two give area only, four give area and
			// city, zero give all four keys empty, and any other count leaves these keys out.
			switch (str.length) {
			case 2:
				holder.put("AreaName", str[0]);
				holder.put("AreaCode", str[1]);
				holder.put("CityName", "");
				holder.put("CityCode", "");
				break;
			case 4:
				holder.put("AreaName", str[0]);
				holder.put("AreaCode", str[1]);
				holder.put("CityName", str[2]);
				holder.put("CityCode", str[3]);
				break;
			case 0:
				holder.put("AreaName", "");
				holder.put("AreaCode", "");
				holder.put("CityName", "");
				holder.put("CityCode", "");
				break;
			}
			holder.put("status", "ok");
		} catch (JSONException e) {
		}

		return holder.toString();

	}

	/**
	 * Returns a new Location left at 0,0 when the latitude is within 0.001 of zero. Otherwise it
	 * copies latitude and longitude, and when a network is available it passes them through a
	 * GeoPoint in micro-degrees. The int cast drops digits past the sixth decimal, so
	 * 39.9087654321 becomes 39908765 and then 39.908765. Synchronized so that the coarse and fine
	 * worker threads do not interleave writes to the shared fields.
	 */
	private synchronized Location getCurLocation(Location location) {
		curLat = location.getLatitude();
		curLng = location.getLongitude();
		curAlt = location.getAltitude();
		Location curLoc = new Location("jploc");

		if (Math.abs(curLat) > 0.001) {
			double jplat = curLat;
			double jplng = curLng;
			try {
				if (isUsableNet()) {
					GeoPoint center = new GeoPoint((int) (curLat * 1e6),
							(int) (curLng * 1e6));
					jplat = (double) center.getLatitudeE6() / 1e6;
					jplng = (double) center.getLongitudeE6() / 1e6;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even if the conversion throws, so the unconverted values are used then.
				curLoc.setLatitude(jplat);
				curLoc.setLongitude(jplng);
			}
		}

		return curLoc;
	}

	/**
	 * Unregisters GPS updates and drops the manager; it is nulled even if removal throws, so a
	 * second call does nothing.
	 */
	public void removeUpdate() {
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				locationManager = null;
			}
		} catch (Exception e) {
			locationManager = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix after construction or releaseLocation is used; fixes with latitude
		// zero or below are dropped without setting the flag.
		if (location != null && !isFine) {
			if (location.getLatitude() <= 0) {
				return;
			} else {
				curLoc = location;
				isFine = true;

				// Geocoding may use the network, so it runs on a new thread that reads the static
				// curLoc just stored and reports with flag 1.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Location newloc = getCurLocation(curLoc);
						mycallback.handleLocation(
								getLocation(String.valueOf(newloc.getLatitude()),
										String.valueOf(newloc.getLongitude())),
								1);
					}
				}).start();

			}

		}

	}

	/**
	 * Provider and status changes are ignored; a disabled GPS simply stops fixes from arriving.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * True only when an active network exists and reports itself available; getCurLocation uses it
	 * to decide on the GeoPoint conversion.
	 */
	private boolean isUsableNet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		} else {
			return activeNetInfo.isAvailable();
		}

	}

	/**
	 * Applied through getHttpParams to clients from getHttpClient and httpGetConnect.
	 */
	private static final int TIMEOUT_SOCKET = 45000; // 45 seconds
	private static final int TIMEOUT_CONNECTION = 10000; // 10 seconds

	/**
	 * Unlike httpGetConnect, this applies the system proxy whenever one is set, whatever the wifi
	 * state.
	 */
	public static HttpClient getHttpClient() {

		HttpClient httpclient = new DefaultHttpClient(getHttpParams());

		String proxyHost = Proxy.getDefaultHost();
		if (proxyHost != null) {
			HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
					Proxy.getDefaultPort());
			httpclient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		return httpclient;
	}

	private static HttpParams getHttpParams() {

		HttpParams htpp = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(htpp, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(htpp, TIMEOUT_SOCKET);

		return htpp;
	}

	/**
	 * 判断网络是否为wifi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkWifi(Context context) {
		// Compares the wifi network's state name with CONNECTED, so connecting or disconnected
		// states count as not wifi.
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		State state = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (state.name().equals("CONNECTED")) {
			return true;
		}
		return false;
	}

	public static JSONObject getJSONObjectByUrl(String url,Context context) {

		// Returns null when the GET failed, because the stream is then null; a body that is not
		// valid JSON prints a stack trace and also yields null.
		JSONObject json = null;
		try {

			InputStream is = httpGetConnect(url,context);
			String result = convertStreamToString(is);
			if (result != null)
				json = new JSONObject(result);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static InputStream httpGetConnect(String url, Context context) {

		// The wifi check reads the static ctx field, so an instance must exist first. It returns
		// the open response body stream for the caller to close, or null when the request throws;
		// the status code is not checked.
		HttpClient httpclient = new DefaultHttpClient(getHttpParams());
		boolean isWifi = isNetworkWifi(ctx);
		if (!isWifi) {

			String proxyHost = Proxy.getDefaultHost();
			if (proxyHost != null) {
				HttpHost proxy = new HttpHost(Proxy.getDefaultHost(),
						Proxy.getDefaultPort());
				httpclient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

		}

		HttpGet httpget = new HttpGet(url);
		// This request carries its own 5000 ms socket timeout.
		httpget.getParams().setParameter("http.socket.timeout", new Integer(5000));
		HttpResponse response = null;

		InputStream is = null;
		try {
			response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	public static String convertStreamToString(InputStream is) {

		// Appends a newline after every line, so the result ends with one; the stream is closed
		// afterwards, and a read error returns what was read so far.
		if (is == null)
			return null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null)
				sb.append(line + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
