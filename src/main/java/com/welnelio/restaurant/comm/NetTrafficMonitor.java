/*
 * Samples mobile and Wi-Fi byte counters, turns each sample into the growth since the previous
 * one, and adds those deltas to totals kept as strings in the PREFS_TS shared preferences.
 * ResumeMonitor resets the baselines and starts a Timer that samples every cycleTime. PauseMonitor
 * and EndMonitor cancel that Timer and then take one final sample. All state is static, so every
 * caller shares one timer, one set of baselines and one set of latest readings; below API 8 the
 * counters come from a /proc net dev file, otherwise from TrafficStats.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;

import com.welnelio.shareModule.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

// 流量统计监控
public class NetTrafficMonitor {
	/**
	 * Non-null only while periodic sampling runs; ResumeMonitor creates a new Timer only when this
	 * is null.
	 */
	private static Timer netTrafficTimer= null;
	
	/**
	 * Each Init value of -1 means no baseline yet, so the next sample only records a baseline and
	 * adds nothing. Each Last value holds the previous raw counter that the next delta is measured
	 * against.
	 */
	private static long netTrafficGPRSDownInit  = -1;
	private static long netTrafficGPRSDownLast  = 0;
	private static long netTrafficGPRSUpInit	= -1;
	private static long netTrafficGPRSUpLast    = 0;
	private static long netTrafficWifiDownInit  = -1;
	private static long netTrafficWifiDownLast  = 0;
	private static long netTrafficWifiUpInit	= -1;
	private static long netTrafficWifiUpLast    = 0;
	/**
	 * Set by StartMonitor and EndMonitor and independent of the timer, so pausing leaves it true.
	 */
	private static boolean bMonitorRun = false;	
	/**
	 * Sampling period in milliseconds, here 10 seconds.
	 */
	private static int cycleTime = 10 * 1000;	
	
	/**
	 * Tried first; DEV_FILE1 is opened only if this one cannot be found.
	 */
	private static final String DEV_FILE0 = "/proc/self/net/dev";	
	private static final String DEV_FILE1 = "/proc/net/dev";
	/**
	 * Substrings that classify a /proc line: the two GPRS names feed the mobile counters and the
	 * two WIFI names feed the Wi-Fi counters.
	 */
	private static final String GPRSLINE0 = "rmnet0";
	private static final String GPRSLINE1 = "ppp0";
	private static final String WIFILINE0 = "tiwlan0";
	private static final String WIFILINE1 = "eth0";
	
	public static final String PREFS_TS = "net_traffic_fs";
	
    /**
     * Latest raw counters as decimal text, written by either reader and parsed with Long.parseLong
     * in GetNetTraffic.
     */
    private static String gprsDown = "0";
    private static String gprsUp   = "0";
    private static String wifiDown = "0";
    private static String wifiUp   = "0"; 

	public NetTrafficMonitor (){
		
	}
	
	/**
	 * Takes a single baseline sample but starts no timer; sampling begins with ResumeMonitor.
	 */
	public static void StartMonitor(final Context context){
		setMonitor(true);
		if(context != null){	
		    GetNetTraffic(context);
		}
	}
	
	public static void ResumeMonitor(final Context context){
		if(netTrafficTimer == null){
		    // Resetting the baselines makes the timer's first run only re-baseline, so traffic
		    // while paused is not added.
		    initData();

            TimerTask task = new TimerTask(){
    		    @Override
    		    public void run() {
    		    	GetNetTraffic(context);
    		    }
    		};            		
		    netTrafficTimer = new Timer();	
    		// Delay 0 runs the first sample at once, then every cycleTime ms.
    		netTrafficTimer.schedule(task, 0, cycleTime);
		}
	}

    public static void PauseMonitor(final Context context){    	
        if(netTrafficTimer!=null){
            netTrafficTimer.cancel();
            netTrafficTimer = null;
        }
		// The final sample adds the traffic since the last timer tick before sampling stops.
		GetNetTraffic(context);
    }
	
	public static void EndMonitor(final Context context){
		// Clearing the flag lets a later StatNetTrafficApi.init start monitoring again.
		setMonitor(false);
        if(netTrafficTimer!=null){
            netTrafficTimer.cancel();
            netTrafficTimer = null;
        }
		GetNetTraffic(context);
	}	
	
	/**
	 * Counts only non-empty tokens after the colon: the first (k == 0) is received bytes and the
	 * ninth (k == 8) sent bytes. Splitting on one space leaves empty strings between runs of
	 * spaces, hence the isEmpty check. Example: "rmnet0: 1200 10 0 0 0 0 0 0 800 9" gives gprsDown
	 * "1200" and gprsUp "800".
	 */
	private static void readNetTrafficFromFile(){
		FileReader fstream;      
		try {        // 先尝试 /proc/self/net/dev，失败再读 /proc/net/dev
			fstream = new FileReader(DEV_FILE0);
		} catch (FileNotFoundException e) {
			try{
                fstream = new FileReader(DEV_FILE1);
            } catch(FileNotFoundException e1_l){
				// With neither file readable the baselines are reset and the previous strings are
				// kept.
				initData();
                return;	
			}	
		}
		BufferedReader in = new BufferedReader(fstream, 500);
		String s; 
		try {	
			while((s=in.readLine())!=null){
				String[] segs = s.trim().split(":");
				
				// Mobile names are tested before Wi-Fi names and each line feeds at most one kind;
				// a later matching line overwrites an earlier one.
				if(s.contains(GPRSLINE0)){
					int k = 0;
					String[] netdata = segs[1].trim().split(" ");   
					for(int i=0;i<netdata.length;i++){
						if (!StringUtil.isEmpty(netdata[i])) {
							if(k == 0){                    // 接收字节数
								gprsDown = netdata[i];
							}else if(k == 8){              // 发送字节数
								gprsUp = netdata[i];
							}
							k++;
						}
					}
				}else if(s.contains(GPRSLINE1)){
					int k = 0;
					String[] netdata = segs[1].trim().split(" ");   
					for(int i=0;i<netdata.length;i++){
						if (!StringUtil.isEmpty(netdata[i])) {
							if(k == 0){                    // 接收字节数
								gprsDown = netdata[i];
							}else if(k == 8){              // 发送字节数
								gprsUp = netdata[i];
							}
							k++;
						}
					}
				}else if(s.contains(WIFILINE0)){
					int k = 0;
					String[] netdata = segs[1].trim().split(" ");   
					for(int i=0;i<netdata.length;i++){
						
						if (!StringUtil.isEmpty(netdata[i])) {
							if(k == 0){                    // 接收字节数
								wifiDown = netdata[i];
							}else if(k == 8){              // 发送字节数
								wifiUp = netdata[i];
							}
							k++;
						}
					}
				}else if(s.contains(WIFILINE1)){
					int k = 0;
					String[] netdata = segs[1].trim().split(" ");   
					for(int i=0;i<netdata.length;i++){
						if (!StringUtil.isEmpty(netdata[i])) {
							if(k == 0){                    // 接收字节数
							    wifiDown = netdata[i];
							}else if(k == 8){              // 发送字节数
								wifiUp = netdata[i];
							}
							k++;
						}
					}
				}									
		    }	
		} catch (IOException e) {
		    e.printStackTrace();
   		}
		try{
			fstream.close();			
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	private static void GetNetTraffic(final Context context){
		if(context != null){
			
			if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){   // SDK版本8以前使用	
			    readNetTrafficFromFile();
			}else{  //  SDK版本8以后都可以使用TrafficStats	
				gprsDown = String.valueOf(TrafficStats.getMobileRxBytes());   
	        	gprsUp   = String.valueOf(TrafficStats.getMobileTxBytes());         	
		        // Wi-Fi is total minus mobile, so any non-mobile interface counts as Wi-Fi; total
		        // received 10000 with mobile 4000 gives 6000.
		        wifiDown = String.valueOf(TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes());
	        	wifiUp   = String.valueOf(TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes());        	
			}
			
			double dnetTrafficGPRSDown = 0;
			double dnetTrafficGPRSUp   = 0;
			double dnetTrafficWifiDown = 0;
			double dnetTrafficWifiUp   = 0;	
							
			// The first sample after a reset only sets the baseline, leaving this delta at 0.
			if(netTrafficGPRSDownInit == -1){
				netTrafficGPRSDownInit = Long.parseLong(gprsDown);
				netTrafficGPRSDownLast = netTrafficGPRSDownInit;
			}else{
				Long tempData = Long.parseLong(gprsDown);
				if(tempData >= netTrafficGPRSDownLast){
					dnetTrafficGPRSDown = tempData - netTrafficGPRSDownLast;
				}else{
					// A counter that fell below the last reading is taken as restarted, so the new
					// value itself is the delta: last 5000, now 300, delta 300.
					dnetTrafficGPRSDown = tempData;
				}
				netTrafficGPRSDownLast = tempData;
			}
			
			if(netTrafficGPRSUpInit == -1){
				netTrafficGPRSUpInit = Long.parseLong(gprsUp);
				netTrafficGPRSUpLast = netTrafficGPRSUpInit;
			}else{
				Long tempData = Long.parseLong(gprsUp);
				if(tempData >= netTrafficGPRSUpLast){
					dnetTrafficGPRSUp = tempData - netTrafficGPRSUpLast;
				}else{
					dnetTrafficGPRSUp = tempData;
				}
				netTrafficGPRSUpLast = tempData;
			}	
			
			if(netTrafficWifiDownInit == -1){
				netTrafficWifiDownInit = Long.parseLong(wifiDown);
				netTrafficWifiDownLast = netTrafficWifiDownInit;
			}else{
				Long tempData = Long.parseLong(wifiDown);
				if(tempData >= netTrafficWifiDownLast){
					dnetTrafficWifiDown = tempData - netTrafficWifiDownLast;
				}else{
					dnetTrafficWifiDown = tempData;
				}
				netTrafficWifiDownLast = tempData;
			}
			
			if(netTrafficWifiUpInit == -1){
				netTrafficWifiUpInit = Long.parseLong(wifiUp);
				netTrafficWifiUpLast = netTrafficWifiUpInit;
			}else{
				Long tempData = Long.parseLong(wifiUp);
				if(tempData >= netTrafficWifiUpLast){
					dnetTrafficWifiUp = tempData - netTrafficWifiUpLast;
				}else{
					dnetTrafficWifiUp = tempData;
				}
				netTrafficWifiUpLast = tempData;
			}			
								
			// Read-modify-write of the stored totals; they keep growing until
			// StatNetTrafficApi.statTF resets them to "0.00".
			SharedPreferences settings = context.getSharedPreferences(PREFS_TS, Context.MODE_PRIVATE);
			double ori_gprsDown = Double.parseDouble(settings.getString("gprsDown", "0.00"));
			double ori_gprsUp   = Double.parseDouble(settings.getString("gprsUp", "0.00"));
			double ori_wifiDown = Double.parseDouble(settings.getString("wifiDown", "0.00"));
			double ori_wifiUp   = Double.parseDouble(settings.getString("wifiUp", "0.00"));
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("gprsDown", String.valueOf(ori_gprsDown + dnetTrafficGPRSDown));
			editor.putString("gprsUp", String.valueOf(ori_gprsUp + dnetTrafficGPRSUp));
			editor.putString("wifiDown", String.valueOf(ori_wifiDown + dnetTrafficWifiDown));
		    editor.putString("wifiUp", String.valueOf(ori_wifiUp + dnetTrafficWifiUp));
		    editor.commit();
		}
	}

	public static boolean isMonitor() {
		return bMonitorRun;
	}
	
	private static void setMonitor(boolean bRun) {
		bMonitorRun = bRun;
	}
		
	/**
	 * Puts every baseline back to the -1 sentinel so the next sample re-baselines.
	 */
	private static void initData(){
		netTrafficGPRSDownInit  = -1;
		netTrafficGPRSDownLast  = 0;
		netTrafficGPRSUpInit	= -1;
		netTrafficGPRSUpLast    = 0;
		netTrafficWifiDownInit  = -1;
		netTrafficWifiDownLast  = 0;
		netTrafficWifiUpInit	= -1;
		netTrafficWifiUpLast    = 0;		
	}
}
