/*
 * Tests that drive the GDI actions through AppRun scripts and check what comes back. gdi()
 * collects the script's GDI lines, starts the run, waits for the same number of printed "engine:
 * gdi " replies, and pairs the i-th reply with the i-th GDI line to check its `#=` expectation.
 * Tests that draw in the desktop window also render its view into a bitmap with screen() and check
 * pixels directly or with count(). The field run is shared by each test and quit(), which stops it
 * after every test.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GDI jobs (GdiActionProvider, ActionDispatch type 1) as the engine stand-in calls them from an
 * app script. A script line may end in `#= <ret> [<values>]`: what the engine must print for it
 * (a trailing * compares the start only). Handles: DC 0x1..., memory bitmap 0x2..., font 0x4...,
 * region 0x6..., image 0x9... Drawing actions are queued on the GDI thread: 62 (SyncWait) comes
 * before reading pixels back.
 */
@RunWith(RobolectricTestRunner.class)
public class GdiTest
{
	/**
	 * ARGB colours as ints. In replies the same values print as signed decimals, so WHITE appears
	 * as -1 and RED as -65536.
	 */
	private static final int WHITE = 0xFFFFFFFF, RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

	/**
	 * Set by gdi() in every test here. quit() reads it after the test.
	 */
	private AppRun run;

	@After
	public void quit()
	{
		// A test that fails before gdi() has started a run leaves run null.
		if (run != null)
			run.quit();
	}

