/*
 * Tracks whether the main window covers the whole physical display and posts
 * EONM_SCREEN_SIZE_CHANGED to the native thread each time that state flips. On each layout pass it
 * compares the decor view size with the real display size, both put in landscape order with the
 * longer side first. The static fields keep the cached display size and the last state across all
 * instances.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

public class AMDesktopView extends ContainerView{

	/**
	 * 0 until the first layout pass fills it with the real display size.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean statusBarHide = false;
	public AMDesktopView(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Activity act = MobServiceApp.Instance().getMainActivity();
		Point size = new Point();
		if(screenWidth == 0){
		    act.getWindowManager().getDefaultDisplay().getRealSize(size);
	   
			screenWidth = size.x;
			screenHeight = size.y;
			// Sides are swapped so width is the longer side, for example 1080x2340 becomes
			// 2340x1080.
			if(screenWidth < screenHeight) {
				screenWidth = size.y;
				screenHeight = size.x;
			}
		}
		int w =  act.getWindow().getDecorView().getWidth();
		int h =  act.getWindow().getDecorView().getHeight();
		// The decor size is put in the same order, so rotation alone never changes the result.
		if(w < h){
			w = act.getWindow().getDecorView().getHeight();
			h = act.getWindow().getDecorView().getWidth();
		}
		 
		// A match means the window covers the full display, status bar area included. The flag
		// changes only on a transition, so one message is posted per change, not per layout pass.
		if(w == screenWidth && h == screenHeight){
			if(!statusBarHide){
				statusBarHide = true;
				// With no native thread id (0), no message is sent, but the flag is still updated.
				if(JaltatraActivity.mThreadId != 0)
					NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, WindowsMacroDef.EONM_SCREEN_SIZE_CHANGED, 0, 0, 0, 0);
			}
		}
		else if(statusBarHide){
			statusBarHide = false;
			if(JaltatraActivity.mThreadId != 0)
				NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, WindowsMacroDef.EONM_SCREEN_SIZE_CHANGED, 0, 0, 0, 0);
		}
	}  
}
