/*
 * Collects device facts (memory, storage, screen, OS build, network, addresses) and changes a few
 * screen and status-bar settings for one Activity. The constructor casts the given Context to
 * Activity, so only an Activity may be passed. Every instance method works through that Activity,
 * static platform APIs, or /proc files, and keeps no other state. Several methods return a neutral
 * value such as 0, -1, null or the string "null" instead of throwing.
 */
package com.jaltatra.mobile.amp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceUtility {
	
	private Activity activity;
	
	public DeviceUtility(Context context) {
		activity = (Activity) context;
	}	
	
	/**
	 * Get total physical Memory
	 */
	public   int getTotalMemory() {   
	    // The first line of /proc/meminfo holds the total in kB as its second whitespace-separated
	    // token. For example, "MemTotal:  3887236 kB" splits into three tokens and yields 3887236.
	    // If the file can't be read, 0 is returned.
	    String str1 = "/proc/meminfo";// 系统内存信息文件   
	    String str2;   
	    String[] arrayOfString;   
	    int initial_memory = 0;   
	    try {   
	        FileReader localFileReader = new FileReader(str1);   
	        BufferedReader localBufferedReader = new BufferedReader(   
	                localFileReader, 8192);   
	        str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小   
	        arrayOfString = str2.split("\\s+");   

	        initial_memory = Integer.valueOf(arrayOfString[1]);   

	        localBufferedReader.close();   
	   
	    } catch (IOException e) {   
	    }   
	    return initial_memory;
	}  
	
	/**
	 * Get available Memory of Phone
	 */
	public long getAvailMemory() {   
	    // availMem is in bytes; dividing by 1024 gives kB, the same unit getTotalMemory returns.
	    ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);   
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();   
	    am.getMemoryInfo(mi);   
	    // 当前系统的可用内存   
	    return mi.availMem/ 1024;   
	}
	
	/**
	 * Get SD card inforamtion
	 * @return arr[0]:total
	 * 			arr[1]:available
	 */
	public long[] getSDCardMemory() {   
	    // Both slots stay 0 when external storage is not mounted.
	    long[] sdCardInfo = new long[2];   
	    String state = Environment.getExternalStorageState();   
	   
	    if (Environment.MEDIA_MOUNTED.equals(state)) {   
	        File sdcardDir = Environment.getExternalStorageDirectory();   
	        StatFs sf = new StatFs(sdcardDir.getPath());   
	        // Sizes are block size times block count, computed in long: 4096 × 1,000,000 blocks
	        // gives 4,096,000,000 bytes, which would overflow an int.
	        long bSize = sf.getBlockSize();   
	        long bCount = sf.getBlockCount();   
	        long availBlocks = sf.getAvailableBlocks();   
	   
	        sdCardInfo[0] = bSize * bCount;// 总大小   
	        sdCardInfo[1] = bSize * availBlocks;// 可用大小   
	    }   
	    return sdCardInfo;   
	}
	
	/**
	 * Get Build-in ROM inforamtion
	 * @return arr[0]:total
	 * 			arr[1]:availab
	 */
	public long[] getRomMemory() {   
	    long[] romInfo = new long[2];   
	    // Total ROM   
	    romInfo[0] = getTotalInternalMemorySize();   
	   
	    File path = Environment.getDataDirectory();   
	    StatFs stat = new StatFs(path.getPath());   
	    long blockSize = stat.getBlockSize();   
	    long availableBlocks = stat.getAvailableBlocks();   
	    romInfo[1] = blockSize * availableBlocks;   
	    return romInfo;   
	}
	
	public long getTotalInternalMemorySize() {   
	    File path = Environment.getDataDirectory();   
	    StatFs stat = new StatFs(path.getPath());   
	    long blockSize = stat.getBlockSize();   
	    long totalBlocks = stat.getBlockCount();   
	    return totalBlocks * blockSize;   
	}
	
	/**
	 * Get screen(real) size.
	 * @param res
	 * @return When failure on getting information, return false
	 */
	public boolean getScreenSize(Point res){   
	    if(activity == null)   
	        return false;   
	    Display d = activity.getWindowManager().getDefaultDisplay();
	    // Fills the caller's Point in place; the boolean only reports whether an Activity was
	    // present.
	    d.getRealSize(res);  
	    return true;   
	}
	
	/**
	 * Before API 13 this is the metrics height. On 13 the real height comes through the hidden
	 * Display method by reflection, with 0 when the lookup fails; later from Display.getRealSize.
	 */
	public int getDisplayScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		
		int height = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = metrics.heightPixels;
		}
		else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method mGetRealHeight = display.getClass().getMethod("getRealHeight");
				height = (Integer)mGetRealHeight.invoke(display);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Point size = new Point();
				display.getRealSize(size);
				height = size.y;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return height;
	}

	/**
	 * Get screen orientation
	 */
	public int getScreenOrientation() {
		if(activity == null)
			return -1;
		
		int orientation,rotation;   
		Display display = activity.getWindowManager().getDefaultDisplay();   
		rotation = display.getRotation();   
		
		// A fixed landscape or portrait request is returned as its ActivityInfo value without
		// consulting the display.
		orientation = activity.getRequestedOrientation();   
		
		if((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) || 
			(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT))   
		{   
			return orientation;   
		}   
		else   
		{   
			//物理方向为横 
			Configuration config = activity.getResources().getConfiguration(); 
			// Otherwise the code comes from the current configuration and rotation. Landscape with
			// ROTATION_90 gives 3, other landscape gives 4. Portrait with ROTATION_0 gives 1,
			// other portrait gives 2. Any other configuration falls through to 0.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
				if(rotation == Surface.ROTATION_90) 
					return 3;
				else 
					return 4;   
			}   
			else if(config.orientation == Configuration.ORIENTATION_PORTRAIT) 
			{   
				if(rotation == Surface.ROTATION_0) 
					return 1; 
				else 
					return 2; 
			}     
		}   
		return   0;	
	}

	/**	
	 *Set screen orientation
	 */
	public void setScreenOrientation(int orientation) {
		if(activity == null)
			return;
		activity.setRequestedOrientation(orientation);
	}
	
	/**
	 * Disable/Enable screen auto-rotation
	 * 
	 * @param autoRotate
	 * @return when failure, return false; 
	 */ 
	public boolean setScreenAutoRotation(boolean autoRotate) {
		if(activity == null)
			return false;
		
		// The setting is stored as 1 or 0.
		int value = autoRotate?1:0;
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
		// Turning auto-rotation off also pins the user rotation to 270 degrees through
		// setScreenRotation.
		if(value == 0)
			setScreenRotation(270);
		return true;
	}

	
	/**
	 * Invoked when disable screen auto-rotation
	 * 
	 * @param angle
	 */
	public void setScreenRotation(int angle){	
		// 270, 90 and 180 map to the matching Surface constants. Any other angle, including 0,
		// becomes ROTATION_0.
		int rotate = 0;
		if(angle == 270)
			rotate = Surface.ROTATION_270;
		else if(angle == 90)
			rotate = Surface.ROTATION_90;
		else if(angle == 180)
			rotate = Surface.ROTATION_180;
		
		// The platform applies USER_ROTATION while accelerometer rotation is off.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.USER_ROTATION, rotate);
	}
	
	/**	
	 * Determine the screen  whether is in auto rotation mode; 
	 */
	public boolean IsScreenAutoRotationEnabled() {
		// A missing setting reads as 0 and counts as disabled.
		int angle = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0); 
		
		if(angle == 1)
			return true;
		else 
			return false;
	}
	
	public float getScreenMetrics() {
		if(activity == null)
			return 0;	
		DisplayMetrics dm = new DisplayMetrics();   
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// density is densityDpi divided by 160; for example, a 320 dpi screen gives 2.0.
		return dm.density;
	}
	
	/**
	 * Get screen dpi
	 * 
	 * @return dpi 或 0 代表失败
	 */
	public long getScreenDPIPPI(){
		if(activity == null)
			return 0;
		DisplayMetrics dm = new DisplayMetrics();   
		Display d = activity.getWindowManager().getDefaultDisplay();
		d.getMetrics(dm);
		return dm.densityDpi;
	
	}
	
	
	/**
	 * Get System version
	 * 
	 * @return (0)kernel version
	 *  	   (1)android release version
	 *         (2)Model
	 *         (3)Display
	 *	       (4)Serial
	 * 
	 * Order: Kernel、Release、Model、Display、Serial 
	 */
	public String[] getSystemVersion() { 
		// The literal string "null" marks any field that could not be filled.
		String[] mInfo = { "null", "null", "null", "null", "null" };   
		String verKernel = "null";
        
        try 
        {   
            FileReader fr = new FileReader("/proc/version");   
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);   
            // The third token of the first line is the kernel version: "Linux version 4.14.117
            // (...)" gives "4.14.117".
            String[] arrayOfString = localBufferedReader.readLine().split("\\s+");   
            verKernel = arrayOfString[2];   
            localBufferedReader.close();   
        }   
        catch (IOException e)   
        {   
        }   
        mInfo[0] = verKernel;
        
        mInfo[1] = android.os.Build.VERSION.RELEASE; 
        mInfo[2] = android.os.Build.MODEL;
        mInfo[3] = android.os.Build.DISPLAY;
        mInfo[4] = android.os.Build.SERIAL; 
        Log.i("JaltatraMobile", "Kernel Ver:" + mInfo[0] + "\r\nRelease:" + mInfo[1] + "\r\nModel:" + mInfo[2] + 
        							"\r\nDisplay:" + mInfo[3] + "\r\nSerial:" + mInfo[4] + "\r\nProduct:" + android.os.Build.PRODUCT + "\r\nSdkVer:" + android.os.Build.VERSION.SDK_INT);
        return mInfo;   
    }	

	/**	
	 * Determine the statusbar whether is visible; 
	 */
	public boolean IsStatusBarVisible() {
		if(activity == null)
			return true;
		View v = activity.getWindow().getDecorView(); 
		int ui = v.getSystemUiVisibility();
		// Hidden whenever the fullscreen flag is set, alone or with other flags.
		if((ui & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
			return false;
		return true;
	}
	
	/**
	 * Hide or show statusbar
	 */
	public void setStatusBarStatus(boolean bShowHide) {
		if(activity == null)
			return;
		// setSystemUiVisibility replaces all flags, so showing clears every other UI flag and
		// hiding sets the fullscreen flag alone.
		if(bShowHide) {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); 
	
		}   
		else {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN); 
		}
		
	}
	
	/**
	 * Get MAC address 、run time since boot
	 * @return (0)mac address
	 * 		   (1)run time since boot
	 */
	public String[] getMacAndTime() {
		// Index 0 is the MAC and index 1 the uptime. Any exception, for example a null Activity,
		// leaves "null" in the slots not yet filled.
		String[] mac_time = {"null", "null"};
		try {                                                                                                                                                                           
			WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo info = wifi.getConnectionInfo();  
			  
			if (info.getMacAddress() != null) {  
				mac_time[0] = info.getMacAddress();  
			}  
			else  
				mac_time[0] = "null";  
		 
			mac_time[1] = getRunTimes();  
		}
		catch(Exception e) {     
		}
			
		return mac_time;
	}
	
	public String getRunTimes() {
		String st = "";
		// Seconds since boot, counting deep sleep, formatted as hours:minutes with no zero
		// padding. For example, 3725 s gives 3725/3600 = 1 and (3725/60) % 60 = 2, so the result
		// is "1:2".
		long ut = SystemClock.elapsedRealtime() / 1000;  
		if (ut == 0) {  
			ut = 1;  
		}  
		st = String.format("%d:%d", (int) (ut / 3600), (int) (ut / 60 % 60)) ; 
		
		return st;
	}

	/**
	 * Mobile is checked first, so when both links are connected the result is 1. Wifi alone gives
	 * 2, and neither gives 0. A failed lookup, such as a null NetworkInfo for an absent radio, is
	 * treated as UNKNOWN.
	 */
	public int getNetworkStatus() {
		//check network type: wifi/3g/none
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile=null,wifi=NetworkInfo.State.UNKNOWN;
		try {
			mobile = manager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE ).getState();
		}
		catch(Exception e) {
			mobile = NetworkInfo.State.UNKNOWN;
		}
		try {
			wifi = manager.getNetworkInfo( ConnectivityManager.TYPE_WIFI ).getState();
		}
		catch(Exception e) {
			wifi = NetworkInfo.State.UNKNOWN;
		}
		if ( mobile == NetworkInfo.State.CONNECTED ) {
			return 1;
		}
		else if ( wifi == NetworkInfo.State.CONNECTED ) {
			return 2;
		}
		else {
			return 0;
		}
	}
	
	public void startNetworkConfig() {
		if(activity == null)
			return ;
		Intent intent = new Intent();
		// Opens the system wireless settings screen.
		intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(intent);
	}
	
	 /**
	 * get ip address in-use
	 */
	public String getLocalIpAddress() { 
		// Returns the first non-loopback IPv4 address in interface enumeration order, or null when
		// none exists or interface listing fails.
		try {   
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
				 	en.hasMoreElements(); ) {   
	            NetworkInterface intf = en.nextElement();   
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
	            	enumIpAddr.hasMoreElements();) {   
	                InetAddress inetAddress = enumIpAddr.nextElement();   
	                if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))   
	                	return inetAddress.getHostAddress().toString();   
	            }   
	        }   
		} catch (SocketException ex){   

			ex.printStackTrace(); 

		}   
        return null;   
	}
	/**
	 * 
	 * MAC address
	 * */	
	public String getMacAddress(){
		// Returns null when there is no Activity or no connection info.
		if(activity == null)
			return null;
		//Get wifi service 
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		//Get wifi info
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		if(wifiInfo != null)
			return wifiInfo.getMacAddress();
		return null;
	}
}
