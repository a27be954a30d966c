/*
 * Holds the Java-side state of one hosted application: a view-to-handle index map, the windows
 * keyed by handle, and action providers for windows and GDI that share memory blocks with the
 * native side. Init builds these and must run before any action dispatch or CreateDesktopWindow.
 * Release frees the providers and cancels notifications. CreateDesktopWindow runs on the app's
 * worker thread. It builds the desktop view on the main thread in two posted steps, waiting on the
 * index map each time, then registers the window under the view's hashCode. Shared windows move
 * between apps through MobServiceApp's global registry.
 */
package com.jaltatra.mobile.amp.runtime;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.ENU_Action_Provider;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.gdi.GdiActionProvider;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.inf.RuntimeService;
import com.jaltatra.mobile.amp.wnd.AMWindow;
import com.jaltatra.mobile.amp.wnd.WindowActionProvider;
import com.mirario.mobile.R;

import java.util.HashMap;

public class AppRuntimeService implements RuntimeService 
{
	private Activity								MainActivity;
	private MemoryBlock								AppMB, AppGDIMB; //AppMB: transfer the handle value of new window.
	
	//----------------------------------<Each Application object define>-----------------------------------
	private ObjectToIndexMap						ViewMapHandle;
	private HashMap<ObjectToIndexMap.Index, AMWindow>	windowsGather = new HashMap<ObjectToIndexMap.Index, AMWindow>(); //every new HashMap object, must new in instance object, not defined in statically section.
	
	/**
	 * Each lookup builds a new Index from the handle, so an entry is found only if Index compares
	 * by value. Unknown handles return null.
	 */
	public AMWindow GetWindow(int vHandle)
	{
		return windowsGather.get(ViewMapHandle.new Index(vHandle));
	}
	
	public void SetDragBitmap(Bitmap bitmap)
	{
		((WindowActionProvider)mActsProvider[ENU_Action_Provider.Window_Act_Provider]).SetDragBitmap(bitmap);
	}
	
	//-----------------------------------------------------------------------------------------------------
	
	private ActionProvider[]						mActsProvider = new ActionProvider[ENU_Action_Provider.Action_Provider_End];
	
	public AppRuntimeService()
	{}
	
	GDI mGdi_Action = null;
	/**
	 * May be called before or after Init. The object is kept for Init to pass on, and it is
	 * forwarded at once to any providers that already exist.
	 */
	public void setGdiActionObject(GDI gdiObj)
	{
		mGdi_Action = gdiObj;
		
		if(mActsProvider[ENU_Action_Provider.Window_Act_Provider] != null)
			((WindowActionProvider)mActsProvider[ENU_Action_Provider.Window_Act_Provider]).setGdiActionObject(gdiObj);
		
		if(mActsProvider[ENU_Action_Provider.GDI_Act_Provider] != null)
			((GdiActionProvider)mActsProvider[ENU_Action_Provider.GDI_Act_Provider]).setGdiObject(gdiObj);
	}
	
	@Override
	public boolean Init(Activity activity) 
	{
		MainActivity = activity;
		
		// The desktop view becomes the first object in this new map.
		ViewMapHandle = new ObjectToIndexMap(256);
		
		AppMB = new MemoryBlock();		
		// The window provider shares AppMB, windowsGather and the index map, so windows it creates
		// show up in this object's lookups.
		mActsProvider[ENU_Action_Provider.Window_Act_Provider] = new WindowActionProvider(MainActivity, AppMB, windowsGather, ViewMapHandle);
		((WindowActionProvider)mActsProvider[ENU_Action_Provider.Window_Act_Provider]).setGdiActionObject(mGdi_Action);
		
		AppGDIMB = new MemoryBlock();
		mActsProvider[ENU_Action_Provider.GDI_Act_Provider] = new GdiActionProvider(MainActivity, AppGDIMB, ViewMapHandle);
		((GdiActionProvider)mActsProvider[ENU_Action_Provider.GDI_Act_Provider]).setGdiObject(mGdi_Action);
		
		// No OLE API provider is installed.
		mActsProvider[ENU_Action_Provider.OLEAPI_Act_Provider] = null;
		
		
		return true;
	}
	
	@Override
	public void Release()
	{
		// Each provider is released once and its slot cleared.
		for(int i=0; i<mActsProvider.length; i++)
		{
			if(mActsProvider[i] != null)
			{
				mActsProvider[i].Release();
				mActsProvider[i] = null;
			}
		}
		
		windowsGather = null;
		NotificationManager ntManager = (NotificationManager)MainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app package has posted, not only those of this
		// runtime.
		ntManager.cancelAll();
	}
	
	@Override
	public int ActionDispatch(int type, int action )
	{
		// type selects the provider slot. A type outside 0 to Action_Provider_End-1 returns 0
		// without dispatching.
		return type>=0 && type<ENU_Action_Provider.Action_Provider_End ? mActsProvider[type].ActionDispatch(action) : 0;
	}
	
	@Override
	public Object GetMemoryBlockObject()
	{
		return AppMB;
	}
	
	@Override
	public Object GetGDIMemoryBlockObject()
	{
		return AppGDIMB;
	}

