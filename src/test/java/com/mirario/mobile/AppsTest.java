/*
 * Runs engine scripts through AppRun and checks the engine's printed lines together with the
 * Android state they leave: a second app's desktop and a switch back, a window shared by two apps,
 * and a package update fetched from a local HTTP server. Each test keeps its AppRun, and the
 * update test its server, in fields so that the @After method can end the engine thread and stop
 * the server even after an assertion fails. Results are read only after awaiting the engine line
 * that reports them, because the engine runs on its own thread and posts work to the paused main
 * looper.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The engine's app services (AWSService): a second app, switching apps, a package update. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest
{
	/**
	 * Null when a test never started an app, which is why quit checks it before calling
	 * AppRun.quit.
	 */
	private AppRun run;
	private HttpServer server;

	@After
	public void quit()
	{
		// AppRun.quit posts the quit message and waits for the engine's end line, unless the
		// activity is already finishing.
		if (run != null)
			run.quit();
		// stop(0) closes the server without waiting for exchanges still in progress.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void secondAppGetsItsOwnDesktopAndSwitchBringsADesktopToTheFront() throws IOException
	{
		// The first line keeps the result of window 7 in $main, the second starts another app from
		// DesktopHandle.txt with its handle in $sub, and the third switches back to $main.
		run = AppRun.script("$main = window 7 -> i",
				"app stubs/engine/cases/Window/DesktopHandle.txt -> $sub",
				"switch $main");
		String created = run.await("engine: app ");
		// The new app's handle is the text after the last space of its line; a line ending in " 5"
		// gives 5.
		int sub = Integer.parseInt(created.substring(created.lastIndexOf(' ') + 1));
		assertNotEquals(0, sub);
		String main = run.await("engine: window 7 ");
		run.await("engine: switch ");

		final ViewGroup desktop = (ViewGroup) run.activity.findViewById(255);
		// The main window's value sits between the brackets; "engine: window 7 -> 1 [42]" gives
		// 42, which must equal a desktop child's hashCode.
		final int front = Integer.parseInt(main.substring(main.indexOf('[') + 1, main.indexOf(']')));
		// The switch is applied through the main looper, so the test idles it until the last
		// child, the one drawn on top, is the main desktop.
		AppRun.idleUntil(() -> desktop.getChildAt(desktop.getChildCount() - 1).hashCode() == front,
				"the main desktop in front");
		// The child just below it is the second app's desktop, so the second app got a desktop of
		// its own and the switch only reordered the two.
		assertEquals(sub, desktop.getChildAt(desktop.getChildCount() - 2).hashCode());
	}

	@Test
	public void aSharedWindowServesTheAppThatAttachesItUntilItDetaches()
	{
		run = AppRun.start("stubs/engine/apps/share.txt");
		String created = run.await("engine: window 1 ");
		// h is the shared window's handle and also the hashCode of its view, which is checked
		// below.
		int h = Integer.parseInt(created.substring(created.indexOf('[') + 1, created.indexOf(']')));
		// The detach line comes last in the expected list, so every line compared below has been
		// printed by the time it appears.
		run.await("engine: share detach ");
		List<String> expected = Arrays.asList("engine: window 1 -> 1 [" + h + "]", "engine: window 19 -> 1 []",
				"engine: share register " + h + " -> 1", "engine: share attach " + h + " -> 0",
				// the second app: unknown until attached, then its window actions reach the view
				"engine: window 12 -> 0 [0]", "engine: share attach " + h + " -> 1",
				"engine: window 8 -> 1 [\"shared\"]", "engine: window 19 -> 1 []", "engine: window 15 -> 1 [1]",
				"engine: share detach " + h, "engine: window 12 -> 0 [0]");
		// windowLines drops every other engine line, so only the window and share actions are
		// compared, in order.
		assertEquals(expected, windowLines());
		// The shared window is the ContainerView nested inside the first child of view 255.
		ContainerView view = (ContainerView) ((ViewGroup) run.activity.findViewById(255)).getChildAt(0);
		view = (ContainerView) view.getChildAt(0);
		assertEquals(h, view.hashCode());
		ContainerView.LayoutParams lp = (ContainerView.LayoutParams) view.getLayoutParams();
		// The position and size set through the window actions are still on the view after the
		// second app detached.
		assertEquals(Arrays.asList(30, 40, 150, 60), Arrays.asList(lp.x, lp.y, lp.width, lp.height));

		// the first app keeps it
		NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, 1000, 0, 0, 0, 0);
		run.await("engine: switch ");
		List<String> lines = windowLines();
		// The two lines right after the expected block show that the first app still reaches the
		// window: 12 answers 1, and 8 reads the name the second app gave it.
		assertEquals(Arrays.asList("engine: window 12 -> 1 [1]", "engine: window 8 -> 1 [\"renamed by the second app\"]"),
				lines.subList(expected.size(), expected.size() + 2));
		assertTrue(run.lines().contains("engine: wait 1000 done hwnd=0 w=0 l=0"));
		// Clears the share.window property so that a later test in this JVM starts without it.
		System.clearProperty("share.window");
	}

	private List<String> windowLines()
	{
		List<String> found = new ArrayList<String>();
		for (String line : run.lines())
			if (line.startsWith("engine: window ") || line.startsWith("engine: share "))
				found.add(line);
		return found;
	}

	@Test
	public void updateDownloadsThePackageWithAProgressDialogAndStartsItsInstall() throws IOException
	{
		final byte[] apk = "a package".getBytes();
		// Port 0 lets the system choose a free loopback port, and the backlog allows one pending
		// connection.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 1);
		server.createContext("/app.apk", exchange -> {
			// The response declares the exact body length, 9 bytes for "a package", so the
			// download knows its size in advance.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		// The URL is built from the port the server actually bound.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
		run = AppRun.script("update " + url);
		assertEquals("engine: update " + url + " -> 1", run.await("engine: update"));

		// After a completed download the dialog's maximum and progress both equal the body length,
		// 9, and the dialog has been dismissed.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Download App", shadowOf(dialog).getTitle().toString());
		assertEquals(Arrays.asList(apk.length, apk.length), Arrays.asList(dialog.getMax(), dialog.getProgress()));
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		File file = new File(Environment.getExternalStorageDirectory(), "app.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		// The install is handed to the system as a content URI from the app's FileProvider with a
		// read grant, because other processes cannot read the file by path.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertEquals("com.mirario.mobile.fileprovider", install.getData().getAuthority());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
		// After starting the install the app kills its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aFailedDownloadClosesItsDialogAndAnswers0WithoutInstalling()
	{
		run = AppRun.start("stubs/engine/apps/update.txt");
		// The script's source is a local path rather than an HTTP URL, and the download fails, so
		// update answers 0.
		assertEquals("engine: update stubs/engine/apps/app.apk -> 0", run.await("engine: update"));
		assertEquals("engine: window 167 -> 1 [0]", run.await("engine: window 167 "));
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
		// After a failure no install activity is started and the process stays alive.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
