package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatra.mobile.amp.define.ENU_Window_Action;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.runtime.ActionHandler;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class WindowActionProvider implements ActionProvider {
	private ImplAction[] mActGather = new ImplAction[ENU_Window_Action.Act_End];
	private Activity mActivity;
	private MemoryBlock AppMB;
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
	private ObjectToIndexMap ViewMapHandle;
	private GDI mGdi_Action;
	private Bitmap mDragBitmap;
	private volatile int mDesktopHandle = 0;

	private ActionHandler mHandler;

	/**
	 * Runs on the runtime thread, which has no Looper: UI-thread work goes through ActionHandler
	 * (main Looper). windowsGather and ViewMapHandle are shared by reference with AppRuntimeService.
	 * The index of an entry in mActGather is the action number of ENU_Window_Action; numbers
	 * without an entry return 0. The two constructor flags are (strideThread, mustSyncCall).
	 */
	public WindowActionProvider(Activity activity, MemoryBlock arMB, HashMap<ObjectToIndexMap.Index, AMWindow> wndGather, ObjectToIndexMap viewMap)
	{
		mActivity = activity;
		AppMB = arMB;
		windowsGather = wndGather;
		ViewMapHandle = viewMap;
		mHandler = new ActionHandler();
		mActGather[ENU_Window_Action.Act_Get_Desktop_Window] = (ImplAction) new GetDesktopWindow(false, false);
	}

	public void setGdiActionObject(GDI gdiObj)
	{
		mGdi_Action = gdiObj;
	}

	public void SetDragBitmap(Bitmap bitmap)
	{
		mDragBitmap = bitmap;
	}

	public void SetDesktopWindow(int vHandle)
	{
		mDesktopHandle = vHandle;
	}

	/**
	 * Returns the desktop view registered under the handle given to SetDesktopWindow, or null.
	 */
	public View GetDesktopWindow()
	{
		if (mDesktopHandle == 0 || ViewMapHandle == null) return null;
		return (View) ViewMapHandle.Get(mDesktopHandle);
	}

	/**
	 * Drops this provider's references. windowsGather belongs to AppRuntimeService, which clears it.
	 */
	public void Release()
	{
		Arrays.fill(mActGather, null);
		mGdi_Action = null;
		mDragBitmap = null;
		mDesktopHandle = 0;
	}

	/**
	 * Out-of-range indexes and empty slots return 0. A non-stride action, or a stride action called
	 * on the main thread, runs inline (Prepare, DoAction, Return). From another thread a stride
	 * action is cloned (unless MustSyncCall), prepared here while AppMB holds its arguments, and
	 * sent to the UI thread.
	 */
	public int ActionDispatch(int nIndex)
	{
		if (nIndex < 0 || nIndex >= mActGather.length || mActGather[nIndex] == null) return 0;
		ImplAction act = mActGather[nIndex];
		if (!act.StrideThread() || Thread.currentThread().getId() == MobServiceApp.Instance().getMainThreadId())
		{
			if (!act.Prepare()) return 0;
			int ret = act.DoAction();
			act.Return();
			return ret;
		}
		if (!act.MustSyncCall())
			act = act.clone();
		if (!act.Prepare()) return 0;
		return mHandler.SendActionToUIThread(act);
	}

	// 7 Act_Get_Desktop_Window: in none; out int desktop handle at offset 0.
	class GetDesktopWindow extends ImplAction {
		public GetDesktopWindow(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new GetDesktopWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			AppMB.putInt(mDesktopHandle);
			return true;
		}
		public int DoAction()
		{
			return 1;
		}
		public void Return() {}
	}

	/**
	 * Base of the spell-check actions: SpellCheckImpl ends every query with setResult, which wakes
	 * the thread waiting on this action.
	 */
	class SpellCheckAction extends ImplAction {
		protected boolean bResult = false;
		public SpellCheckAction(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public synchronized void setResult(boolean b)
		{
			bResult = b;
			notifyAll();
		}
	}

	public class TouchMessager implements View.OnTouchListener {
		public WindowActionProvider winProvider;
		public TouchMessager()
		{
		}
		public boolean onTouch(View v, MotionEvent event)
		{
			return false;
		}
	}

	class AirPrint {
		public boolean suitableAndroidVersion()
		{
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		}
		public Bitmap readBitmap(String path)
		{
			return BitmapFactory.decodeFile(path);
		}
		public boolean deleteFile(String path)
		{
			return path != null && new File(path).delete();
		}
	}
}
