package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's app services (AWSService): a second app, switching apps, a package update. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest
{
	private AppRun run;

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
	}

	@Test
	public void secondAppGetsItsOwnDesktopAndSwitchBringsADesktopToTheFront() throws IOException
	{
		File script = File.createTempFile("apps", ".txt");
		Files.write(script.toPath(), ("$main = window 7 -> i\n"
				+ "app stubs/engine/cases/Window/DesktopHandle.txt -> $sub\n"
				+ "switch $main\n").getBytes());
		run = AppRun.start(script.getPath());
		String created = run.await("engine: app ");
		int sub = Integer.parseInt(created.substring(created.lastIndexOf(' ') + 1));
		assertNotEquals(0, sub);
		String main = run.await("engine: window 7 ");
		run.await("engine: switch ");

		final ViewGroup desktop = (ViewGroup) run.activity.findViewById(255);
		final int front = Integer.parseInt(main.substring(main.indexOf('[') + 1, main.indexOf(']')));
		AppRun.idleUntil(() -> desktop.getChildAt(desktop.getChildCount() - 1).hashCode() == front,
				"the main desktop in front");
		assertEquals(sub, desktop.getChildAt(desktop.getChildCount() - 2).hashCode());
	}

	@Test
	public void updateOfANonPackageReturnsAtOnce() throws IOException
	{
		File script = File.createTempFile("update", ".txt");
		Files.write(script.toPath(), "update stubs/engine/apps/draw.txt\n".getBytes());
		run = AppRun.start(script.getPath());
		assertEquals("engine: update stubs/engine/apps/draw.txt -> 0", run.await("engine: update"));
	}
}
