package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.ENU_Window_Action;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.gdi.BitmapEx;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ActionHandler;
import com.jaltatra.mobile.amp.runtime.AppAWSService;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.InvokeNativeAPI;
import com.jaltatra.mobile.amp.runtime.InvokeNativeError;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.scanner.StillScanner;
import com.jaltatra.mobile.amp.util.DeviceUtility;
import com.jaltatra.mobile.amp.util.ScreenUtility;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Runs the engine's window and device actions by number. Each action reads its arguments from
 * AppMB and writes its reply into the same block. Every argument must therefore be read before the
 * first Reset that starts the reply.
 */
public class WindowActionProvider implements ActionProvider {
	/**
	 * Sized by Act_End, so every action number below it has a slot. Slots not filled below stay
	 * null, and ActionDispatch answers 0 for them.
	 */
	private ImplAction[] mActGather = new ImplAction[ENU_Window_Action.Act_End];
	private Activity mActivity;
	private MemoryBlock AppMB;
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
	private ObjectToIndexMap ViewMapHandle;
	private GDI mGdi_Action;
	private Bitmap mDragBitmap;
	/**
	 * volatile because SetDesktop writes it on the calling engine thread, while SetCursor reads it
	 * on the UI thread through GetDesktopWindow.
	 */
	private volatile int mDesktopHandle = 0;
	private PayPalConfiguration mPayPalConfig;
	private AMCursorView mCursorView;

	private ActionHandler mHandler;
	private DeviceUtility mDevice;
	private AMNotification mNotification;
	private String mSpellIgnored;
	/**
	 * Words in the order they were learned. SpellLearnWord never adds a word twice.
	 */
	private ArrayList<String> mSpellLearned = new ArrayList<String>();
	private AMLocationUtility mLocation;

	/**
	 * Runs on the runtime thread, which has no Looper: UI-thread work goes through ActionHandler
	 * (main Looper). windowsGather and ViewMapHandle are shared by reference with AppRuntimeService.
	 * The index of an entry in mActGather is the action number of ENU_Window_Action; numbers
	 * without an entry return 0. The two constructor flags are (strideThread, mustSyncCall).
	 */
	public WindowActionProvider(Activity activity, MemoryBlock arMB, HashMap<ObjectToIndexMap.Index, AMWindow> wndGather, ObjectToIndexMap viewMap) {
		mActivity = activity;
		AppMB = arMB;
		windowsGather = wndGather;
		ViewMapHandle = viewMap;
		// Created before any entry is filled, so no action can be dispatched without a handler.
		mHandler = new ActionHandler();
		mActGather[ENU_Window_Action.Act_Get_Desktop_Window] = new GetDesktopWindow(false, false);
		mActGather[ENU_Window_Action.Act_PB_Run] = new PBRun(false, false);
		mActGather[ENU_Window_Action.Act_Invoke_Java] = new InvokeJava(false, false);
		// Stride without MustSyncCall: the call is cloned and sent to the UI thread, so a later
		// call cannot overwrite the message of one still queued.
		mActGather[ENU_Window_Action.Act_CallCordovaPluginMethod] = new CallCordovaPluginMethod(true, false);
		mActGather[ENU_Window_Action.Act_Lock_PBWorkerThread] = new LockPBWorkerThread(false, false);
		mActGather[ENU_Window_Action.Act_AWS_Package_Download] = new PackageDownload(false, false);
		mActGather[ENU_Window_Action.Act_Camera_Takefile] = new CameraTakeFile(true, true);
		mActGather[ENU_Window_Action.Act_GetImage_Albums] = new GetImageAlbums(true, true);
		mActGather[ENU_Window_Action.Act_BarCode_Get] = new BarCodeGet(true, true);
		mActGather[ENU_Window_Action.Act_Payment_Init] = new PaymentInit(true, false);
		mActGather[ENU_Window_Action.Act_Payment_Submit] = new PaymentSubmit(true, false);
		// Actions read mDevice only when they run, so it does not matter that it is set between
		// the entries.
		mDevice = new DeviceUtility(activity);
		mActGather[ENU_Window_Action.Act_Screen_Orientation] = new ScreenOrientation(true, true);
		mActGather[ENU_Window_Action.Act_Notification_Add] = new NotificationAdd(false, false);
		mActGather[ENU_Window_Action.Act_Notification_Remove] = new NotificationRemove(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetSysParam] = new DeviceGetSysParam(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetStatusbarStatus] = new DeviceGetStatusbarStatus(true, true);
		mActGather[ENU_Window_Action.Act_Device_SetStatusbarStatus] = new DeviceSetStatusbarStatus(true, false);
		mActGather[ENU_Window_Action.Act_Device_GetIpAddress] = new DeviceGetIpAddress(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetMemoryInfo] = new DeviceGetMemoryInfo(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetOrientation] = new DeviceGetOrientation(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetScreenPoints] = new DeviceGetScreenPoints(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetNetConnectInfo] = new DeviceGetNetConnectInfo(false, false);
		// The language, guess and misspelling queries are stride and synchronous, because
		// SpellCheckImpl must start on the UI thread.
		mActGather[ENU_Window_Action.Act_Device_AvailableLanguage] = new SpellAvailableLanguage(true, true);
		mActGather[ENU_Window_Action.Act_Device_CompletionForPartialWord] = new SpellGuesses(true, true);
		mActGather[ENU_Window_Action.Act_Device_FirstMisSpelledWord] = new SpellFirstMisSpelled(true, true);
		mActGather[ENU_Window_Action.Act_Device_HasLearnedWord] = new SpellHasLearnedWord(false, false);
		// Also SpellGuesses, the same class as 108. Each slot holds its own instance.
		mActGather[ENU_Window_Action.Act_Device_GuessesWords] = new SpellGuesses(true, true);
		mActGather[ENU_Window_Action.Act_Device_IgnoreWords] = new SpellIgnoreWords(false, false);
		mActGather[ENU_Window_Action.Act_Device_LearnWord] = new SpellLearnWord(false, false);
		mActGather[ENU_Window_Action.Act_Device_UnLearnWord] = new SpellUnLearnWord(false, false);
		mActGather[ENU_Window_Action.Act_Air_Print] = new AirPrintAction(true, true);
		mActGather[ENU_Window_Action.Act_Window_Sync] = new WindowSync(true, true);
		mActGather[ENU_Window_Action.Act_Create_Window] = new CreateWindow(true, true);
		mActGather[ENU_Window_Action.Act_Destroy_Window] = new DestroyWindow(true, false);
		mActGather[ENU_Window_Action.Act_Get_Parent] = new GetParent(false, false);
		mActGather[ENU_Window_Action.Act_Get_Top_Window] = new GetTopWindow(false, false);
		mActGather[ENU_Window_Action.Act_Get_Window] = new GetWindow(false, false);
		mActGather[ENU_Window_Action.Act_Get_Window_Rect] = new GetWindowRect(false, false);
		mActGather[ENU_Window_Action.Act_Get_Window_Text] = new GetWindowText(false, false);
		mActGather[ENU_Window_Action.Act_Get_Window_Text_Length] = new GetWindowTextLength(false, false);
		mActGather[ENU_Window_Action.Act_Is_Child] = new IsChild(false, false);
		mActGather[ENU_Window_Action.Act_Is_Window] = new IsWindow(false, false);
		mActGather[ENU_Window_Action.Act_Is_Window_Visible] = new IsWindowVisible(false, false);
		mActGather[ENU_Window_Action.Act_Move_Window] = new MoveWindow(true, false);
		mActGather[ENU_Window_Action.Act_Set_Parent] = new SetParent(true, false);
		mActGather[ENU_Window_Action.Act_Bring_Window_To_Top] = new BringWindowToTop(true, false);
		mActGather[ENU_Window_Action.Act_Set_Window_Text] = new SetWindowText(false, false);
		mActGather[ENU_Window_Action.Act_Show_Window] = new ShowWindow(true, false);
		mActGather[ENU_Window_Action.Act_Window_From_Point] = new WindowFromPoint(false, false);
		mActGather[ENU_Window_Action.Act_Get_Client_Rect] = new GetClientRect(false, false);
		mActGather[ENU_Window_Action.Act_Enable_Window] = new EnableWindow(true, false);
		mActGather[ENU_Window_Action.Act_Is_Window_Enabled] = new IsWindowEnabled(false, false);
		mActGather[ENU_Window_Action.Act_Bring_Window_To_Bottom] = new BringWindowToBottom(true, false);
		mActGather[ENU_Window_Action.Act_Child_Window_From_Point] = new ChildWindowFromPoint(false, false);
		mActGather[ENU_Window_Action.Act_Client_To_Screen] = new ClientToScreen(false, false);
		mActGather[ENU_Window_Action.Act_Screen_To_Client] = new ScreenToClient(false, false);
		mActGather[ENU_Window_Action.Act_Set_Desktop_Window] = new SetDesktop(false, false);
		mActGather[ENU_Window_Action.Act_Set_WndBackgroundColor] = new SetWndBackgroundColor(true, false);
		mActGather[ENU_Window_Action.Act_Get_Screen_LogicSize] = new GetScreenLogicSize(true, true);
		mActGather[ENU_Window_Action.Act_Set_Edit_Text] = new SetEditText(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_Selection] = new SetEditSelection(true, false);
		mActGather[ENU_Window_Action.Act_Replace_Selection] = new ReplaceSelection(true, false);
		mActGather[ENU_Window_Action.Act_Edit_Copy] = new EditCopy(true, false);
		mActGather[ENU_Window_Action.Act_Edit_Paste] = new EditPaste(true, false);
		mActGather[ENU_Window_Action.Act_Edit_Cut] = new EditCut(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_BgColor] = new SetEditBgColor(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_FontName] = new SetEditFontName(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_FontColor] = new SetEditFontColor(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_FontSize] = new SetEditFontSize(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_FontType] = new SetEditFontType(true, false);
		mActGather[ENU_Window_Action.Act_Set_Focus] = new SetFocus(true, false);
		mActGather[ENU_Window_Action.Act_Set_KillFocus] = new KillFocus(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_MaxLen] = new SetEditMaxLen(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_ReadOnly] = new SetEditReadOnly(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_TextAlign] = new SetEditTextAlign(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_ClearText] = new ClearEditText(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_PwdInput] = new SetEditPwdInput(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_InputType] = new SetEditInputType(true, false);
		mActGather[ENU_Window_Action.Act_Keyboard_Visible] = new KeyboardVisible(true, false);
		mActGather[ENU_Window_Action.Act_Set_EDIT_KeyBoard_TYPE] = new SetEditKeyboardType(true, false);
		mActGather[ENU_Window_Action.Act_Show_Edit_Button] = new ShowEditButton(true, false);
		mActGather[ENU_Window_Action.Act_Get_Edit_Selection] = new GetEditSelection(false, false);
		mActGather[ENU_Window_Action.Act_Update_Edit_Style] = new UpdateEditStyle(true, false);
		mActGather[ENU_Window_Action.Act_Set_Edit_Modify] = new SetEditModify(false, false);
		mActGather[ENU_Window_Action.Act_Get_Edit_Modify] = new GetEditModify(false, false);
		mActGather[ENU_Window_Action.Act_Set_ClipText] = new SetClipText(true, false);
		mActGather[ENU_Window_Action.Act_Set_Cursor] = new SetCursor(true, false);
		mActGather[ENU_Window_Action.Act_WebView_Create] = new WebViewCreate(true, false);
		mActGather[ENU_Window_Action.Act_Set_WebView_Url] = new WebViewSetHelpUrl(true, false);
		mActGather[ENU_Window_Action.Act_WebView_StartLoading] = new WebViewStartLoading(true, false);
		mActGather[ENU_Window_Action.Act_WebView_StopLoading] = new WebViewStopLoading(true, true);
		mActGather[ENU_Window_Action.Act_WebView_Reload] = new WebViewReload(true, false);
		mActGather[ENU_Window_Action.Act_WebView_GoBack] = new WebViewGoBack(true, false);
		mActGather[ENU_Window_Action.Act_WebView_GoForward] = new WebViewGoForward(true, false);
		mActGather[ENU_Window_Action.Act_WebView_CanGoBack] = new WebViewCanGoBack(true, true);
		mActGather[ENU_Window_Action.Act_WebView_CanGoForward] = new WebViewCanGoForward(true, true);
		mActGather[ENU_Window_Action.Act_WebView_RunJavaScript] = new WebViewRunJavaScript(true, true);
		mActGather[ENU_Window_Action.Act_WebView_LoadFile] = new WebViewLoadFile(true, false);
		mActGather[ENU_Window_Action.Act_WebView_LoadHtmlString] = new WebViewLoadHtmlString(true, false);
		mActGather[ENU_Window_Action.Act_WebView_GetLastError] = new WebViewGetLastError(true, true);
		mActGather[ENU_Window_Action.Act_WebView_Close] = new WebViewClose(true, false);
		mActGather[ENU_Window_Action.Act_WebView_Update] = new WebViewUpdate(true, false);
		mActGather[ENU_Window_Action.Act_MapView_Open] = new MapViewOpen(true, true);
		mActGather[ENU_Window_Action.Act_MapView_Close] = new MapViewClose(true, false);
		mActGather[ENU_Window_Action.Act_MapView_Update] = new MapViewUpdate(true, false);
		mActGather[ENU_Window_Action.Act_MapView_AddAnnotation] = new MapViewAddMarker(true, true);
		mActGather[ENU_Window_Action.Act_MapView_RemoveAnnotation] = new MapViewRemoveMarker(true, true);
		mActGather[ENU_Window_Action.Act_MapView_RemoveAllAnnotation] = new MapViewRemoveAllMarker(true, true);
		mActGather[ENU_Window_Action.Act_MapView_SelectAnnotation] = new MapViewSelectMarker(true, true);
		mActGather[ENU_Window_Action.Act_MapView_CoordinateToAddress] = new MapCoordinateToAddress(false, false);
		mActGather[ENU_Window_Action.Act_MapView_AddressToCoordinate] = new MapAddressToCoordinate(false, false);
		mActGather[ENU_Window_Action.Act_MapView_GetLastError] = new MapViewGetLastError(true, true);
		mActGather[ENU_Window_Action.Act_Gps_GetLastError] = new GpsGetLastError(false, false);
		mActGather[ENU_Window_Action.Act_Gps_IsLocationEnabled] = new GpsIsLocationEnabled(false, false);
		mActGather[ENU_Window_Action.Act_Gps_StartLocation] = new GpsStartLocation(true, true);
		mActGather[ENU_Window_Action.Act_Gps_StopLocation] = new GpsStopLocation(true, false);
		mActGather[ENU_Window_Action.Act_Gps_GetCurLocation] = new GpsGetCurLocation(false, false);
	}

