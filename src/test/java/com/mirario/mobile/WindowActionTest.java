package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The window actions of WindowActionProvider, called by the engine stand-in from app scripts. */
@RunWith(RobolectricTestRunner.class)
public class WindowActionTest
{
	private AppRun run;

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
	}

	/** Starts the app with a script made of the given lines. */
	private AppRun start(String... lines) throws IOException
	{
		File script = File.createTempFile("app", ".txt");
		script.deleteOnExit();
		Files.write(script.toPath(), String.join("\n", lines).getBytes("UTF-8"));
		return run = AppRun.start(script.getPath());
	}

	/** Lets a script line `wait 1024` go on. */
	private static void next()
	{
		NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, 1024, 0, 0, 0, 0);
	}

	/** The value of a line `engine: window <a> -> 1 [<value>]`. */
	private int handle(String prefix)
	{
		String line = run.await(prefix);
		return Integer.parseInt(line.substring(line.indexOf('[') + 1, line.indexOf(']')));
	}

	private static AMWindow desktop()
	{
		return MobServiceApp.Instance().GetAWSDesktopWindow();
	}

	/** The child view of parent whose hash is the handle h, or null. */
	private static View child(ViewGroup parent, int h)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i).hashCode() == h)
				return parent.getChildAt(i);
		return null;
	}

	@Test
	public void windowIsCreatedMovedHiddenShownAndDestroyed() throws IOException
	{
		start("$w = window 1 i:0 i:10 i:20 i:100 i:50 l:0x50000000 l:0 i:0 i:0xFF00FF00 -> i",
				"wait 1024",
				"window 15 $w i:30 i:40 i:120 i:60 i:1 -> i",
				"window 6 $w -> iiii",
				"wait 1024",
				"window 20 $w i:0 -> i",
				"window 13 $w -> i",
				"wait 1024",
				"window 20 $w i:5 -> i",
				"wait 1024",
				"window 2 $w -> i",
				"window 12 $w -> i");
		int h = handle("engine: window 1 ");
		ContainerView view = (ContainerView) child(desktop().view, h);
		assertTrue(view != null);
		ContainerView.LayoutParams lp = (ContainerView.LayoutParams) view.getLayoutParams();
		assertEquals(10, lp.x);
		assertEquals(20, lp.y);
		assertEquals(100, lp.width);
		assertEquals(JaltatraActivity.mThreadId, view.getTag(ContainerView.Tag_ThreadID));
		assertEquals(View.VISIBLE, view.getVisibility());

		next();
		int[] origin = { desktop().x, desktop().y };
		assertEquals("engine: window 6 -> 1 [" + (origin[0] + 30) + " " + (origin[1] + 40) + " " + (origin[0] + 150) + " "
				+ (origin[1] + 100) + "]", run.await("engine: window 6 "));
		AppRun.idleUntil(() -> view.getWidth() == 120, "the move");
		assertEquals(30, view.getLeft());
		assertEquals(40, view.getTop());
		assertEquals(60, view.getHeight());

		next();
		assertEquals("engine: window 13 -> 1 [0]", run.await("engine: window 13 "));
		AppRun.idleUntil(() -> view.getVisibility() != View.VISIBLE, "the hide");

		next();
		run.await("engine: window 20 -> 1 [0]");
		AppRun.idleUntil(() -> view.getVisibility() == View.VISIBLE, "the show");

		next();
		assertEquals("engine: window 12 -> 0 [0]", run.await("engine: window 12 "));
		AppRun.idleUntil(() -> view.getParent() == null, "the destroy");
		assertNull(child(desktop().view, h));
	}

	@Test
	public void zOrderPointsAndParentsFollowTheWindowTree() throws IOException
	{
		// A at 10,10 on the desktop; B and C overlap inside A, C created last, so on top
		start("$desk = window 7 -> i",
				"$a = window 1 i:0 i:10 i:10 i:200 i:200 l:0x50000000 l:0 i:0 i:0 -> i",
				"$b = window 1 $a i:20 i:20 i:50 i:50 l:0x50000000 l:0 i:0 i:0 -> i",
				"$c = window 1 $a i:40 i:40 i:50 i:50 l:0x50000000 l:0 i:0 i:0 -> i",
				"window 5 $a i:5 -> i", "window 5 $c i:2 -> i", "window 5 $b i:2 -> i", "window 5 $b i:3 -> i",
				"window 5 $b i:0 -> i", "window 5 $c i:1 -> i", "window 5 $b i:6 -> i",
				"window 22 i:65 i:65 -> i",
				"window 17 $b -> i", "window 4 $a -> i", "window 55 $a i:45 i:45 -> i",
				"window 54 $b -> i", "window 55 $a i:45 i:45 -> i",
				"window 20 $c i:0 -> i", "window 55 $a i:45 i:45 -> i", "window 55 $a i:5 i:5 -> i",
				"window 55 $a i:200 i:5 -> i",
				"window 56 $b i:1 i:2 -> ii", "window 57 $b i:31 i:32 -> ii",
				"window 10 $a $b -> i", "window 10 $desk $b -> i", "window 10 $b $a -> i",
				"window 3 $b -> i", "window 16 $c $desk -> i", "window 3 $c -> i",
				"window 2 $a -> i", "window 12 $b -> i", "window 12 $c -> i", "window 0 -> i");
		run.await("engine: window 0 ");
		int[] h = new int[3];
		int n = 0;
		for (String line : run.lines())
			if (line.startsWith("engine: window 1 "))
				h[n++] = Integer.parseInt(line.substring(line.indexOf('[') + 1, line.indexOf(']')));
		int a = h[0], b = h[1], c = h[2];
		assertEquals(0, desktop().x); // the desktop is at the screen's origin here
		assertEquals(0, desktop().y);
		String[] want = {
				"window 5 -> 1 [" + c + "]", "window 5 -> 1 [" + b + "]", "window 5 -> 1 [0]", "window 5 -> 1 [" + c + "]",
				"window 5 -> 1 [" + c + "]", "window 5 -> 1 [" + b + "]", "window 5 -> 1 [0]",
				"window 22 -> 1 [" + c + "]",
				"window 17 -> 1 [1]", "window 4 -> 1 [" + b + "]", "window 55 -> 1 [" + b + "]",
				"window 54 -> 1 [1]", "window 55 -> 1 [" + c + "]",
				"window 20 -> 1 [1]", "window 55 -> 1 [" + b + "]", "window 55 -> 1 [" + a + "]",
				"window 55 -> 1 [0]",
				"window 56 -> 1 [31 32]",
				"window 57 -> 1 [1 2]",
				"window 10 -> 1 [1]", "window 10 -> 1 [1]", "window 10 -> 1 [0]",
				"window 3 -> 1 [" + a + "]", "window 16 -> 1 [" + a + "]", "window 3 -> 1 [" + desktop().view.hashCode() + "]",
				"window 2 -> 1 [1]", "window 12 -> 0 [0]", "window 12 -> 1 [1]" };
		int at = 0;
		for (String line : run.lines())
			if (at < want.length && line.startsWith("engine: window ") && !line.startsWith("engine: window 1 ")
					&& !line.startsWith("engine: window 7 "))
				assertEquals("engine: " + want[at++], line);
		assertEquals(want.length, at);

		// the views follow: C moved to the desktop, A and B gone
		View cv = child(desktop().view, c);
		assertTrue(cv != null);
		assertNull(child(desktop().view, a));
		assertEquals(View.INVISIBLE, cv.getVisibility());
	}
}
