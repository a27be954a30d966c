/*
 * Process-wide singleton that the runtime reaches through static accessors to share Android-side
 * state. It holds a registry of per-thread worker records, which lets one thread block until
 * another call sets a message or wakes it. It also keeps a reference-counted table of shared
 * views, per-view edit state, the capture view, pinch gestures forwarded as thread messages, a
 * Wi-Fi lock and a cache of dex class loaders. setMainActivity must run before InitWifiLock,
 * EonLoadLib and the EonGetMain* helpers, and InitScaleGD before onTouchEventScaleGD, because
 * those read the fields set there.
 */
package com.jaltatra.mobile.amp.runtime;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.inf.RuntimeService;
import com.jaltatra.mobile.amp.wnd.AMWaitCursorView;
import com.jaltatra.mobile.amp.wnd.AMWindow;
import com.mirario.mobile.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;

public class MobServiceApp
{
	
	/**
	 * Entry of shareViewList: a view handle, its window and how many registrations it has; the
	 * entry is dropped when RefCount falls to zero.
	 */
	class strShareViewObject
	{
    	int ViewHandle;
    	AMWindow WinObj;
    	int RefCount;
	}
	
	/**
	 * Per-thread record keyed by CThreadID: msg is the hand-off string, IsTimeout tells
	 * LockPBWorkerThread whether its wait ended without UnlockPBWorkerThread, and the object
	 * itself is the monitor that is waited on and notified.
	 */
	class CAmpPBWorker
	{
		/**
		 * Volatile because GetPBWorkerMsg reads and clears it under the list lock rather than
		 * under the item's own monitor.
		 */
		volatile String msg;
		Thread ThdObj = null;
		RuntimeService	RS = null;
		long CThreadID = 0;
		boolean IsTimeout = false;
		long ltag = 0;
	}
	
	/**
	 * Edit state kept per view in shareEditList; iType holds the iTextChanged and iTextSelChanged
	 * bits saying which of strText and the selection were updated.
	 */
	public class CAmpEditObject
	{
	    public int iType;
	    public boolean bStatus;
	    public int iSelStart;
	    public int iSelEnd;
	    public String strText;
	};
	
	public ClipboardManager pClipboardManager = null;
	public InputMethodManager pInputMethodManager = null;	
	public AMWaitCursorView waitCursorView  = null;
	private ArrayList<strShareViewObject> shareViewList = new ArrayList<strShareViewObject>();
	private HashMap<Object,CAmpEditObject> shareEditList = new HashMap<Object,CAmpEditObject>();
	private ArrayList<CAmpPBWorker> PBWorkerList = new ArrayList<CAmpPBWorker>();
			
	/**
	 * Bit flags for CAmpEditObject.iType; they can be combined, e.g. 0x0005 marks both text and
	 * selection as changed.
	 */
	public static final int iTextChanged = 0x0001;
	public static final int iTextSelChanged = 0x0004;
	
	private ContainerView captureView = null;
	private ContainerView scaleGestureView =null;
	private ScaleGestureDetector scaleGD =null;
	private ViewScaleGestureListener viewScaleListen = new ViewScaleGestureListener();
	private	AMWindow	AwsDesktopWindowObj = null;
	
    private long  	mainThreadId;
	private Activity mainActivity;

	/**
	 * Monitors guarding the capture view, the two system manager fields and shareEditList.
	 */
	private Integer captureViewLock = 0;
	private Integer iClipBoardMngLock = 0;
	private Integer iInputMethodMngLock = 0;	
	private Integer iShareEditListLock = 1;

