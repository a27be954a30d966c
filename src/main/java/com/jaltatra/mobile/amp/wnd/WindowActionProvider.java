package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.ENU_Window_Action;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ActionHandler;
import com.jaltatra.mobile.amp.runtime.AppAWSService;
import com.jaltatra.mobile.amp.runtime.InvokeNativeAPI;
import com.jaltatra.mobile.amp.runtime.InvokeNativeError;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.scanner.StillScanner;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.io.File;
import java.math.BigDecimal;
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
	private PayPalConfiguration mPayPalConfig;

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
		mActGather[ENU_Window_Action.Act_PB_Run] = (ImplAction) new PBRun(false, false);
		mActGather[ENU_Window_Action.Act_Invoke_Java] = (ImplAction) new InvokeJava(false, false);
		mActGather[ENU_Window_Action.Act_CallCordovaPluginMethod] = (ImplAction) new CallCordovaPluginMethod(true, false);
		mActGather[ENU_Window_Action.Act_Lock_PBWorkerThread] = (ImplAction) new LockPBWorkerThread(false, false);
		mActGather[ENU_Window_Action.Act_AWS_Package_Download] = (ImplAction) new PackageDownload(false, false);
		mActGather[ENU_Window_Action.Act_Camera_Takefile] = (ImplAction) new CameraTakeFile(true, true);
		mActGather[ENU_Window_Action.Act_GetImage_Albums] = (ImplAction) new GetImageAlbums(true, true);
		mActGather[ENU_Window_Action.Act_BarCode_Get] = (ImplAction) new BarCodeGet(true, true);
		mActGather[ENU_Window_Action.Act_Payment_Init] = (ImplAction) new PaymentInit(true, false);
		mActGather[ENU_Window_Action.Act_Payment_Submit] = (ImplAction) new PaymentSubmit(true, false);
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

	// 159 Act_PB_Run: in none (registers the calling engine thread as a PB worker) -> l worker id, i 1 new / 0 already registered
	class PBRun extends ImplAction {
		private long id;
		private boolean inserted;
		public PBRun(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new PBRun(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			id = NDKAppFunction.JavaGetCurrentThreadId();
			inserted = MobServiceApp.Instance().InsertPBWorker(id, Thread.currentThread(), null);
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putLong(id);
			AppMB.putInt(inserted ? 1 : 0);
		}
	}

	// 162 Act_Invoke_Java: s target, s method, i invoke (1-5), i count, count x (i type, value: 0 s object, 1 i, 2 l, 3 f, 4 d, 5 i boolean) -> i errorCode, s result, s errorMsg
	class InvokeJava extends ImplAction {
		private Object target, result;
		private String method;
		private int invoke, count;
		private Object[] p;
		private InvokeNativeError err;
		public InvokeJava(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new InvokeJava(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			target = AppMB.getString(AppMB.getInt());
			method = (String) AppMB.getString(AppMB.getInt());
			invoke = AppMB.getInt();
			count = AppMB.getInt();
			if (count < 0 || count > 10) return false;
			p = new Object[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			for (int i = 0; i < count; i++)
			{
				switch (AppMB.getInt())
				{
				case 0: p[i] = AppMB.getString(AppMB.getInt()); break;
				case 1: p[i] = AppMB.getInt(); break;
				case 2: p[i] = AppMB.getLong(); break;
				case 3: p[i] = AppMB.getFloat(); break;
				case 4: p[i] = AppMB.getDouble(); break;
				case 5: p[i] = AppMB.getInt() != 0; break;
				default: return false;
				}
			}
			return true;
		}
		public int DoAction()
		{
			err = new InvokeNativeError();
			result = InvokeNativeAPI.InvokeAPI(target, method, invoke, count, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], err);
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(err.errorCode);
			AppMB.JavaPutString(0, result);
			AppMB.JavaPutString(1, err.errorMsg);
		}
	}

	// 164 Act_CallCordovaPluginMethod: s message, queued for the page (its prompt "Jaltatra$CordovaPlugin$:<msg" takes it) -> none
	class CallCordovaPluginMethod extends ImplAction {
		private String msg;
		public CallCordovaPluginMethod(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new CallCordovaPluginMethod(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			msg = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			((JaltatraActivity) mActivity).PushMsgForCordovaPlugin(msg);
			return 1;
		}
		public void Return() {}
	}

	// 165 Act_Lock_PBWorkerThread: l lTag, i timeout ms (<= 0 none); blocks the calling PB worker until the page answers -> i -1 not a worker / 0 answered / 1 timed out, s answer
	class LockPBWorkerThread extends ImplAction {
		private long lTag, timeout;
		private int result;
		private String msg;
		public LockPBWorkerThread(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new LockPBWorkerThread(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			lTag = AppMB.getLong();
			timeout = AppMB.getInt();
			return true;
		}
		public int DoAction()
		{
			long id = NDKAppFunction.JavaGetCurrentThreadId();
			MobServiceApp.Instance().SetPBWorkerLTag(id, lTag);
			result = MobServiceApp.Instance().LockPBWorkerThread(id, timeout);
			msg = MobServiceApp.Instance().GetPBWorkerMsg(id);
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(result);
			AppMB.JavaPutString(0, msg);
		}
	}

	// 167 Act_AWS_Package_Download: s package url (.apk) -> i AWSUpdate result (0 at once for any other url)
	class PackageDownload extends ImplAction {
		private String url;
		private int result;
		public PackageDownload(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new PackageDownload(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			url = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			result = new AppAWSService().AWSUpdate(url);
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(result);
		}
	}

	/**
	 * Base of the actions that start a system screen for a result. JaltatraActivity calls the result
	 * listener with the screen's result code; Return, on the engine thread, waits for it and answers
	 * the result code and JaltatraActivity's result file.
	 */
	class ActivityResultAction extends ImplAction implements JaltatraActivity.ActivityResultListener {
		protected boolean bDone = false;
		protected int nResultCode = 0;
		public ActivityResultAction(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public synchronized void onResult(int resultCode)
		{
			nResultCode = resultCode;
			bDone = true;
			notifyAll();
		}
		protected void startForResult(Intent intent, int requestCode)
		{
			((JaltatraActivity) mActivity).setResultListener(this);
			mActivity.startActivityForResult(intent, requestCode);
		}
		public synchronized void Return()
		{
			while (!bDone)
			{
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			AppMB.Reset();
			AppMB.putInt(nResultCode);
			AppMB.JavaPutString(0, ((JaltatraActivity) mActivity).getResultFile());
		}
	}

	// 93 Act_Camera_Takefile: i video (0 photo, 1 video), s path (photo file; video folder, "" = app data) -> i result code, s result file
	class CameraTakeFile extends ActivityResultAction {
		private boolean bVideo;
		private String strPath;
		public CameraTakeFile(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new CameraTakeFile(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			bVideo = AppMB.getInt() != 0;
			strPath = AppMB.getString();
			bDone = false;
			return true;
		}
		public int DoAction()
		{
			((JaltatraActivity) mActivity).setResultFilePath(strPath);
			if (bVideo)
				startForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), JaltatraActivity.ACTIVITY_RESULT_CAMERA_VIDEO);
			else
				startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(strPath))), JaltatraActivity.ACTIVITY_RESULT_CAMERA_PHOTO);
			return 1;
		}
	}

	// 94 Act_GetImage_Albums: none -> i result code, s picked file
	class GetImageAlbums extends ActivityResultAction {
		public GetImageAlbums(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new GetImageAlbums(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			bDone = false;
			return true;
		}
		public int DoAction()
		{
			((JaltatraActivity) mActivity).setResultFilePath(null);
			startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					JaltatraActivity.ACTIVITY_RESULT_ALBUMS_PHOTO);
			return 1;
		}
	}

	// 115 Act_BarCode_Get: s picture path (the stand-in scanner's still picture) -> i 1 code handed to JaltatraActivity.SetQRCode, 0 none
	class BarCodeGet extends ImplAction {
		private String strPath;
		private int nRet;
		public BarCodeGet(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new BarCodeGet(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			strPath = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			nRet = StillScanner.scan((JaltatraActivity) mActivity, strPath) ? 1 : 0;
			return nRet;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(nRet);
		}
	}

	// 151 Act_Payment_Init: s environment ("live", "sandbox", "mock"), s client id; starts PayPalService
	class PaymentInit extends ImplAction {
		private String strEnvironment, strClientId;
		public PaymentInit(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new PaymentInit(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			strEnvironment = AppMB.getString();
			strClientId = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			mPayPalConfig = new PayPalConfiguration().environment(strEnvironment).clientId(strClientId);
			Intent intent = new Intent(mActivity, PayPalService.class);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, mPayPalConfig);
			mActivity.startService(intent);
			return 1;
		}
		public void Return() {}
	}

	// 152 Act_Payment_Submit: i root window, i payment handle, s amount, s currency code, s description; the result comes as message 66337
	class PaymentSubmit extends ImplAction {
		private long nThreadID;
		private int hRootWnd, nHandle;
		private String strAmount, strCurrency, strDescription;
		public PaymentSubmit(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new PaymentSubmit(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			hRootWnd = AppMB.getInt();
			nHandle = AppMB.getInt();
			strAmount = AppMB.getString();
			strCurrency = AppMB.getString();
			strDescription = AppMB.getString();
			nThreadID = NDKAppFunction.JavaGetCurrentThreadId();
			return true;
		}
		public int DoAction()
		{
			JaltatraActivity activity = (JaltatraActivity) mActivity;
			activity.setPaypalThreadID(nThreadID);
			activity.setPaypalRootView(hRootWnd);
			activity.setPaymentHandle(nHandle);
			Intent intent = new Intent(mActivity, PaymentActivity.class);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, mPayPalConfig);
			intent.putExtra(PaymentActivity.EXTRA_PAYMENT, new PayPalPayment(new BigDecimal(strAmount), strCurrency,
					strDescription, PayPalPayment.PAYMENT_INTENT_SALE));
			mActivity.startActivityForResult(intent, JaltatraActivity.ACTIVITY_RESULT_PAYMENT);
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
