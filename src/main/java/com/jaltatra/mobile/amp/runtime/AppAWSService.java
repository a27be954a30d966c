/*
 * Android implementation of the application-hosting service. CreateApp gives each app a fresh
 * AppRuntimeService and a worker thread, started from the main thread. It blocks until the worker
 * has built the desktop window, then returns that window's handle, which is the desktop view's
 * hashCode. SwitchApp later brings the child view with that hashCode to the front. AWSUpdate
 * blocks until AWSPackageDownload finishes. The blocking calls wait on a Handler used as a
 * monitor, so they must not run on the main thread.
 */
package com.jaltatra.mobile.amp.runtime;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.ENU_Action_Provider;
import com.jaltatra.mobile.amp.define.ENU_Window_Action;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.AWSService;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;

public class AppAWSService implements AWSService
{
	@Override
	public int CreateApp(String szUrl, long communicateid)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		AppRuntimeService rtService = new AppRuntimeService();
		
		synchronized(handler)
		{
			// Posted while holding the lock, so the worker's notify cannot come before wait.
			handler.post(new LaunchAppRunable(szUrl, communicateid, rtService, handler));
			
			try
			{				
				handler.wait();
				
				// The handle comes back through the runtime's MemoryBlock, which the window
				// provider fills, not through ActionDispatch's return value.
				MemoryBlock mb = (MemoryBlock)rtService.GetMemoryBlockObject();
				
				// the new application's desktop window handle (window action 7)
				rtService.ActionDispatch(ENU_Action_Provider.Window_Act_Provider, ENU_Window_Action.Act_Get_Desktop_Window);
				
				mb.Reset();		
				
				return mb.getInt();
			}
			catch (InterruptedException e)
			{ 
				e.printStackTrace();
			}
		}	
		// 0 means the wait was interrupted.
		return 0;
	}
	
	@Override
	public void SwitchApp(int appHandle)
	{	 
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new SwitchAppRunable(appHandle)); 
	}
	
	@Override
	public int AWSUpdate(String szUrl)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		AWSPackageDownload packageDown = new AWSPackageDownload( szUrl, handler);
		
		synchronized(handler)
		{
			handler.post(packageDown);
			
			try
			{
				handler.wait();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The result is 0 for a non-APK URL, a cancel or an I/O failure, and -2 for a protocol
		// error.
		return packageDown.GetResult();
	}
	
	@Override
	public void ReleaseApp(String szUrl){
	
	}
	
	class SwitchAppRunable implements Runnable
	{
		private int AppDesktopHandle;
		public SwitchAppRunable(int appHandle){
			AppDesktopHandle = appHandle;
		}
		public void run()
		{ 
			JaltatraActivity amA = (JaltatraActivity) MobServiceApp.Instance().getMainActivity();
			View targetView = null;
			ContainerView containerView = (ContainerView) amA.findViewById(WindowsMacroDef.MAINWINDOW_ID);
			int childCount = containerView.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				targetView = containerView.getChildAt(i);
				// If no child matches, nothing changes.
				if( targetView.hashCode() == AppDesktopHandle ) {
					   containerView.bringChildToFront(targetView);
					  break;
				}
			}
		}
	} 
	
	class LaunchAppRunable implements Runnable
	{
		private long CreateArgu;
		private Object CreateAppLock;
		private String AppURL;
		private AppRuntimeService AppRS;
		
		public LaunchAppRunable(String szUrl, long communicateid, AppRuntimeService rtService, Object lock)
		{
			AppURL = szUrl;
			CreateArgu = communicateid;
			CreateAppLock = lock;
			AppRS = rtService;
		}
		
		public void run()
		{ 		
			// The app runs on its own thread. This main-thread runnable only starts it, which
			// keeps the main thread free for the posts that CreateDesktopWindow makes.
			new Thread()
			{
				public void run()
				{ 
					MobServiceApp AppService = MobServiceApp.Instance();
					AppService.InsertPBWorker(NDKAppFunction.JavaGetCurrentThreadId(), this, AppRS);
					
					// -1 is one step more favourable than Android's default priority of 0.
					android.os.Process.setThreadPriority(-1);
					
					// Init must come before CreateDesktopWindow, which needs the index map and
					// window provider that Init creates.
					AppRS.Init(AppService.getMainActivity());
					AppRS.CreateDesktopWindow();
					
					synchronized (CreateAppLock)
					{
						// Wakes CreateApp only once the desktop window exists.
						CreateAppLock.notify();
					}
					
					AppService.LockWifi();
					
					NDKAppFunction.AppMain(AppURL, CreateArgu, AppRS);
					
					// Runs only after AppMain returns; the worker is unregistered before its
					// runtime is released.
					AppService.UnlockWifi();

					AppService.RemovePBWorker(NDKAppFunction.JavaGetCurrentThreadId());				
					AppRS.Release();
				}
			}.start(); 				
		}
	}
}