	/**
	 * Registers a worker for a thread id; returns false without adding anything if the id is
	 * already present, so each id maps to at most one record.
	 */
	public boolean InsertPBWorker(long CThreadID,Thread thread,RuntimeService rs)
	{
		CAmpPBWorker item = new CAmpPBWorker();
		item.CThreadID = CThreadID;
		item.ThdObj = thread;
		item.RS = rs;
		synchronized(PBWorkerList)
		{
			for(CAmpPBWorker pbItem : PBWorkerList)
			{
				if( pbItem.CThreadID == item.CThreadID )	return false;
			}
			PBWorkerList.add(item);
		}
		return true;
	}	
	/**
	 * Drops the record for the id and returns false if none existed; a thread already blocked in
	 * LockPBWorkerThread on that record is not woken by this.
	 */
	public boolean RemovePBWorker(long CThreadID)
	{
		CAmpPBWorker pItem = null;
		synchronized(PBWorkerList)
		{
			for(CAmpPBWorker pbItem : PBWorkerList)
			{
				if( pbItem.CThreadID == CThreadID )	
				{
					pItem = pbItem;
					break;
				}
			}
			if(pItem == null) return false;
			PBWorkerList.remove(pItem);
		}
		
		return true;
	}	
	
	/**
	 * Blocks the caller on the record's monitor unless a non-empty message is already pending.
	 * Returns -1 for an unknown id, 1 if a timed wait ended with IsTimeout still set, otherwise 0.
	 * The timeout is in milliseconds, and zero or less waits until notified.
	 */
	public int LockPBWorkerThread(long CThreadID, long timeout)
	{
		CAmpPBWorker pItem = null;
		
		synchronized(PBWorkerList)
		{
			for(CAmpPBWorker pbItem : PBWorkerList)
			{
				if( pbItem.CThreadID == CThreadID )	
				{
					pItem = pbItem;
					break;
				}
			}			
		}
		
		// The list lock is released before waiting so other calls can still reach the list while
		// this thread sleeps.
		if(pItem == null) return -1;
		
		synchronized(pItem)
		{
			try
			{
				if( pItem.msg == null || pItem.msg.isEmpty() )
				{
					// IsTimeout is set before a timed wait and UnlockPBWorkerThread clears it, so
					// after waking it still reads true only when no unlock arrived.
					if(timeout > 0) 
					{
						pItem.IsTimeout = true;
						pItem.wait(timeout);
					}else
					{
						pItem.IsTimeout = false;
						pItem.wait();
					}
				}				
			}
			catch (InterruptedException e) 
			{}
		}
		// Reset so the next call starts from a clear flag.
		if(pItem.IsTimeout)
		{
			pItem.IsTimeout = false;
			return 1;
		}		
		return 0;
	}	
	/**
	 * Clears IsTimeout and wakes one thread waiting in LockPBWorkerThread for this id; returns
	 * false for an unknown id. A call made while no thread waits is not remembered.
	 */
	public boolean UnlockPBWorkerThread(long CThreadID)
	{
		CAmpPBWorker pItem = null;
		
		synchronized(PBWorkerList)
		{
			for(CAmpPBWorker pbItem : PBWorkerList)
			{
				if( pbItem.CThreadID == CThreadID )	
				{
					pItem = pbItem;
					break;
				}
			}			
		}
		
		if(pItem == null) return false;
		
		synchronized (pItem) 
		{
			try
			{
				pItem.IsTimeout = false;
				pItem.notify();
			}catch(Exception ee)
			{
				
			}
		}
		return true;
	}
	
	/**
	 * Stores the message under the record's monitor, so a later LockPBWorkerThread skips waiting;
	 * it does not notify a thread that is already waiting.
	 */
	public boolean SetPBWorkerMsg(long CThreadID, String thdmsg)
	{
		CAmpPBWorker pItem = null;
		
		synchronized(PBWorkerList)
		{
			for(CAmpPBWorker pbItem : PBWorkerList)
			{
				if( pbItem.CThreadID == CThreadID )	
				{
					pItem = pbItem;
					break;
				}
			}
		}
		
		if(pItem == null) return false;
		
		synchronized(pItem)
		{
			try
			{
				pItem.msg = thdmsg;
			}catch(Exception e)
			{
				
			}
		}
		return true;
	}
	
