/*
 * Reads device and network facts from Android system services and the Build constants: subscriber
 * and line identifiers and the operator name through TelephonyManager, the active connection
 * through ConnectivityManager, and model, firmware and OS release from Build. The telephony
 * getters return an empty string when the service is absent, while the network type getter returns
 * null when there is no active network.
 */
package com.welnelio.statapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 
 *	收集手机信息
 */
public class PhoneUtil {

    /** 
     * 获取IMSI
     * @param context
     * @return 
     */
    public static String getImsi(Context context){
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
    	if(tm == null){
    		return "";
    	}
    	// Even with the service present the platform call may return null, and it needs the
    	// phone-state permission, throwing SecurityException without it.
    	return tm.getSubscriberId();
    }
    
    /** 
     * 获取手机号码 
     * @param context
     * @return 
     */ 
    public static String getMdn(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        if(tm == null){
    		return "";
    	}
        return tm.getLine1Number();
    }
    
    /**
     * 获取esn
     */
    public static String getEsn(Context context) {
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
    	if(tm == null){
    		return "";
    	}
    	return tm.getDeviceId();
    }
    /**
     * 获取手机型号model
     * @return手机型号
     */
    public static String getModel() {
    	return Build.MODEL;
    }
    /**
     * 获取手机固件信息
     * @return 手机固件信息
     */
    static String getRom() {
    	return Build.DISPLAY;
    }
    /**
     * Android系统版本信息
     * @return android操作系统版本信息
     */
    static String getOsRelease() {
    	return Build.VERSION.RELEASE;
    }
	/**
     * 获取网络类型
     * @param context
     * @return 
     */
	static String getNetworkType(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        String networktype = null;
        if (ni != null) {
        	// The result is the type name, then '-' and the extra info when the platform supplies
        	// it, e.g. "MOBILE-" followed by the extra text; without extra info it is just the
        	// type name such as "WIFI".
        	networktype = ni.getTypeName();
        	if(ni.getExtraInfo() != null){
        		networktype += "-";
        		networktype = networktype + ni.getExtraInfo();
        	}
        }
        
        return networktype;
	}
	
	/**
	 * 获取运营商信息
	 * @param context
	 * @return 
	 */
	static String getNetworkOperator(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
    	if(tm == null){
    		return "";
    	}
    	
    	return tm.getSimOperatorName();
	}
}
