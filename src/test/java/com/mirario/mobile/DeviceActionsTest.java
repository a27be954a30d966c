/*
 * Runs engine scripts that call device-related window actions and checks both the printed answers
 * and the state Robolectric records: UI flags, orientation and rotation settings, notifications,
 * spell checks and print jobs. Spell checking and printing rely on system services that
 * Robolectric does not provide, so tests register proxy binder services through
 * ShadowServiceManager: fake builds the proxies, installSpellChecker wires a text services manager
 * whose sessions answer through check, and the static checker flag decides whether a checker
 * exists and whether it answers. window(n, count) is the shared wait, idling the main looper until
 * enough lines for one action have been printed. The @After method ends the engine and resets the
 * static state, which would otherwise carry over into the next test.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.Parcel;
import android.print.IPrintManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.provider.Settings;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSubtype;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import com.android.internal.textservice.ISpellCheckerSession;
import com.android.internal.textservice.ISpellCheckerSessionListener;
import com.android.internal.textservice.ITextServicesManager;
import com.android.internal.textservice.ITextServicesSessionListener;
import com.jaltatra.mobile.amp.util.DeviceUtility;
import com.jaltatra.mobile.amp.wnd.AmpFileManagement;
import com.jaltatra.mobile.amp.wnd.NotificationReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/** Window actions 76, 96-114 and 157: device facts, notifications, spell check and printing. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest
{
	private AppRun run;

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
		// checker and the text-service availability are static and survive between tests, so both
		// go back to their defaults: no checker, services available.
		checker = null;
		ShadowServiceManager.setServiceAvailability(Context.TEXT_SERVICES_MANAGER_SERVICE, true);
	}

	/** The first count lines the engine printed for window action n. */
	private List<String> window(int n, final int count)
	{
		// The trailing space keeps window 10 from also matching the lines of window 101.
		final String prefix = "engine: window " + n + " ";
		final List<String> found = new ArrayList<String>();
		AppRun.idleUntil(() -> {
			// Each poll reads the run's lines from the beginning again, so the list is emptied
			// first to avoid counting a line twice.
			found.clear();
			for (String line : run.lines())
				if (line.startsWith(prefix))
					found.add(line);
			return found.size() >= count;
		}, count + " lines " + prefix);
		// Further lines for the same action may already exist; only the first count of them are
		// returned.
		return found.subList(0, count);
	}

	@Test
	public void deviceFactsAndScreenSettingsAnswerTheEngine() throws Exception
	{
		run = AppRun.start("stubs/engine/apps/device.txt");
		String facts = window(98, 1).get(0);
		// The answer has to end with the Build release, model and display strings, followed by the
		// fixed values this environment produces.
		assertTrue(facts, facts.endsWith("\" \"" + Build.VERSION.RELEASE + "\" \"" + Build.MODEL + "\" \"" + Build.DISPLAY
				+ "\" \"unknown\" \"02:00:00:00:00:00\" \"0:0\" 160 1]"));

		// the status bar: visible, hidden by 100 i:0 (the decor goes full screen), shown again
		assertEquals(Arrays.asList("engine: window 99 -> 1 [1]", "engine: window 99 -> 1 [0]", "engine: window 99 -> 1 [1]"),
				window(99, 3));
		// Once the status bar is shown again, the decor view carries no UI flags.
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, run.activity.getWindow().getDecorView().getSystemUiVisibility());

		assertTrue(window(101, 1).get(0).matches("engine: window 101 -> 1 \\[(null|\"\\d+\\.\\d+\\.\\d+\\.\\d+\")\\]"));
		String total;
		try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
			// The total is the second field of the first meminfo line; "MemTotal: 16384 kB" gives
			// "16384", and action 102 must start with it and then give five more numbers.
			total = in.readLine().split("\\s+")[1];
		}
		assertTrue(window(102, 1).get(0).matches("engine: window 102 -> 1 \\[" + total + "( \\d+){5}\\]"));

		// requested landscape (0) then portrait (1) read back by 103; auto-rotation on, then off
		assertEquals(Arrays.asList("engine: window 103 -> 0 [0]", "engine: window 103 -> 1 [1]"), window(103, 2));
		// 1 is SCREEN_ORIENTATION_PORTRAIT, the orientation the script requested last.
		assertEquals(1, run.activity.getRequestedOrientation());
		// The six lines come in this order: entry 3 reports rotation on and entry 5 reports it
		// off.
		List<String> rotation = window(76, 6);
		assertEquals("engine: window 76 -> 1 [1]", rotation.get(3));
		assertEquals("engine: window 76 -> 1 [0]", rotation.get(5));
		// turning auto-rotation off locks the user rotation at 270 degrees
		assertEquals(3, Settings.System.getInt(run.activity.getContentResolver(), Settings.System.USER_ROTATION));

		assertEquals("engine: window 104 -> 1 [320 470]", window(104, 1).get(0));
		// DeviceUtility reads the same height that action 104 reported.
		assertEquals(470, new DeviceUtility(run.activity).getDisplayScreenHeight());
		assertEquals("engine: window 105 -> 1 [1]", window(105, 1).get(0)); // Robolectric's network: mobile
	}

	@Test
	public void notificationsShowOpenTheReceiverAndGo() throws Exception
	{
		// The script adds two notifications and then stops at wait 4001 until the test has checked
		// them; after that it cancels $a twice and then id 0.
		run = AppRun.script("$a = window 96 s:\"Order 1042\" s:\"Ready for pick-up\" i:0 -> i",
				"window 96 s:\"\" s:\"Second notice\" i:0 -> i",
				"wait 4001",
				"window 97 $a -> i", "window 97 $a -> i", "window 97 i:0 -> i");
		List<String> added = window(96, 2);
		// The id is the number in brackets, so "[5]" gives 5; the second notification has to get
		// id + 1.
		int id = Integer.parseInt(added.get(0).replaceAll(".*\\[(\\d+)\\]", "$1"));
		assertEquals("engine: window 96 -> " + (id + 1) + " [" + (id + 1) + "]", added.get(1));

		NotificationManager manager = (NotificationManager) run.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification first = shadowOf(manager).getNotification(id);
		assertEquals("Order 1042", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ready for pick-up", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("channel_1", first.getChannelId());
		assertEquals(R.drawable.launcher_icon, first.getSmallIcon().getResId()); // the app icon
		// A notification with an empty title gets the app's name as its title.
		assertEquals("Jaltatra Mobile", shadowOf(manager).getNotification(id + 1).extras.getString(Notification.EXTRA_TITLE));

		// a click broadcasts to NotificationReceiver, which hands it to the main activity
		PendingIntent click = first.contentIntent;
		assertTrue(shadowOf(click).isBroadcast());
		Intent intent = shadowOf(click).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
		// the system starts the receiver the manifest declares (Robolectric delivers no broadcast without an action)
		assertEquals(NotificationReceiver.class.getName(),
				run.activity.getPackageManager().getReceiverInfo(intent.getComponent(), 0).name);
		new NotificationReceiver().onReceive(run.activity, intent);

		// Lets the script continue to the cancellations; the second cancellation of $a answers -1,
		// and at the end the manager holds no notification.
		AppRun.post(4001);
		assertEquals(Arrays.asList("engine: window 97 -> 1 [1]", "engine: window 97 -> -1 [-1]", "engine: window 97 -> 1 [1]"),
				window(97, 3));
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void spellCheckWithoutACheckerEndsAtOnceAndKeepsLearnedWords()
	{
		// Robolectric's text services answer no spell checker: every query ends through setResult
		run = AppRun.start("stubs/engine/apps/spell.txt");
		// Every query has to finish with an empty or zero answer, in the order of the script, and
		// none of them may hang.
		assertEquals("engine: window 107 -> 1 [0 []]", window(107, 1).get(0));
		assertEquals("engine: window 109 -> 1 [0 0]", window(109, 1).get(0));
		assertEquals("engine: window 108 -> 1 [0 []]", window(108, 1).get(0));
		assertEquals("engine: window 111 -> 1 [0 []]", window(111, 1).get(0));
		assertEquals("engine: window 112 -> 1 [1]", window(112, 1).get(0));
		assertEquals("engine: window 113 -> 1 [1]", window(113, 1).get(0));
		assertEquals(Arrays.asList("engine: window 110 -> 1 [1]", "engine: window 110 -> 0 [0]"), window(110, 2));
	}

	/** A spell checker service in this process: words outside WORDS are typos with GUESSES. */
	static final List<String> WORDS = Arrays.asList("the", "quick", "jumps", "fox");
	/**
	 * Only typos listed here get suggestions; any other unknown word gets an empty suggestion
	 * list.
	 */
	static final Map<String, String[]> GUESSES = new HashMap<String, String[]>();
	static {
		GUESSES.put("fxo", new String[] { "fox", "fix", "fax" });
		GUESSES.put("jumsp", new String[] { "jumps" });
		GUESSES.put("uick", new String[] { "quick" });
	}
	/**
	 * True means the session answers every query.
	 */
	static volatile Boolean checker; // null: no spell checker; false: one that never answers

	/**
	 * Builds a proxy for an AIDL interface: asBinder returns a new Binder so the service manager
	 * can register it, Object methods go by identity, and every other call goes to calls.
	 */
	private static Object fake(Class<?> type, final InvocationHandler calls)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler()
		{
			@Override
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				if (m.getName().equals("asBinder"))
					return new Binder();
				if (m.getDeclaringClass() == Object.class)
					return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode")
							? System.identityHashCode(proxy) : "fake " + type.getSimpleName();
				Object r = calls.invoke(proxy, m, args);
				// A null answer for a boolean method becomes false, because Proxy would throw
				// NullPointerException if null were unboxed into a primitive.
				return r != null || m.getReturnType() != boolean.class ? r : false;
			}
		});
	}

	private static void installSpellChecker()
	{
		// These values are written in the order that SpellCheckerInfo's Parcel constructor reads
		// them, ending with the subtypes en and fr, which action 107 reports as [en, fr].
		Parcel p = Parcel.obtain();
		p.writeInt(0);
		p.writeString("test/.Checker");
		p.writeString(null);
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "test";
		service.serviceInfo.name = "test.Checker";
		service.serviceInfo.applicationInfo = new ApplicationInfo();
		service.writeToParcel(p, 0);
		p.writeTypedList(Arrays.asList(new SpellCheckerSubtype(0, "en", ""), new SpellCheckerSubtype(0, "fr", "")));
		// Rewinds the parcel so the constructor reads from the first value written instead of from
		// the end.
		p.setDataPosition(0);
		final SpellCheckerInfo info = new SpellCheckerInfo(p);
		p.recycle();
		// getCurrentSpellChecker returns info only when checker is non-null;
		// getSpellCheckerService connects a session at once, and the session's answers go to the
		// listener in args[4].
		ShadowServiceManager.addBinderService(Context.TEXT_SERVICES_MANAGER_SERVICE, ITextServicesManager.class,
				(ITextServicesManager) fake(ITextServicesManager.class, (proxy, m, args) -> {
					if (m.getName().equals("getCurrentSpellChecker"))
						return checker == null ? null : info;
					if (!m.getName().equals("getSpellCheckerService"))
						return null;
					final ISpellCheckerSessionListener answer = (ISpellCheckerSessionListener) args[4];
					((ITextServicesSessionListener) args[3]).onServiceConnected((ISpellCheckerSession) fake(
							ISpellCheckerSession.class, (session, call, words) -> {
								// With checker false, queries are dropped without an answer, so
								// only the engine's own timeout ends them.
								if (call.getName().equals("onGetSentenceSuggestionsMultiple") && checker)
									answer.onGetSentenceSuggestions(check((TextInfo[]) words[0], (Integer) words[1]));
								return null;
							}));
					return null;
				}));
	}

	/**
	 * Every TextInfo gets one sentence result that covers the whole word from offset 0. Lowercase
	 * matching puts "The" in the dictionary, and the number of guesses is capped at limit, so
	 * "fxo" with a limit of 2 gives fox and fix.
	 */
	private static SentenceSuggestionsInfo[] check(TextInfo[] words, int limit)
	{
		SentenceSuggestionsInfo[] results = new SentenceSuggestionsInfo[words.length];
		for (int i = 0; i < words.length; i++) {
			String word = words[i].getText();
			String[] guesses = GUESSES.containsKey(word) ? GUESSES.get(word) : new String[0];
			SuggestionsInfo info = WORDS.contains(word.toLowerCase())
					? new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, null, words[i].getCookie(), 0)
					: new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO,
							Arrays.copyOf(guesses, Math.min(limit, guesses.length)), words[i].getCookie(), 0);
			results[i] = new SentenceSuggestionsInfo(new SuggestionsInfo[] { info }, new int[] { 0 },
					new int[] { word.length() });
		}
		return results;
	}

	@Test
	public void spellCheckerAnswersFindTheFirstTypoNotIgnoredOrLearned() throws Exception
	{
		installSpellChecker();
		checker = true;
		// In "The quick fxo jumsp" (19 characters), fxo begins at 10 and jumsp at 14. Once 112 and
		// 113 have taken those two words out, no typo remains.
		run = AppRun.script("window 107 -> i s",
				"window 109 s:\"The quick fxo jumsp\" i:0 i:19 -> i i",
				// only the range "quick fxo" is checked: the start counts from the range's start
				"window 109 s:\"The quick fxo jumsp\" i:4 i:9 -> i i",
				"window 111 s:\"The quick fxo jumsp\" i:0 i:19 i:2 -> i s",
				"window 112 s:\"fxo\" -> i",
				"window 109 s:\"The quick fxo jumsp\" i:0 i:19 -> i i",
				"window 108 s:\"The quick fxo jumsp\" i:0 i:19 i:5 -> i s",
				"window 113 s:\"jumsp\" -> i",
				"window 109 s:\"The quick fxo jumsp\" i:0 i:19 -> i i",
				// a typo whose letters an earlier word holds
				"window 109 s:\"The quick uick\" i:0 i:14 -> i i");
		assertEquals("engine: window 107 -> 1 [2 [en, fr]]", window(107, 1).get(0));
		assertEquals("engine: window 111 -> 1 [2 [fox, fix]]", window(111, 1).get(0));
		assertEquals("engine: window 108 -> 1 [1 [jumps]]", window(108, 1).get(0));
		// Range 4 to 9 gives 6, since 10 - 4 = 6. The last line gives 10 rather than 5, so the
		// typo "uick" is found at its own word and not inside "quick".
		assertEquals(Arrays.asList("engine: window 109 -> 1 [10 3]", "engine: window 109 -> 1 [6 3]",
				"engine: window 109 -> 1 [14 5]", "engine: window 109 -> 1 [0 0]", "engine: window 109 -> 1 [10 4]"), window(109, 5));
	}

	@Test
	public void spellQueriesEndWhenTheCheckerIsSilentOrTextServicesAreMissing() throws Exception
	{
		// no text services at all: the query still ends
		ShadowServiceManager.setServiceAvailability(Context.TEXT_SERVICES_MANAGER_SERVICE, false);
		run = AppRun.script("window 107 -> i s");
		assertEquals("engine: window 107 -> 1 [0 []]", window(107, 1).get(0));
		run.quit();
		// Availability is switched back on before the fake service is added, so that the next app
		// finds it.
		ShadowServiceManager.setServiceAvailability(Context.TEXT_SERVICES_MANAGER_SERVICE, true);

		// a checker that never answers: the 200 ms timeout ends the query
		installSpellChecker();
		checker = false;
		run = AppRun.script("window 109 s:\"The quick fxo\" i:0 i:13 -> i i");
		long end = System.currentTimeMillis() + 20000;
		while (!run.lines().contains("engine: window 109 -> 1 [0 0]") && System.currentTimeMillis() < end) {
			// idleFor moves the looper's clock forward by 100 ms on each pass so that the 200 ms
			// timeout can run; a plain idle leaves the clock where it is.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(run.lines().contains("engine: window 109 -> 1 [0 0]"));
	}

	@Test
	public void printJobLaysOutThePagesAndFinishDeletesThem() throws Exception
	{
		final PrintDocumentAdapter[] adapter = new PrintDocumentAdapter[1];
		final String[] job = new String[1];
		// Without the printing feature the app would not reach the print service, and the fake
		// below would never be called.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
		ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class,
				(IPrintManager) fake(IPrintManager.class, (proxy, m, args) -> {
					if (!m.getName().equals("print"))
						return null;
					// The fake keeps the job name and takes the document adapter out of the
					// wrapper that print received, so the test can drive layout itself later.
					job[0] = (String) args[0];
					Field f = args[1].getClass().getDeclaredField("mDocumentAdapter");
					f.setAccessible(true);
					adapter[0] = (PrintDocumentAdapter) f.get(args[1]);
					Bundle result = new Bundle();
					// The returned bundle holds a print job and a dialog IntentSender.
					result.putParcelable(PrintManager.EXTRA_PRINT_JOB, new PrintJobInfo());
					result.putParcelable(PrintManager.EXTRA_PRINT_DIALOG_INTENT, PendingIntent.getActivity(
							RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
					return result;
				}));
		File page = File.createTempFile("page", ".png");
		int count = AmpFileManagement.Instance().GetPrintCount();
		// The gdi lines produce the page file, and wait 4001 holds the script until the outer
		// context has been set and action 157 can print.
		run = AppRun.script("gdi 5 i:0 i:0x20000000 i:210 i:297 -> i",
				"gdi 1 i:0 i:0x10000000 i:0x20000000 i:0 i:-1 i:0 i:0 -> i",
				"gdi 47 i:0x10000000 s:\"" + page.getPath() + "\" i:0 i:0 -> i",
				"wait 4001",
				"window 157 i:1 s:\"" + page.getPath() + "\" s:\"Invoice\" -> i");
		// Android's ActivityThread makes the activity its context's outer context; Robolectric does not
		Method outer = run.activity.getBaseContext().getClass().getDeclaredMethod("setOuterContext", Context.class);
		outer.setAccessible(true);
		outer.invoke(run.activity.getBaseContext(), run.activity);
		AppRun.post(4001);
		assertEquals("engine: window 157 -> 1 [1]", window(157, 1).get(0));
		assertEquals("Mirario", job[0]);
		// Starting the job raises the print count by one, and onFinish brings it back down.
		assertEquals(count + 1, AmpFileManagement.Instance().GetPrintCount());

		// the print system's turn: layout, then finish
		PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
		final PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
		adapter[0].onStart();
		// The layout callback keeps the document info; the old attributes and the extras are null.
		adapter[0].onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback()
		{
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed)
			{
				laidOut[0] = info;
			}
		}, null);
		// The document is named after the title from action 157, with .pdf added, and has one page
		// for the one page file.
		assertEquals("Invoice.pdf", laidOut[0].getName());
		assertEquals(1, laidOut[0].getPageCount());
		// (Robolectric has no PDF backend: PdfDocument cannot be created, so onWrite is left out)
		adapter[0].onFinish();
		assertEquals(count, AmpFileManagement.Instance().GetPrintCount());
		// onFinish deletes the page file it printed.
		assertTrue(!page.exists());
	}

	@Test
	public void printWithoutAPrintServiceStartsNoJobAndKeepsTheCount() throws Exception
	{
		int count = AmpFileManagement.Instance().GetPrintCount();
		// No print service or printing feature is set up here, so action 157 answers 0 and the
		// count does not change.
		run = AppRun.script("window 157 i:1 s:\"missing.png\" s:\"\" -> i");
		assertEquals("engine: window 157 -> 1 [0]", window(157, 1).get(0));
		assertEquals(count, AmpFileManagement.Instance().GetPrintCount());
	}
}
