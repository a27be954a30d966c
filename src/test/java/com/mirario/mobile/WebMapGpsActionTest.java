/*
 * Runs engine scripts through AppRun that put web views and maps into windows and start and stop
 * location updates. It then plays the page, the map and the location service from the test side
 * through Robolectric shadows and reflection, and checks the engine's log lines and the views. A
 * window handle is the hashCode of its view, which window() and to() rely on to tie log lines to
 * views. A script pauses at each "wait 1024" until the test calls AppRun.post(1024), so the test
 * can change or check state between those steps. Each test keeps its AppRun in run so quit() can
 * stop it afterwards.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.wnd.AMMapViewContainer;
import com.jaltatra.mobile.amp.wnd.AMWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

/** Window actions 75, 78-92, 139-150, 153, 154: web views and maps in windows, and GPS. */
@RunWith(RobolectricTestRunner.class)
public class WebMapGpsActionTest
{
	/**
	 * Creates a 200x100 window at 0,0 and binds its handle to $w; its `-> i` prints the handle
	 * that window() parses.
	 */
	private static final String WINDOW = "$w = window 1 i:0 i:0 i:0 i:200 i:100 l:0x50000000 l:0 i:4 i:0 -> i";

	private AppRun run;

	@After
	public void quit()
	{
		// run is still null when a test fails before AppRun.script returns, and then there is
		// nothing to quit.
		if (run != null)
			run.quit();
	}

	/** The window view of the handle printed by the first `window 1` line. */
	private ContainerView window()
	{
		// await returns the first `window 1` line; for example "engine: window 1 -> 1 [12345]"
		// gives h = 12345, the text between the first '[' and the first ']'.
		String line = run.await("engine: window 1 ");
		int h = Integer.parseInt(line.substring(line.indexOf('[') + 1, line.indexOf(']')));
		ViewGroup desktop = MobServiceApp.Instance().GetAWSDesktopWindow().view;
		// Only direct children of the desktop view are searched, so the window must be top-level,
		// as every script here creates it with parent 0.
		for (int i = 0; i < desktop.getChildCount(); i++)
			if (desktop.getChildAt(i).hashCode() == h)
				return (ContainerView) desktop.getChildAt(i);
		throw new AssertionError("no window " + h);
	}

	/** The view of the type in the window, once the UI thread has put it there. */
	private static <T extends View> T childOf(final ViewGroup parent, final Class<T> type)
	{
		// The view is added on the UI thread after the action's line, so this idles until a first
		// child exists and has the type; only child 0 is checked.
		AppRun.idleUntil(() -> parent.getChildCount() > 0 && type.isInstance(parent.getChildAt(0)), type.getSimpleName());
		return type.cast(parent.getChildAt(0));
	}

	/** "thread=<engine thread> hwnd=<the view's handle>", as the engine prints a message to a window. */
	private static String to(View view)
	{
		// Matches the thread and hwnd fields of the engine's message lines, so a test can await a
		// message sent to one particular view.
		return "thread=" + JaltatraActivity.mThreadId + " hwnd=" + view.hashCode();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object obj, String name) throws Exception
	{
		Class<?> c = obj.getClass();
		// Walks up from the runtime class to the first class that declares the name, which reaches
		// private fields of superclasses; if no class declares it, c becomes null past Object and
		// the loop throws NullPointerException.
		while (!List.of(c.getDeclaredFields()).stream().anyMatch(f -> f.getName().equals(name)))
			c = c.getSuperclass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(obj);
	}

	/** Calls a method of the page's "eon_android" object, as the page's script would. */
	private static void page(WebView web, String method, String value) throws Exception
	{
		// The view registers a bridge object under "eon_android"; its method is looked up by name
		// with one String parameter, and any exception that method throws comes back wrapped in
		// InvocationTargetException.
		Object js = shadowOf(web).getJavascriptInterface("eon_android");
		Method m = js.getClass().getMethod(method, String.class);
		// setAccessible lets the reflective call through even when the bridge class itself is not
		// public.
		m.setAccessible(true);
		m.invoke(js, value);
	}

