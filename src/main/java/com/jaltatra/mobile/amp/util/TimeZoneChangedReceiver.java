/*
 * Pushes the default time zone's current UTC offset, in seconds, to native code when the class
 * loads and again on each ACTION_TIMEZONE_CHANGED broadcast. RegisterTo creates and registers one
 * receiver kept in a static field, and UnRegisterFrom unregisters that same instance, so the two
 * must be called with the same context.
 */
package com.jaltatra.mobile.amp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Date;
import java.util.TimeZone;

// If timezone has been changed, receive the msg, and notify native api to update.

public class TimeZoneChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Update(); 
	}

	static{		
		// Runs at class load, before any registration, so native code gets an offset without
		// waiting for a broadcast.
		Update();
	}
	
	
	private static void Update(){
		Date d = new Date();
		long millis = d.getTime();		
		// getOffset includes daylight saving in effect at this moment. Milliseconds become
		// seconds, so UTC+5:30 gives 19800000 / 1000 = 19800.
		UpdateOffset( TimeZone.getDefault().getOffset(millis) / 1000 );
	}
	
	private static TimeZoneChangedReceiver mTzcr;
	public static void RegisterTo(Context context){
		IntentFilter iF = new IntentFilter();
		mTzcr = new TimeZoneChangedReceiver(); 
		iF.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		context.registerReceiver(mTzcr, iF);
	}
	
	public static void UnRegisterFrom(Context context){
		context.unregisterReceiver(mTzcr);
	}
	
	native static private void UpdateOffset(int offset);
}
