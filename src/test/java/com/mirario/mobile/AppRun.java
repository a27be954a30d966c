package com.mirario.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity under Robolectric with the engine stand-in as its caller, and reads the lines
 * that the engine prints. The main looper is paused: the engine thread posts to it and waits, so
 * every wait here keeps idling it.
 */
final class AppRun
{
	/**
	 * Shared by every run and never cleared; each run reads only from its own start index, so
	 * lines from earlier tests stay out of its view.
	 */
	private static final List<String> lines = new ArrayList<String>();
	private static PrintStream tee;

	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	private final int from;

	private AppRun(ActivityController<MainActivity> controller, int from)
	{
		this.controller = controller;
		this.activity = controller.get();
		this.from = from;
	}

	/** Starts MainActivity with the intent extra url (an app script) and waits for the engine. */
	static AppRun start(String script)
	{
		return start(new Intent().putExtra("url", script));
	}

	/** Starts MainActivity with an app script made of these lines, written to a temporary file. */
	static AppRun script(String... lines) throws IOException
	{
		File file = File.createTempFile("app", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), String.join("\n", lines).getBytes("UTF-8"));
		return start(file.getPath());
	}

	static AppRun start(Intent intent)
	{
		AppRun run = begin(intent);
		run.await("engine: start thread=");
		return run;
	}

	/** Starts MainActivity without waiting for the engine. */
	static AppRun begin(Intent intent)
	{
		// Marked before setup, so lines printed while the activity is being created count for this
		// run.
		int from = mark();
		return new AppRun(Robolectric.buildActivity(MainActivity.class, intent).setup(), from);
	}

	/** Copies what is printed into the line list, from now on. */
	static synchronized int mark()
	{
		// Installs a new tee when System.out has been replaced since. The new tee wraps whatever
		// stream is current.
		if (tee == null || System.out != tee) {
			final PrintStream out = System.out;
			tee = new PrintStream(new OutputStream()
			{
				private final StringBuilder line = new StringBuilder();

				@Override
				public void write(int b)
				{
					// Every byte still reaches the previous stream, so output stays visible.
					out.write(b);
					if (b != '\n') {
						// Each byte becomes one char, so only single-byte characters come through
						// as printed.
						line.append((char) b);
						return;
					}
					// A line enters the list only at '\n'; text printed without a final newline is
					// never seen.
					synchronized (lines) {
						lines.add(line.toString());
					}
					line.setLength(0);
				}
			}, true);
			System.setOut(tee);
		}
		synchronized (lines) {
			return lines.size();
		}
	}

	/** The lines printed since this run started. */
	List<String> lines()
	{
		return linesSince(from);
	}

	static List<String> linesSince(int from)
	{
		synchronized (lines) {
			// Copied under the lock because the engine thread appends while tests read.
			return new ArrayList<String>(lines.subList(from, lines.size()));
		}
	}

	/** Idles the main looper until a line that starts with prefix is printed; returns it. */
	String await(final String prefix)
	{
		final String[] found = new String[1];
		idleUntil(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				for (String line : lines())
					if (line.startsWith(prefix)) {
						found[0] = line;
						return true;
					}
				return false;
			}
		}, "a line " + prefix);
		return found[0];
	}

	/** Idles the main looper until done holds, for 20 s at most. */
	static void idleUntil(BooleanSupplier done, String what)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// Runs what the engine thread posted; without this the engine stays blocked waiting on
			// the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs work posted together with the awaited line before the caller checks views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts a message to the engine thread of the running app (a script line `wait <message>` goes on). */
	static void post(int message)
	{
		NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, message, 0, 0, 0, 0);
	}

	/** Ends the app: message 18 to the engine thread, which then returns from AmpMain. */
	void quit()
	{
		// A finishing activity gets no quit message and nothing is awaited.
		if (!activity.isFinishing()) {
			post(18);
			await("engine: end thread=");
		}
	}
}