	public void setGdiActionObject(GDI gdiObj) {
		mGdi_Action = gdiObj;
	}

	public void SetDragBitmap(Bitmap bitmap) {
		mDragBitmap = bitmap;
	}

	public void SetDesktopWindow(int vHandle) {
		mDesktopHandle = vHandle;
	}

	/**
	 * Returns the desktop view registered under the handle given to SetDesktopWindow, or null.
	 */
	public View GetDesktopWindow() {
		// Before SetDesktopWindow, or after Release, this gives null instead of looking up handle
		// 0.
		if (mDesktopHandle == 0 || ViewMapHandle == null) return null;
		return (View) ViewMapHandle.Get(mDesktopHandle);
	}

	/**
	 * Drops this provider's references. windowsGather belongs to AppRuntimeService, which clears it.
	 */
	public void Release() {
		// With the slots nulled, any later dispatch answers 0 instead of running an action.
		Arrays.fill(mActGather, null);
		mGdi_Action = null;
		mDragBitmap = null;
		// After this, handle 0 in CreateWindow and the other actions finds no desktop, so they
		// fail with reply 0.
		mDesktopHandle = 0;
	}

	/**
	 * Out-of-range indexes and empty slots return 0. A non-stride action, or a stride action called
	 * on the main thread, runs inline (Prepare, DoAction, Return). From another thread a stride
	 * action is cloned (unless MustSyncCall), prepared here while AppMB holds its arguments, and
	 * sent to the UI thread.
	 */
	public int ActionDispatch(int nIndex) {
		// An unknown or negative action number answers 0. It neither throws nor touches AppMB.
		if (nIndex < 0 || nIndex >= mActGather.length || mActGather[nIndex] == null) return 0;
		ImplAction act = mActGather[nIndex];
		// On the main thread the action runs directly rather than being posted to the handler.
		if (!act.StrideThread() || Thread.currentThread().getId() == MobServiceApp.Instance().getMainThreadId()) {
			// A false Prepare skips DoAction and Return. Whatever Prepare left in AppMB is the
			// reply the engine reads.
			if (!act.Prepare()) return 0;
			int ret = act.DoAction();
			act.Return();
			return ret;
		}
		// Only actions not marked MustSyncCall are copied. The others run on the shared instance
		// kept in mActGather.
		if (!act.MustSyncCall())
			act = act.clone();
		// Prepare runs here, on the calling thread, while AppMB still holds this caller's
		// arguments. The UI thread then works only on the fields Prepare filled.
		if (!act.Prepare()) return 0;
		// The handler's answer is what the engine gets. Return is left to the handler.
		return mHandler.SendActionToUIThread(act);
	}

	// 7 Act_Get_Desktop_Window: in none; out int desktop handle at offset 0.
	class GetDesktopWindow extends ImplAction {
		public GetDesktopWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetDesktopWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			// The reply is written in Prepare, so it is in place even though Return does nothing.
			AppMB.Reset();
			AppMB.putInt(mDesktopHandle);
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}

