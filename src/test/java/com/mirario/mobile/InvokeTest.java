/*
 * Tests of calls between the engine and Java, driven by AppRun apps or scripts. Each test waits
 * for printed "engine: invoke " (or message and loadlib) lines and compares them with the expected
 * result, error code and message, in printed order. Object hashes are cut to "@" so lines compare
 * across runs. Echo is a class the script calls reflectively to show how its arguments arrive.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatra.mobile.amp.JaltatraActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plugin results to the engine, Java calls from the engine (InvokeNativeAPI) and dex libraries. */
@RunWith(RobolectricTestRunner.class)
public class InvokeTest
{
	/**
	 * The test API class. Its counterpart with "2" appended is the second class the scripts call.
	 */
	private static final String API = "com.jaltatra.mobile.amp.test.TestInvokeNativeAPI";

	/** A com. class with a three-argument method: tells what its arguments arrived as. */
	public static class Echo
	{
		/**
		 * Reports whether args arrived as a JSONArray or as text, and what became of cb.
		 */
		public static String take(String action, Object args, Object cb)
		{
			return action + " " + (args instanceof JSONArray ? "JSONArray " : "String ") + args + " " + cb;
		}
	}

	private AppRun run;

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
	}

	/** The first n lines that start with prefix, once printed; object hashes cut to "@". */
	private List<String> lines(final String prefix, final int n)
	{
		// Waits until n matching lines exist, then returns only the first n. Later lines would
		// otherwise shift the expected list.
		AppRun.idleUntil(() -> printed(prefix).size() >= n, n + " lines " + prefix);
		return printed(prefix).subList(0, n);
	}

	private List<String> printed(String prefix)
	{
		// "@" followed by hex digits becomes a bare "@", so printed objects compare without their
		// hashes.
		return run.lines().stream().filter(l -> l.startsWith(prefix)).map(l -> l.replaceAll("@[0-9a-f]+", "@"))
				.collect(Collectors.toList());
	}

	@Test
	public void pluginResultReachesTheEngineThreadAndIsDroppedWithoutOne()
	{
		run = AppRun.start("stubs/engine/apps/pluginresult.txt");
		// Waits for the three sendPluginResultEx calls of the app. Only two of them show up below
		// as message 5681, with callbacks Signal1 and Signal3.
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
		// o is the printed result of a created API2 object once its hash is cut.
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
		// A missing dex answers -1. The same library loaded twice answers 1 each time.
		assertEquals(Arrays.asList("engine: loadlib stubs/engine/apps/nosuch.dex -> -1",
				"engine: loadlib " + lib + " -> 1", "engine: loadlib " + lib + " -> 1"), printed("engine: loadlib "));
	}

	@Test
	public void argumentsMatchByBoxedPrimitivePackageNullListAndConstructorCount() throws IOException
	{
		run = AppRun.script("invoke static " + API + " FunTestb7 f:1.5\n"
				+ "invoke static " + API + " FunTestb6 5\n"
				+ "invoke static " + API + " FunTestb9 7\n"
				+ "$o = invoke static " + API + "2 EonCreate\n"
				+ "invoke object $o FunTestc20 null 5\n"
				+ "invoke static " + API + "2 EonCreate s:\"a\" 5\n"
				+ "$list = invoke static java.util.ArrayList EonCreate\n"
				+ "invoke object $list add 11\n"
				+ "invoke static " + API + "2 FunTest26 $list\n");
		List<String> got = lines("engine: invoke ", 9);
		// a boxed argument meets its own primitive only: an Integer is no long
		assertEquals("engine: invoke static " + API + " FunTestb7 -> 1.5 error=0", got.get(0));
		assertEquals("engine: invoke static " + API + " FunTestb6 -> null error=-3 msg=\"Incorrect parameter type in the function.\"", got.get(1));
		// a class of the parameter's package passes the match, and the call itself rejects it
		assertEquals("engine: invoke static " + API + " FunTestb9 -> null error=-91 msg=\"java.lang.IllegalArgumentException: argument type mismatch\"", got.get(2));
		// null passes an object parameter
		assertEquals("engine: invoke object $o FunTestc20 -> null error=0", got.get(4));
		// a constructor is chosen by its argument count and called with its declared types
		assertTrue(got.get(5), got.get(5).startsWith("engine: invoke static " + API + "2 EonCreate -> null error=-20 msg=\"java.lang.IllegalArgumentException"));
		// a list meets an array parameter
		assertEquals("engine: invoke static " + API + "2 FunTest26 -> 26 error=0", got.get(8));
	}

	@Test
	public void reflectionFailuresAnswerTheirErrorCodes() throws IOException
	{
		run = AppRun.script("invoke static com.jaltatra.mobile.amp.runtime.MobServiceApp EonCreate\n"
				+ "invoke static java.net.URI EonCreate s:\"a b\"\n"
				+ "invoke static no.such.Clazz EonCreate\n"
				+ "invoke static java.lang.Number EonCreate\n"
				+ "$o = invoke static " + API + "2 EonCreate\n"
				+ "invoke set $o y1 s:\"a\"\n"
				+ "invoke static " + API + "2 FunTest2 7\n"
				+ "invoke static " + API + "2 FunTest33 2\n"
				+ "invoke static " + API + "2 FunTest33 3\n"
				+ "invoke set $o s9 null\n"
				+ "invoke get $o s9\n");
		List<String> got = lines("engine: invoke ", 11);
		// codes[i] matches script line i. Index 4 is the line that creates $o and has no error, so
		// it is skipped.
		String[] codes = { "-11 msg=\"java.lang.IllegalAccessException", "-12 msg=\"java.lang.reflect.InvocationTargetException\"",
				"-13 msg=\"java.lang.ClassNotFoundException: no.such.Clazz\"", "-14 msg=\"java.lang.InstantiationException\"", "",
				"-20 msg=\"java.lang.IllegalArgumentException", "-91 msg=\"java.lang.IllegalArgumentException: object is not an instance",
				"-99 msg=\"java.lang.reflect.InvocationTargetException\"" };
		// contains() lets messages with longer tails still match their code and start.
		for (int i = 0; i < codes.length; i++)
			if (i != 4)
				assertTrue(got.get(i), got.get(i).contains("-> null error=" + codes[i]));
		// a null return or field value is no error
		assertEquals("engine: invoke static " + API + "2 FunTest33 -> null error=0", got.get(8));
		assertEquals(Arrays.asList("engine: invoke set $o s9 -> null error=0", "engine: invoke get $o s9 -> null error=0"), got.subList(9, 11));
	}

	@Test
	public void pluginStyleCallsTurnTheirTextArgumentIntoAJSONArray() throws IOException
	{
		String echo = "com.mirario.mobile.InvokeTest$Echo";
		// The static call passes its arguments unchanged, while calls on the object $e get the
		// text turned into a JSONArray and the third argument nulled.
		run = AppRun.script("$e = invoke static " + echo + " EonCreate\n"
				+ "invoke static " + echo + " take s:\"a\" s:\"[1,2]\" 5\n"
				+ "invoke object $e take s:\"a\" s:\"[1,2]\" 5\n"
				+ "invoke object $e take s:\"a\" s:\"{a:1,b:2}{c:3}\" 5\n"
				+ "invoke object $e take s:\"a\" s:\"x{00:11:22:33:44:55,y,k:v}\" 5\n");
		List<String> got = lines("engine: invoke ", 5);
		// only an object of an org. or com. class gets it, and its third argument becomes null
		assertEquals("engine: invoke static " + echo + " take -> \"a String [1,2] 5\" error=0", got.get(1));
		assertEquals("engine: invoke object $e take -> \"a JSONArray [1,2] null\" error=0", got.get(2));
		// text that is no JSON array: each {...} an object of text values; a MAC address or a bare word an item
		assertEquals("engine: invoke object $e take -> \"a JSONArray [{\"a\":\"1\",\"b\":\"2\"},{\"c\":\"3\"}] null\" error=0", got.get(3));
		assertEquals("engine: invoke object $e take -> \"a JSONArray [\"00:11:22:33:44:55\",\"y\",{\"k\":\"v\"}] null\" error=0", got.get(4));
	}
}
