/*
 * Drives the test-case screens end to end under Robolectric. The category list starts the case
 * list with the chosen category as an extra, the case list starts the case screen, and the case
 * screen's button starts JaltatraActivity, whose engine run is then checked through its log lines.
 * JaltatraActivity.pTestCaseProc is static and set by the case screen, so it would carry over from
 * one test to the next unless reset after each.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.test.TestCaseActivity;
import com.jaltatra.mobile.amp.test.TestCaseListActivity;
import com.jaltatra.mobile.amp.test.TestCatogaryActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The test screens: the engine's test cases listed, one chosen and run by JaltatraActivity. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest
{
	@After
	public void noTestCase()
	{
		// Reset after every test, so the static case number one test's case screen sets cannot
		// leak into the next test, which expects 0 for an unknown case.
		JaltatraActivity.pTestCaseProc = 0;
	}

	@Test
	public void chosenTestCaseRunsOnTheEngineAndBackEndsIt()
	{
		TestCatogaryActivity categories = Robolectric.buildActivity(TestCatogaryActivity.class).setup().get();
		ListView list = categories.getListView();
		// Two categories are listed, and the click picks the first row whose text contains
		// "Window".
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).clickFirstItemContainingText("Window");
		Intent next = shadowOf(categories).getNextStartedActivity();
		assertEquals("Window", next.getStringExtra(TestCaseListActivity.EXTRA_CATEGORY));

		TestCaseListActivity cases = Robolectric.buildActivity(TestCaseListActivity.class, next).setup().get();
		shadowOf(cases.getListView()).clickFirstItemContainingText("DesktopHandle");
		next = shadowOf(cases).getNextStartedActivity();

		TestCaseActivity testCase = Robolectric.buildActivity(TestCaseActivity.class, next).setup().get();
		assertEquals("Reads the desktop window handle (window action 7).", testCase.strTestCaseDescription);
		// Opening the case screen sets the static case number before anything runs; 2 is the
		// number the engine later prints as test=2.
		assertEquals(2, JaltatraActivity.pTestCaseProc);
		Button run = findButton(testCase);
		// Marks the log position before the run, so each await below only sees lines printed from
		// here on.
		int from = AppRun.mark();
		assertTrue(run.performClick());
		next = shadowOf(testCase).getNextStartedActivity();
		assertEquals(JaltatraActivity.class.getName(), next.getComponent().getClassName());

		Robolectric.buildActivity(JaltatraActivity.class, next).setup();
		// test=2 is the case number set by the case screen, so this line shows the engine started
		// with the chosen case.
		await(from, "engine: ampmain device=104 test=2 ");
		// Only the prefix is compared, because the bracketed handle differs from run to run.
		assertTrue(await(from, "engine: window 7 ").startsWith("engine: window 7 -> 1 ["));
		testCase.onBackPressed();
		// Back is pressed on the case screen, not on JaltatraActivity, and it still ends the
		// engine thread started from it.
		assertEquals("engine: end thread=" + JaltatraActivity.mThreadId + " message=18", await(from, "engine: end "));
	}

	@Test
	public void anUnknownCaseShowsItsDialogAndNoRunButton()
	{
		Robolectric.buildActivity(TestCatogaryActivity.class).setup();
		// an unknown category lists nothing
		Intent none = new Intent().putExtra(TestCaseListActivity.EXTRA_CATEGORY, "NoSuchCategory");
		assertEquals(0, Robolectric.buildActivity(TestCaseListActivity.class, none).setup().get().getListView().getCount());
		Intent intent = new Intent().putExtra(TestCaseActivity.EXTRA_CATEGORY, "Window")
				.putExtra(TestCaseActivity.EXTRA_TESTCASE, "NoSuchCase");
		TestCaseActivity testCase = Robolectric.buildActivity(TestCaseActivity.class, intent).setup().get();
		// the test screen's own dialog (a Cordova page of an earlier start may show one of its own)
		AlertDialog dialog = null;
		// The shown dialogs may include ones from earlier activities in the same run, so the one
		// whose wrapped base context is this activity is picked; if none matches, dialog stays
		// null and the next line throws.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (((ContextWrapper) shown.getContext()).getBaseContext() == testCase)
				dialog = (AlertDialog) shown;
		assertTrue(dialog.isShowing());
		assertEquals("info", shadowOf(dialog).getTitle().toString());
		assertEquals("unknown testcase [NoSuchCase].", shadowOf(dialog).getMessage().toString());
		List<Button> buttons = new java.util.ArrayList<Button>();
		collect(testCase.getWindow().getDecorView(), buttons);
		assertEquals(0, buttons.size());
		// An unknown case never sets the case number, so it keeps the 0 left by the @After reset.
		assertEquals(0, JaltatraActivity.pTestCaseProc);
	}

	/**
	 * Returns the first Button met in a depth-first walk from the decor view; with no button at
	 * all, get(0) throws IndexOutOfBoundsException.
	 */
	private static Button findButton(TestCaseActivity activity)
	{
		List<Button> found = new java.util.ArrayList<Button>();
		collect(activity.getWindow().getDecorView(), found);
		return found.get(0);
	}

	/**
	 * Pre-order walk: each view is added before its children, so buttons come out in layout order.
	 */
	private static void collect(android.view.View view, List<Button> found)
	{
		if (view instanceof Button)
			found.add((Button) view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				collect(((android.view.ViewGroup) view).getChildAt(i), found);
	}

	private static String await(final int from, final String prefix)
	{
		// A one-element array, because the lambda can only capture effectively final locals; it
		// ends up holding the first matching line since from.
		final String[] found = new String[1];
		AppRun.idleUntil(() -> {
			for (String line : AppRun.linesSince(from))
				if (line.startsWith(prefix)) {
					found[0] = line;
					return true;
				}
			// With no matching line yet, idleUntil keeps idling and asks again.
			return false;
		}, "a line " + prefix);
		return found[0];
	}
}
