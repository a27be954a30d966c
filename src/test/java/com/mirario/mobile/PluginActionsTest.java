/*
 * Drives window actions 159, 162, 164, 165 and 167 through AppRun scripts and checks the engine's
 * printed answers. The test plays the page's part by raising JS prompts on the Cordova web view's
 * chrome client. Each test queues a script and then reads the n-th printed line with a given
 * prefix, so answers are matched by the order they arrive in. The plugin tests embed one worker
 * id, JaltatraActivity.mThreadId, into the prompt payloads as "worker.op". The After hook quits
 * the run after each test.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Window actions 159, 162, 164, 165, 167: PB worker, Java calls, Cordova plugin messages, package download. */
@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest
{
	/**
	 * The class to call, as a typed script argument: s: with quotes marks a string, while i:, l:
	 * and d: carry int, long and double values in the scripts below.
	 */
	private static final String TEST_API = "s:\"com.jaltatra.mobile.amp.test.TestInvokeNativeAPI\"";

	/**
	 * Stays null until a test starts a script, which is why quit() checks it before quitting.
	 */
	private AppRun run;

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
	}

	/** The n-th line (from 1) that starts with prefix, once printed. */
	private String line(final String prefix, final int n)
	{
		// Idles until at least n matching lines exist. The filter then runs again because more
		// lines may have arrived, but the order is kept, so index n-1 is still the n-th match.
		AppRun.idleUntil(() -> printed(prefix).size() >= n, n + " lines " + prefix);
		return printed(prefix).get(n - 1);
	}

	private List<String> printed(String prefix)
	{
		return run.lines().stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
	}

	/** A prompt from the page, as its JS would raise it; returns what the app confirmed. */
	private String prompt(String message, String value)
	{
		WebChromeClient client = shadowOf(run.activity.getCordovaWebView()).getWebChromeClient();
		// The confirm callback does nothing; the answer is read back through getStringResult once
		// onJsPrompt returns, which the tests rely on being filled within that call.
		JsPromptResult result = new JsPromptResult(r -> {});
		client.onJsPrompt(run.activity.getCordovaWebView(), "file:///android_asset/www/index.html", message, value, result);
		return result.getStringResult();
	}

	/** "Jaltatra$CordovaPlugin$:" answer: msg, lTag, "worker.address", event name, cut by their lengths. */
	private String callback(String msg, String lTag, String func, String event)
	{
		return prompt("Jaltatra$CordovaPlugin$:" + msg.length() + "." + lTag.length() + "." + func.length() + "."
				+ event.length(), msg + lTag + func + event);
	}

	@Test
	public void javaCallArgumentsKeepTheirTypesAndErrorsComeBack() throws IOException
	{
		// Each call answers a status, the returned value and an error text. On success that is 0
		// and an empty text; for a missing function it is -1, null and a message.
		run = AppRun.script("window 162 s:\"abc\" s:\"concat\" i:2 i:1 i:0 s:\"def\" -> i s s\n"
				+ "window 162 " + TEST_API + " s:\"FunTestb6\" i:1 i:1 i:2 l:66667777 -> i s s\n"
				+ "window 162 " + TEST_API + " s:\"FunTestb8\" i:1 i:1 i:4 d:2.5 -> i s s\n"
				+ "window 162 " + TEST_API + " s:\"FunTestb3\" i:1 i:1 i:5 i:1 -> i s s\n"
				+ "window 162 " + TEST_API + " s:\"NoSuch\" i:1 i:0 -> i s s\n"
				+ "window 162 " + TEST_API + " s:\"EonCreate\" i:1 i:0 -> i s s\n");
		assertEquals("engine: window 162 -> 1 [0 \"abcdef\" \"\"]", line("engine: window 162 ", 1));
		assertEquals("engine: window 162 -> 1 [0 66667777 \"\"]", line("engine: window 162 ", 2));
		assertEquals("engine: window 162 -> 1 [0 2.5 \"\"]", line("engine: window 162 ", 3));
		assertEquals("engine: window 162 -> 1 [0 true \"\"]", line("engine: window 162 ", 4));
		assertEquals("engine: window 162 -> 1 [-1 null \"Failed to find the function.\"]", line("engine: window 162 ", 5));
		// EonCreate makes an object of a class that is not a Cordova plugin too
		String created = line("engine: window 162 ", 6);
		// The object's hash after the @ varies between runs, so only the class-name prefix is
		// compared.
		assertTrue(created, created.startsWith("engine: window 162 -> 1 [0 com.jaltatra.mobile.amp.test.TestInvokeNativeAPI@"));
	}

	@Test
	public void pluginMessageReachesThePageAndItsAnswersReachThePBWorker() throws IOException
	{
		// Registers the PB worker (159), queues a message for the page (164), then waits on a lock
		// tagged 3 (165).
		run = AppRun.script("window 159 -> l i\n"
				+ "window 164 s:\"call plugin\"\n"
				+ "window 165 l:3 i:0 -> i s\n");
		long worker = JaltatraActivity.mThreadId;
		assertEquals("engine: window 159 -> 1 [" + worker + " 1]", run.await("engine: window 159 "));
		run.await("engine: window 164 ");

		// the page pulls the queued message once
		AppRun.idleUntil(() -> true, "");
		assertEquals("call plugin", prompt("Jaltatra$CordovaPlugin$:<msg", "<"));
		assertEquals("", prompt("Jaltatra$CordovaPlugin$:<msg", "<"));

		// an event goes to the engine as a PB event
		assertEquals("", callback("done", "3", worker + ".9", "onDone"));
		assertEquals("engine: pbevent thread=" + worker + " op=9 event=\"onDone\" json=\"done\"",
				run.await("engine: pbevent"));

		// a returned value unlocks it
		String func = worker + ".9";
		// Header 6.1.N cuts the value "result3" + func into "result" (6 chars), tag "3" (1 char)
		// and worker.op (N chars). Tag 3 matches the lock from the script, so the waiting 165
		// answers "result".
		prompt("Jaltatra$EXECJSWITHRETURN$:6.1." + func.length(), "result3" + func);
		assertEquals("engine: window 165 -> 1 [0 \"result\"]", run.await("engine: window 165 "));
	}

	@Test
	public void lockAnswersOnlyARegisteredWorkerTimesOutAndDropsOlderTags() throws IOException
	{
		// The first 165 runs before any 159 and answers [-1 ""]. The repeated 159 answers 0 in its
		// second field where the first one answered 1.
		run = AppRun.script("window 165 l:1 i:50 -> i s\n"
				+ "window 159 -> l i\n"
				+ "window 159 -> l i\n"
				+ "window 165 l:7 i:1000 -> i s\n"
				+ "window 165 l:7 i:0 -> i s\n");
		final long worker = JaltatraActivity.mThreadId;
		assertEquals("engine: window 165 -> 1 [-1 \"\"]", line("engine: window 165 ", 1));
		assertEquals("engine: window 159 -> 1 [" + worker + " 1]", line("engine: window 159 ", 1));
		assertEquals("engine: window 159 -> 1 [" + worker + " 0]", line("engine: window 159 ", 2));

		// an answer older than the lock's tag is dropped: the lock times out
		AppRun.idleUntil(() -> MobServiceApp.Instance().GetPBWorkerLTag(worker) == 7, "the lock's tag");
		callback("old", "6", worker + ".1", "");
		assertEquals("engine: window 165 -> 1 [1 null]", line("engine: window 165 ", 2));

		// an answer with the lock's tag is delivered
		callback("new", "7", worker + ".1", "");
		assertEquals("engine: window 165 -> 1 [0 \"new\"]", line("engine: window 165 ", 3));
	}

	@Test
	public void packageDownloadOfANonPackageAnswersAtOnce() throws IOException
	{
		// A .txt file on port 9 of localhost is not a package, so the action answers 0 straight
		// away.
		run = AppRun.script("window 167 s:\"http://127.0.0.1:9/apps/update.txt\" -> i\n");
		assertEquals("engine: window 167 -> 1 [0]", run.await("engine: window 167 "));
	}
}