	/**
	 * Stores the caller's long tag on the record; returns false if the id is unknown.
	 */
	public boolean SetPBWorkerLTag(long CThreadID, long ltag)
	{
		CAmpPBWorker pItem = null;
		synchronized(PBWorkerList)
		{
			for(CAmpPBWorker pbItem : PBWorkerList)
			{
				if( pbItem.CThreadID == CThreadID )	
				{
					pItem = pbItem;
					pItem.ltag = ltag;
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns the pending message and resets it to empty, so each message is read once. Unknown
	 * ids give an empty string, and a record whose message was never set gives null.
	 */
	public String GetPBWorkerMsg(long CThreadID)
	{
		CAmpPBWorker pItem = null;
		String result = "";
		
		synchronized(PBWorkerList)
		{
			for(CAmpPBWorker pbItem : PBWorkerList)
			{
				if( pbItem.CThreadID == CThreadID )	
				{
					pItem = pbItem;
					result = pItem.msg;
					pItem.msg = "";
					break;
				}
			}
			
			if( pItem == null ) return "";
		}
		
		return result;
	}	
	
	/**
	 * Returns the stored tag, or -1 for an unknown id, which cannot be told apart from a stored
	 * -1.
	 */
	public long GetPBWorkerLTag(long CThreadID)
	{
		CAmpPBWorker pItem = null;
		synchronized(PBWorkerList)
		{
			for(CAmpPBWorker pbItem : PBWorkerList)
			{
				if( pbItem.CThreadID == CThreadID )	
				{
					pItem = pbItem;
					return pbItem.ltag;
				}
			}
		}
		
		return -1;
	}
	/**
	 * Turns pinch gestures on the current scale-gesture view into thread messages for the thread
	 * id held in that view's tag under key R.raw.beep; nothing is sent when no view is set or the
	 * id is 0.
	 */
	private static class ViewScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener
	{
		/**
		 * Scale factor at the previous callback, in percent, where 100 means unscaled.
		 */
		private int lastScale = 100;

		public boolean onScale(ScaleGestureDetector detector)
		{
			Log.d("JaltatraMobile", "onScale....");
			
			ContainerView iContentView = MobServiceApp.Instance().GetScaleGestureView();
			
			if( iContentView == null ) return false;

			// Returning false below keeps the detector accumulating, so the factor is relative to
			// gesture start. For example, factors 1.00, 1.05 and 1.10 give 100, 105 and 110
			// percent and diffs 0, 5 and 5, and only the non-zero diffs are posted.
			int scaleFactor = (int)(detector.getScaleFactor() * 100);
			int diffPercent = scaleFactor - lastScale;

			lastScale = scaleFactor;

			if (diffPercent != 0)
			{
				long CThreadId = Long.valueOf(String
						.valueOf(iContentView.getTag(R.raw.beep)));
				if (CThreadId != 0)
				{
					// scale motion message
					NDKAppFunction.JavaPostThreadMessage(CThreadId,
							iContentView.hashCode(),
							WindowsMacroDef.WM_EONMOB_RESIZING, diffPercent, 0, 0,
							0);
				}
			}
			
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			ContainerView iContentView = MobServiceApp.Instance().GetScaleGestureView();

			if( iContentView == null ) return false;
			// Reset the baseline so each gesture's first diff is measured from 100.
			lastScale = 100;
			
			long CThreadId = Long.valueOf(String.valueOf(iContentView.getTag(R.raw.beep)));
			if (CThreadId != 0)
			{
				// scale start message
				NDKAppFunction.JavaPostThreadMessage(CThreadId,iContentView.hashCode(),WindowsMacroDef.WM_EONMOB_WILLRESIZE, 0, 0, 0,0);
			}
			// Returning true lets the detector go on to deliver onScale calls for this gesture.
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector)
		{
			ContainerView iContentView = MobServiceApp.Instance().GetScaleGestureView();

			if( iContentView == null ) return;
			
			long CThreadId = Long.valueOf(String.valueOf(iContentView.getTag(R.raw.beep)));
			if (CThreadId != 0)
			{
				// scale end message
				NDKAppFunction.JavaPostThreadMessage(CThreadId,
						iContentView.hashCode(),
						WindowsMacroDef.WM_EONMOB_RESIZED, WindowsMacroDef.EON_WS_RESIZE_END, 0, 0, 0);
			}

		}
	};
	
	private WifiManager.WifiLock WFLock = null;
	/**
	 * Creates a reference-counted high-performance Wi-Fi lock from the main activity's
	 * WifiManager, so each LockWifi must be matched by one UnlockWifi before the lock is let go.
	 */
	public	boolean	InitWifiLock()
	{
		WifiManager wifiManager = (WifiManager) mainActivity.getSystemService( Context.WIFI_SERVICE );
		WFLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "JaltatraWFLock");
		WFLock.setReferenceCounted(true);
		return true;
	}
	/**
	 * Acquires the lock on the main thread; when called from another thread, the acquire is posted
	 * to the main looper and this method returns before it runs.
	 */
	public	void	LockWifi()
	{
		if ( WFLock == null ) return ;
		long ThdId = Thread.currentThread().getId();
		if ( ThdId != MobServiceApp.Instance().getMainThreadId() )
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
	
				public void run() {
					WFLock.acquire();
				}
			});		
		}
		else
		{
			WFLock.acquire();
		}
		
	}
	/**
	 * Releases one reference on the main thread, as LockWifi does; both post to the same main
	 * looper, so a lock and unlock from one thread run in that order.
	 */
	public void	UnlockWifi()
	{
		if ( WFLock == null )	return;
		long ThdId = Thread.currentThread().getId();
		if ( ThdId != MobServiceApp.Instance().getMainThreadId() )
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
	
				public void run() {
					WFLock.release();
				}
			});		
		}
		else
		{
			WFLock.release();
		}
		
	}		
	
	/**
	 * Must be called before onTouchEventScaleGD, which uses the detector created here.
	 */
	public void InitScaleGD(Context context)
	{
		scaleGD = new ScaleGestureDetector(context, viewScaleListen); 
	}
	
    public boolean onTouchEventScaleGD(MotionEvent ev)
    {
    	return scaleGD.onTouchEvent(ev);
    }
	/**
	 * The view whose tag supplies the target thread id for scale messages; it is read again on
	 * every gesture callback.
	 */
	public void SetScaleGestureView(ContainerView iContentView)
	{
		scaleGestureView = iContentView;
	}
	
	public ContainerView GetScaleGestureView()
	{
		return scaleGestureView;
	}
	
	public void SetAWSDesktopWindow(AMWindow win)
	{
		AwsDesktopWindowObj = win;
	}
	public AMWindow GetAWSDesktopWindow()
	{
		return AwsDesktopWindowObj;
	}
	/**
	 * Thread id of the desktop window, or 0 when none is set.
	 */
	public long GetAWSThreadId()
	{
		if ( AwsDesktopWindowObj != null )
		{
			return AwsDesktopWindowObj.ThreadID;
		}
		return 0;
	}	
	/**
	 * Makes view the capture view and returns the previous one's hashCode, or 0 if there was none;
	 * passing null clears it as releaseCapture does.
	 */
	public int setCapture(ContainerView view)
	{
		int retcode = 0;
		synchronized (captureViewLock)
		{
			if (captureView != null)
			{
				retcode = captureView.hashCode();
			}

			captureView = view;

		}

		return retcode;
	}

	public int getCapture()
	{
		synchronized (captureViewLock) 
		{
			 return captureView.hashCode();
		}
	}

	public void releaseCapture()
	{
		synchronized (captureViewLock) 
		{
			captureView = null;
		}
	}
	
	/**
	 * The argument is cast on store, so an object of another type fails here with
	 * ClassCastException.
	 */
	public void setClipManager(Object obj) {
		synchronized (iClipBoardMngLock) {
			pClipboardManager = (ClipboardManager) obj;
		}
	}

	public void setInputManager(Object obj) {
		synchronized (iInputMethodMngLock) {
			pInputMethodManager = (InputMethodManager) obj;
		}
	}

	public ClipboardManager getClipManager() {
		synchronized (iClipBoardMngLock) {
			return pClipboardManager;
		}
	}

	public InputMethodManager getInputManager() {
		synchronized (iInputMethodMngLock) {
			return pInputMethodManager;
		}
	}

	public void setMainActivity(Activity activity) {
		mainActivity = activity;
	}
	
	public Activity getMainActivity() 
	{
		return mainActivity;
	}
    public void setMainThreadId(long mainThdId) {
    	mainThreadId = mainThdId;
    
    }
    public long getMainThreadId() {
    	return mainThreadId;
    }
	
	/**
	 * Adds a reference for the handle-and-window pair, counting up when the same pair is already
	 * registered; the same handle with a different window gets its own entry. Always returns true.
	 */
	public boolean RegisterSharedView(int ViewHandle,AMWindow WinObj)
	{
		synchronized(shareViewList)
		{
			for(int i = 0; i < shareViewList.size(); i++)
			{
				strShareViewObject pObject = shareViewList.get(i);
				if( pObject.ViewHandle == ViewHandle && pObject.WinObj == WinObj)
			    {
					pObject.RefCount ++;
					return true;				
			    }
			}
			
			strShareViewObject NewShareView = new strShareViewObject();
			NewShareView.ViewHandle = ViewHandle;
			NewShareView.WinObj = WinObj;
			NewShareView.RefCount ++;
			shareViewList.add(NewShareView);
		}
		return true;
	}
	
	/**
	 * Decrements the first entry with this handle, whatever its window, and removes it at zero;
	 * returns false if none matches. For example, a pair registered twice needs two calls here
	 * before GetShareViewObject stops finding it.
	 */
	public boolean UnregisterSharedView(int ViewHandle)
	{
		synchronized(shareViewList)
		{
			for(int i = 0; i < shareViewList.size(); i++)
			{
				strShareViewObject pObject = shareViewList.get(i);
				if( pObject.ViewHandle == ViewHandle )
				{
					pObject.RefCount --;
					if( pObject.RefCount == 0 )
						shareViewList.remove(pObject);

					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns the window of the first entry with this handle, or null.
	 */
	public AMWindow GetShareViewObject(int ViewHandle)
	{
		synchronized(shareViewList)
		{
			for(int i = 0; i < shareViewList.size(); i++)
			{
				strShareViewObject pObject = shareViewList.get(i);
				if( pObject.ViewHandle == ViewHandle )
				{
					return pObject.WinObj;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the view's stored edit state, creating and storing an empty one (no text, selection
	 * 0..0, status false) on first use; a null view gives null. The stored object itself is
	 * returned, so changes to it are seen by later calls.
	 */
	public CAmpEditObject getEditObject(View hwnd)
	{
		if(hwnd  == null) return null;
		CAmpEditObject ret = null;

		synchronized(iShareEditListLock)
		{
	 		CAmpEditObject Ret =  shareEditList.get(hwnd);
	 		if(Ret == null)
			{
 				ret = new CAmpEditObject();
				ret.bStatus = false;
				ret.iSelStart = 0;
				ret.iSelEnd = 0;
				ret.strText = "";

				shareEditList.put(hwnd, ret); 
			}
	 		else
	 		{
	 			ret = Ret; 
	 		}
		}
		
		return ret;
	}
	
	/**
	 * Forgets the view's edit state, so the next getEditObject starts empty again.
	 */
	public void removeFromShareEditList(View hwnd)
	{
		if(hwnd == null) return;
		synchronized(iShareEditListLock)
		{
			shareEditList.remove(hwnd);
		}
	}
	
	/**
	 * Merges Item into the view's stored state. A new entry copies status, text and selection but
	 * leaves iType at 0. An existing entry always takes bStatus, takes the text only with
	 * iTextChanged and the selection only with iTextSelChanged, and ORs those bits into its own
	 * iType, which nothing here clears.
	 */
	public void setViewStatus(View hWnd, CAmpEditObject Item)
	{
		if(Item == null) return;
		 
		if(hWnd == null || hWnd == null)  return;

		synchronized(iShareEditListLock)
		{
	 		CAmpEditObject Ret =  shareEditList.get(hWnd);
	 		if(Ret == null)
			{
	 			CAmpEditObject ret = new CAmpEditObject();
				ret.bStatus = Item.bStatus;
				ret.iSelStart = Item.iSelStart;
				ret.iSelEnd = Item.iSelEnd;
				ret.strText = Item.strText;
				shareEditList.put(hWnd, ret); 
			}
	 		else
	 		{
	 			CAmpEditObject ret = Ret;
	 			ret.bStatus = Item.bStatus;
				if(( Item.iType & iTextChanged) > 0)
				{
					ret.iType = ret.iType | iTextChanged;
					ret.strText = Item.strText;
				}
	
				if(( Item.iType & iTextSelChanged) > 0)
				{
					ret.iType = ret.iType | iTextSelChanged;
					ret.iSelStart = Item.iSelStart;
					ret.iSelEnd = Item.iSelEnd;
				} 		
			}
		}
	}
	
	
    /** Singleton instance. */
    private static final MobServiceApp App = new MobServiceApp();
	
	/**
	 * Creates the static loader map, so it exists as soon as the singleton is built during class
	 * setup.
	 */
	private MobServiceApp()
	{
		m_mapDexLoader=new HashMap<String,DexClassLoader>();
	}	
	
	public static final MobServiceApp Instance()
	{
		return App;
	}	
	
	public static final MobServiceApp GetApp()
	{
		return App;
	}
	
	static public final Activity EonGetMainActivity()
	{
        return GetApp().getMainActivity();
	}

	/**
	 * Both helpers cast the main activity to JaltatraActivity, so one must have been passed to
	 * setMainActivity.
	 */
	static public final CordovaWebView EonGetMainWebView()
	{		
        JaltatraActivity pActivity=(JaltatraActivity) GetApp().getMainActivity();
        return pActivity.GetCordovaWebView();
	}

	static public final CordovaInterfaceImpl EonGetMainCordovaInterfaceImpl()
	{
        JaltatraActivity pActivity=(JaltatraActivity) GetApp().getMainActivity();
        return pActivity.GetCordovaInterfaceImpl();		
	}		
	
	/**
	 * Dex class loaders keyed by the exact path string passed to EonLoadLib.
	 */
	static public Map<String,DexClassLoader> m_mapDexLoader;
	// 加载android_jar
	static public final int EonLoadLib(String strlibpath) {		
		DexClassLoader loader = m_mapDexLoader.get(strlibpath);
		if(loader != null)
			return 1;
		
		File file = new File(strlibpath);
		  if(file.exists()){
			  Log.w("Have File", "Jaltatra-Java");
				
				/*生成对象内部数据目录*/		
				final File optimizedDexOutputPath = MobServiceApp.EonGetMainActivity().getApplicationContext().getDir("dex",0); 
				Log.w(file.toString(), "Jaltatra-Java");
	
				/*以主Activity的ClassLoader作为父加载器*/
				DexClassLoader classLoader = new DexClassLoader(file.toString(), optimizedDexOutputPath.getAbsolutePath(),
			              null, MobServiceApp.EonGetMainActivity().getClassLoader());	
				
				m_mapDexLoader.put(strlibpath, classLoader); //用map保存jar文件的classloader对象
				
				return 1;
		  }
		
		return -1;
	    
	}
	
	// 卸载android_jar
	static public final int EonUnloadLib(String strlibpath) {
		
		// Only drops the cached loader so LoadClass stops searching it; classes already loaded
		// from it stay usable. Returns 1 whether or not the path was cached.
		m_mapDexLoader.remove(strlibpath); 
		
		return 1;
	}
	
    /**
     * Tries each cached loader in turn and returns the first class found, or null if none has it.
     * HashMap order is unspecified, so if two jars hold the same name either may win; each miss
     * prints a stack trace.
     */
    static public Class<?> LoadClass(String Classname) {
    	
    	Class<?> acls=null;

    	Log.w("LoadClass:"+Classname, "Jaltatra-Java");    	
		for (Map.Entry<String, DexClassLoader> classLoader : m_mapDexLoader.entrySet()) {			
			try {
				acls =  classLoader.getValue().loadClass(Classname);
				return acls;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}	
		}

		return null;
	}
}
