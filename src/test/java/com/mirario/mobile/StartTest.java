/*
 * Starts MainActivity through AppRun and checks what reaches the engine as printed lines. It
 * covers the start sequence, deep links at launch and on resume, the back key, configuration and
 * status bar changes, time zone broadcasts and the locale table. Most tests start with url none
 * and look only at the lines that follow. The first test loads a script and waits for the splash
 * to leave. Expected messages carry JaltatraActivity.mThreadId as the engine thread.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.util.SysMiscUtils;
import com.jaltatra.mobile.amp.wnd.AMDesktopView;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.io.File;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's start and the jobs that need only the engine, with the engine stand-in as caller. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private AppRun run;

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
	}

	@Test
	public void startShowsSplashRegistersDesktopAndHandsTheEngineItsApp()
	{
		run = AppRun.begin(new Intent().putExtra("url", "stubs/engine/cases/Window/DesktopHandle.txt"));
		// The desktop view has id 255, and the splash is its last child, which is drawn on top.
		final AMDesktopView desktop = (AMDesktopView) run.activity.findViewById(255);
		// the splash is on top until the engine has loaded its app
		ImageView splash = (ImageView) desktop.getChildAt(desktop.getChildCount() - 1);
		assertEquals(R.drawable.launcher_image_portrait, shadowOf(splash.getDrawable()).getCreatedFromResId());

		// the engine called onAppLoaded: the splash is gone
		AppRun.idleUntil(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				// Done once no child of the desktop is an ImageView.
				for (int i = 0; i < desktop.getChildCount(); i++)
					if (desktop.getChildAt(i) instanceof ImageView)
						return false;
				return true;
			}
		}, "the splash to go");

		// the desktop window: a ContainerView under the desktop, its handle answered by window action 7
		AMWindow window = MobServiceApp.Instance().GetAWSDesktopWindow();
		assertNotNull(window);
		assertTrue(window.view instanceof ContainerView);
		assertEquals(desktop, window.view.getParent());
		assertEquals(JaltatraActivity.mThreadId, MobServiceApp.Instance().GetAWSThreadId());
		assertEquals("engine: window 7 -> 1 [" + window.view.hashCode() + "]", run.await("engine: window 7"));

		// a 320x470 mdpi screen is a small phone; the start URL reaches the engine
		String main = run.await("engine: ampmain");
		// Only the prefix is fixed; the rest of the ampmain line is not compared here.
		assertTrue(main, main.startsWith("engine: ampmain device=104 test=0 "));
		assertTrue(run.lines().contains("engine: start url=\"stubs/engine/cases/Window/DesktopHandle.txt\""));

		// config assets copied, Cordova's start page loaded
		File data = run.activity.getExternalFilesDir(null);
		assertTrue(new File(data, "awsV1.xml").exists());
		assertTrue(new File(data, "aws104V1.xml").exists());
		assertTrue(new File(data, "aws.xml").exists());
		assertTrue(new File(data, "App_running$").isDirectory());
		assertEquals("file:///android_asset/www/index.html",
				shadowOf(run.activity.getCordovaWebView()).getLastLoadedUrl());
	}

	@Test
	public void deepLinkAtLaunchSplitsUrlFromItsParameters()
	{
		// The url query parameter is pulled out as the url, and the remaining "user=7&x=1" is
		// passed as urlparam.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mirario://open?url=apps/a.txt&user=7&x=1"));
		// The url extra "none" is set as well, but the ampmain line carries the deep link's url.
		run = AppRun.start(intent.putExtra("url", "none"));
		assertTrue(run.lines().contains("engine: ampmain device=104 test=0 urlparam=\"user=7&x=1\" url=\"apps/a.txt\""));
	}

	@Test
	public void deepLinkOnResumeGoesToSetSchemeParamOnce()
	{
		run = AppRun.start("none");
		// The link is handed over on resume, so a pause and resume follow newIntent.
		run.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mirario://open?url=next")));
		run.controller.pause().resume();
		// The link has no parameters besides url, so param is the empty string.
		assertEquals("engine: scheme param=\"\" url=\"next\"", run.await("engine: scheme"));

		// the link was cleared: resuming again sends nothing
		run.controller.pause().resume();
		AppRun.idleUntil(() -> true, "");
		// After one more idle pass, a second scheme line would make this count 2.
		long schemes = run.lines().stream().filter(l -> l.startsWith("engine: scheme")).count();
		assertEquals(1, schemes);
	}

	@Test
	public void backKeyEndsTheEngineApp()
	{
		run = AppRun.start("none");
		// Back is consumed: the engine is told to end with message 1334, and the activity finishes
		// after that, so the test waits for it.
		assertTrue(run.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("engine: end thread=" + JaltatraActivity.mThreadId + " message=1334", run.await("engine: end"));
		AppRun.idleUntil(() -> run.activity.isFinishing(), "the activity to finish");
	}

	@Test
	public void finishedRotationIsPosted()
	{
		run = AppRun.start("none");
		RuntimeEnvironment.setQualifiers("+land");
		// After switching to landscape, the change is posted to the engine thread as message 1333
		// with a zero hwnd and zero parameters.
		run.controller.configurationChange();
		assertEquals("engine: message 1333 thread=" + JaltatraActivity.mThreadId + " hwnd=0 w=0 l=0",
				run.await("engine: message 1333"));
	}

	@Test
	public void statusBarFlipIsPosted()
	{
		run = AppRun.start("none");
		AMDesktopView desktop = (AMDesktopView) run.activity.findViewById(255);
		boolean hidden = AMDesktopView.statusBarHide;
		// The flag is flipped by hand and a full measure and layout pass follows. The flag comes
		// back to its old value, and the change is posted as message 1335.
		AMDesktopView.statusBarHide = !hidden;
		desktop.requestLayout();
		desktop.measure(View.MeasureSpec.makeMeasureSpec(desktop.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(desktop.getHeight(), View.MeasureSpec.EXACTLY));
		desktop.layout(desktop.getLeft(), desktop.getTop(), desktop.getRight(), desktop.getBottom());
		assertEquals(hidden, AMDesktopView.statusBarHide);
		assertEquals("engine: message 1335 thread=" + JaltatraActivity.mThreadId + " hwnd=0 w=0 l=0",
				run.await("engine: message 1335"));
	}

	@Test
	public void timeZoneChangeSendsTheNewOffset()
	{
		run = AppRun.start("none");
		// The default zone is shared by the whole JVM, so it is restored in finally for the tests
		// that follow.
		TimeZone before = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			run.activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			// Asia/Kolkata is UTC+5:30, so the offset is 5.5 * 3600 = 19800 seconds.
			assertEquals("engine: timezone offset=19800", run.await("engine: timezone offset=19800"));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void localeTableIsSentMondayFirst()
	{
		// Reading the static field runs JaltatraActivity's static initializer. Multiplying by zero
		// keeps the assertion true whatever the field's value.
		assertEquals(0, JaltatraActivity.threadId * 0); // loads the engine library
		// mark returns a position in the printed lines, so linesSince reads only what LowLevelInit
		// sends.
		int from = AppRun.mark();
		SysMiscUtils.LowLevelInit();
		List<String> sent = AppRun.linesSince(from);
		// Only samples are checked: the language, a month, two day names, a short day name and a
		// time pattern.
		assertTrue(sent.contains("engine: locale key=-1 val=\"en\""));
		assertTrue(sent.contains("engine: locale key=56 val=\"January\""));
		assertTrue(sent.contains("engine: locale key=42 val=\"Monday\""));
		assertTrue(sent.contains("engine: locale key=48 val=\"Sunday\""));
		assertTrue(sent.contains("engine: locale key=55 val=\"Sun\""));
		assertTrue(sent.contains("engine: locale key=4099 val=\"h:mm tt\""));
	}
}