	@Test
	public void pageLoadsAndItsStartAndFinishReachTheWindow() throws Exception
	{
		run = AppRun.script(WINDOW, "window 139 $w -> i", "window 140 $w s:\"https://www.example.com/orders\" -> i", "wait 66328",
				"window 141 $w -> i");
		ContainerView wnd = window();
		AMWebView amweb = childOf(wnd, AMWebView.class);
		WebView web = childOf(amweb, WebView.class);
		assertTrue(wnd.m_bContainWebView);
		assertEquals(JaltatraActivity.mThreadId, amweb.getTag(ContainerView.Tag_ThreadID));
		// The URL from action 140 is loaded on the UI thread, so the test idles until the shadow
		// records it.
		AppRun.idleUntil(() -> "https://www.example.com/orders".equals(shadowOf(web).getLastLoadedUrl()), "the load");
		// The web view gets its window's 200x100 size only after layout, not at creation.
		AppRun.idleUntil(() -> amweb.getWidth() == 200 && amweb.getHeight() == 100, "the web view filling its window");

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric loads no page, so the test calls the view's own client to play the start and
		// finish that a real load would cause.
		client.onPageStarted(web, "https://www.example.com/orders", null);
		assertTrue(amweb.isLoading());
		client.onPageFinished(web, "https://www.example.com/orders");
		// Both messages must be addressed to the window, not to the inner web view; the script's
		// wait 66328 holds action 141 back until the second one has come.
		run.await("engine: message 66327 " + to(wnd) + " w=0 l=0");
		run.await("engine: message 66328 " + to(wnd) + " w=0 l=0");
		assertEquals("engine: window 141 -> 1 [0]", run.await("engine: window 141 ")); // finished: no longer loading
	}

	@Test
	public void javaScriptValueComesBackToTheEngine() throws Exception
	{
		run = AppRun.script(WINDOW, "window 139 $w -> i", "window 147 $w s:\"6*7\" -> s");
		WebView web = childOf(childOf(window(), AMWebView.class), WebView.class);
		// Action 147 first resets the page's result variable; the test waits for that evaluation
		// before answering, so the answer comes after the action has started.
		AppRun.idleUntil(() -> "javascript:strResult = \"\"".equals(shadowOf(web).getLastEvaluatedJavascript()), "the script");
		// Answers as the page's script would, through the bridge; the engine gets the string
		// quoted, as ["42"].
		page(web, "getJSResult", "42");
		assertEquals("engine: window 147 -> 1 [\"42\"]", run.await("engine: window 147 "));
	}

