/*
 * Runs window actions through AppRun scripts and checks both the engine's printed answers and the
 * Android views that the actions build under the desktop window. The tests cover window lifetime
 * and geometry, the window tree, edit boxes with the clipboard, focus and keyboard, keys, the
 * cursor, and touches sent on as messages. A window's handle is its view's hashCode, so child()
 * finds a view by scanning its parent's children. A script pauses at each "wait 1024" until the
 * test calls AppRun.post(1024), which lets a test look at views between steps. View changes land
 * on the UI thread after the answer line, hence the idleUntil waits.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.wnd.AMCursorView;
import com.jaltatra.mobile.amp.wnd.AMEdit;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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

	/** The value of a line `engine: window <a> -> 1 [<value>]`. */
	private int handle(String prefix)
	{
		// await returns the first matching line, so when several windows are created this gives
		// the first one's handle.
		String line = run.await(prefix);
		// Only lines with one value in the brackets parse; "[1 2]" would throw
		// NumberFormatException.
		return Integer.parseInt(line.substring(line.indexOf('[') + 1, line.indexOf(']')));
	}

	/** The values of every line `engine: window <a> -> 1 [<value>]` so far, in order. */
	private int[] values(String prefix)
	{
		// Reads the lines printed so far without waiting, so callers await a later line first or
		// poll this inside idleUntil.
		return run.lines().stream().filter(l -> l.startsWith(prefix))
				.mapToInt(l -> Integer.parseInt(l.substring(l.indexOf('[') + 1, l.indexOf(']')))).toArray();
	}

	private static AMWindow desktop()
	{
		return MobServiceApp.Instance().GetAWSDesktopWindow();
	}

	/** The child view of parent whose hash is the handle h, or null. */
	private static View child(ViewGroup parent, int h)
	{
		// Only direct children are searched, and the result is null when no child has that hash.
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i).hashCode() == h)
				return parent.getChildAt(i);
		return null;
	}

	@Test
	public void windowIsCreatedMovedHiddenShownAndDestroyed() throws IOException
	{
		// A top-level window at 10,20 sized 100x50; each wait 1024 splits the script so the view
		// can be checked between steps.
		run = AppRun.script("$w = window 1 i:0 i:10 i:20 i:100 i:50 l:0x50000000 l:0 i:0 i:0xFF00FF00 -> i",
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

		AppRun.post(1024);
		// The desktop's own offset is read at run time, so the expected rectangle holds wherever
		// the desktop sits.
		int[] origin = { desktop().x, desktop().y };
		// Action 6 answers in screen coordinates: left 30 and top 40 from the move, right
		// 30+120=150 and bottom 40+60=100, each plus the desktop origin.
		assertEquals("engine: window 6 -> 1 [" + (origin[0] + 30) + " " + (origin[1] + 40) + " " + (origin[0] + 150) + " "
				+ (origin[1] + 100) + "]", run.await("engine: window 6 "));
		// The answer line comes before the UI thread lays the view out again, so the view is
		// checked only once its width reaches 120.
		AppRun.idleUntil(() -> view.getWidth() == 120, "the move");
		assertEquals(30, view.getLeft());
		assertEquals(40, view.getTop());
		assertEquals(60, view.getHeight());

		AppRun.post(1024);
		// Action 20 with 0 ran just before and hid the window; 13 answers 0 for it.
		assertEquals("engine: window 13 -> 1 [0]", run.await("engine: window 13 "));
		AppRun.idleUntil(() -> view.getVisibility() != View.VISIBLE, "the hide");

		AppRun.post(1024);
		// After the next post, action 20 with 5 makes the window visible again and answers 0.
		run.await("engine: window 20 -> 1 [0]");
		AppRun.idleUntil(() -> view.getVisibility() == View.VISIBLE, "the show");

		AppRun.post(1024);
		// After action 2, action 12 answers `-> 0 [0]`; the view leaves the desktop once the UI
		// thread gets to it.
		assertEquals("engine: window 12 -> 0 [0]", run.await("engine: window 12 "));
		AppRun.idleUntil(() -> view.getParent() == null, "the destroy");
		assertNull(child(desktop().view, h));
	}

	@Test
	public void zOrderPointsAndParentsFollowTheWindowTree() throws IOException
	{
		// A at 10,10 on the desktop; B and C overlap inside A, C created last, so on top
		run = AppRun.script("$desk = window 7 -> i",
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
		// Action 0 is last in the script, so once it is printed, every answer before it is printed
		// too.
		run.await("engine: window 0 ");
		int[] h = values("engine: window 1 ");
		// The handles come in creation order: A, B, C.
		int a = h[0], b = h[1], c = h[2];
		assertEquals(0, desktop().x); // the desktop is at the screen's origin here
		assertEquals(0, desktop().y);
		// Expected answers in script order. Worked: 22 at screen 65,65 lies in both B (30..79) and
		// C (50..99), since A at 10,10 offsets both, and C answers as the topmost; 56 shifts B's
		// 1,2 by B's screen origin 30,30 to 31,32, and 57 maps it back; 55 at 200,5 in A is past
		// A's 200-pixel width, so it answers 0.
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
		// Walks all lines in order and compares each window answer except those of 1 and 7 with
		// the next expected one; at < want.length keeps extra lines from running past the array.
		int at = 0;
		for (String line : run.lines())
			if (at < want.length && line.startsWith("engine: window ") && !line.startsWith("engine: window 1 ")
					&& !line.startsWith("engine: window 7 "))
				assertEquals("engine: " + want[at++], line);
		// Every expected answer was seen.
		assertEquals(want.length, at);

		// the views follow: C moved to the desktop, A and B gone
		View cv = child(desktop().view, c);
		assertTrue(cv != null);
		assertNull(child(desktop().view, a));
		// Action 16 moved C to the desktop before action 2 destroyed A together with B inside it,
		// and C stays hidden from action 20 with 0.
		assertEquals(View.INVISIBLE, cv.getVisibility());
	}
	/** The edit box of an edit window view. */
	private static AMEdit edit(View window)
	{
		// The edit box is the first child of its window's view; the multi-line box of type 2 sits
		// in a FrameLayout instead, so this is not for it.
		return (AMEdit) ((ViewGroup) window).getChildAt(0);
	}

	private ClipboardManager clipboard()
	{
		return (ClipboardManager) run.activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Test
	public void editBoxTextSelectionAndClipboard() throws IOException
	{
		// Worked: selecting 0..5 and copying takes "Hello"; the caret goes to 11, and the paste
		// gives "Hello worldHello", 16 characters, so the last two numbers of action 50 are both
		// 16.
		run = AppRun.script("$e = window 1 i:0 i:10 i:10 i:200 i:40 l:0x10000000 l:0 i:1 i:0 -> i",
				"window 32 $e s:\"Hello world\" -> i",
				"window 33 $e i:0 i:5 -> i", "window 35 $e -> i",
				"window 33 $e i:11 i:11 -> i", "window 36 $e -> i", "window 0 -> i",
				"window 50 $e -> iiis", "window 50 $e -> iiis",
				"window 33 $e i:0 i:-1 -> i", "window 37 $e -> i",
				"window 47 $e i:0 i:1 -> i",
				"$m = window 1 i:0 i:10 i:60 i:100 i:50 l:0x10000000 l:0 i:2 i:0 -> i",
				"window 15 $m i:10 i:60 i:150 i:80 i:1 -> i", "window 0 -> i",
				"wait 1024",
				"window 156 s:\"from the engine\" -> i", "window 36 $e -> i", "window 0 -> i");
		int h = handle("engine: window 1 ");
		AMEdit edit = edit(child(desktop().view, h));
		// The edit box reports its own window's view as its parent view.
		assertSame(edit.getParentView(), child(desktop().view, h));

		// copy then paste at the end; the status reports text and selection once
		assertEquals("engine: window 50 -> 1 [5 16 16 \"Hello worldHello\"]", run.await("engine: window 50 "));
		assertTrue(run.lines().contains("engine: window 50 -> 1 [0 16 16 \"Hello worldHello\"]"));
		// the paste told the parent window: WM_COMMAND with the edit window's handle
		assertTrue(run.lines().contains("engine: message 273 thread=" + JaltatraActivity.mThreadId + " hwnd="
				+ desktop().view.hashCode() + " w=" + (0x3000000 | (h & 0xFFFF)) + " l=" + h));

		// all selected and cut
		AppRun.idleUntil(() -> values("engine: window 0 ").length == 2, "the cut");
		assertEquals("", edit.getText().toString());
		assertEquals("Hello worldHello", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
		// aligned text is padded inside the box; the box stays at its window's origin
		AppRun.idleUntil(() -> edit.getPaddingLeft() == 3 && !edit.isLayoutRequested(), "the alignment");
		assertEquals(0, edit.getLeft());
		// a multi-line edit box sits in a FrameLayout and fills its window after a move
		ViewGroup frame = (ViewGroup) ((ViewGroup) child(desktop().view, values("engine: window 1 ")[1])).getChildAt(0);
		// Action 15 moved $m to 150x80, and the box inside follows after layout.
		AppRun.idleUntil(() -> frame.getChildAt(0).getWidth() == 150, "the edit box to follow");
		assertEquals(80, frame.getChildAt(0).getHeight());

		// text put on the clipboard by the engine, pasted
		AppRun.post(1024);
		run.await("engine: window 36 ");
		AppRun.idleUntil(() -> edit.getText().toString().equals("from the engine"), "the paste");
	}

	@Test
	public void focusGoesToTheEditBoxAndItsKeyboard() throws IOException
	{
		run = AppRun.script("$a = window 1 i:0 i:10 i:10 i:200 i:40 l:0x10000000 l:0 i:1 i:0 -> i",
				"$b = window 1 i:0 i:10 i:60 i:200 i:40 l:0x10000000 l:0 i:1 i:0 -> i",
				"window 43 $a -> i", "window 0 -> i", "wait 1024",
				"window 43 $b -> i", "window 0 -> i", "wait 1024",
				"window 44 $b -> i", "window 0 -> i");
		run.await("engine: window 0 ");
		int[] h = values("engine: window 1 ");
		AMEdit a = edit(child(desktop().view, h[0])), b = edit(child(desktop().view, h[1]));
		InputMethodManager imm = (InputMethodManager) run.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		String focus = "engine: focus thread=" + JaltatraActivity.mThreadId + " hwnd=";
		// Action 43 on $a makes the first focus line carry A's handle and shows the soft keyboard.
		assertEquals(focus + h[0], run.await("engine: focus "));
		assertTrue(a.hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());

		AppRun.post(1024);
		// After the post, action 43 on $b moves focus, and the focus line carries B's handle.
		run.await(focus + h[1]);
		assertTrue(b.hasFocus());
		assertFalse(a.hasFocus());

		AppRun.post(1024);
		run.await("engine: window 44 ");
		// Action 44 hides the keyboard, which happens on the UI thread after the answer.
		AppRun.idleUntil(() -> !shadowOf(imm).isSoftInputVisible(), "the keyboard to hide");
	}

	/** A key pressed and let go, as the activity's window hands it on. */
	private void press(int key)
	{
		// Going through the activity rather than the edit box makes the key take the same path as
		// a real key press.
		run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void typedKeysEditAfterReadOnlyAndTypeChangesAndPasswordsStayOutOfTheLog() throws IOException
	{
		// read-only and back; a maximum length, upper case, normal, upper case again; a password
		run = AppRun.script("$e = window 1 i:0 i:10 i:10 i:200 i:40 l:0x10000000 l:0 i:1 i:0 -> i",
				"window 46 $e i:1 -> i", "window 46 $e i:0 -> i", "window 45 $e i:10 -> i",
				"window 52 $e i:1 -> i", "window 52 $e i:0 -> i", "window 52 $e i:1 -> i",
				"window 51 $e i:1 -> i", "window 43 $e -> i", "window 0 -> i");
		run.await("engine: window 0 ");
		AMEdit edit = edit(child(desktop().view, handle("engine: window 1 ")));
		press(KeyEvent.KEYCODE_A);
		// Upper case is the last type the script set, so KEYCODE_A types "A".
		assertEquals("A", edit.getText().toString());
		// With the password type set, the edit box's log tag must show no key events, so typed
		// text stays out of it.
		assertFalse(ShadowLog.getLogsForTag(AMEdit.EDITTAG).toString().contains("KeyEvent__"));
	}

	@Test
	public void maskEditClearKeepsTheRestAndBackIsNoBackspace() throws IOException
	{
		run = AppRun.script("$m = window 1 i:0 i:10 i:10 i:200 i:40 l:0x10000000 l:0 i:3 i:0 -> i",
				"window 32 $m s:\"12345\" -> i", "window 33 $m i:1 i:3 -> i", "window 49 $m -> i",
				"window 43 $m -> i", "window 0 -> i");
		run.await("engine: window 0 ");
		int h = handle("engine: window 1 ");
		assertEquals("145", edit(child(desktop().view, h)).getText().toString());
		// Back goes to the activity, which ends the engine thread.
		press(KeyEvent.KEYCODE_BACK);
		run.await("engine: end thread=" + JaltatraActivity.mThreadId + " message=1334");
		// Back must not also reach the box as this key message.
		assertFalse(run.lines().contains("engine: message 257 thread=" + JaltatraActivity.mThreadId + " hwnd=" + h + " w=8 l=0"));
	}

	@Test
	public void cursorShowsTheWaitDialogOrAnImageAtThePoint() throws IOException
	{
		// a 16x16 GDI bitmap (CreateBitmap: hDC, handle, width, height) as the cursor image
		run = AppRun.script("gdi 5 i:1 i:0x20000000 i:16 i:16 -> i",
				"window 71 i:1 i:0 i:0 i:0 -> i", "window 0 -> i", "wait 1024",
				"window 71 i:2 i:0x20000000 i:100 i:120 -> i", "window 0 -> i", "wait 1024",
				"window 71 i:0 i:0 i:0 i:0 -> i", "window 0 -> i");
		run.await("engine: window 0 ");
		AppRun.idleUntil(() -> true, "");
		assertTrue(MobServiceApp.Instance().waitCursorView.isShowing());

		AppRun.post(1024);
		AppRun.idleUntil(() -> values("engine: window 0 ").length == 2, "the image cursor");
		// Showing the image cursor clears waitCursorView, so the field is null rather than holding
		// a hidden dialog.
		assertNull(MobServiceApp.Instance().waitCursorView);
		// The cursor view is added last, so it is the desktop's last child.
		final View cursor = desktop().view.getChildAt(desktop().view.getChildCount() - 1);
		assertTrue(cursor instanceof AMCursorView);
		AppRun.idleUntil(() -> cursor.getWidth() == 16, "the cursor's layout");
		// It is placed at the point 100,120 given to action 71, with the bitmap's 16x16 size.
		assertEquals(100, cursor.getLeft());
		assertEquals(120, cursor.getTop());
		assertEquals(View.VISIBLE, cursor.getVisibility());

		AppRun.post(1024);
		AppRun.idleUntil(() -> values("engine: window 0 ").length == 3, "the hide");
		// Action 71 with 0 hides the cursor but keeps the view.
		assertEquals(View.INVISIBLE, cursor.getVisibility());
	}
	/**
	 * The event time is shared by all tests and raised by 20 per event, so each event is later
	 * than the one before; the down time stays 1000.
	 */
	private static long time = 1000;

	/** A touch event with one pointer per (x, y) pair. */
	private static MotionEvent event(int action, float... xy)
	{
		// Pairs: event(ACTION_MOVE, 0, 0, 250, 250) gives two pointers, ids 0 and 1, at (0,0) and
		// (250,250); an odd last value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 20;
		// The arguments after the coordinates set metaState and buttonState 0, x and y precision
		// 1, device id and edge flags 0, a touchscreen source and flags 0.
		return MotionEvent.obtain(1000, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchesReachTheEngineAsMouseMessagesToTheCapturingWindow() throws IOException
	{
		run = AppRun.script("$a = window 1 i:0 i:10 i:10 i:100 i:100 l:0x10000000 l:0 i:0 i:0 -> i",
				"$b = window 1 i:0 i:150 i:10 i:100 i:100 l:0x10000000 l:0 i:0 i:0 -> i",
				"$e = window 1 $a i:10 i:50 i:80 i:30 l:0x10000000 l:0 i:1 i:0 -> i",
				"window 0 -> i");
		run.await("engine: window 0 ");
		int[] h = values("engine: window 1 ");
		View a = child(desktop().view, h[0]), b = child(desktop().view, h[1]);
		AMEdit edit = edit(child((ViewGroup) a, h[2]));
		// Waits until B sits at 150 and the edit box is laid out, because the coordinates below
		// depend on layout.
		AppRun.idleUntil(() -> b.getLeft() == 150 && edit.getWidth() == 80, "the layout");
		String to = "engine: message %d thread=" + JaltatraActivity.mThreadId + " hwnd=%d w=%d l=%d";
		// Lines from here on are only those these touches cause.
		int from = run.lines().size();

		// down on A; a move and the up that reach B go to A, which holds the capture, in A's pixels
		a.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 5));
		b.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 1, 2));
		b.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 3, 4));
		// the capture is over: B gets the next down
		b.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 3, 4));
		b.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 3, 4));
		// an edit box's touch goes to its window
		edit.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 6));
		edit.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 6));
		// Worked: the move on B at 1,2 goes to A in A's pixels, x 1+150-10=141 and y 2+10-10=2, so
		// l=2<<16|141; the up at 3,4 gives 143,4. l packs y in the high 16 bits and x in the low
		// 16, w is 1 with the finger down and 0 on up, and the edit box's touches at 5,6 go to its
		// window h[2] unchanged.
		assertEquals(Arrays.asList(String.format(to, 513, h[0], 1, 5 << 16 | 10), String.format(to, 512, h[0], 1, 2 << 16 | 141),
				String.format(to, 514, h[0], 0, 4 << 16 | 143), String.format(to, 513, h[1], 1, 4 << 16 | 3),
				String.format(to, 514, h[1], 0, 4 << 16 | 3), String.format(to, 513, h[2], 1, 6 << 16 | 5),
				String.format(to, 514, h[2], 0, 6 << 16 | 5)),
				run.lines().subList(from, run.lines().size()));

		// a pinch on B: begin, a spread, end; no mouse moves while two fingers are down
		from = run.lines().size();
		b.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 20));
		b.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 20, 20, 220, 220));
		b.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 250, 250));
		b.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, -20, -20, 280, 280));
		b.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -20, -20, 280, 280));
		b.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
		List<String> pinch = run.lines().subList(from, run.lines().size());
		assertEquals(String.format(to, 513, h[1], 1, 20 << 16 | 20), pinch.get(0));
		assertEquals(String.format(to, 66319, h[1], 0, 0), pinch.get(1));
		// Only the part up to w= is compared, so the spread's values are not fixed by this test.
		assertTrue(pinch.get(2), pinch.get(2).startsWith(String.format(to, 66317, h[1], 0, 0).replace(" w=0 l=0", " w=")));
		// The end message comes just before the final up and has w=1.
		assertEquals(String.format(to, 66318, h[1], 1, 0), pinch.get(pinch.size() - 2));
		assertEquals(String.format(to, 514, h[1], 0, 10 << 16 | 10), pinch.get(pinch.size() - 1));
		// No move messages appear during the pinch, though the first finger moved.
		assertFalse(pinch.toString().contains("message 512 "));
	}
}