	// 159 Act_PB_Run: in none (registers the calling engine thread as a PB worker) -> l worker id, i 1 new / 0 already registered
	class PBRun extends ImplAction {
		private long id;
		private boolean inserted;
		public PBRun(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new PBRun(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			// The native thread id keys the worker table, and LockPBWorkerThread looks the worker
			// up by the same id.
			id = NDKAppFunction.JavaGetCurrentThreadId();
			// Non-stride, so this runs on the engine thread that called. That thread, and no
			// other, is registered as the worker.
			inserted = MobServiceApp.Instance().InsertPBWorker(id, Thread.currentThread(), null);
			return 1;
		}
		public void Return() {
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
		public InvokeJava(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new InvokeJava(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			// getString with a length returns an Object, so the target may be any object handed
			// over. The method name is cast to String.
			target = AppMB.getString(AppMB.getInt());
			method = (String) AppMB.getString(AppMB.getInt());
			invoke = AppMB.getInt();
			count = AppMB.getInt();
			// At most ten arguments, the number of slots InvokeAPI takes. A negative or larger
			// count ends the call before anything is written back.
			if (count < 0 || count > 10) return false;
			// Unused slots hold Integer 0, so all ten positional arguments are non-null. count
			// tells InvokeAPI how many are real.
			p = new Object[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			for (int i = 0; i < count; i++) {
				switch (AppMB.getInt()) {
				case 0: p[i] = AppMB.getString(AppMB.getInt()); break;
				case 1: p[i] = AppMB.getInt(); break;
				case 2: p[i] = AppMB.getLong(); break;
				case 3: p[i] = AppMB.getFloat(); break;
				case 4: p[i] = AppMB.getDouble(); break;
				// Booleans travel as an int, and any non-zero value is true.
				case 5: p[i] = AppMB.getInt() != 0; break;
				// An unknown type code stops the parse, because the size of its value cannot be
				// known and every later read would be misaligned.
				default: return false;
				}
			}
			return true;
		}
		public int DoAction() {
			// A fresh error holder for each call, so the reply never carries the code of an
			// earlier call.
			err = new InvokeNativeError();
			result = InvokeNativeAPI.InvokeAPI(target, method, invoke, count, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], err);
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(err.errorCode);
			// The result string goes in string slot 0 and the error message in slot 1, after the
			// error code.
			AppMB.JavaPutString(0, result);
			AppMB.JavaPutString(1, err.errorMsg);
		}
	}

	// 164 Act_CallCordovaPluginMethod: s message, queued for the page (its prompt "Jaltatra$CordovaPlugin$:<msg" takes it) -> none
	class CallCordovaPluginMethod extends ImplAction {
		private String msg;
		public CallCordovaPluginMethod(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CallCordovaPluginMethod(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			// The message is read without a separate length int, unlike InvokeJava's strings.
			msg = AppMB.getString();
			return true;
		}
		/**
		 * Runs on the UI thread. Return writes nothing, so the caller gets no reply in AppMB.
		 */
		public int DoAction() {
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
		public LockPBWorkerThread(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new LockPBWorkerThread(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			lTag = AppMB.getLong();
			// The timeout is sent as an int and widened to long.
			timeout = AppMB.getInt();
			return true;
		}
		public int DoAction() {
			// Non-stride, so the lock blocks the engine thread that called. A thread that PBRun
			// never registered gets -1.
			long id = NDKAppFunction.JavaGetCurrentThreadId();
			// The tag is stored before the thread blocks, because the thread does nothing more
			// until it is released or times out.
			MobServiceApp.Instance().SetPBWorkerLTag(id, lTag);
			result = MobServiceApp.Instance().LockPBWorkerThread(id, timeout);
			// Read after the lock returns, so a timed-out wait gets whatever answer the worker
			// holds at that moment.
			msg = MobServiceApp.Instance().GetPBWorkerMsg(id);
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(result);
			AppMB.JavaPutString(0, msg);
		}
	}

	// 167 Act_AWS_Package_Download: s package url (.apk) -> i AWSUpdate result (0 at once for any other url)
	class PackageDownload extends ImplAction {
		private String url;
		private int result;
		public PackageDownload(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new PackageDownload(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			url = AppMB.getString();
			return true;
		}
		public int DoAction() {
			// Non-stride, so the download runs on the calling engine thread, which waits for its
			// result.
			result = new AppAWSService().AWSUpdate(url);
			return 1;
		}
		public void Return() {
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
		public ActivityResultAction(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		/**
		 * JaltatraActivity calls this when the screen returns. notifyAll wakes the Return waiting
		 * on this object.
		 */
		public synchronized void onResult(int resultCode) {
			nResultCode = resultCode;
			bDone = true;
			notifyAll();
		}
		/**
		 * Registers this action as the listener before the screen starts, so the result of this
		 * request reaches it.
		 */
		protected void startForResult(Intent intent, int requestCode) {
			((JaltatraActivity) mActivity).setResultListener(this);
			mActivity.startActivityForResult(intent, requestCode);
		}
		/**
		 * synchronized because wait needs this object's monitor, the same monitor onResult holds
		 * while it sets bDone.
		 */
		public synchronized void Return() {
			// The loop covers spurious wakeups and a result that arrived before Return started
			// waiting. In that case the wait is skipped.
			while (!bDone) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// When interrupted it returns without a reply, and AppMB keeps whatever it
					// held.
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
		public CameraTakeFile(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CameraTakeFile(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			bVideo = AppMB.getInt() != 0;
			strPath = AppMB.getString();
			// bDone is cleared before DoAction starts the screen. This instance is reused
			// (MustSyncCall), and it would otherwise take the last call's result at once.
			bDone = false;
			return true;
		}
		public int DoAction() {
			((JaltatraActivity) mActivity).setResultFilePath(strPath);
			// Only the photo intent names an output file. For a video the path goes only to the
			// activity.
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
		public GetImageAlbums(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetImageAlbums(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			// Cleared for the same reason as in CameraTakeFile: this instance is reused between
			// calls.
			bDone = false;
			return true;
		}
		/**
		 * The result path is reset to null, so a path left by an earlier camera call does not stay
		 * with the activity.
		 */
		public int DoAction() {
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
		public BarCodeGet(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new BarCodeGet(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			strPath = AppMB.getString();
			return true;
		}
		public int DoAction() {
			// Runs on the UI thread. Return writes the same value that DoAction returns.
			nRet = StillScanner.scan((JaltatraActivity) mActivity, strPath) ? 1 : 0;
			return nRet;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nRet);
		}
	}

	// 151 Act_Payment_Init: s environment ("live", "sandbox", "mock"), s client id; starts PayPalService
	class PaymentInit extends ImplAction {
		private String strEnvironment, strClientId;
		public PaymentInit(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new PaymentInit(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			strEnvironment = AppMB.getString();
			strClientId = AppMB.getString();
			return true;
		}
		public int DoAction() {
			// Kept for PaymentSubmit, which sends this configuration with every payment.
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
		public PaymentSubmit(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new PaymentSubmit(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			hRootWnd = AppMB.getInt();
			nHandle = AppMB.getInt();
			strAmount = AppMB.getString();
			strCurrency = AppMB.getString();
			strDescription = AppMB.getString();
			// Read in Prepare on the calling engine thread. DoAction runs on the UI thread, whose
			// id would be the wrong one.
			nThreadID = NDKAppFunction.JavaGetCurrentThreadId();
			return true;
		}
		public int DoAction() {
			JaltatraActivity activity = (JaltatraActivity) mActivity;
			activity.setPaypalThreadID(nThreadID);
			activity.setPaypalRootView(hRootWnd);
			activity.setPaymentHandle(nHandle);
			Intent intent = new Intent(mActivity, PaymentActivity.class);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, mPayPalConfig);
			// new BigDecimal throws NumberFormatException when the amount is not a decimal number.
			intent.putExtra(PaymentActivity.EXTRA_PAYMENT, new PayPalPayment(new BigDecimal(strAmount), strCurrency,
					strDescription, PayPalPayment.PAYMENT_INTENT_SALE));
			// The result goes to JaltatraActivity, which uses the thread, root window and handle
			// set above. Return writes nothing.
			mActivity.startActivityForResult(intent, JaltatraActivity.ACTIVITY_RESULT_PAYMENT);
			return 1;
		}
		public void Return() {}
	}

	/**
	 * The window of a handle (0 and unknown handles give null). windowsGather, ViewMapHandle and
	 * the AMWindow fields are the engine's model: actions change them on the caller thread
	 * (Prepare, or Return after a synchronous call) and change the views on the UI thread
	 * (DoAction).
	 */
	AMWindow FindWindow(int hWnd) {
		// A window's handle is its view's hashCode, which DestroyWindow and SetParent rely on.
		// Index wraps the handle so it can be the map key.
		if (hWnd == 0 || windowsGather == null) return null;
		return windowsGather.get(ViewMapHandle.new Index(hWnd));
	}

	/**
	 * Screen position of a window's client origin: its x/y added up along its parents; the
	 * desktop's x/y are its place on the screen.
	 */
	int[] ScreenOrigin(AMWindow wnd) {
		int[] pt = new int[2];
		// The walk ends when a parent handle is 0 or unknown. Example: desktop at (0, 50), child
		// at (10, 20) and grandchild at (5, 5) give (15, 75).
		for (; wnd != null; wnd = FindWindow(wnd.parent)) {
			pt[0] += wnd.x;
			pt[1] += wnd.y;
		}
		return pt;
	}

	/**
	 * The topmost visible child of wnd holding the point (x, y) given in wnd's client coordinates,
	 * or 0.
	 */
	int ChildFromPoint(AMWindow wnd, int x, int y) {
		// GetTopChild followed by NextChild walks from the top of the z-order down, so the first
		// child that holds the point is the topmost.
		for (int h = wnd.Children.GetTopChild(); h != 0; h = wnd.Children.NextChild(h)) {
			AMWindow child = FindWindow(h);
			// The right and bottom edges are exclusive. A child at x 10 with width 20 holds x 10
			// to 29.
			if (child != null && child.visible && x >= child.x && y >= child.y
					&& x < child.x + child.width && y < child.y + child.height)
				return h;
		}
		return 0;
	}

	/**
	 * Puts an edit box of type eType into the edit window view, filling it (a multi-line edit sits
	 * in a FrameLayout).
	 */
	void AddEdit(ContainerView view, AMWindow.EonCtrlType eType, int w, int h) {
		// the status entry exists before the edit reports, so its changes are flagged from the start
		MobServiceApp.Instance().getEditObject(view);
		// The edit is given this provider both when built and in Init.
		AMEdit edit = new AMEdit(mActivity, this);
		edit.Init(this);
		edit.setParentView(view);
		edit.setCtrlType(eType);
		// Copies the container's state, which CreateWindow set from WS_DISABLED before calling
		// here. EnableWindow later switches both.
		edit.setEnabled(view.isEnabled());
		// Only a multi-line edit is wrapped. GetEdit and MoveWindow look one level into a
		// FrameLayout to find it.
		if (eType == AMWindow.EonCtrlType.MULTILINEEDIT) {
			FrameLayout frame = new FrameLayout(mActivity);
			frame.addView(edit, new FrameLayout.LayoutParams(w, h));
			view.addView(frame, new ContainerView.LayoutParams(w, h, 0, 0));
		}
		else
			view.addView(edit, new ContainerView.LayoutParams(w, h, 0, 0));
	}

	/**
	 * The edit box of an edit window view, or null. UI thread.
	 */
	AMEdit GetEdit(ContainerView view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View v = view.getChildAt(i);
			// Only the first child of a FrameLayout is checked, the place where AddEdit puts a
			// multi-line edit.
			if (v instanceof FrameLayout) v = ((FrameLayout) v).getChildAt(0);
			if (v instanceof AMEdit) return (AMEdit) v;
		}
		return null;
	}

	/**
	 * Base of the actions on one window. Find reads the handle (the first int of AppMB) and its
	 * AMWindow; for an unknown handle it leaves the reply 0 and the action returns 0.
	 */
	abstract class WindowAction extends ImplAction {
		protected int hWnd;
		protected AMWindow wnd;
		public WindowAction(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		protected boolean Find() {
			AppMB.Reset();
			// Find leaves AppMB just past the handle, so subclasses read their other arguments
			// next, in order.
			hWnd = AppMB.getInt();
			wnd = FindWindow(hWnd);
			if (wnd != null) return true;
			// On failure the handle is overwritten by the 0 reply, so no further argument may be
			// read.
			AppMB.Reset();
			AppMB.putInt(0);
			return false;
		}
		/** Writes the reply v; returns true. */
		protected boolean Reply(int v) {
			// Resets AppMB, so every argument must be read before Reply.
			AppMB.Reset();
			AppMB.putInt(v);
			return true;
		}
		public int DoAction() {
			return 1;
		}
		public void Return() {}
	}

	// 0 Act_Window_Sync: in none; out i 1 once the UI thread has run the window actions sent before.
	class WindowSync extends ImplAction {
		public WindowSync(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WindowSync(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		/**
		 * There is nothing to do. Reaching the UI thread and returning through the synchronous
		 * path is the whole action.
		 */
		public int DoAction() {
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(1);
		}
	}

	// 1 Act_Create_Window: i hParent (0 = desktop), i x, y, w, h (pixels, x/y in the parent), l style, l exStyle, i ctrlType (AMWindow.EonCtrlType ordinal), i bkColor -> i hWnd
	class CreateWindow extends ImplAction {
		private int x, y, w, h, nType, bkColor, hWnd;
		private long nStyle, nExStyle, threadId;
		private AMWindow parent, window;
		public CreateWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new CreateWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			int hParent = AppMB.getInt();
			x = AppMB.getInt(); y = AppMB.getInt(); w = AppMB.getInt(); h = AppMB.getInt();
			nStyle = AppMB.getLong(); nExStyle = AppMB.getLong();
			nType = AppMB.getInt(); bkColor = AppMB.getInt();
			// Handle 0 means the desktop. With no desktop set, FindWindow(0) gives null and
			// creation fails.
			parent = FindWindow(hParent == 0 ? mDesktopHandle : hParent);
			AppMB.Reset();
			// The 0 reply is written before the parent check, so a failure answers 0. Return later
			// overwrites it with the new handle.
			AppMB.putInt(0);
			if (parent == null) return false;
			// the engine thread owns the window; called on the UI thread, the parent's thread does
			threadId = Thread.currentThread().getId() == MobServiceApp.Instance().getMainThreadId()
					? parent.ThreadID : NDKAppFunction.JavaGetCurrentThreadId();
			return true;
		}
		public int DoAction() {
			ContainerView view = new ContainerView(mActivity);
			// TouchMessager reads this tag to choose the thread for posting, and ignores views
			// that lack it.
			view.setTag(ContainerView.Tag_ThreadID, threadId);
			// Without WS_VISIBLE the view is INVISIBLE rather than GONE, so a hidden window keeps
			// its place in the layout.
			view.setVisibility((nStyle & WindowsMacroDef.WS_VISIBLE) != 0 ? View.VISIBLE : View.INVISIBLE);
			// Set before AddEdit, which copies this state into the edit box.
			view.setEnabled((nStyle & WindowsMacroDef.WS_DISABLED) == 0);
			view.setTouchMsger(new TouchMessager());
			// Ordinals 1 to 3 get an edit box. The ordinal must also lie inside EonCtrlType for
			// values() below, or that call throws on the UI thread.
			if (nType > 0 && nType < 4) AddEdit(view, AMWindow.EonCtrlType.values()[nType], w, h);
			parent.view.addView(view, new ContainerView.LayoutParams(w, h, x, y));
			// The handle exists only once the view is registered, on the UI thread. That is why
			// the model is updated in Return.
			hWnd = ViewMapHandle.Put(view);
			window = new AMWindow(view, bkColor, false);
			window.x = x; window.y = y; window.width = w; window.height = h;
			window.nStyle = nStyle; window.nExStyle = nExStyle;
			window.eCtrlType = AMWindow.EonCtrlType.values()[nType];
			window.ThreadID = threadId;
			return 1;
		}
		public void Return() {
			// Return runs on the caller thread after DoAction. This is the first point where hWnd
			// and window are both known.
			windowsGather.put(ViewMapHandle.new Index(hWnd), window);
			parent.Children.AddChild(hWnd, -1); // on top of its siblings
			AppMB.Reset();
			AppMB.putInt(hWnd);
		}
	}

	// 2 Act_Destroy_Window: i hWnd -> i; its child windows go with it.
	class DestroyWindow extends WindowAction {
		/**
		 * Cleared in each Prepare. A clone starts empty, and the instance run inline on the main
		 * thread reuses the list.
		 */
		private ArrayList<AMWindow> gone = new ArrayList<AMWindow>();
		public DestroyWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DestroyWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// The window is unlinked from its parent first, so a sibling walk can no longer reach
			// it.
			AMWindow parent = FindWindow(wnd.parent);
			if (parent != null) parent.Children.RemoveChild(hWnd);
			gone.clear();
			gone.add(wnd);
			// gone grows while it is walked, giving a breadth-first sweep of the whole subtree.
			// The index loop sees the added entries, where a for-each over the list would throw.
			for (int i = 0; i < gone.size(); i++) {
				AMWindow w = gone.get(i);
				for (int h = w.Children.GetTopChild(); h != 0; h = w.Children.NextChild(h))
					if (FindWindow(h) != null) gone.add(FindWindow(h));
				// The key is the view's hashCode, which is the window's handle.
				windowsGather.remove(ViewMapHandle.new Index(w.view.hashCode()));
				// Handles are dropped in Prepare, so lookups of this window or its children fail
				// at once, before the views go on the UI thread.
				ViewMapHandle.Remove(w.view.hashCode());
			}
			return Reply(1);
		}
		public int DoAction() {
			// Only the top view is detached, and its descendants leave with it. Every window in
			// gone is still released one by one.
			ViewGroup parent = (ViewGroup) wnd.view.getParent();
			if (parent != null) parent.removeView(wnd.view);
			for (AMWindow w : gone) {
				AMEdit edit = GetEdit(w.view);
				// An edit box is released and removed from the shared edit list before its
				// container view is released.
				if (edit != null) {
					edit.Release();
					MobServiceApp.Instance().removeFromShareEditList(w.view);
				}
				w.view.Release();
			}
			return 1;
		}
	}

	// 3 Act_Get_Parent: i hWnd -> i hParent
	class GetParent extends WindowAction {
		public GetParent(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetParent(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			return Reply(wnd.parent);
		}
	}

	// 4 Act_Get_Top_Window: i hWnd (0 = desktop) -> i its topmost child
	class GetTopWindow extends WindowAction {
		public GetTopWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetTopWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			int h = AppMB.getInt();
			// Here 0 means the desktop, unlike Find, for which 0 is an unknown handle.
			wnd = FindWindow(h == 0 ? mDesktopHandle : h);
			AppMB.Reset();
			AppMB.putInt(wnd == null ? 0 : wnd.Children.GetTopChild());
			return wnd != null;
		}
	}

	// 5 Act_Get_Window: i hWnd, i cmd (WindowsMacroDef GW_*) -> i hWnd found (0 none)
	class GetWindow extends WindowAction {
		public GetWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			int cmd = AppMB.getInt();
			AMWindow parent = FindWindow(wnd.parent);
			// Unknown commands, and sibling commands on a window without a parent, answer 0.
			// GW_HWNDLAST walks down to the last sibling reached, the bottom one.
			int ret = 0;
			// siblings: the last child is the top of the z-order, NextChild is the one below
			if (cmd == WindowsMacroDef.GW_CHILD)
				ret = wnd.Children.GetTopChild();
			else if (parent != null && cmd == WindowsMacroDef.GW_HWNDFIRST)
				ret = parent.Children.GetTopChild();
			else if (parent != null && cmd == WindowsMacroDef.GW_HWNDLAST)
				for (int h = parent.Children.GetTopChild(); h != 0; h = parent.Children.NextChild(h))
					ret = h;
			else if (parent != null && cmd == WindowsMacroDef.GW_HWNDNEXT)
				ret = parent.Children.NextChild(hWnd);
			else if (parent != null && cmd == WindowsMacroDef.GW_HWNDPREV)
				ret = parent.Children.PrevChild(hWnd);
			return Reply(ret);
		}
	}

	// 6 Act_Get_Window_Rect: i hWnd -> i left, top, right, bottom (screen pixels)
	class GetWindowRect extends WindowAction {
		public GetWindowRect(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetWindowRect(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// Example: origin (15, 75) and size 100 x 40 give 15, 75, 115, 115. Right and bottom
			// lie just past the window.
			int[] pt = ScreenOrigin(wnd);
			AppMB.Reset();
			AppMB.putInt(pt[0]); AppMB.putInt(pt[1]);
			AppMB.putInt(pt[0] + wnd.width); AppMB.putInt(pt[1] + wnd.height);
			return true;
		}
	}

	// 8 Act_Get_Window_Text: i hWnd -> s text
	class GetWindowText extends WindowAction {
		public GetWindowText(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetWindowText(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			AppMB.Reset();
			// Non-stride, so the text is read from the view on the calling thread, not the UI
			// thread.
			AppMB.JavaPutString(0, wnd.view.GetWindowText());
			return true;
		}
	}

	// 9 Act_Get_Window_Text_Length: i hWnd -> i length
	class GetWindowTextLength extends WindowAction {
		public GetWindowTextLength(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetWindowTextLength(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// length() counts UTF-16 units, so a character outside the basic plane counts as 2.
			return Reply(wnd.view.GetWindowText().length());
		}
	}

	// 10 Act_Is_Child: i hParent, i hWnd -> i 1 when hWnd lies anywhere under hParent
	class IsChild extends WindowAction {
		public IsChild(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new IsChild(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			int hParent = AppMB.getInt();
			wnd = FindWindow(AppMB.getInt());
			int ret = 0;
			// Walks hWnd's parent chain. hParent 0 or an unknown hWnd answers 0, and a window is
			// not its own child. Example: for A > B > C, IsChild(A, C) finds B's parent is A and
			// answers 1.
			for (; hParent != 0 && wnd != null && ret == 0; wnd = FindWindow(wnd.parent))
				ret = wnd.parent == hParent ? 1 : 0;
			return Reply(ret);
		}
	}

	// 12 Act_Is_Window: i hWnd -> i
	class IsWindow extends WindowAction {
		public IsWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new IsWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			return Reply(1);
		}
	}

	// 13 Act_Is_Window_Visible: i hWnd -> i 1 when it and all its parents are shown
	class IsWindowVisible extends WindowAction {
		public IsWindowVisible(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new IsWindowVisible(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			int ret = 1;
			// Uses the model's visible flags, not the views. The walk stops at the first parent
			// that is not found.
			for (; wnd != null; wnd = FindWindow(wnd.parent))
				if (!wnd.visible) ret = 0;
			return Reply(ret);
		}
	}

	// 15 Act_Move_Window: i hWnd, i x, y, w, h (pixels, x/y in the parent), i repaint -> i
	class MoveWindow extends WindowAction {
		private int x, y, w, h;
		private boolean bRepaint;
		public MoveWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MoveWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			x = AppMB.getInt(); y = AppMB.getInt(); w = AppMB.getInt(); h = AppMB.getInt();
			bRepaint = AppMB.getInt() != 0;
			// The model changes at once on the caller thread, so GetWindowRect answers the new
			// place even before the UI thread moves the view.
			wnd.x = x; wnd.y = y; wnd.width = w; wnd.height = h;
			return Reply(1);
		}
		public int DoAction() {
			ContainerView.LayoutParams lp = (ContainerView.LayoutParams) wnd.view.getLayoutParams();
			lp.x = x; lp.y = y;
			// Both the ContainerView fields and the standard width and height are set, since each
			// is read for layout.
			lp.w = lp.width = w;
			lp.h = lp.height = h;
			wnd.view.setLayoutParams(lp);
			AMEdit edit = GetEdit(wnd.view);
			// Walks from the edit up to the container, resizing the edit and, for a multi-line
			// edit, its FrameLayout. It stops before the container. With no edit box, edit is null
			// and the loop does not run.
			for (View v = edit; v != null && v != wnd.view; v = (View) v.getParent()) {
				v.getLayoutParams().width = w;
				v.getLayoutParams().height = h;
				v.requestLayout();
			}
			// The repaint flag only invalidates. The layout changes above take effect either way.
			if (bRepaint) wnd.view.invalidate();
			return 1;
		}
	}

	// 16 Act_Set_Parent: i hWnd, i hNewParent (0 = desktop) -> i hOldParent; x/y stay, now in the new parent
	class SetParent extends WindowAction {
		private AMWindow parent;
		public SetParent(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetParent(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			int h = AppMB.getInt();
			parent = FindWindow(h == 0 ? mDesktopHandle : h);
			AppMB.Reset();
			// The old parent is answered before wnd.parent changes. An unknown new parent answers
			// 0 and changes nothing.
			AppMB.putInt(parent == null ? 0 : wnd.parent);
			if (parent == null) return false;
			AMWindow old = FindWindow(wnd.parent);
			if (old != null) old.Children.RemoveChild(hWnd);
			parent.Children.AddChild(hWnd, -1);
			// Stored as the new parent view's hashCode, which is its handle.
			wnd.parent = parent.view.hashCode();
			return true;
		}
		public int DoAction() {
			ViewGroup old = (ViewGroup) wnd.view.getParent();
			// The view is removed first, because addView throws IllegalStateException for a view
			// that still has a parent.
			if (old != null) old.removeView(wnd.view);
			// addView without params keeps the view's own ContainerView.LayoutParams, so its x and
			// y now count within the new parent.
			parent.view.addView(wnd.view);
			return 1;
		}
	}

	// 17 Act_Bring_Window_To_Top: i hWnd -> i
	class BringWindowToTop extends WindowAction {
		public BringWindowToTop(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new BringWindowToTop(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			AMWindow parent = FindWindow(wnd.parent);
			if (parent != null) {
				parent.Children.RemoveChild(hWnd);
				// AddChild with -1 puts it on top, as CreateWindow does. BringWindowToBottom uses
				// AddChild without a position for the bottom.
				parent.Children.AddChild(hWnd, -1);
			}
			return Reply(1);
		}
		public int DoAction() {
			// bringToFront moves the view to the end of its parent's children, so it is drawn
			// last, over its siblings.
			wnd.view.bringToFront();
			return 1;
		}
	}

	// 54 Act_Bring_Window_To_Bottom: i hWnd -> i
	class BringWindowToBottom extends WindowAction {
		public BringWindowToBottom(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new BringWindowToBottom(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			AMWindow parent = FindWindow(wnd.parent);
			if (parent != null) {
				parent.Children.RemoveChild(hWnd);
				parent.Children.AddChild(hWnd);
			}
			return Reply(1);
		}
		public int DoAction() {
			ViewGroup parent = (ViewGroup) wnd.view.getParent();
			if (parent != null) {
				parent.removeView(wnd.view);
				// Index 0 is drawn first, so the view ends up under its siblings. The removal
				// above is needed before it can be added again.
				parent.addView(wnd.view, 0);
			}
			return 1;
		}
	}

	// 19 Act_Set_Window_Text: i hWnd, s text -> i
	class SetWindowText extends WindowAction {
		public SetWindowText(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetWindowText(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// Non-stride, so the text is set on the view from the calling thread.
			wnd.view.SetWindowText(AppMB.getString());
			return Reply(1);
		}
	}

	// 20 Act_Show_Window: i hWnd, i cmd (SW_HIDE hides, any other SW_* shows) -> i 1 when it was visible
	class ShowWindow extends WindowAction {
		private boolean bShow;
		public ShowWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ShowWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			bShow = AppMB.getInt() != WindowsMacroDef.SW_HIDE;
			AppMB.Reset();
			// Answered before the flag changes, so the reply is the previous visibility.
			AppMB.putInt(wnd.visible ? 1 : 0);
			wnd.visible = bShow;
			return true;
		}
		public int DoAction() {
			wnd.view.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
			return 1;
		}
	}

	// 22 Act_Window_From_Point: i x, y (screen pixels) -> i the deepest visible window there (0 off the desktop)
	class WindowFromPoint extends WindowAction {
		public WindowFromPoint(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WindowFromPoint(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			int x = AppMB.getInt(), y = AppMB.getInt();
			wnd = FindWindow(mDesktopHandle);
			int ret = 0;
			if (wnd != null) {
				// Screen point to desktop client coordinates.
				x -= wnd.x;
				y -= wnd.y;
				// Outside the desktop, ret stays 0 and the loop below does not start.
				if (x >= 0 && y >= 0 && x < wnd.width && y < wnd.height) ret = mDesktopHandle;
			}
			// Each step enters the topmost visible child holding the point and moves to its
			// coordinates, until no child holds it. Example: point (30, 90), desktop at (0, 50)
			// gives (30, 40). A child at (10, 20) then gives (20, 20).
			for (int h = ret == 0 ? 0 : ChildFromPoint(wnd, x, y); h != 0; h = ChildFromPoint(wnd, x, y)) {
				ret = h;
				wnd = FindWindow(h);
				x -= wnd.x;
				y -= wnd.y;
			}
			return Reply(ret);
		}
	}

	// 55 Act_Child_Window_From_Point: i hParent, i x, y (its client pixels) -> i its topmost visible child there, hParent when none, 0 outside it
	class ChildWindowFromPoint extends WindowAction {
		public ChildWindowFromPoint(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ChildWindowFromPoint(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			int x = AppMB.getInt(), y = AppMB.getInt();
			int ret = 0;
			// Only direct children are checked and hidden ones are skipped. The parent's own
			// visibility is not checked.
			if (x >= 0 && y >= 0 && x < wnd.width && y < wnd.height) {
				ret = ChildFromPoint(wnd, x, y);
				if (ret == 0) ret = hWnd;
			}
			return Reply(ret);
		}
	}

	// 56 Act_Client_To_Screen: i hWnd, i x, y -> i x, y
	class ClientToScreen extends WindowAction {
		public ClientToScreen(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ClientToScreen(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			int x = AppMB.getInt(), y = AppMB.getInt();
			int[] pt = ScreenOrigin(wnd);
			AppMB.Reset();
			// Example: origin (15, 75) and client point (5, 5) give (20, 80).
			AppMB.putInt(x + pt[0]);
			AppMB.putInt(y + pt[1]);
			return true;
		}
	}

	// 57 Act_Screen_To_Client: i hWnd, i x, y -> i x, y
	class ScreenToClient extends WindowAction {
		public ScreenToClient(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ScreenToClient(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			int x = AppMB.getInt(), y = AppMB.getInt();
			int[] pt = ScreenOrigin(wnd);
			AppMB.Reset();
			// The inverse of 56. Screen point (20, 80) with origin (15, 75) gives (5, 5).
			AppMB.putInt(x - pt[0]);
			AppMB.putInt(y - pt[1]);
			return true;
		}
	}

	// 26 Act_Get_Client_Rect: i hWnd -> i 0, 0, width, height
	class GetClientRect extends WindowAction {
		public GetClientRect(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetClientRect(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			AppMB.Reset();
			AppMB.putInt(0); AppMB.putInt(0);
			AppMB.putInt(wnd.width); AppMB.putInt(wnd.height);
			return true;
		}
	}

	// 27 Act_Enable_Window: i hWnd, i enable -> i 1 when it was disabled
	class EnableWindow extends WindowAction {
		private boolean bEnable;
		public EnableWindow(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new EnableWindow(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			bEnable = AppMB.getInt() != 0;
			AppMB.Reset();
			AppMB.putInt(wnd.enabled ? 0 : 1);
			wnd.enabled = bEnable;
			return true;
		}
		public int DoAction() {
			wnd.view.setEnabled(bEnable);
			AMEdit edit = GetEdit(wnd.view);
			// The edit box is switched as well, because AddEdit copied the container's state only
			// once.
			if (edit != null) edit.setEnabled(bEnable);
			return 1;
		}
	}

	// 28 Act_Is_Window_Enabled: i hWnd -> i
	class IsWindowEnabled extends WindowAction {
		public IsWindowEnabled(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new IsWindowEnabled(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			return Reply(wnd.enabled ? 1 : 0);
		}
	}

	// 68 Act_Set_Desktop_Window: i hWnd -> i the previous desktop handle
	class SetDesktop extends WindowAction {
		public SetDesktop(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetDesktop(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			AppMB.Reset();
			// The previous handle is answered before SetDesktopWindow replaces it, so 0 means
			// there was none.
			AppMB.putInt(mDesktopHandle);
			wnd.IsDesktopView = true;
			wnd.view.SetDesktopFlag();
			// From here, handle 0 in CreateWindow, GetTopWindow, SetParent and GpsStartLocation
			// means this window.
			SetDesktopWindow(hWnd);
			MobServiceApp.Instance().SetAWSDesktopWindow(wnd);
			return true;
		}
	}

	// 118 Act_Set_WndBackgroundColor: i hWnd, i color, i fillColorOnly (the colour is drawn while no DC is painted), i drawBorder -> i
	class SetWndBackgroundColor extends WindowAction {
		private int nColor;
		private boolean bFillOnly, bBorder;
		public SetWndBackgroundColor(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetWndBackgroundColor(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			nColor = AppMB.getInt();
			bFillOnly = AppMB.getInt() != 0;
			bBorder = AppMB.getInt() != 0;
			// The model takes the color on the caller thread. The view takes it, with the two
			// flags, on the UI thread.
			wnd.backgroundColor = nColor;
			return Reply(1);
		}
		public int DoAction() {
			wnd.view.SetContainerViewBackgroundColor(nColor);
			wnd.view.SetFillColorOnly(bFillOnly);
			wnd.view.SetDrawBorder(bBorder);
			wnd.view.invalidate();
			return 1;
		}
	}

	// 138 Act_Get_Screen_LogicSize: in none; out i width, height (ScreenUtility.getDevicePixels), i notch height, i screen width, height (long side first, AMDesktopView), i status bar hidden
	class GetScreenLogicSize extends ImplAction {
		private int[] size;
		private int notch;
		public GetScreenLogicSize(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetScreenLogicSize(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			// Read on the UI thread. Return writes them, with the AMDesktopView statics, on the
			// caller thread.
			size = ScreenUtility.getDevicePixels();
			notch = ScreenUtility.getNotchHeight();
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(size[0]); AppMB.putInt(size[1]);
			AppMB.putInt(notch);
			AppMB.putInt(AMDesktopView.screenWidth); AppMB.putInt(AMDesktopView.screenHeight);
			AppMB.putInt(AMDesktopView.statusBarHide ? 1 : 0);
		}
	}

	/**
	 * Base of the edit box actions: Prepare (on the caller thread) finds the window and reads the
	 * arguments, Edit works on its edit box on the UI thread; a window without one is left alone.
	 */
	abstract class EditAction extends WindowAction {
		public EditAction(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public boolean Prepare() {
			// Reply(1) runs only when Find succeeds. On failure Find has already written 0.
			return Find() && Reply(1);
		}
		public int DoAction() {
			AMEdit edit = GetEdit(wnd.view);
			// Without an edit box DoAction returns 0, but the reply written in Prepare stays 1.
			return edit == null ? 0 : Edit(edit);
		}
		abstract int Edit(AMEdit edit);
	}

	// 32 Act_Set_Edit_Text: i hWnd, s text -> i
	class SetEditText extends EditAction {
		private String text;
		public SetEditText(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditText(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			text = AppMB.getString();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setText(text);
			return 1;
		}
	}

	// 33 Act_Set_Edit_Selection: i hWnd, i start, end (0, -1 selects all) -> i
	class SetEditSelection extends EditAction {
		private int start, end;
		public SetEditSelection(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditSelection(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			start = AppMB.getInt();
			end = AppMB.getInt();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			// (0, -1) is the select-all pair. Any other pair, including other negative ends, goes
			// to setSelectEx.
			if (start == 0 && end == -1)
				edit.setSelectAll();
			else
				edit.setSelectEx(start, end);
			return 1;
		}
	}

	// 34 Act_Replace_Selection: i hWnd, s text -> i
	class ReplaceSelection extends EditAction {
		private String text;
		public ReplaceSelection(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ReplaceSelection(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			text = AppMB.getString();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.replaceSelection(text);
			return 1;
		}
	}

	// 35 Act_Edit_Copy: i hWnd -> i; the selection, or all the text, to the clipboard
	class EditCopy extends EditAction {
		public EditCopy(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new EditCopy(StrideThread, MustSyncCall);
		}
		int Edit(AMEdit edit) {
			edit.Copy();
			return 1;
		}
	}

	// 36 Act_Edit_Paste: i hWnd -> i
	class EditPaste extends EditAction {
		public EditPaste(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new EditPaste(StrideThread, MustSyncCall);
		}
		int Edit(AMEdit edit) {
			edit.Paste();
			return 1;
		}
	}

	// 37 Act_Edit_Cut: i hWnd -> i
	class EditCut extends EditAction {
		public EditCut(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new EditCut(StrideThread, MustSyncCall);
		}
		int Edit(AMEdit edit) {
			edit.Cut();
			return 1;
		}
	}

	// 38 Act_Set_Edit_BgColor: i hWnd, i color -> i
	class SetEditBgColor extends EditAction {
		private int nColor;
		public SetEditBgColor(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditBgColor(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			nColor = AppMB.getInt();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setBgColor(nColor, edit.m_eEditCtrlType);
			return 1;
		}
	}

	// 39 Act_Set_Edit_FontName: i hWnd, s name -> i
	class SetEditFontName extends EditAction {
		private String name;
		public SetEditFontName(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditFontName(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			name = AppMB.getString();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setFontName(name);
			return 1;
		}
	}

	// 40 Act_Set_Edit_FontColor: i hWnd, i color -> i
	class SetEditFontColor extends EditAction {
		private int nColor;
		public SetEditFontColor(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditFontColor(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			nColor = AppMB.getInt();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setFontColor(nColor);
			return 1;
		}
	}

	// 41 Act_Set_Edit_FontSize: i hWnd, f size (sp) -> i
	class SetEditFontSize extends EditAction {
		private float size;
		public SetEditFontSize(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditFontSize(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			size = AppMB.getFloat();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setFontSize(size);
			return 1;
		}
	}

	// 42 Act_Set_Edit_FontType: i hWnd, i style (0 normal, 1 bold, 2 italic, 3 both) -> i
	class SetEditFontType extends EditAction {
		private int nStyle;
		public SetEditFontType(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditFontType(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			nStyle = AppMB.getInt();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setFontTypeFace(nStyle);
			return 1;
		}
	}

	// 43 Act_Set_Focus: i hWnd (an edit window) -> i
	class SetFocus extends EditAction {
		public SetFocus(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetFocus(StrideThread, MustSyncCall);
		}
		int Edit(AMEdit edit) {
			edit.setFocus();
			return 1;
		}
	}

	// 44 Act_Set_KillFocus: i hWnd (an edit window) -> i
	class KillFocus extends EditAction {
		public KillFocus(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new KillFocus(StrideThread, MustSyncCall);
		}
		int Edit(AMEdit edit) {
			edit.killFocus();
			return 1;
		}
	}

	// 45 Act_Set_Edit_MaxLen: i hWnd, i length (0 = no limit) -> i
	class SetEditMaxLen extends EditAction {
		private int length;
		public SetEditMaxLen(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditMaxLen(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			length = AppMB.getInt();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setMaxLength(length);
			return 1;
		}
	}

	// 46 Act_Set_Edit_ReadOnly: i hWnd, i readOnly -> i
	class SetEditReadOnly extends EditAction {
		private boolean bReadOnly;
		public SetEditReadOnly(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditReadOnly(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			bReadOnly = AppMB.getInt() != 0;
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setReadonly(bReadOnly);
			return 1;
		}
	}

	// 47 Act_Set_Edit_TextAlign: i hWnd, i align (AMEdit.EonTextAlign ordinal), i vAlign (AMEdit.EonTextVerticalAlign ordinal) -> i
	class SetEditTextAlign extends EditAction {
		private int align, vAlign;
		public SetEditTextAlign(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditTextAlign(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			align = AppMB.getInt();
			vAlign = AppMB.getInt();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			// Ordinals are not checked in Prepare. An out-of-range value throws here, on the UI
			// thread.
			edit.setTextAlign(AMEdit.EonTextAlign.values()[align], AMEdit.EonTextVerticalAlign.values()[vAlign]);
			return 1;
		}
	}

	// 49 Act_Set_Edit_ClearText: i hWnd -> i; removes the selected text
	class ClearEditText extends EditAction {
		public ClearEditText(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ClearEditText(StrideThread, MustSyncCall);
		}
		int Edit(AMEdit edit) {
			edit.clearText();
			return 1;
		}
	}

	// 51 Act_Set_Edit_PwdInput: i hWnd, i password -> i
	class SetEditPwdInput extends EditAction {
		private boolean bPassword;
		public SetEditPwdInput(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditPwdInput(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			bPassword = AppMB.getInt() != 0;
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setShowType(bPassword ? AMEdit.EonShowType.PASSWORD : AMEdit.EonShowType.NORMAL);
			return 1;
		}
	}

	// 52 Act_Set_Edit_InputType: i hWnd, i type (AMEdit.EonEditInputType ordinal) -> i
	class SetEditInputType extends EditAction {
		private int nType;
		public SetEditInputType(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditInputType(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			nType = AppMB.getInt();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			// As in SetEditTextAlign, an ordinal outside EonEditInputType throws here on the UI
			// thread.
			edit.setCharType(AMEdit.EonEditInputType.values()[nType]);
			return 1;
		}
	}

	// 77 Act_Keyboard_Visible: i hWnd (an edit window), i show -> i
	class KeyboardVisible extends EditAction {
		private boolean bShow;
		public KeyboardVisible(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new KeyboardVisible(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			bShow = AppMB.getInt() != 0;
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.showKeyboard(bShow);
			return 1;
		}
	}

	// 166 Act_Set_EDIT_KeyBoard_TYPE: i hWnd, i type (-1 as the input type says, 0 text, 1 numbers) -> i
	class SetEditKeyboardType extends EditAction {
		private int nType;
		public SetEditKeyboardType(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditKeyboardType(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			nType = AppMB.getInt();
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setCustomKeyboardType(nType);
			return 1;
		}
	}

	// 48 Act_Show_Edit_Button: i hWnd, i hSpin (a child window of the edit window, 0 none), i pos (AMEdit.EonButtonPos ordinal), i show -> i
	class ShowEditButton extends EditAction {
		private int pos;
		private boolean bShow;
		private AMWindow spin;
		public ShowEditButton(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ShowEditButton(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// Handle 0 or an unknown handle gives a null spin, and then only the button changes.
			spin = FindWindow(AppMB.getInt());
			pos = AppMB.getInt();
			bShow = AppMB.getInt() != 0;
			// The model flag is set on the caller thread, before the spin view moves on the UI
			// thread.
			if (spin != null) spin.bIsSpinView = bShow;
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.ShowButton(AMEdit.EonButtonPos.values()[pos], bShow);
			if (spin != null) {
				// Removed first, so showing it twice does not add the spin view twice.
				edit.RemoveSpinView(spin.view);
				if (bShow) edit.AddSpinView(spin.view);
			}
			// Runs whether or not a spin window was given, so the layout follows the button change
			// too.
			edit.UpdateSpinView();
			return 1;
		}
	}

	// 50 Act_Get_Edit_Selection: i hWnd -> i changes since the last call (MobServiceApp.iTextChanged | iTextSelChanged), i selStart, selEnd, s text
	class GetEditSelection extends WindowAction {
		public GetEditSelection(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetEditSelection(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// Non-stride: reads the status entry AddEdit created for this view, on the calling
			// thread.
			MobServiceApp.CAmpEditObject status = MobServiceApp.Instance().getEditObject(wnd.view);
			AppMB.Reset();
			AppMB.putInt(status.iType);
			AppMB.putInt(status.iSelStart);
			AppMB.putInt(status.iSelEnd);
			AppMB.JavaPutString(0, status.strText);
			// Only iType and bStatus are cleared, after the reply is written. The selection and
			// text stay as they were.
			status.iType = 0;
			status.bStatus = false;
			return true;
		}
	}

	// 53 Act_Update_Edit_Style: i hWnd, i ctrlType (AMWindow.EonCtrlType ordinal), i showBorder, i borderWeight, i borderColor, i cornerRadius, i scroll -> i
	class UpdateEditStyle extends EditAction {
		private int nType, weight, nColor, radius;
		private boolean bBorder, bScroll;
		public UpdateEditStyle(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new UpdateEditStyle(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			nType = AppMB.getInt();
			bBorder = AppMB.getInt() != 0;
			weight = AppMB.getInt();
			nColor = AppMB.getInt();
			radius = AppMB.getInt();
			bScroll = AppMB.getInt() != 0;
			// The model type changes on the caller thread. An ordinal outside EonCtrlType throws
			// here, before any reply is written.
			wnd.eCtrlType = AMWindow.EonCtrlType.values()[nType];
			return Reply(1);
		}
		int Edit(AMEdit edit) {
			edit.setCtrlType(AMWindow.EonCtrlType.values()[nType]);
			edit.setBorderWeight(weight);
			edit.setBorderColor(nColor);
			edit.setCornerRadius(radius);
			edit.showBorder(bBorder);
			edit.setScrollEnable(bScroll);
			return 1;
		}
	}

	// 72 Act_Set_Edit_Modify: i hWnd, i modify -> i
	class SetEditModify extends WindowAction {
		public SetEditModify(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetEditModify(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// Kept only in the model. No view or edit box is touched.
			wnd.bModify = AppMB.getInt();
			return Reply(1);
		}
	}

	// 73 Act_Get_Edit_Modify: i hWnd -> i modify
	class GetEditModify extends WindowAction {
		public GetEditModify(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GetEditModify(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return Find() && Reply(wnd.bModify);
		}
	}

	// 156 Act_Set_ClipText: s text -> i
	class SetClipText extends ImplAction {
		private String text;
		public SetClipText(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetClipText(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			text = AppMB.getString();
			AppMB.Reset();
			// The reply 1 is written in Prepare, so it stays 1 even when DoAction finds no
			// clipboard.
			AppMB.putInt(1);
			return true;
		}
		public int DoAction() {
			ClipboardManager clip = MobServiceApp.Instance().getClipManager();
			if (clip == null) return 0;
			// EDITTAG is the clip's label, the same label the edit boxes use.
			clip.setPrimaryClip(ClipData.newPlainText(AMEdit.EDITTAG, text));
			return 1;
		}
		public void Return() {}
	}

	// 71 Act_Set_Cursor: i type (0 hides the cursors, 1 shows the wait cursor, 2 shows the image hImage at x, y), i hImage (GDI bitmap or image handle), i x, y (screen pixels) -> i
	class SetCursor extends ImplAction {
		private int nType, x, y;
		private Bitmap bitmap;
		public SetCursor(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SetCursor(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			nType = AppMB.getInt();
			Object image = mGdi_Action == null ? null : mGdi_Action.getObject(AppMB.getInt());
			x = AppMB.getInt();
			y = AppMB.getInt();
			// Resolved on the caller thread through the GDI object table. Only a BitmapEx yields a
			// bitmap; anything else leaves null.
			bitmap = image instanceof BitmapEx ? ((BitmapEx) image).getBitmap(mGdi_Action, true) : null;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		public int DoAction() {
			MobServiceApp app = MobServiceApp.Instance();
			// Every type but 1 dismisses the wait cursor. Type 1 creates it only when none is
			// showing.
			if (nType != 1 && app.waitCursorView != null) {
				app.waitCursorView.dismiss();
				app.waitCursorView = null;
			}
			if (nType == 1 && app.waitCursorView == null) {
				app.waitCursorView = new AMWaitCursorView(mActivity);
				app.waitCursorView.show();
			}
			// The image cursor is built on first use, on the desktop that is current then. Later
			// calls reuse it.
			if (nType == 2 && mCursorView == null) {
				mCursorView = new AMCursorView(mActivity);
				mCursorView.SetInit(true, (ContainerView) GetDesktopWindow());
			}
			if (mCursorView != null) {
				if (nType == 2) {
					mCursorView.SetBitmap(bitmap);
					mCursorView.MoveWindow(x, y);
				}
				// Types 0 and 1 hide the image cursor, and only type 2 shows it.
				mCursorView.ShowView(nType == 2);
			}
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
		public SpellCheckAction(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		/**
		 * synchronized so that notifyAll holds the monitor waitResult waits on.
		 */
		public synchronized void setResult(boolean b) {
			bResult = b;
			notifyAll();
		}
	}

	/**
	 * Touch listener that CreateWindow gives every window view.
	 */
	public class TouchMessager implements View.OnTouchListener {
		public WindowActionProvider winProvider;
		public TouchMessager() {
		}
		/**
		 * Posts a touch on a window (or on its edit box) to the window's thread: WM_LBUTTONDOWN,
		 * WM_MOUSEMOVE, WM_LBUTTONUP with lParam y << 16 | x (pixels in the window). The window that
		 * took the down holds the capture and gets the moves and the up. Every event also goes to
		 * MobServiceApp's scale detector, which posts a pinch on this window (66317 to 66319);
		 * moves with more than one finger post no mouse move.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			// A touch on an edit box is reported for the container window holding it.
			ContainerView view = v instanceof AMEdit ? ((AMEdit) v).getParentView() : (ContainerView) v;
			// A view without the thread tag, one not built by CreateWindow, lets the touch pass on
			// unconsumed.
			if (view == null || view.getTag(ContainerView.Tag_ThreadID) == null) return false;
			MobServiceApp app = MobServiceApp.Instance();
			int action = event.getActionMasked(), msg = 0;
			if (action == MotionEvent.ACTION_DOWN) {
				// The down sets the capture, so later moves and the up go to this window even
				// outside its bounds.
				app.setCapture(view);
				app.SetScaleGestureView(view);
				msg = WindowsMacroDef.WM_LBUTTONDOWN;
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				msg = WindowsMacroDef.WM_LBUTTONUP;
			else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1)
				msg = WindowsMacroDef.WM_MOUSEMOVE;
			// Every event feeds the scale detector, including those that post no mouse message.
			app.onTouchEventScaleGD(event);
			// A second finger going down or a multi-finger move is consumed without a post.
			if (msg == 0) return true;

			// The captured handle is turned back into its view. With no capture, or an unknown
			// handle, the touched view is the target.
			View target = (View) ViewMapHandle.Get(app.getCapture());
			if (target == null) target = view;
			int[] from = new int[2], to = new int[2];
			v.getLocationOnScreen(from);
			target.getLocationOnScreen(to);
			// Converts from the touched view to the target through screen positions. Example:
			// touch (12, 8) in a view at screen (100, 200), target at (90, 180), gives x 22, y 28.
			int x = (int) event.getX() + from[0] - to[0], y = (int) event.getY() + from[1] - to[1];
			// The capture is released before posting, but the up still goes to the captured target
			// chosen above.
			if (msg == WindowsMacroDef.WM_LBUTTONUP) app.releaseCapture();
			// String.valueOf lets a Long or a numeric String tag parse. lParam puts y in the high
			// 16 bits and x, masked so a negative x cannot spill into y, in the low: x 22, y 28
			// gives 28 << 16 | 22 = 1835030.
			NDKAppFunction.JavaPostThreadMessage(Long.valueOf(String.valueOf(target.getTag(ContainerView.Tag_ThreadID))),
					target.hashCode(), msg, msg == WindowsMacroDef.WM_LBUTTONUP ? 0 : WindowsMacroDef.MK_LBUTTON,
					(y << 16) | (x & 0xFFFF), 0, 0);
			return true;
		}
	}

	/**
	 * Helpers handed to AMPrintDocumentAdapter with each print job.
	 */
	class AirPrint {
		public boolean suitableAndroidVersion() {
			// PrintManager first appeared in API 19, KITKAT.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		}
		public Bitmap readBitmap(String path) {
			return BitmapFactory.decodeFile(path);
		}
		public boolean deleteFile(String path) {
			// new File(null) would throw, so a null path answers false.
			return path != null && new File(path).delete();
		}
	}

	// 76 Act_Screen_Orientation: i op (0 set orientation, 1 set auto-rotation, 2 set rotation, 3 get auto-rotation), i value (ActivityInfo orientation, 1/0, angle) -> i
	class ScreenOrientation extends ImplAction {
		private int op, value, ret;
		public ScreenOrientation(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new ScreenOrientation(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			op = AppMB.getInt();
			value = AppMB.getInt();
			return true;
		}
		public int DoAction() {
			// Ops 0 and 2 always answer 1, ops 1 and 3 answer their result, and any other op
			// answers 0.
			ret = 1;
			if (op == 0)
				mDevice.setScreenOrientation(value);
			else if (op == 1)
				ret = mDevice.setScreenAutoRotation(value != 0) ? 1 : 0;
			else if (op == 2)
				mDevice.setScreenRotation(value);
			else if (op == 3)
				ret = mDevice.IsScreenAutoRotationEnabled() ? 1 : 0;
			else
				ret = 0;
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 96 Act_Notification_Add: s title, s text, i icon (0 = the app icon) -> i notification id
	class NotificationAdd extends ImplAction {
		private String title, text;
		private int icon, ret;
		public NotificationAdd(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new NotificationAdd(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			title = AppMB.getString();
			text = AppMB.getString();
			icon = AppMB.getInt();
			return true;
		}
		public int DoAction() {
			// Created on first use, on the UI thread. NotificationRemove relies on it being null
			// until then.
			if (mNotification == null)
				mNotification = new AMNotification(mActivity);
			ret = mNotification.showNotification(title, text, icon);
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 97 Act_Notification_Remove: i notification id (0 removes all) -> i (1 removed, -1 unknown id)
	class NotificationRemove extends ImplAction {
		private int id, ret;
		public NotificationRemove(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new NotificationRemove(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			id = AppMB.getInt();
			return true;
		}
		public int DoAction() {
			ret = -1;
			// Before any notification was added there is no AMNotification, so every id, 0
			// included, answers -1.
			if (mNotification == null)
				return ret;
			if (id == 0) {
				mNotification.deleteAllNotification();
				ret = 1;
			}
			else
				ret = mNotification.deleteNotification(id);
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 98 Act_Device_GetSysParam: in none -> s kernel, s release, s model, s display, s serial, s mac, s uptime "h:m", l dpi, f density
	class DeviceGetSysParam extends ImplAction {
		private String[] version, macTime;
		private long dpi;
		private float density;
		public DeviceGetSysParam(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DeviceGetSysParam(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			version = mDevice.getSystemVersion();
			macTime = mDevice.getMacAndTime();
			dpi = mDevice.getScreenDPIPPI();
			density = mDevice.getScreenMetrics();
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			// The version strings fill slots from 0 upward. Slots 5 and 6 follow them, so
			// getSystemVersion must give at most five.
			for (int i = 0; i < version.length; i++)
				AppMB.JavaPutString(i, version[i]);
			// macTime must hold the MAC first and the uptime second.
			AppMB.JavaPutString(5, macTime[0]);
			AppMB.JavaPutString(6, macTime[1]);
			AppMB.putLong(dpi);
			AppMB.putFloat(density);
		}
	}

	// 99 Act_Device_GetStatusbarStatus: in none -> i (1 visible, 0 hidden)
	class DeviceGetStatusbarStatus extends ImplAction {
		private int ret;
		public DeviceGetStatusbarStatus(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DeviceGetStatusbarStatus(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			ret = mDevice.IsStatusBarVisible() ? 1 : 0;
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 100 Act_Device_SetStatusbarStatus: i show (1 shows, 0 hides)
	class DeviceSetStatusbarStatus extends ImplAction {
		private int show;
		public DeviceSetStatusbarStatus(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DeviceSetStatusbarStatus(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			show = AppMB.getInt();
			return true;
		}
		public int DoAction() {
			mDevice.setStatusBarStatus(show != 0);
			return 1;
		}
		public void Return() {}
	}

	// 101 Act_Device_GetIpAddress: in none -> s first non-loopback IPv4 address (null when none)
	class DeviceGetIpAddress extends ImplAction {
		private String ip;
		public DeviceGetIpAddress(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DeviceGetIpAddress(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			ip = mDevice.getLocalIpAddress();
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.JavaPutString(0, ip);
		}
	}

	// 102 Act_Device_GetMemoryInfo: in none -> i total KB, l available KB, l SD total, l SD available, l ROM total, l ROM available (bytes)
	class DeviceGetMemoryInfo extends ImplAction {
		private int total;
		private long avail;
		private long[] sd, rom;
		public DeviceGetMemoryInfo(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DeviceGetMemoryInfo(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			total = mDevice.getTotalMemory();
			avail = mDevice.getAvailMemory();
			sd = mDevice.getSDCardMemory();
			rom = mDevice.getRomMemory();
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(total);
			AppMB.putLong(avail);
			// sd and rom must each hold the total first and the available size second.
			AppMB.putLong(sd[0]);
			AppMB.putLong(sd[1]);
			AppMB.putLong(rom[0]);
			AppMB.putLong(rom[1]);
		}
	}

	// 103 Act_Device_GetOrientation: in none -> i orientation (DeviceUtility.getScreenOrientation)
	class DeviceGetOrientation extends ImplAction {
		private int ret;
		public DeviceGetOrientation(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DeviceGetOrientation(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			ret = mDevice.getScreenOrientation();
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 104 Act_Device_GetScreenPoints: in none -> i width, i height (real screen pixels, 0 0 when unknown)
	class DeviceGetScreenPoints extends ImplAction {
		/**
		 * A single Point filled in place. Non-stride actions are not cloned, so calls share it.
		 */
		private Point size = new Point();
		public DeviceGetScreenPoints(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DeviceGetScreenPoints(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			mDevice.getScreenSize(size);
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(size.x);
			AppMB.putInt(size.y);
		}
	}

	// 105 Act_Device_GetNetConnectInfo: in none -> i (0 none, 1 mobile, 2 wifi)
	class DeviceGetNetConnectInfo extends ImplAction {
		private int ret;
		public DeviceGetNetConnectInfo(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new DeviceGetNetConnectInfo(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			ret = mDevice.getNetworkStatus();
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	/**
	 * A spell-check query. DoAction starts it on the UI thread (SpellCheckImpl needs a Looper) while
	 * holding the lock, so the caller cannot wake before the query is under way; Return then waits
	 * on the caller thread until SpellCheckImpl calls setResult (ImplAction.run notifies too).
	 */
	class SpellQuery extends SpellCheckAction {
		protected SpellCheckImpl spell;
		public SpellQuery(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public boolean Prepare() {
			// Reset for each call. This instance is reused (MustSyncCall), so a stale true would
			// end waitResult at once with the last query's data.
			bResult = false;
			return true;
		}
		protected synchronized void waitResult() {
			// The loop covers spurious wakeups. A result set before Return starts waiting ends the
			// wait at once.
			while (!bResult) {
				try {
					wait();
				}
				catch (InterruptedException e) {
					// When interrupted it stops waiting, and Return then reads whatever spell
					// holds.
					return;
				}
			}
		}
	}

	private String learnedText() {
		// null when nothing is learned. Otherwise the words are joined by single spaces: [one,
		// two] gives "one two".
		return mSpellLearned.isEmpty() ? null : TextUtils.join(" ", mSpellLearned);
	}

	// 107 Act_Device_AvailableLanguage: in none -> i count, s languages (ArrayList of locale names)
	class SpellAvailableLanguage extends SpellQuery {
		public SpellAvailableLanguage(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SpellAvailableLanguage(StrideThread, MustSyncCall);
		}
		public synchronized int DoAction() {
			spell = new SpellCheckImpl();
			if (spell.Init(mActivity, this))
				spell.getLanguage();
			return 1;
		}
		public void Return() {
			waitResult();
			// The list is copied before it is written into AppMB, so the reply does not use
			// spell's own list.
			ArrayList list = new ArrayList(spell.getLanguageList());
			AppMB.Reset();
			AppMB.putInt(list.size());
			AppMB.JavaPutString(0, list);
		}
	}

	// 108 Act_Device_CompletionForPartialWord, 111 Act_Device_GuessesWords: s text, i start, i length, i max words -> i count, s suggestions (ArrayList) for the first misspelled word
	class SpellGuesses extends SpellQuery {
		private String text, ignored, learned;
		private int start, length, maxWords;
		public SpellGuesses(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SpellGuesses(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			super.Prepare();
			AppMB.Reset();
			text = AppMB.getString();
			start = AppMB.getInt();
			length = AppMB.getInt();
			maxWords = AppMB.getInt();
			// The ignored and learned words are taken on the caller thread, where the non-stride
			// ignore and learn actions change them, before the query moves to the UI thread.
			ignored = mSpellIgnored;
			learned = learnedText();
			return true;
		}
		public synchronized int DoAction() {
			spell = new SpellCheckImpl();
			spell.init_ignored(ignored);
			spell.init_learned(learned);
			// True for suggestions. SpellFirstMisSpelled sets false and no word limit.
			spell.set_real_spellchecker(true);
			spell.set_numMaxWord(maxWords);
			if (spell.Init(mActivity, this))
				spell._onGetSuggestions(text, start, length, null);
			return 1;
		}
		public void Return() {
			waitResult();
			ArrayList list = new ArrayList(spell.getSentencesArrayList());
			AppMB.Reset();
			AppMB.putInt(list.size());
			AppMB.JavaPutString(0, list);
		}
	}

	// 109 Act_Device_FirstMisSpelledWord: s text, i start, i length -> i miss start (from the range start), i miss length (0, 0 when none)
	class SpellFirstMisSpelled extends SpellQuery {
		private String text, ignored, learned;
		private int start, length;
		public SpellFirstMisSpelled(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SpellFirstMisSpelled(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			super.Prepare();
			AppMB.Reset();
			text = AppMB.getString();
			start = AppMB.getInt();
			length = AppMB.getInt();
			ignored = mSpellIgnored;
			learned = learnedText();
			return true;
		}
		public synchronized int DoAction() {
			spell = new SpellCheckImpl();
			spell.init_ignored(ignored);
			spell.init_learned(learned);
			// The only setting that differs from SpellGuesses here, since no word limit is set.
			spell.set_real_spellchecker(false);
			if (spell.Init(mActivity, this))
				spell._onGetSuggestions(text, start, length, null);
			return 1;
		}
		public void Return() {
			waitResult();
			AppMB.Reset();
			AppMB.putInt(spell.get_miss_start());
			AppMB.putInt(spell.get_miss_length());
		}
	}

	// 110 Act_Device_HasLearnedWord: s word -> i (1 learned, 0 not)
	class SpellHasLearnedWord extends ImplAction {
		private String word;
		private int ret;
		public SpellHasLearnedWord(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SpellHasLearnedWord(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			word = AppMB.getString();
			return true;
		}
		public int DoAction() {
			// ArrayList.contains matches with equals, so the lookup is exact and case-sensitive.
			ret = mSpellLearned.contains(word) ? 1 : 0;
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 112 Act_Device_IgnoreWords: s ignored words (one text, replaces the last) -> i 1
	class SpellIgnoreWords extends ImplAction {
		private String words;
		public SpellIgnoreWords(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SpellIgnoreWords(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			words = AppMB.getString();
			return true;
		}
		public int DoAction() {
			// Replaces the whole text, never merges. Later queries pick it up in their Prepare.
			mSpellIgnored = words;
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(1);
		}
	}

	// 113 Act_Device_LearnWord: s word -> i (1 learned, 0 already learned)
	class SpellLearnWord extends ImplAction {
		private String word;
		private int ret;
		public SpellLearnWord(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SpellLearnWord(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			word = AppMB.getString();
			return true;
		}
		public int DoAction() {
			// Keeps mSpellLearned free of duplicates, so the single remove in SpellUnLearnWord
			// takes a word out entirely.
			ret = mSpellLearned.contains(word) ? 0 : 1;
			if (ret == 1)
				mSpellLearned.add(word);
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 114 Act_Device_UnLearnWord: s word -> i (1 removed, 0 not learned)
	class SpellUnLearnWord extends ImplAction {
		private String word;
		private int ret;
		public SpellUnLearnWord(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new SpellUnLearnWord(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			word = AppMB.getString();
			return true;
		}
		public int DoAction() {
			// remove(Object) drops the first equal entry and reports whether one was found.
			ret = mSpellLearned.remove(word) ? 1 : 0;
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 157 Act_Air_Print: i page count, s page bitmap files (paths separated by ';'), s document name -> i (1 print job started, 0 not)
	class AirPrintAction extends ImplAction {
		private String files, name;
		private int pages, ret;
		public AirPrintAction(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new AirPrintAction(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			pages = AppMB.getInt();
			files = AppMB.getString();
			name = AppMB.getString();
			return true;
		}
		public int DoAction() {
			ret = 0;
			AirPrint airPrint = new AirPrint();
			PrintManager pm = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
			// Below API 19, or without a print service, this answers 0 without touching the print
			// count.
			if (!airPrint.suitableAndroidVersion() || pm == null)
				return ret;
			// the adapter's onFinish takes the count back; without a job it never runs
			AmpFileManagement.Instance().AddPrintCount();
			PrintJob job = pm.print(AmpFileManagement.Instance().GetAppName(),
					new AMPrintDocumentAdapter(mActivity, pages, new ArrayList<String>(Arrays.asList(files.split(";"))), name, airPrint), null);
			// Without a job the adapter never finishes, so the count is given back here.
			if (job == null)
				AmpFileManagement.Instance().SubCountPrint();
			else
				ret = 1;
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	/**
	 * The first child view of wnd's view that is a type: the web view (139) or map (78) a window
	 * holds, or null. UI thread.
	 */
	<T extends View> T ChildViewOf(AMWindow wnd, Class<T> type) {
		// Only direct children are checked, and the first match wins.
		for (int i = 0; i < wnd.view.getChildCount(); i++)
			if (type.isInstance(wnd.view.getChildAt(i)))
				return type.cast(wnd.view.getChildAt(i));
		return null;
	}

	/**
	 * Base of the actions on the web view or map of a window. Prepare finds the window (the first
	 * int), answers 1 and reads the other arguments (ReadArgs); DoAction, on the UI thread, hands
	 * the window's child view of the type to OnView. A window without one does nothing and a
	 * synchronous action answers 0; otherwise it answers what OnView returned.
	 */
	abstract class ChildViewAction<T extends View> extends WindowAction {
		private Class<T> type;
		protected int ret;
		public ChildViewAction(Class<T> type, boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
			this.type = type;
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// Reset for each call, so a window without the view answers 0 from DoAction.
			ret = 0;
			// ReadArgs runs after Find, while the arguments still sit in AppMB, and before the
			// reply overwrites them.
			ReadArgs();
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		protected void ReadArgs() {}
		public int DoAction() {
			T view = ChildViewOf(wnd, type);
			if (view != null)
				ret = OnView(view);
			return ret;
		}
		abstract int OnView(T view);
		public void Return() {
			// An asynchronous call keeps the 1 written in Prepare. Only a synchronous call has
			// waited for ret.
			if (!MustSyncCall) return;
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 139 Act_WebView_Create: i hWnd (a window from action 1) -> i; the web view fills the window, which gets its page events (66327 started, 66328 finished, 66329 error, 66338 page event, JS messages)
	class WebViewCreate extends WindowAction {
		private int w, h;
		public WebViewCreate(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewCreate(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			if (!Find()) return false;
			// The size is taken from the model on the caller thread. A later MoveWindow needs 154
			// to resize the web view.
			w = wnd.width;
			h = wnd.height;
			wnd.eCtrlType = AMWindow.EonCtrlType.WEBVIEW;
			AppMB.Reset();
			AppMB.putInt(1);
			return true;
		}
		public int DoAction() {
			AMWebView web = new AMWebView(mActivity);
			web.Init(mActivity);
			// Tagged with its window's thread, like the window's own view.
			web.setTag(ContainerView.Tag_ThreadID, wnd.ThreadID);
			wnd.view.m_bContainWebView = true;
			wnd.view.addView(web, new ContainerView.LayoutParams(w, h, 0, 0));
			return 1;
		}
	}

	// 75 Act_Set_WebView_Url: i hWnd, s url (loaded with the wide viewport) -> i
	class WebViewSetHelpUrl extends ChildViewAction<AMWebView> {
		private String url;
		public WebViewSetHelpUrl(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewSetHelpUrl(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			url = AppMB.getString();
		}
		int OnView(AMWebView web) {
			web.setHelpUrl(url);
			return 1;
		}
	}

	// 140 Act_WebView_StartLoading: i hWnd, s url (one ending in "pdf" opens in Google's document viewer) -> i
	class WebViewStartLoading extends ChildViewAction<AMWebView> {
		private String url;
		public WebViewStartLoading(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewStartLoading(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			url = AppMB.getString();
		}
		int OnView(AMWebView web) {
			web.setUrl(url);
			return 1;
		}
	}

	// 141 Act_WebView_StopLoading: i hWnd -> i 1 when a page was loading
	class WebViewStopLoading extends ChildViewAction<AMWebView> {
		public WebViewStopLoading(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewStopLoading(StrideThread, MustSyncCall);
		}
		int OnView(AMWebView web) {
			int loading = web.isLoading() ? 1 : 0;
			web.stoploading();
			return loading;
		}
	}

	// 142 Act_WebView_Reload: i hWnd -> i
	class WebViewReload extends ChildViewAction<AMWebView> {
		public WebViewReload(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewReload(StrideThread, MustSyncCall);
		}
		int OnView(AMWebView web) {
			web.reload();
			return 1;
		}
	}

	// 143 Act_WebView_GoBack: i hWnd -> i
	class WebViewGoBack extends ChildViewAction<AMWebView> {
		public WebViewGoBack(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewGoBack(StrideThread, MustSyncCall);
		}
		int OnView(AMWebView web) {
			web.goback();
			return 1;
		}
	}

	// 144 Act_WebView_GoForward: i hWnd -> i
	class WebViewGoForward extends ChildViewAction<AMWebView> {
		public WebViewGoForward(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewGoForward(StrideThread, MustSyncCall);
		}
		int OnView(AMWebView web) {
			web.goforward();
			return 1;
		}
	}

	// 145 Act_WebView_CanGoBack: i hWnd -> i
	class WebViewCanGoBack extends ChildViewAction<AMWebView> {
		public WebViewCanGoBack(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewCanGoBack(StrideThread, MustSyncCall);
		}
		int OnView(AMWebView web) {
			return web.cangoback() ? 1 : 0;
		}
	}

	// 146 Act_WebView_CanGoForward: i hWnd -> i
	class WebViewCanGoForward extends ChildViewAction<AMWebView> {
		public WebViewCanGoForward(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewCanGoForward(StrideThread, MustSyncCall);
		}
		int OnView(AMWebView web) {
			return web.cangoforward() ? 1 : 0;
		}
	}

	// 147 Act_WebView_RunJavaScript: i hWnd, s script -> s its value, once the page hands it to eon_android.getJSResult (null without a web view)
	class WebViewRunJavaScript extends ChildViewAction<AMWebView> {
		/**
		 * new String() is a distinct object, so the == test in Return tells it apart from any
		 * result the page sets, even one with the same text.
		 */
		private final String pending = new String();
		private String script;
		private AMWebView web;
		public WebViewRunJavaScript(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewRunJavaScript(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			script = AppMB.getString();
			// Cleared for each call, so when the window has no web view Return answers null.
			web = null;
		}
		int OnView(AMWebView view) {
			web = view;
			// The marker is set under the lock before the script runs, so an answer that comes
			// quickly replaces it and is not lost.
			synchronized (web.mJSLock) {
				web.strJSResult = pending;
			}
			web.runJavaScript(script);
			return 1;
		}
		public void Return() {
			String result = null;
			if (web != null) {
				synchronized (web.mJSLock) {
					// the page may have answered before this thread got here
					if (web.strJSResult == pending)
						web.WaitForJSReturn();
					result = web.strJSResult;
				}
			}
			AppMB.Reset();
			AppMB.JavaPutString(0, result);
		}
	}

	// 148 Act_WebView_LoadFile: i hWnd, s path of a local file -> i
	class WebViewLoadFile extends ChildViewAction<AMWebView> {
		private String path;
		public WebViewLoadFile(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewLoadFile(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			path = AppMB.getString();
		}
		int OnView(AMWebView web) {
			web.loadLocalFile(path);
			return 1;
		}
	}

	// 149 Act_WebView_LoadHtmlString: i hWnd, s html (UTF-8) -> i
	class WebViewLoadHtmlString extends ChildViewAction<AMWebView> {
		private String html;
		public WebViewLoadHtmlString(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewLoadHtmlString(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			html = AppMB.getString();
		}
		int OnView(AMWebView web) {
			web.loadHtmlString(html);
			return 1;
		}
	}

	// 150 Act_WebView_GetLastError: i hWnd -> i error code, s description (of the last page error, 0 "" when none)
	class WebViewGetLastError extends ChildViewAction<AMWebView> {
		private String text;
		public WebViewGetLastError(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewGetLastError(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			// Cleared for each call, so a window without a web view answers 0 and null.
			text = null;
		}
		int OnView(AMWebView web) {
			text = web.getLastError();
			return web.getLastErrorCode();
		}
		public void Return() {
			AppMB.Reset();
			// Written for every call, with ret from OnView or 0 when there is no web view.
			AppMB.putInt(ret);
			AppMB.JavaPutString(0, text);
		}
	}

	// 153 Act_WebView_Close: i hWnd -> i; the web view is destroyed and leaves its window
	class WebViewClose extends ChildViewAction<AMWebView> {
		public WebViewClose(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewClose(StrideThread, MustSyncCall);
		}
		int OnView(AMWebView web) {
			// The web view is destroyed before it leaves the window.
			web.destroyWebView();
			wnd.view.removeView(web);
			wnd.view.m_bContainWebView = false;
			return 1;
		}
	}

	// 154 Act_WebView_Update: i hWnd -> i; the web view takes its window's size again (after a move, 15)
	class WebViewUpdate extends ChildViewAction<AMWebView> {
		private int w, h;
		public WebViewUpdate(boolean strideThread, boolean mustSyncCall) {
			super(AMWebView.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new WebViewUpdate(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			// Reads the size MoveWindow already put in the model, so it is sent after a move.
			w = wnd.width;
			h = wnd.height;
		}
		int OnView(AMWebView web) {
			web.setLayoutParams(new ContainerView.LayoutParams(w, h, 0, 0));
			return 1;
		}
	}

	// 80 Act_MapView_Update: i hWnd, then 78's options -> i; the map takes them (UpdateParam)
	class MapViewUpdate extends ChildViewAction<AMMapViewContainer> {
		protected boolean bZoomable, bMoveable, bLocate;
		protected int nAccuracy, nMapType;
		protected double dLongitude, dLatitude;
		public MapViewUpdate(boolean strideThread, boolean mustSyncCall) {
			super(AMMapViewContainer.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapViewUpdate(StrideThread, MustSyncCall);
		}
		/**
		 * The order is fixed: zoom, move, locate, accuracy, type, then longitude before latitude.
		 * AddMarker takes latitude first.
		 */
		protected void ReadArgs() {
			bZoomable = AppMB.getInt() != 0;
			bMoveable = AppMB.getInt() != 0;
			bLocate = AppMB.getInt() != 0;
			nAccuracy = AppMB.getInt();
			nMapType = AppMB.getInt();
			dLongitude = AppMB.getDouble();
			dLatitude = AppMB.getDouble();
		}
		int OnView(AMMapViewContainer map) {
			map.setZoomable(bZoomable);
			map.setMoveable(bMoveable);
			map.setLocateToCurrent(bLocate);
			map.setMapAccuracy(nAccuracy);
			map.setMapType(nMapType);
			// Longitude first, as the arguments were read.
			map.setPosition(dLongitude, dLatitude);
			map.UpdateParam();
			return 1;
		}
	}

	// 78 Act_MapView_Open: i hWnd (a window from action 1), i zoomable, i moveable, i locate to the device (1/0), i accuracy (for AMLocationUtility.setAccuracy, which keeps fine), i map type (0 map, 1 satellite, 2 hybrid), d longitude, d latitude -> i 1 map shown, 0 not (87 tells why); the map fills the window, which gets its events (66315 marker clicked, w = index; 66316 camera moved)
	class MapViewOpen extends MapViewUpdate {
		private int w, h;
		public MapViewOpen(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapViewOpen(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			super.ReadArgs();
			w = wnd.width;
			h = wnd.height;
		}
		/**
		 * Builds the map rather than looking it up, so 78 works on a window that has none yet.
		 */
		public int DoAction() {
			AMMapViewContainer map = new AMMapViewContainer(mActivity);
			map.setTag(ContainerView.Tag_ThreadID, wnd.ThreadID);
			try {
				// When Play services are missing, ret keeps the 0 set in Prepare.
				ret = map.InitMapView(mActivity) ? 1 : 0;
			}
			catch (GooglePlayServicesNotAvailableException e) {
				map.SendMsgAfterException();
			}
			// Added even when Init fails, so a later 87 finds the map and its error.
			wnd.view.addView(map, new ContainerView.LayoutParams(w, h, 0, 0));
			// The options apply only to a map that initialised.
			if (ret == 1)
				OnView(map);
			return ret;
		}
	}

	// 79 Act_MapView_Close: i hWnd -> i; the map stops and leaves its window
	class MapViewClose extends ChildViewAction<AMMapViewContainer> {
		public MapViewClose(boolean strideThread, boolean mustSyncCall) {
			super(AMMapViewContainer.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapViewClose(StrideThread, MustSyncCall);
		}
		/**
		 * The status listener is removed first, then the map is released and detached.
		 */
		int OnView(AMMapViewContainer map) {
			((JaltatraActivity) mActivity).removeStatusListener(map);
			map.Release();
			wnd.view.removeView(map);
			return 1;
		}
	}

	// 81 Act_MapView_AddAnnotation: i hWnd, s title, s subtitle, d latitude, d longitude, i move the camera there (1/0), i color (1 green, 2 azure, other red), s bitmap (a Bitmap object, e.g. GDI action 4's reply; null takes the color), i index (66315's w) -> i 1 added
	class MapViewAddMarker extends ChildViewAction<AMMapViewContainer> {
		private String title, subTitle;
		private double dLatitude, dLongitude;
		private boolean bLocate;
		private int nColor, nIndex;
		private Bitmap bmp;
		public MapViewAddMarker(boolean strideThread, boolean mustSyncCall) {
			super(AMMapViewContainer.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapViewAddMarker(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			title = AppMB.getString();
			subTitle = AppMB.getString();
			// Latitude first here, unlike 78 and 80.
			dLatitude = AppMB.getDouble();
			dLongitude = AppMB.getDouble();
			bLocate = AppMB.getInt() != 0;
			nColor = AppMB.getInt();
			// The bitmap comes in an object slot. Anything that is not a Bitmap falls back to the
			// color.
			Object obj = AppMB.getString(AppMB.getInt());
			bmp = obj instanceof Bitmap ? (Bitmap) obj : null;
			nIndex = AppMB.getInt();
		}
		int OnView(AMMapViewContainer map) {
			return map.AddMarker(title, subTitle, dLatitude, dLongitude, bLocate, nColor, bmp, nIndex) ? 1 : 0;
		}
	}

	// 82 Act_MapView_RemoveAnnotation: i hWnd, d latitude, d longitude, i index (only the index counts) -> i 1 removed
	class MapViewRemoveMarker extends ChildViewAction<AMMapViewContainer> {
		private double dLatitude, dLongitude;
		private int nIndex;
		public MapViewRemoveMarker(boolean strideThread, boolean mustSyncCall) {
			super(AMMapViewContainer.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapViewRemoveMarker(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			dLatitude = AppMB.getDouble();
			dLongitude = AppMB.getDouble();
			nIndex = AppMB.getInt();
		}
		int OnView(AMMapViewContainer map) {
			return map.RemoveMarker(dLatitude, dLongitude, nIndex) ? 1 : 0;
		}
	}

	// 83 Act_MapView_RemoveAllAnnotation: i hWnd -> i
	class MapViewRemoveAllMarker extends ChildViewAction<AMMapViewContainer> {
		public MapViewRemoveAllMarker(boolean strideThread, boolean mustSyncCall) {
			super(AMMapViewContainer.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapViewRemoveAllMarker(StrideThread, MustSyncCall);
		}
		int OnView(AMMapViewContainer map) {
			return map.RemoveAllMarker() ? 1 : 0;
		}
	}

	// 84 Act_MapView_SelectAnnotation: i hWnd, d latitude, d longitude, i index (only the index counts) -> i 1 when the camera went to it and its info window opened
	class MapViewSelectMarker extends ChildViewAction<AMMapViewContainer> {
		private double dLatitude, dLongitude;
		private int nIndex;
		public MapViewSelectMarker(boolean strideThread, boolean mustSyncCall) {
			super(AMMapViewContainer.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapViewSelectMarker(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			dLatitude = AppMB.getDouble();
			dLongitude = AppMB.getDouble();
			nIndex = AppMB.getInt();
		}
		int OnView(AMMapViewContainer map) {
			return map.SelectMarker(dLatitude, dLongitude, nIndex) ? 1 : 0;
		}
	}

	// 85 Act_MapView_CoordinateToAddress: d latitude, d longitude -> s address (the device's Geocoder: its address lines and a space, "" on failure)
	class MapCoordinateToAddress extends ImplAction {
		private double dLatitude, dLongitude;
		private String address;
		public MapCoordinateToAddress(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapCoordinateToAddress(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			dLatitude = AppMB.getDouble();
			dLongitude = AppMB.getDouble();
			return true;
		}
		public int DoAction() {
			address = AMMapUtility.getAddressFromLocation(mActivity, dLatitude, dLongitude);
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.JavaPutString(0, address);
		}
	}

	// 86 Act_MapView_AddressToCoordinate: s address -> d latitude, d longitude (the device's Geocoder; 0 0 when not found)
	class MapAddressToCoordinate extends ImplAction {
		private String address;
		private AMLocationUtility.LocationPoint point;
		public MapAddressToCoordinate(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapAddressToCoordinate(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			address = AppMB.getString();
			return true;
		}
		public int DoAction() {
			point = AMMapUtility.getLocationFromAddress(mActivity, address);
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			// Latitude first here, while GpsGetCurLocation answers longitude first.
			AppMB.putDouble(point.lLatitude);
			AppMB.putDouble(point.lLongitude);
		}
	}

	// 87 Act_MapView_GetLastError: i hWnd -> i error code (-1011/-1012 Play services, 15/17 location), s text
	class MapViewGetLastError extends ChildViewAction<AMMapViewContainer> {
		private String text;
		public MapViewGetLastError(boolean strideThread, boolean mustSyncCall) {
			super(AMMapViewContainer.class, strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new MapViewGetLastError(StrideThread, MustSyncCall);
		}
		protected void ReadArgs() {
			text = null;
		}
		int OnView(AMMapViewContainer map) {
			text = map.getLastError();
			return map.getLastErrorCode();
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
			AppMB.JavaPutString(0, text);
		}
	}

	// 88 Act_Gps_GetLastError: in none -> i error code (15 out of service, 17 temporarily unavailable), s text (0 "" before 90)
	class GpsGetLastError extends ImplAction {
		private int code;
		private String text;
		public GpsGetLastError(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GpsGetLastError(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			code = mLocation == null ? 0 : mLocation.getLastErrorCode();
			text = mLocation == null ? "" : mLocation.getLastError();
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(code);
			AppMB.JavaPutString(0, text);
		}
	}

	// 89 Act_Gps_IsLocationEnabled: in none -> i 1 when a location provider is on, i 1 when GPS is on
	class GpsIsLocationEnabled extends ImplAction {
		private boolean bLocation, bGps;
		public GpsIsLocationEnabled(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GpsIsLocationEnabled(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			bLocation = AMLocationUtility.isLocationEnable(mActivity);
			bGps = AMLocationUtility.IsGpsEnable(mActivity);
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(bLocation ? 1 : 0);
			AppMB.putInt(bGps ? 1 : 0);
		}
	}

	// 90 Act_Gps_StartLocation: i hRootWnd (0 = desktop; its thread gets the fixes, JavaPostGpsMessage), i accuracy (AMLocationUtility.setAccuracy, which keeps fine), i distance (metres between fixes), i heading (1 adds the compass heading) -> i 1 started, 0 no location provider (or no such window)
	class GpsStartLocation extends ImplAction {
		private int hRoot, nAccuracy, nDistance, ret;
		private boolean bHeading;
		private long threadId;
		public GpsStartLocation(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GpsStartLocation(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			AppMB.Reset();
			int h = AppMB.getInt();
			nAccuracy = AppMB.getInt();
			nDistance = AppMB.getInt();
			bHeading = AppMB.getInt() != 0;
			// 0 means the desktop, and with no desktop set the action fails with reply 0.
			AMWindow root = FindWindow(h == 0 ? mDesktopHandle : h);
			AppMB.Reset();
			AppMB.putInt(0);
			if (root == null) return false;
			// The root's handle and thread are taken on the caller thread. Fixes are posted to
			// that thread.
			hRoot = root.view.hashCode();
			threadId = root.ThreadID;
			return true;
		}
		public int DoAction() {
			// One AMLocationUtility is kept. Later starts reconfigure it with the new root and
			// settings.
			if (mLocation == null)
				mLocation = new AMLocationUtility(mActivity);
			mLocation.setRootWindowInfo(threadId, hRoot);
			mLocation.setAccuracy(nAccuracy);
			mLocation.setDistance(nDistance);
			mLocation.setNeedOrientation(bHeading);
			ret = mLocation.StartLocation() ? 1 : 0;
			return ret;
		}
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 91 Act_Gps_StopLocation: in none -> i (0 when 90 never ran)
	class GpsStopLocation extends ImplAction {
		private AMLocationUtility location;
		public GpsStopLocation(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GpsStopLocation(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			// Taken in Prepare. Before 90, mLocation is null, and the action then stops with reply
			// 0.
			location = mLocation;
			AppMB.Reset();
			// The reply 1 is written before StopLocation runs on the UI thread.
			AppMB.putInt(location == null ? 0 : 1);
			return location != null;
		}
		public int DoAction() {
			location.StopLocation();
			return 1;
		}
		public void Return() {}
	}

	// 92 Act_Gps_GetCurLocation: in none -> d longitude, d latitude (the last known fix of the best provider; 0 0 before 90 or without one)
	class GpsGetCurLocation extends ImplAction {
		private double dLongitude, dLatitude;
		public GpsGetCurLocation(boolean strideThread, boolean mustSyncCall) {
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone() {
			return new GpsGetCurLocation(StrideThread, MustSyncCall);
		}
		public boolean Prepare() {
			return true;
		}
		public int DoAction() {
			// Reset for each call, so with no AMLocationUtility the reply is 0, 0.
			dLongitude = dLatitude = 0;
			if (mLocation != null) {
				AMLocationUtility.LocationPoint point = mLocation.getLocation();
				dLongitude = point.lLongitude;
				dLatitude = point.lLatitude;
			}
			return 1;
		}
		public void Return() {
			AppMB.Reset();
			// Longitude first, the reverse of MapAddressToCoordinate.
			AppMB.putDouble(dLongitude);
			AppMB.putDouble(dLatitude);
		}
	}
}
