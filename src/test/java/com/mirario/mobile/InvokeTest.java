package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatra.mobile.amp.JaltatraActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plugin results to the engine, Java calls from the engine (InvokeNativeAPI) and dex libraries. */
@RunWith(RobolectricTestRunner.class)
public class InvokeTest
{
	private static final String API = "com.jaltatra.mobile.amp.test.TestInvokeNativeAPI";

	private AppRun run;

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
	}

	private static AppRun start(String lines) throws IOException
	{
		File script = File.createTempFile("invoke", ".txt");
		script.deleteOnExit();
		Files.write(script.toPath(), lines.getBytes());
		return AppRun.start(script.getPath());
	}

	/** The first n lines that start with prefix, once printed; object hashes cut to "@". */
	private List<String> lines(final String prefix, final int n)
	{
		AppRun.idleUntil(() -> printed(prefix).size() >= n, n + " lines " + prefix);
		return printed(prefix).subList(0, n);
	}

	private List<String> printed(String prefix)
	{
		return run.lines().stream().filter(l -> l.startsWith(prefix)).map(l -> l.replaceAll("@[0-9a-f]+", "@"))
				.collect(Collectors.toList());
	}

	@Test
	public void pluginResultReachesTheEngineThreadAndIsDroppedWithoutOne()
	{
		run = AppRun.start("stubs/engine/apps/pluginresult.txt");
		lines("engine: invoke static com.jaltatra.mobile.amp.JaltatraActivity sendPluginResultEx -> null error=0", 3);
		String to = "engine: message 5681 thread=" + JaltatraActivity.threadId + " hwnd=0 w=0 l=0 s=\"callbackId:";
		assertEquals(Arrays.asList(to + "Signal1;jsinst:0;status:OK;messageType:String;encodedMessage:\"OK\"\"",
				to + "Signal3;jsinst:1;status:OK;messageType:String;encodedMessage:\"OK\"\""),
				printed("engine: message 5681 "));
	}

	@Test
	public void javaCallsReachMethodsFieldsAndConstructors()
	{
		run = AppRun.start("stubs/engine/apps/invoke.txt");
		String s = "engine: invoke static " + API, o = API + "2@ error=0";
		assertEquals(Arrays.asList(s + " FunTest1 -> 10 error=0",
				s + " FunTest1 -> 11 error=0",
				s + "2 FunTest1 -> 21 error=0",
				s + "2 EonCreate -> " + o,
				s + "2 EonCreate -> " + o,
				"engine: invoke object $o FunTest2 -> 22 error=0",
				"engine: invoke object $o FunTest1 -> 12 error=0",
				"engine: invoke object $o2 FunTestc20 -> " + o,
				"engine: invoke get $o x1 -> 2101 error=0",
				"engine: invoke get $o s9 -> \"abc\" error=0",
				"engine: invoke set $o y1 -> 5 error=0",
				"engine: invoke get $o y1 -> 5 error=0",
				s + "2::class - -> class " + API + "2 error=0",
				"engine: invoke get $k z1 -> 301 error=0",
				"engine: invoke set $k z1 -> 9 error=0",
				"engine: invoke static $k FunTest1 -> 21 error=0",
				"engine: invoke set $k z1 -> 301 error=0",
				"engine: invoke destroy $o - -> null error=0",
				"engine: invoke object $o NoSuch -> null error=-1 msg=\"Failed to find the function.\"",
				"engine: invoke object $o FunTest2 -> null error=-2 msg=\"Incorrect number of parameters in the function.\"",
				s + " FunTestb5 -> null error=-3 msg=\"Incorrect parameter type in the function.\"",
				"engine: invoke get $o x4 -> null error=-16 msg=\"java.lang.NoSuchFieldException: x4\""),
				lines("engine: invoke ", 22));
	}

	@Test
	public void dexLibraryIsKeptUntilUnloadedAndAskedForClassesTheAppLacks()
	{
		run = AppRun.start("stubs/engine/apps/loadlib.txt");
		String lib = "stubs/engine/apps/loadlib.txt", m = "engine: invoke static com.jaltatra.mobile.amp.runtime.MobServiceApp ";
		assertEquals(Arrays.asList("engine: invoke static com.example.lib.Only EonCreate -> null error=-13"
						+ " msg=\"java.lang.ClassNotFoundException: com.example.lib.Only\"",
				m + "LoadClass -> class " + API + " error=0",
				m + "EonUnloadLib -> 1 error=0",
				m + "LoadClass -> null error=0"),
				lines("engine: invoke ", 4));
		assertEquals(Arrays.asList("engine: loadlib stubs/engine/apps/nosuch.dex -> -1",
				"engine: loadlib " + lib + " -> 1", "engine: loadlib " + lib + " -> 1"), printed("engine: loadlib "));
	}
}