	@Override
	public boolean RegisterShareWindow(int vHandle)
	{
		// Only windows owned by this app can be shared; an unknown handle returns false.
		AMWindow window = windowsGather.get(ViewMapHandle.new Index(vHandle));
		if(window == null) return false;
		
		return MobServiceApp.Instance().RegisterSharedView(vHandle, window);
	}
	
	@Override
	public void UnregisterShareWindow(int vHandle)
	{
		MobServiceApp.Instance().UnregisterSharedView(vHandle);
	}
	
	@Override
	public boolean AttachShareWindow(int vHandle)
	{
		// Refuses a handle that is already present here, or one that is not registered globally.
		if(windowsGather.containsKey(ViewMapHandle.new Index(vHandle)))	return false;
		
		AMWindow amWindow = MobServiceApp.Instance().GetShareViewObject(vHandle);
		if(amWindow == null) return false;
		
		// The window is keyed by the index that Put returns for its view.
		int idx = ViewMapHandle.Put(amWindow.view);
		windowsGather.put(ViewMapHandle.new Index(idx), amWindow);
		
		return true;
	}
	
	@Override
	public void DetachShareWindow(int vHandle)
	{
		// Removes the window from both this app's window map and the index map.
		windowsGather.remove(ViewMapHandle.new Index(vHandle));
		ViewMapHandle.Remove(vHandle);
	}
	
	public void onAppLoaded()
	{
		// Posted to the main thread, so this may be called from the worker thread.
		Handler handler = new Handler(Looper.getMainLooper());
		
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				((JaltatraActivity)MainActivity).onAppLoaded();
			}
		});
	}

	public int CreateDesktopWindow()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		
		// Each step posts while holding the map's monitor and then waits, so the main thread's
		// notify cannot precede the wait. This method must run off the main thread, or it would
		// wait on itself.
		synchronized (ViewMapHandle)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{					
					final JaltatraActivity amA = (JaltatraActivity)MainActivity;
					ContainerView MainView  = (ContainerView) amA.findViewById(WindowsMacroDef.MAINWINDOW_ID);
					
					ContainerView view = new ContainerView(MainActivity);  //Create View Object.		
					
					// -1 is the color int with all bits set: opaque white.
					view.setBackgroundColor(-1);
					view.setAlpha(1.0f);
					view.setVisibility(View.VISIBLE);
					
					MainView.addView(view); 					
					amA.updateSplash(); //for the destination droping down the splash.
					
					ContainerView.LayoutParams layoutParams = (ContainerView.LayoutParams) view.getLayoutParams();
					layoutParams.width  = ContainerView.LayoutParams.WRAP_CONTENT;
					layoutParams.height = ContainerView.LayoutParams.WRAP_CONTENT;
					view.setLayoutParams(layoutParams);
					
					// The map was empty after Init, so this view is its first object; the later
					// GetFirstObject calls rely on that.
					ViewMapHandle.Put(view);
					
					synchronized (ViewMapHandle)
					{
						ViewMapHandle.notify();
					}
				}
			});
			
			try
			{
				ViewMapHandle.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				// 0 tells the caller that no desktop window was made.
				return 0;
			}
		}

		synchronized (ViewMapHandle)
		{
			//Execute the bind instruction. 
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					ContainerView	view = (ContainerView)ViewMapHandle.GetFirstObject();
					// The window has no parent (0) and covers the activity's visible display
					// frame.
					AMWindow        window = new AMWindow(view, 0xFF888888,true);  //Create Window object.
					window.parent = 0;    
					Rect windowSize = new Rect();
					MainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowSize);
					window.x = windowSize.left;
					window.y = windowSize.top;
					window.width  = windowSize.width();
					window.height = windowSize.height();
					window.IsDesktopView = true;
					
					// The tag carries the window back to the worker thread.
					view.setTag(R.id.attr_amwindow, window);
					
					synchronized (ViewMapHandle)
					{
						ViewMapHandle.notify();
					}
				}
			});
			
			try
			{
				ViewMapHandle.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return 0;
			}
		}
		
		//Move the AMWindow object to global Map
		ContainerView	view = (ContainerView)ViewMapHandle.GetFirstObject();
		AMWindow 		window = (AMWindow)view.getTag(R.id.attr_amwindow);
		
		view.setTag(R.id.attr_amwindow, null); //Release the view object reference handle with AMWindow object. 
		// Stamped with the worker's native thread id, which is also stored on the view under the
		// R.raw.beep tag key.
		window.ThreadID = NDKAppFunction.JavaGetCurrentThreadId();
		
		view.setTag(R.raw.beep, window.ThreadID);
		view.SetDesktopFlag();
		
		// The handle is the view's hashCode: the same value that CreateApp returns and SwitchApp
		// matches.
		ObjectToIndexMap.Index key = ViewMapHandle.new Index(view.hashCode());
		windowsGather.put(key, window);
		
		//Create New Desktop Window for AWS
		int vHandle = view.hashCode();
		WindowActionProvider cWinPro = (WindowActionProvider)mActsProvider[ENU_Action_Provider.Window_Act_Provider];
		// Tells the window provider which handle is the desktop.
		cWinPro.SetDesktopWindow(vHandle);
		
		//Register desktop window object to Global object.
		MobServiceApp.Instance().SetAWSDesktopWindow(window);
		
		return vHandle;
	}
}