	@Test
	public void pageEventsAndErrorsReachTheWindowAndCloseTakesTheWebViewAway() throws Exception
	{
		run = AppRun.script(WINDOW, "window 139 $w -> i", "wait 1024", "window 150 $w -> i s", "window 15 $w i:5 i:5 i:120 i:80 i:1 -> i",
				"window 154 $w -> i", "wait 1024", "window 153 $w -> i", "window 145 $w -> i", "window 147 $w s:\"1\" -> s");
		ContainerView wnd = window();
		AMWebView amweb = childOf(wnd, AMWebView.class);
		WebView web = childOf(amweb, WebView.class);

		// a prompt "JaltatraEvent>..." is a page event: its text after the prefix goes to the engine
		JsPromptResult result = new JsPromptResult(r -> {});
		// onJsPrompt returning true marks the prompt as handled by the client.
		assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "JaltatraEvent>tap:row=3", "", result));
		run.await("engine: message 66338 " + to(wnd) + " w=9 l=0 s=\"tap:row=3\"");
		// A page call to callbackappeon reaches the engine as a js line, with its JSON text passed
		// on unchanged.
		page(web, "callbackappeon", "{\"row\":3}");
		run.await("engine: js " + to(wnd) + " json=\"{\"row\":3}\"");

		// ERROR_HOST_LOOKUP is -2, which action 150 later reports together with the description
		// given here.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
				"https://nowhere.invalid/");
		run.await("engine: message 66329 " + to(wnd) + " w=0 l=0");
		AppRun.post(1024);
		// Action 150 only runs after the post above, so it sees the error already recorded.
		assertEquals("engine: window 150 -> 1 [-2 \"net::ERR_NAME_NOT_RESOLVED\"]", run.await("engine: window 150 "));

		// 154 after a move: the web view takes the window's new size
		run.await("engine: window 154 ");
		// The move by action 15 made the window 120x80; action 154 resizes the web view to match
		// on the UI thread, hence the idle.
		AppRun.idleUntil(() -> amweb.getWidth() == 120 && amweb.getHeight() == 80, "the web view's new size");
		AppRun.post(1024);

		// 153: destroyed and out of the window; the web view actions then find none
		assertEquals("engine: window 145 -> 1 [0]", run.await("engine: window 145 "));
		assertEquals("engine: window 147 -> 1 [null]", run.await("engine: window 147 "));
		// destroy() was called on the WebView itself, not just its removal from the window.
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertEquals(0, wnd.getChildCount());
		assertFalse(wnd.m_bContainWebView);
	}

	@Test
	public void markerAddedAndClickedReachesTheWindow() throws Exception
	{
		run = AppRun.script("$m = window 1 i:0 i:0 i:0 i:200 i:100 l:0x50000000 l:0 i:0 i:0 -> i",
				"window 78 $m i:1 i:1 i:0 i:0 i:0 d:121.47 d:31.23 -> i",
				"window 81 $m s:\"Depot\" s:\"Gate 3\" d:31.23 d:121.47 i:0 i:1 null i:7 -> i");
		ContainerView wnd = window();
		assertEquals("engine: window 78 -> 1 [1]", run.await("engine: window 78 "));
		run.await("engine: message 66316 " + to(wnd) + " w=0 l=0"); // the camera went to the position
		assertEquals("engine: window 81 -> 1 [1]", run.await("engine: window 81 "));

		// The map container is the window's first child and carries the engine thread id as its
		// tag, like the web view above.
		AMMapViewContainer container = childOf(wnd, AMMapViewContainer.class);
		assertEquals(JaltatraActivity.mThreadId, container.getTag(ContainerView.Tag_ThreadID));
		// The map's markers and click listener are read from its fields by reflection, since the
		// test has no screen to tap.
		GoogleMap map = ((MapView) container.getChildAt(0)).getMap();
		List<Marker> markers = field(map, "mMarkers");
		assertEquals(1, markers.size());
		GoogleMap.OnMarkerClickListener click = field(map, "mMarkerClickListener");
		assertFalse(click.onMarkerClick(markers.get(0))); // as the map does when the marker is tapped
		// w carries 7, the last number action 81 gave the marker.
		run.await("engine: message 66315 " + to(wnd) + " w=7 l=0");
	}

	@Test
	public void markersGoByTheirIndexAndCloseTakesTheMapAway() throws Exception
	{
		run = AppRun.script("$m = window 1 i:0 i:0 i:0 i:200 i:100 l:0x50000000 l:0 i:0 i:0 -> i",
				"window 78 $m i:0 i:0 i:0 i:0 i:2 d:10 d:20 -> i",
				"window 81 $m s:\"A\" s:\"\" d:1 d:2 i:0 i:0 null i:7 -> i",
				"window 81 $m s:\"B\" s:\"\" d:3 d:4 i:1 i:2 null i:8 -> i",
				"window 84 $m d:0 d:0 i:9 -> i", "window 84 $m d:0 d:0 i:7 -> i",
				"window 82 $m d:0 d:0 i:7 -> i", "window 82 $m d:0 d:0 i:7 -> i",
				"wait 1024", "window 79 $m -> i", "window 87 $m -> i s");
		ContainerView wnd = window();
		AMMapViewContainer container = childOf(wnd, AMMapViewContainer.class);
		GoogleMap map = ((MapView) container.getChildAt(0)).getMap();
		// The two 82 answers come last before the wait, so once both are printed, every earlier
		// action in the script has answered too.
		AppRun.idleUntil(() -> run.lines().stream().filter(l -> l.startsWith("engine: window 82 ")).count() == 2, "two 82 lines");
		List<String> lines = run.lines();
		// Action 84 with 9 finds no marker and answers 0; with 7 it answers 1.
		assertTrue(lines.contains("engine: window 84 -> 1 [0]")); // no marker 9
		assertTrue(lines.contains("engine: window 84 -> 1 [1]"));
		// The first 82 on marker 7 removes it and answers 1; the second finds none and answers 0,
		// which leaves only B.
		assertTrue(lines.containsAll(List.of("engine: window 82 -> 1 [1]", "engine: window 82 -> 1 [0]")));
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) field(map, "mMapType"));
		CameraPosition camera = field(map, "mCamera");
		// Marker 7 was added with d:1 d:2, so the camera target is latitude 1 and longitude 2,
		// although 84 was given 0,0.
		assertEquals(1, camera.target.latitude, 0); // 84 went to marker 7's coordinates, not the ones given
		assertEquals(2, camera.target.longitude, 0);
		assertEquals(10, camera.zoom, 0); // hybrid maps zoom to 10
		List<Marker> markers = field(map, "mMarkers");
		assertEquals(1, markers.size()); // B

		AppRun.post(1024);
		// By then action 79 has taken the map out, so 87 finds none.
		assertEquals("engine: window 87 -> 1 [0 null]", run.await("engine: window 87 ")); // no map in the window
		assertEquals(0, wnd.getChildCount());
		// The list object read before closing is now empty, so closing clears the markers in
		// place.
		assertTrue(markers.isEmpty());
		assertNull(((MapView) container.getChildAt(0)).getMap());
		List<?> listeners = field(run.activity, "mStatusListener");
		// Closing also removes the container from the activity's status listeners.
		assertFalse(listeners.contains(container));
	}

	@Test
	public void mapCentresOnTheDeviceSouthOfTheEquator() throws Exception
	{
		run = AppRun.script("$m = window 1 i:0 i:0 i:0 i:200 i:100 l:0x50000000 l:0 i:0 i:0 -> i", "wait 1024",
				"window 78 $m i:1 i:1 i:1 i:0 i:0 d:121.47 d:31.23 -> i");
		// The fix is fed while the script waits before action 78, so 78 sees it as the device's
		// last known fix once it is released.
		LocationManager lm = (LocationManager) run.activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 151.21, -33.87)); // the last known fix
		AppRun.post(1024);
		assertEquals("engine: window 78 -> 1 [1]", run.await("engine: window 78 "));
		CameraPosition camera = field(((MapView) childOf(window(), AMMapViewContainer.class).getChildAt(0)).getMap(), "mCamera");
		// The target takes the device's latitude, -33.87 from fix, not the 31.23 given to action
		// 78.
		assertEquals(-33.87, camera.target.latitude, 0);
	}

	private static Location fix(String provider, double lon, double lat)
	{
		Location location = new Location(provider);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setAltitude(4);
		location.setAccuracy(5);
		location.setTime(1000);
		return location;
	}

	@Test
	public void locationReachesTheRootWindow() throws Exception
	{
		run = AppRun.script("window 90 i:0 i:0 i:0 i:0 -> i", "wait 1024", "window 92 -> d d");
		assertEquals("engine: window 90 -> 1 [1]", run.await("engine: window 90 "));
		LocationManager lm = (LocationManager) run.activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 121.47, 31.23));
		// Location updates go to the desktop window, so its hwnd is the one the gps line carries.
		String desktop = to(MobServiceApp.Instance().GetAWSDesktopWindow().view);
		run.await("engine: gps " + desktop + " handle=");
		// The data fields read longitude 121.47, latitude 31.23, altitude 4, accuracy 5, three
		// zeros, time 1000, then 1 here against 0 in the error line below, and a final 0; the
		// handle in between is not checked.
		assertTrue(run.lines().stream().anyMatch(l -> l.startsWith("engine: gps " + desktop + " handle=")
				&& l.endsWith(" data=121.47,31.23,4,5,0,0,0,1000,1,0")));
		AppRun.post(1024);
		// Action 92 answers the last fix's longitude and latitude.
		assertEquals("engine: window 92 -> 1 [121.47 31.23]", run.await("engine: window 92 "));
	}

	@Test
	public void locationTurnedOffAnswersNoLocationAndStopEndsTheCompassTurnedOff() throws Exception
	{
		run = AppRun.script("wait 1024", "window 90 i:0 i:0 i:0 i:1 -> i", "window 90 i:0 i:0 i:0 i:0 -> i", "wait 1024",
				"window 92 -> d d", "window 89 -> i i", "window 91 -> i");
		SensorManager sensors = (SensorManager) run.activity.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are added before the post, so the 90 actions it releases find them.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		AppRun.post(1024);
		// Both starts must answer 1 before location is switched off below.
		AppRun.idleUntil(() -> run.lines().stream().filter(l -> l.equals("engine: window 90 -> 1 [1]")).count() == 2, "two starts");
		shadowOf((LocationManager) run.activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		AppRun.post(1024);
		// With location turned off, 92 and 89 answer 0 0 instead of a fix.
		assertEquals("engine: window 92 -> 1 [0 0]", run.await("engine: window 92 "));
		assertEquals("engine: window 89 -> 1 [0 0]", run.await("engine: window 89 "));
		run.await("engine: window 91 ");
		assertTrue(shadowOf(sensors).getListeners().isEmpty()); // the second 90 turned the compass off
	}

	@Test
	public void gpsTurnedOffIsAnErrorAndStopEndsTheFixes() throws Exception
	{
		run = AppRun.script("window 90 i:0 i:0 i:0 i:0 -> i", "wait 1024", "window 89 -> i i", "window 88 -> i s", "window 91 -> i");
		run.await("engine: window 90 -> 1 [1]");
		ShadowLocationManager device = shadowOf((LocationManager) run.activity.getSystemService(Context.LOCATION_SERVICE));
		// A fix comes first, so that turning GPS off has a last fix to send again.
		device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 121.47, 31.23));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// the last fix again, with status 0
		run.await("engine: gps " + to(MobServiceApp.Instance().GetAWSDesktopWindow().view) + " handle=");
		// The error line is told apart by the 0 in the field where a normal fix has 1.
		AppRun.idleUntil(() -> run.lines().stream().anyMatch(l -> l.endsWith(" data=121.47,31.23,4,5,0,0,0,1000,0,0")), "the error");
		AppRun.post(1024);
		assertEquals("engine: window 89 -> 1 [1 0]", run.await("engine: window 89 "));
		// After GPS was turned off, action 88 answers 15 and the text "GPS out of service!".
		assertEquals("engine: window 88 -> 1 [15 \"GPS out of service!\"]", run.await("engine: window 88 "));
		assertEquals("engine: window 91 -> 1 [1]", run.await("engine: window 91 "));
		// Action 91 answers 1, and the location listeners are removed on the UI thread afterwards,
		// hence the wait.
		AppRun.idleUntil(() -> device.getLocationUpdateListeners().isEmpty(), "no listener left");
	}
}