	/** Runs the script, checks its expectations and returns the replies of its GDI lines. */
	private List<String> gdi(String script) throws IOException
	{
		// Only trimmed lines of the form "gdi ..." or "$name = gdi ..." count. Comment lines and
		// "window" lines are skipped, so index i lines up with the i-th GDI reply, provided each
		// GDI line prints exactly one reply in order.
		final List<String> lines = new ArrayList<String>();
		for (String line : script.split("\n"))
			if (line.trim().matches("(\\$\\w+ = )?gdi .*"))
				lines.add(line.trim());
		run = AppRun.script(script);
		// Waits for at least as many replies as GDI lines. The text names what was awaited if the
		// wait gives up.
		AppRun.idleUntil(() -> replies().size() >= lines.size(), lines.size() + " GDI replies");
		List<String> replies = replies();
		StringBuilder wrong = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			int at = lines.get(i).indexOf("#=");
			// Lines without `#=` still take up a reply slot; they just go unchecked.
			if (at < 0)
				continue;
			// Takes the text after "#=" and drops any further "#" note. For example, "#= 1
			// [-65536]      # red" becomes "1 [-65536]".
			String want = lines.get(i).substring(at + 2).replaceAll("#.*", "").trim();
			// Strips a leading number and " -> " from the reply, so only the result part is
			// compared.
			String got = replies.get(i).replaceFirst("^\\d+ -> ", "");
			// A want ending in "*" is a prefix match. "1 [android.graphics.Bitmap@*" therefore
			// accepts any object hash.
			if (want.endsWith("*") ? !got.startsWith(want.substring(0, want.length() - 1)) : !got.equals(want))
				wrong.append("\n").append(lines.get(i)).append("\n    got ").append(got);
		}
		// Every mismatch is gathered first, so a single failure lists each wrong line with what it
		// got.
		assertEquals("", wrong.toString());
		// The returned replies are in GDI-line order, including the unchecked ones. Callers read
		// them by that index.
		return replies;
	}

	private List<String> replies()
	{
		List<String> r = new ArrayList<String>();
		for (String line : run.lines())
			if (line.startsWith("engine: gdi "))
				r.add(line.substring("engine: gdi ".length()));
		return r;
	}

	/** The desktop window as drawn once the point x,y shows colour. */
	private static Bitmap screen(final int x, final int y, final int colour)
	{
		// The view of the app's desktop window, which the window tests draw into through a DC made
		// from `window 7`.
		final View view = MobServiceApp.Instance().GetAWSDesktopWindow().view;
		// Fixed at 320 by 470, so every point probed afterwards must lie inside it.
		final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// Drawing is queued, so the view is redrawn into the bitmap on each check until the probe
		// pixel shows the expected colour.
		AppRun.idleUntil(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				view.draw(new Canvas(screen));
				return screen.getPixel(x, y) == colour;
			}
		}, "the window painted");
		return screen;
	}

	/** How many pixels of the rectangle have the colour. */
	private static int count(Bitmap b, int left, int top, int right, int bottom, int colour)
	{
		// Right and bottom are exclusive. For example, 240..320 by 10..40 covers 80 times 30
		// pixels.
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (b.getPixel(x, y) == colour)
					n++;
		return n;
	}

	@Test
	public void regionsAreCreatedCombinedOffsetHitTestedDrawnAndClip() throws IOException
	{
		// CombineRgn mode 1 of rectangle 10..50 and triangle 0..40 gives box 10..30. Modes 2, 3
		// and 4 give the union, the xor and the difference, and mode 5 copies the ellipse. After
		// OffsetRgn by 5, the clip lets the red fill reach only 15..55. So (30,30) is red, (5,20)
		// keeps the ellipse's blue, and (3,3) and (60,60) stay white.
		gdi("""
				gdi 17 i:0x60000000 i:10 i:10 i:50 i:50
				gdi 15 i:0x60000001 f:0 f:0 f:40 f:40
				gdi 16 i:0x60000002 i:3 f:0 f:0 f:40 f:0 f:0 f:40 i:1
				gdi 18 i:0x60000003 f:0 f:0 f:40 f:40 f:10 f:10
				gdi 17 i:0x60000004 i:0 i:0 i:0 i:0
				# GetRgnBox: box and type (1 empty, 2 rectangle, 3 complex)
				gdi 21 i:0x60000000 -> f f f f i   #= 1 [10 10 50 50 2]
				gdi 21 i:0x60000001 -> f f f f i   #= 1 [0 0 40 40 3]
				gdi 21 i:0x60000002 -> f f f f i   #= 1 [0 0 40 40 3]
				gdi 21 i:0x60000004 -> f f f f i   #= 1 [0 0 0 0 1]
				# PtInRegion, RectInRegion
				gdi 23 i:0x60000001 i:20 i:20 -> i   #= 1 [1]
				gdi 23 i:0x60000001 i:3 i:3 -> i     #= 1 [0]
				gdi 23 i:0x60000002 i:5 i:30 -> i    #= 1 [1]
				gdi 23 i:0x60000002 i:30 i:30 -> i   #= 1 [0]
				gdi 23 i:0x60000003 i:1 i:1 -> i     #= 1 [0]
				gdi 23 i:0x60000003 i:20 i:1 -> i    #= 1 [1]
				gdi 24 i:0x60000000 i:20 i:20 i:30 i:30 -> i   #= 1 [1]
				gdi 24 i:0x60000000 i:0 i:0 i:30 i:30 -> i     #= 1 [0]
				# CombineRgn into 4: and, or, xor, diff (rectangle, triangle), copy (ellipse)
				gdi 19 i:0x60000004 i:0x60000000 i:0x60000002 i:1
				gdi 62 -> i                          #= 1 [1]
				gdi 21 i:0x60000004 -> f f f f i   #= 1 [10 10 30 30 3]
				gdi 23 i:0x60000004 i:12 i:12 -> i   #= 1 [1]
				gdi 23 i:0x60000004 i:5 i:5 -> i     #= 1 [0]
				gdi 19 i:0x60000004 i:0x60000000 i:0x60000002 i:2
				gdi 62 -> i
				gdi 21 i:0x60000004 -> f f f f i   #= 1 [0 0 50 50 3]
				gdi 23 i:0x60000004 i:5 i:5 -> i     #= 1 [1]
				gdi 19 i:0x60000004 i:0x60000000 i:0x60000002 i:3
				gdi 62 -> i
				gdi 23 i:0x60000004 i:12 i:12 -> i   #= 1 [0]
				gdi 23 i:0x60000004 i:45 i:45 -> i   #= 1 [1]
				gdi 19 i:0x60000004 i:0x60000000 i:0x60000002 i:4
				gdi 62 -> i
				gdi 21 i:0x60000004 -> f f f f i   #= 1 [10 10 50 50 3]
				gdi 23 i:0x60000004 i:12 i:12 -> i   #= 1 [0]
				gdi 19 i:0x60000004 i:0x60000001 i:0 i:5
				gdi 62 -> i
				gdi 21 i:0x60000004 -> f f f f i   #= 1 [0 0 40 40 3]
				# OffsetRgn moves the rectangle; CloneObject keeps a copy that does not move
				gdi 7 i:0x60000005 i:0x60000000
				gdi 22 i:0x60000000 i:5 i:5
				gdi 62 -> i
				gdi 21 i:0x60000000 -> f f f f i   #= 1 [15 15 55 55 2]
				gdi 21 i:0x60000005 -> f f f f i   #= 1 [10 10 50 50 2]
				# DrawRgn fills the ellipse; SetDcRgn clips a fill of the whole bitmap to the moved rectangle
				gdi 5 i:0 i:0x20000000 i:100 i:100 -> i   #= 1 [40000]
				gdi 1 i:0 i:0x10000000 i:0x20000000 i:0 i:-1 i:0 i:0 -> i   #= 1 [1]
				gdi 56 i:0x10000000 i:0xFFFFFFFF
				gdi 20 i:0x10000000 i:0x60000001 f:0 i:0xFF0000FF i:0 i:0
				gdi 12 i:0x10000000 i:0x60000000 -> i   #= 1 [1]
				gdi 27 i:0x10000000 f:0 f:0 f:100 f:100 i:0xFFFF0000 i:0 i:0
				gdi 62 -> i
				gdi 39 i:0x20000000 i:5 i:20 -> i    #= 1 [-16776961]   # blue
				gdi 39 i:0x20000000 i:30 i:30 -> i   #= 1 [-65536]      # red
				gdi 39 i:0x20000000 i:3 i:3 -> i     #= 1 [-1]
				gdi 39 i:0x20000000 i:60 i:60 -> i   #= 1 [-1]
				""");
	}

	@Test
	public void memoryBitmapsAreBlittedWithRopCodesAndReadBack() throws IOException
	{
		// CreateBitmap answers 4 bytes a pixel: 100·100·4 = 40000 and 20·20·4 = 1600. The green
		// 20x20 source is stretched over 0..40, so (35,35) is green. BLACKNESS blacks (60,10).
		// PATINVERT of red on white gives cyan at (60,60). SRCINVERT of green on white gives
		// magenta at (35,85). GetBitmapSize 429496729700 is 100<<32 | 100.
		gdi("""
				# CreateBitmap answers its byte size
				gdi 5 i:0 i:0x20000000 i:100 i:100 -> i   #= 1 [40000]
				gdi 5 i:1 i:0x20000001 i:20 i:20 -> i     #= 1 [1600]
				gdi 1 i:0 i:0x10000000 i:0x20000000 i:0 i:-1 i:0 i:0 -> i   #= 1 [1]
				gdi 1 i:0 i:0x10000001 i:0x20000001 i:0 i:-1 i:0 i:0 -> i   #= 1 [1]
				gdi 56 i:0x10000000 i:0xFFFFFFFF
				gdi 56 i:0x10000001 i:0xFF00FF00
				# SRCCOPY stretched 20 -> 40, BLACKNESS, PATINVERT (red brush on white), SRCINVERT stretched
				gdi 40 i:0x10000000 i:0 i:0 i:40 i:40 i:0x10000001 i:0 i:0 i:20 i:20 i:0x00CC0020
				gdi 40 i:0x10000000 i:50 i:0 i:20 i:20 i:0 i:0 i:0 i:0 i:0 i:0x42
				gdi 10 i:0x10000000 i:0xFFFF0000 i:0 i:0
				gdi 40 i:0x10000000 i:50 i:50 i:20 i:20 i:0 i:0 i:0 i:0 i:0 i:0x005A0049
				gdi 40 i:0x10000000 i:0 i:50 i:40 i:40 i:0x10000001 i:0 i:0 i:20 i:20 i:0x00660046
				gdi 62 -> i
				gdi 39 i:0x20000000 i:35 i:35 -> i   #= 1 [-16711936]   # green
				gdi 39 i:0x20000000 i:60 i:10 -> i   #= 1 [-16777216]   # black
				gdi 39 i:0x20000000 i:60 i:60 -> i   #= 1 [-16711681]   # cyan
				gdi 39 i:0x20000000 i:35 i:85 -> i   #= 1 [-65281]      # magenta
				gdi 39 i:0x20000000 i:90 i:90 -> i   #= 1 [-1]
				# SetDcBitmap: DC 1 now draws into bitmap 2
				gdi 5 i:0 i:0x20000002 i:10 i:10 -> i   #= 1 [400]
				gdi 9 i:0x10000001 i:0x20000002
				gdi 56 i:0x10000001 i:0xFF0000FF
				gdi 62 -> i
				gdi 39 i:0x20000002 i:5 i:5 -> i   #= 1 [-16776961]
				gdi 39 i:0x20000001 i:5 i:5 -> i   #= 1 [-16711936]
				# GetBitmap hands over the Android bitmap of a DC or a bitmap; GetBitmapSize packs w<<32|h
				gdi 4 i:0x10000000 -> s   #= 1 [android.graphics.Bitmap@*
				gdi 48 i:0x20000000 -> l  #= 1 [429496729700]
				""");
	}

	@Test
	public void textIsMeasuredAndDrawnInTheWindow() throws IOException
	{
		// The `$desk = window` line is no GDI line, so reply 5 is the GetTextMetrics (41) line.
		// 193273528340 is 45<<32 | 20: "Hello" is 45 wide at size 20.
		List<String> r = gdi("""
				$desk = window 7 -> i
				gdi 1 $desk i:0x10000000 i:0 i:0 i:-1 i:0 i:0 -> i   #= 1 [1]
				gdi 56 i:0x10000000 i:0xFFFFFFFF
				gdi 6 i:0x40000000 i:0 i:1 s:"sans-serif"
				gdi 8 i:0x10000000 i:0x40000000 i:0 i:0 f:20 i:0 -> i   #= 1 [1]
				gdi 42 i:0x10000000 s:"Hello" -> l   #= 1 [193273528340]   # 45<<32 | size 20
				gdi 41 i:0x10000000 -> f f f f f f f f f f f f f f f f f f f f i
				# CalcAndDrawText with DT_CALCRECT: single line, then word break in 50 wide
				gdi 60 i:0x10000000 s:"Hello" f:0 f:0 f:100 f:100 i:0x420 -> f f f f f   #= 1 [0 0 45 20 20]
				gdi 60 i:0x10000000 s:"Hello world again" f:0 f:0 f:50 f:100 i:0x410 -> f f f f f   #= 1 [0 0 49 61.3333 61.3333]   # 3 lines
				gdi 13 i:0x10000000 i:0xFFFFFFFF i:0xFF000000 i:1 i:0 i:1 -> i   #= 1 [1]
				# DrawText DT_RIGHT|DT_BOTTOM|DT_SINGLELINE in the top strip
				gdi 43 i:0x10000000 s:"right" f:0 f:0 f:320 f:40 i:0x2A
				# DrawLabelString: left, centred vertically, white on blue
				gdi 52 i:0x10000000 s:"Label" i:0 i:50 i:320 i:90 i:1 i:2 i:0xFFFFFFFF i:0xFF0000C0 -> i   #= 1 [1]
				gdi 2 i:0x10000000 i:1
				""");
		// GetTextMetrics: height = ascent + descent, 96 dpi, italic
		String[] m = r.get(5).replaceAll(".*\\[|\\]", "").split(" ");
		// m holds the values between the brackets, split on spaces.
		assertEquals(Float.parseFloat(m[0]), Float.parseFloat(m[1]) + Float.parseFloat(m[2]), 0.01f);
		// Indices 8 and 9 carry the resolution pair.
		assertEquals("96 96", m[8] + " " + m[9]);
		assertEquals("1 1", m[15] + " " + m[20]);
		// The point (300,60) is inside the label's 0,50..320,90 rectangle, so its blue background
		// showing means the label has been painted.
		Bitmap screen = screen(300, 60, 0xFF0000C0);
		// "right" is drawn with DT_RIGHT in the 320x40 strip, so black text pixels appear near the
		// right end and none in 0..200.
		assertTrue(count(screen, 240, 10, 320, 40, 0xFF000000) > 20);
		assertEquals(0, count(screen, 0, 0, 200, 40, 0xFF000000));
		// The label is left-aligned, so its white text lies within the first 60 pixels and none
		// past x=100.
		assertTrue(count(screen, 0, 50, 60, 90, WHITE) > 20);
		assertEquals(0, count(screen, 100, 50, 320, 90, WHITE));
	}

	@Test
	public void linesAndShapesAreDrawnInTheWindow() throws IOException
	{
		gdi("""
				$desk = window 7 -> i
				gdi 1 $desk i:0x10000000 i:0 i:0 i:-1 i:0 i:0 -> i   #= 1 [1]
				gdi 56 i:0x10000000 i:0xFFF0F0F0
				gdi 11 i:0x10000000 i:0xFF000080 i:0 f:2
				gdi 13 i:0x10000000 i:0xFFFFFFFF i:0xFF000000 i:2 i:0 i:1
				# Rectangle: navy pen, green cross hatch on the white background colour
				gdi 10 i:0x10000000 i:0xFF008000 i:2 i:4
				gdi 26 i:0x10000000 f:10 f:10 f:100 f:70
				# RoundRect, solid yellow
				gdi 10 i:0x10000000 i:0xFFFFC000 i:0 i:0
				gdi 31 i:0x10000000 f:110 f:10 f:200 f:70 f:20 f:20
				# Polygon: a star; alternate filling leaves its centre empty
				gdi 37 i:0x10000000 i:5 f:55 f:80 f:70 f:140 f:20 f:100 f:90 f:100 f:40 f:140
				# Polyline in its own colour and width
				gdi 38 i:0x10000000 i:3 f:110 f:140 f:140 f:80 f:170 f:140 i:0xFFC00000 f:3
				# Arc as a pie, counter-clockwise from the right (start) to the top (end)
				gdi 33 i:0x10000000 f:210 f:80 f:270 f:140 f:270 f:110 f:240 f:80 i:1
				# FillRect with vertical hatch, FrameRect, DrawEdge on all sides
				gdi 27 i:0x10000000 f:10 f:150 f:50 f:190 i:0xFF0000FF i:2 i:1
				gdi 28 i:0x10000000 f:60 f:150 f:150 f:190 i:0xFFC00000 i:0 i:0
				gdi 30 i:0x10000000 f:160 f:150 f:250 f:190 i:15
				# MoveToEx answers the position it replaces
				gdi 36 i:0x10000000 f:10 f:220 -> f f i   #= 1 [0 0 0]
				gdi 35 i:0x10000000 f:300 f:220
				gdi 2 i:0x10000000 i:1
				""");
		// The window is filled with 0xFFF0F0F0, so (300,300) shows that colour once the window has
		// painted.
		Bitmap s = screen(300, 300, 0xFFF0F0F0);
		int bg = 0xFFF0F0F0, yellow = 0xFFFFC000;
		assertEquals(0xFF000080, s.getPixel(10, 40)); // the pen on the rectangle's left edge
		int white = count(s, 20, 20, 90, 60, WHITE);
		// Cross hatch draws white lines on part of the 70x40 inside, between 1000 and 2500 of its
		// 2800 pixels, not all of them.
		assertTrue(white > 1000 && white < 2500); // the hatch lines on the background colour
		assertEquals(yellow, s.getPixel(155, 40));
		assertEquals(bg, s.getPixel(111, 11)); // outside the rounded corner
		assertEquals(yellow, s.getPixel(55, 92)); // a point of the star
		assertEquals(bg, s.getPixel(55, 112)); // its centre
		assertEquals(0xFFC00000, s.getPixel(125, 110));
		// The pie's centre is (240,110). It runs from the right to the top, so (255,95), up and
		// right, is filled and (225,95), up and left, is not.
		assertEquals(yellow, s.getPixel(255, 95)); // the pie's quarter: up and right of the centre
		assertEquals(bg, s.getPixel(225, 95));
		white = count(s, 10, 150, 50, 190, WHITE);
		assertTrue(white > 800 && white < 1500);
		// With a vertical hatch every column looks the same on each row, so rows 155 and 185 must
		// match pixel for pixel.
		for (int x = 10; x < 50; x++)
			assertEquals(s.getPixel(x, 155), s.getPixel(x, 185)); // vertical lines
		assertNotEquals(bg, s.getPixel(60, 170)); // frame
		assertEquals(bg, s.getPixel(100, 170));
		assertNotEquals(bg, s.getPixel(160, 170)); // edge
		assertEquals(bg, s.getPixel(200, 170));
		// The line runs from (10,220) to (300,220) with the 2-wide navy pen. Row 222 lies just
		// past it.
		assertEquals(0xFF000080, s.getPixel(150, 220)); // the line
		assertEquals(bg, s.getPixel(150, 222));
	}

	@Test
	public void imagesAreSavedLoadedMeasuredAndDrawn() throws IOException
	{
		// A real temp path replaces "TILE" in the script, so SaveImage (47) writes there and
		// LoadImage (46) reads it back.
		String tile = new File(Files.createTempDirectory("gdi").toFile(), "tile.png").getPath();
		// LoadImage and GetBitmapSize answer 85899345940 = 20<<32 | 20. Pixel (15,5) lies in the
		// red right half. The first DrawImage tiles over 100x40, so (25,25) falls in a blue left
		// half. The second stretches into 40 wide from y=50 and greys it, and (60,70) lies outside
		// it.
		gdi("""
				# a 20x20 bitmap: red, its left half blue
				gdi 5 i:0 i:0x20000000 i:20 i:20 -> i
				gdi 1 i:0 i:0x10000000 i:0x20000000 i:0 i:-1 i:0 i:0 -> i
				gdi 56 i:0x10000000 i:0xFFFF0000
				gdi 27 i:0x10000000 f:0 f:0 f:10 f:20 i:0xFF0000FF i:0 i:0
				gdi 47 i:0x20000000 s:"TILE" i:0 i:0 -> i          #= 1 [1]
				# LoadImage (not from assets) answers the size w<<32|h, -1 for a missing file
				gdi 46 i:0x90000000 s:"TILE" i:0 i:0 -> l          #= 1 [85899345940]
				gdi 46 i:0x90000001 s:"TILE.missing" i:0 i:0 -> l  #= 1 [-1]
				gdi 48 i:0x90000000 -> l                           #= 1 [85899345940]
				gdi 39 i:0x90000000 i:15 i:5 -> i                  #= 1 [-65536]
				# DrawImage: tiled both ways across the top, stretched to 40 wide and grey below
				gdi 5 i:0 i:0x20000001 i:100 i:100 -> i
				gdi 1 i:0 i:0x10000001 i:0x20000001 i:0 i:-1 i:0 i:0 -> i
				gdi 49 i:0x10000001 i:0x90000000 i:0 i:0 i:0 i:0 i:0 i:0 i:100 i:40 i:0 i:3 -> i    #= 1 [1]
				gdi 49 i:0x10000001 i:0x90000000 i:0 i:0 i:0 i:0 i:0 i:50 i:40 i:90 i:3 i:0 -> i    #= 1 [1]
				gdi 62 -> i
				gdi 39 i:0x20000001 i:25 i:25 -> i   #= 1 [-16776961]   # blue
				gdi 39 i:0x20000001 i:95 i:35 -> i   #= 1 [-65536]      # red
				gdi 39 i:0x20000001 i:15 i:70 -> i   #= 1 [-15592942]   # blue in grey
				gdi 39 i:0x20000001 i:25 i:70 -> i   #= 1 [-13224394]   # red in grey
				gdi 39 i:0x20000001 i:60 i:70 -> i   #= 1 [0]
				""".replace("TILE", tile));
		// A file with content shows that SaveImage really wrote the PNG.
		assertTrue(new File(tile).length() > 0);
	}

	@Test
	public void createThreadRunsTheEngineFunctionOnItsOwnThread() throws IOException
	{
		gdi("""
				gdi 58 p:print l:42
				gdi 62 -> i   #= 1 [1]
				""");
		String start = run.await("engine: start thread=");
		String proc = run.await("engine: proc print param=42 thread=");
		// The start line's thread id is rewritten into the form of the proc line. If print ran on
		// the same thread, the two strings would be equal.
		assertNotEquals(start.replaceAll(" app=.*", "").replace("start", "proc print param=42"), proc);
	}

	@Test
	public void theCurrentPositionFollowsEveryMoveAndMoveToExAnswersIt() throws IOException
	{
		// MoveToEx answers the previous position: first 0,0, then 5,6 after LineTo (35), then 7,8
		// after action 61. AngleArc with centre 50,50 and radius 10 sweeps 90 degrees
		// anticlockwise from 0. With y growing downward it ends at (50,40).
		gdi("""
				gdi 5 i:0 i:0x20000000 i:100 i:100
				gdi 1 i:0 i:0x10000000 i:0x20000000 i:0 i:-1 i:0 i:0
				gdi 11 i:0x10000000 i:0xFF000000 i:0 f:1
				gdi 36 i:0x10000000 f:1 f:2 -> f f i     #= 1 [0 0 0]
				gdi 35 i:0x10000000 f:5 f:6
				gdi 62 -> i
				gdi 36 i:0x10000000 f:3 f:4 -> f f i     #= 1 [5 6 0]
				gdi 61 i:0x10000000 f:7 f:8 -> i         #= 1 [1]
				gdi 62 -> i
				gdi 36 i:0x10000000 f:0 f:0 -> f f i     #= 1 [7 8 0]
				# AngleArc ends at the arc's far end: centre 50,50, radius 10, from 0 degrees 90 anticlockwise
				gdi 32 i:0x10000000 f:50 f:50 f:10 f:0 f:90
				gdi 62 -> i
				gdi 36 i:0x10000000 f:0 f:0 -> f f i     #= 1 [50 40 0]
				""");
	}

	@Test
	public void ptVisibleFollowsTheClipRegionAndItsRemoval() throws IOException
	{
		// PtVisible on the 100x100 bitmap: (101,2) is outside it. With clip region 0..40, (20,20)
		// is visible and (2,2) is not, since the region starts at 0 and PtInRegion treats 0..3 as
		// outside. Passing 0 removes the clip again.
		gdi("""
				gdi 5 i:0 i:0x20000000 i:100 i:100
				gdi 1 i:0 i:0x10000000 i:0x20000000 i:0 i:-1 i:0 i:0
				gdi 25 i:0x10000000 i:2 i:2 -> i      #= 1 [1]
				gdi 25 i:0x10000000 i:101 i:2 -> i    #= 1 [0]
				gdi 15 i:0x60000000 f:0 f:0 f:40 f:40
				gdi 12 i:0x10000000 i:0x60000000 -> i   #= 1 [1]
				gdi 25 i:0x10000000 i:20 i:20 -> i    #= 1 [1]
				gdi 25 i:0x10000000 i:2 i:2 -> i      #= 1 [0]
				# no clip region any more: the whole bitmap is visible and drawn on
				gdi 12 i:0x10000000 i:0 -> i
				gdi 25 i:0x10000000 i:2 i:2 -> i      #= 1 [1]
				gdi 56 i:0x10000000 i:0xFF00FF00
				gdi 62 -> i
				gdi 39 i:0x20000000 i:2 i:2 -> i      #= 1 [-16711936]
				""");
	}

	@Test
	public void aChangedBrushStyleOrHatchDrawsItsOwnPattern() throws IOException
	{
		// (59,21) lies in the horizontal-hatch square 50..100, and row 21 is 5 of every 8, not 2
		// or 3, so only the white background shows there. (61,61) is in the solid lower half.
		gdi("""
				gdi 5 i:0 i:0x20000000 i:100 i:100
				gdi 1 i:0 i:0x10000000 i:0x20000000 i:0 i:-1 i:0 i:0
				# opaque white background colour, no pen; the same green brush cross-hatched, then
				# hatched horizontally (lines on rows 2 and 3 of every 8), then solid
				gdi 13 i:0x10000000 i:0xFFFFFFFF i:0xFF000000 i:2 i:0 i:1
				gdi 11 i:0x10000000 i:0 i:5 f:1
				gdi 10 i:0x10000000 i:0xFF00FF00 i:2 i:4
				gdi 26 i:0x10000000 f:0 f:0 f:50 f:50
				gdi 10 i:0x10000000 i:0xFF00FF00 i:2 i:0
				gdi 26 i:0x10000000 f:50 f:0 f:100 f:50
				gdi 10 i:0x10000000 i:0xFF00FF00 i:0 i:0
				gdi 26 i:0x10000000 f:0 f:50 f:100 f:100
				gdi 62 -> i
				gdi 39 i:0x20000000 i:59 i:21 -> i    #= 1 [-1]
				gdi 39 i:0x20000000 i:61 i:61 -> i    #= 1 [-16711936]
				""");
	}

	@Test
	public void combiningARegionIntoItselfKeepsItsShape() throws IOException
	{
		// Or-ing 0..40 with 10..50 into the first source itself must give box 0..50, with (5,20)
		// still inside.
		gdi("""
				gdi 17 i:0x60000000 i:10 i:10 i:50 i:50
				gdi 15 i:0x60000001 f:0 f:0 f:40 f:40
				gdi 19 i:0x60000001 i:0x60000001 i:0x60000000 i:2
				gdi 62 -> i
				gdi 21 i:0x60000001 -> f f f f i   #= 1 [0 0 50 50 3]
				gdi 23 i:0x60000001 i:5 i:20 -> i    #= 1 [1]
				""");
	}

	@Test
	public void blitsWithoutASourceBitmapAndGreyingALargeDcOntoItselfKeepTheBitmaps() throws IOException
	{
		// The first blit's source is a released window DC that has no bitmap, and the second has
		// zero width. Neither may disturb the 600x600 red bitmap. Greying it in place turns
		// (300,300) into the same grey-red as the "red in grey" of the image test.
		gdi("""
				$desk = window 7 -> i
				gdi 1 $desk i:0x10000000 i:0 i:0 i:-1 i:0 i:0
				gdi 2 i:0x10000000 i:0
				gdi 5 i:0 i:0x20000000 i:600 i:600
				gdi 1 i:0 i:0x10000001 i:0x20000000 i:0 i:-1 i:0 i:0
				gdi 56 i:0x10000001 i:0xFFFF0000
				# from a released window DC (no bitmap); to a zero width (no capture)
				gdi 40 i:0x10000001 i:0 i:0 i:20 i:20 i:0x10000000 i:0 i:0 i:20 i:20 i:0x00660046
				gdi 40 i:0x10000001 i:0 i:0 i:0 i:20 i:0x10000001 i:0 i:0 i:20 i:20 i:0x00660046
				# no image, type 3: the DC's own bitmap greyed in place
				gdi 49 i:0x10000001 i:0 i:0 i:0 i:0 i:0 i:0 i:0 i:600 i:600 i:3 i:0 -> i   #= 1 [1]
				gdi 62 -> i                          #= 1 [1]
				gdi 39 i:0x20000000 i:300 i:300 -> i   #= 1 [-13224394]
				""");
	}

	@Test
	public void wordBreakInARectNarrowerThanOneCharEnds() throws IOException
	{
		// With a zero-wide rectangle and word break, the call must still end and place one
		// character per line.
		gdi("""
				gdi 5 i:0 i:0x20000000 i:100 i:100
				gdi 1 i:0 i:0x10000000 i:0x20000000 i:0 i:-1 i:0 i:0
				gdi 6 i:0x40000000 i:0 i:0 s:"sans-serif"
				gdi 8 i:0x10000000 i:0x40000000 i:0 i:0 f:20 i:0
				gdi 60 i:0x10000000 s:"ab" f:0 f:0 f:0 f:100 i:0x2410 -> f f f f f   #= 1 [0 0 10 41.3333 41.3333]   # a char a line
				""");
	}
}
