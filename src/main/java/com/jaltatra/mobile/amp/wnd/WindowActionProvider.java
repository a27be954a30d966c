package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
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
import com.jaltatra.mobile.amp.util.DeviceUtility;

import java.io.File;
import java.util.ArrayList;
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
	private DeviceUtility mDevice;
	private AMNotification mNotification;
	private String mSpellIgnored;
	private ArrayList<String> mSpellLearned = new ArrayList<String>();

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
		mDevice = new DeviceUtility(activity);
		mActGather[ENU_Window_Action.Act_Screen_Orientation] = (ImplAction) new ScreenOrientation(true, true);
		mActGather[ENU_Window_Action.Act_Notification_Add] = (ImplAction) new NotificationAdd(false, false);
		mActGather[ENU_Window_Action.Act_Notification_Remove] = (ImplAction) new NotificationRemove(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetSysParam] = (ImplAction) new DeviceGetSysParam(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetStatusbarStatus] = (ImplAction) new DeviceGetStatusbarStatus(true, true);
		mActGather[ENU_Window_Action.Act_Device_SetStatusbarStatus] = (ImplAction) new DeviceSetStatusbarStatus(true, false);
		mActGather[ENU_Window_Action.Act_Device_GetIpAddress] = (ImplAction) new DeviceGetIpAddress(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetMemoryInfo] = (ImplAction) new DeviceGetMemoryInfo(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetOrientation] = (ImplAction) new DeviceGetOrientation(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetScreenPoints] = (ImplAction) new DeviceGetScreenPoints(false, false);
		mActGather[ENU_Window_Action.Act_Device_GetNetConnectInfo] = (ImplAction) new DeviceGetNetConnectInfo(false, false);
		mActGather[ENU_Window_Action.Act_Device_AvailableLanguage] = (ImplAction) new SpellAvailableLanguage(true, true);
		mActGather[ENU_Window_Action.Act_Device_CompletionForPartialWord] = (ImplAction) new SpellGuesses(true, true);
		mActGather[ENU_Window_Action.Act_Device_FirstMisSpelledWord] = (ImplAction) new SpellFirstMisSpelled(true, true);
		mActGather[ENU_Window_Action.Act_Device_HasLearnedWord] = (ImplAction) new SpellHasLearnedWord(false, false);
		mActGather[ENU_Window_Action.Act_Device_GuessesWords] = (ImplAction) new SpellGuesses(true, true);
		mActGather[ENU_Window_Action.Act_Device_IgnoreWords] = (ImplAction) new SpellIgnoreWords(false, false);
		mActGather[ENU_Window_Action.Act_Device_LearnWord] = (ImplAction) new SpellLearnWord(false, false);
		mActGather[ENU_Window_Action.Act_Device_UnLearnWord] = (ImplAction) new SpellUnLearnWord(false, false);
		mActGather[ENU_Window_Action.Act_Air_Print] = (ImplAction) new AirPrintAction(true, true);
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

	// 76 Act_Screen_Orientation: i op (0 set orientation, 1 set auto-rotation, 2 set rotation, 3 get auto-rotation), i value (ActivityInfo orientation, 1/0, angle) -> i
	class ScreenOrientation extends ImplAction {
		private int op, value, ret;
		public ScreenOrientation(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new ScreenOrientation(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			op = AppMB.getInt();
			value = AppMB.getInt();
			return true;
		}
		public int DoAction()
		{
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
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 96 Act_Notification_Add: s title, s text, i icon (0 = the app icon) -> i notification id
	class NotificationAdd extends ImplAction {
		private String title, text;
		private int icon, ret;
		public NotificationAdd(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new NotificationAdd(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			title = AppMB.getString();
			text = AppMB.getString();
			icon = AppMB.getInt();
			return true;
		}
		public int DoAction()
		{
			if (mNotification == null)
				mNotification = new AMNotification(mActivity);
			ret = mNotification.showNotification(title, text, icon);
			return ret;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 97 Act_Notification_Remove: i notification id (0 removes all) -> i (1 removed, -1 unknown id)
	class NotificationRemove extends ImplAction {
		private int id, ret;
		public NotificationRemove(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new NotificationRemove(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			id = AppMB.getInt();
			return true;
		}
		public int DoAction()
		{
			ret = -1;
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
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 98 Act_Device_GetSysParam: in none -> s kernel, s release, s model, s display, s serial, s mac, s uptime "h:m", l dpi, f density
	class DeviceGetSysParam extends ImplAction {
		private String[] version, macTime;
		private long dpi;
		private float density;
		public DeviceGetSysParam(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new DeviceGetSysParam(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			version = mDevice.getSystemVersion();
			macTime = mDevice.getMacAndTime();
			dpi = mDevice.getScreenDPIPPI();
			density = mDevice.getScreenMetrics();
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			for (int i = 0; i < version.length; i++)
				AppMB.JavaPutString(i, version[i]);
			AppMB.JavaPutString(5, macTime[0]);
			AppMB.JavaPutString(6, macTime[1]);
			AppMB.putLong(dpi);
			AppMB.putFloat(density);
		}
	}

	// 99 Act_Device_GetStatusbarStatus: in none -> i (1 visible, 0 hidden)
	class DeviceGetStatusbarStatus extends ImplAction {
		private int ret;
		public DeviceGetStatusbarStatus(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new DeviceGetStatusbarStatus(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			ret = mDevice.IsStatusBarVisible() ? 1 : 0;
			return ret;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 100 Act_Device_SetStatusbarStatus: i show (1 shows, 0 hides)
	class DeviceSetStatusbarStatus extends ImplAction {
		private int show;
		public DeviceSetStatusbarStatus(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new DeviceSetStatusbarStatus(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			show = AppMB.getInt();
			return true;
		}
		public int DoAction()
		{
			mDevice.setStatusBarStatus(show != 0);
			return 1;
		}
		public void Return() {}
	}

	// 101 Act_Device_GetIpAddress: in none -> s first non-loopback IPv4 address (null when none)
	class DeviceGetIpAddress extends ImplAction {
		private String ip;
		public DeviceGetIpAddress(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new DeviceGetIpAddress(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			ip = mDevice.getLocalIpAddress();
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.JavaPutString(0, ip);
		}
	}

	// 102 Act_Device_GetMemoryInfo: in none -> i total KB, l available KB, l SD total, l SD available, l ROM total, l ROM available (bytes)
	class DeviceGetMemoryInfo extends ImplAction {
		private int total;
		private long avail;
		private long[] sd, rom;
		public DeviceGetMemoryInfo(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new DeviceGetMemoryInfo(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			total = mDevice.getTotalMemory();
			avail = mDevice.getAvailMemory();
			sd = mDevice.getSDCardMemory();
			rom = mDevice.getRomMemory();
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(total);
			AppMB.putLong(avail);
			AppMB.putLong(sd[0]);
			AppMB.putLong(sd[1]);
			AppMB.putLong(rom[0]);
			AppMB.putLong(rom[1]);
		}
	}

	// 103 Act_Device_GetOrientation: in none -> i orientation (DeviceUtility.getScreenOrientation)
	class DeviceGetOrientation extends ImplAction {
		private int ret;
		public DeviceGetOrientation(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new DeviceGetOrientation(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			ret = mDevice.getScreenOrientation();
			return ret;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 104 Act_Device_GetScreenPoints: in none -> i width, i height (real screen pixels, 0 0 when unknown)
	class DeviceGetScreenPoints extends ImplAction {
		private Point size = new Point();
		public DeviceGetScreenPoints(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new DeviceGetScreenPoints(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			mDevice.getScreenSize(size);
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(size.x);
			AppMB.putInt(size.y);
		}
	}

	// 105 Act_Device_GetNetConnectInfo: in none -> i (0 none, 1 mobile, 2 wifi)
	class DeviceGetNetConnectInfo extends ImplAction {
		private int ret;
		public DeviceGetNetConnectInfo(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new DeviceGetNetConnectInfo(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			ret = mDevice.getNetworkStatus();
			return ret;
		}
		public void Return()
		{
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
		public SpellQuery(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public boolean Prepare()
		{
			bResult = false;
			return true;
		}
		protected synchronized void waitResult()
		{
			while (!bResult) {
				try {
					wait();
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private String learnedText()
	{
		return mSpellLearned.isEmpty() ? null : TextUtils.join(" ", mSpellLearned);
	}

	// 107 Act_Device_AvailableLanguage: in none -> i count, s languages (ArrayList of locale names)
	class SpellAvailableLanguage extends SpellQuery {
		public SpellAvailableLanguage(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new SpellAvailableLanguage(StrideThread, MustSyncCall);
		}
		public synchronized int DoAction()
		{
			spell = new SpellCheckImpl();
			if (spell.Init(mActivity, this))
				spell.getLanguage();
			return 1;
		}
		public void Return()
		{
			waitResult();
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
		public SpellGuesses(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new SpellGuesses(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			super.Prepare();
			AppMB.Reset();
			text = AppMB.getString();
			start = AppMB.getInt();
			length = AppMB.getInt();
			maxWords = AppMB.getInt();
			ignored = mSpellIgnored;
			learned = learnedText();
			return true;
		}
		public synchronized int DoAction()
		{
			spell = new SpellCheckImpl();
			spell.init_ignored(ignored);
			spell.init_learned(learned);
			spell.set_real_spellchecker(true);
			spell.set_numMaxWord(maxWords);
			if (spell.Init(mActivity, this))
				spell._onGetSuggestions(text, start, length, null);
			return 1;
		}
		public void Return()
		{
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
		public SpellFirstMisSpelled(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new SpellFirstMisSpelled(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			super.Prepare();
			AppMB.Reset();
			text = AppMB.getString();
			start = AppMB.getInt();
			length = AppMB.getInt();
			ignored = mSpellIgnored;
			learned = learnedText();
			return true;
		}
		public synchronized int DoAction()
		{
			spell = new SpellCheckImpl();
			spell.init_ignored(ignored);
			spell.init_learned(learned);
			spell.set_real_spellchecker(false);
			if (spell.Init(mActivity, this))
				spell._onGetSuggestions(text, start, length, null);
			return 1;
		}
		public void Return()
		{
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
		public SpellHasLearnedWord(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new SpellHasLearnedWord(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			word = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			ret = mSpellLearned.contains(word) ? 1 : 0;
			return ret;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 112 Act_Device_IgnoreWords: s ignored words (one text, replaces the last) -> i 1
	class SpellIgnoreWords extends ImplAction {
		private String words;
		public SpellIgnoreWords(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new SpellIgnoreWords(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			words = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			mSpellIgnored = words;
			return 1;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(1);
		}
	}

	// 113 Act_Device_LearnWord: s word -> i (1 learned, 0 already learned)
	class SpellLearnWord extends ImplAction {
		private String word;
		private int ret;
		public SpellLearnWord(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new SpellLearnWord(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			word = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			ret = mSpellLearned.contains(word) ? 0 : 1;
			if (ret == 1)
				mSpellLearned.add(word);
			return ret;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 114 Act_Device_UnLearnWord: s word -> i (1 removed, 0 not learned)
	class SpellUnLearnWord extends ImplAction {
		private String word;
		private int ret;
		public SpellUnLearnWord(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new SpellUnLearnWord(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			word = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			ret = mSpellLearned.remove(word) ? 1 : 0;
			return ret;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}

	// 157 Act_Air_Print: i page count, s page bitmap files (paths separated by ';'), s document name -> i (1 print job started, 0 not)
	class AirPrintAction extends ImplAction {
		private String files, name;
		private int pages, ret;
		public AirPrintAction(boolean strideThread, boolean mustSyncCall)
		{
			super(strideThread, mustSyncCall);
		}
		public ImplAction clone()
		{
			return new AirPrintAction(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			pages = AppMB.getInt();
			files = AppMB.getString();
			name = AppMB.getString();
			return true;
		}
		public int DoAction()
		{
			ret = 0;
			AirPrint airPrint = new AirPrint();
			PrintManager pm = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
			if (!airPrint.suitableAndroidVersion() || pm == null)
				return ret;
			// the adapter's onFinish takes the count back; without a job it never runs
			AmpFileManagement.Instance().AddPrintCount();
			PrintJob job = pm.print(AmpFileManagement.Instance().GetAppName(),
					new AMPrintDocumentAdapter(mActivity, pages, new ArrayList<String>(Arrays.asList(files.split(";"))), name, airPrint), null);
			if (job == null)
				AmpFileManagement.Instance().SubCountPrint();
			else
				ret = 1;
			return ret;
		}
		public void Return()
		{
			AppMB.Reset();
			AppMB.putInt(ret);
		}
	}
}
