/*
 * Exercises the SignalStrength Cordova plugin through the activity's plugin manager. Shadow
 * telephony and connectivity services supply the network type and the signal. execute() passes a
 * callback context that collects each PluginResult into results. Setting a signal strength on the
 * shadow TelephonyManager is what makes the waiting plugin answer. The last test checks that a
 * screen started by a plugin brings its result back to that plugin with the same request code.
 */
package com.mirario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SignalStrength Cordova plugin, registered in config.xml, answering the page; a plugin's screen result. */
@RunWith(RobolectricTestRunner.class)
public class SignalStrengthPluginTest
{
	private AppRun run;
	/**
	 * Shared by every callback a test makes; ask() expects exactly one entry and removes it, so
	 * the list starts empty for the next ask.
	 */
	private final List<PluginResult> results = new ArrayList<PluginResult>();

	@After
	public void quit()
	{
		if (run != null)
			run.quit();
	}

	private CordovaPlugin plugin()
	{
		return run.activity.GetCordovaWebView().getPluginManager().getPlugin("SignalStrength");
	}

	/** Asks for the signal; true once the plugin listens for it. */
	private boolean execute() throws Exception
	{
		// sendPluginResult is overridden, so results are collected here and can be inspected.
		return plugin().execute("getSignalInfo", new JSONArray(), new CallbackContext("cb", run.activity.GetCordovaWebView())
		{
			@Override
			public void sendPluginResult(PluginResult result)
			{
				results.add(result);
			}
		});
	}

	private JSONObject ask(int networkType) throws Exception
	{
		TelephonyManager tm = (TelephonyManager) run.activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The type is set before asking so the answer reflects it. Setting the signal strength
		// afterwards then triggers the single answer the next lines expect.
		shadowOf(tm).setNetworkType(networkType);
		assertTrue(execute());
		shadowOf(tm).setSignalStrength(new SignalStrength());
		assertEquals(1, results.size());
		return new JSONObject(results.remove(0).getMessage());
	}

	@Test
	public void signalInfoNamesTheNetwork() throws Exception
	{
		run = AppRun.start("none");
		JSONObject info = ask(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("getSignalInfo", info.getString("method"));
		assertEquals("LTE", info.getString("networktype"));
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, info.getInt("networktypeid"));
		assertTrue(info.has("dbm"));
	}

	@Test
	public void unknownNetworkTypeOrNoNetworkAnswersAnErrorCode() throws Exception
	{
		run = AppRun.start("none");
		assertEquals(3,
				ask(TelephonyManager.NETWORK_TYPE_UNKNOWN).getInt("errorcode"));

		ConnectivityManager cm = (ConnectivityManager) run.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for no connection, which answers code 2 even with LTE set.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(2, ask(TelephonyManager.NETWORK_TYPE_LTE).getInt("errorcode"));
	}

	@Test
	public void twoAsksBeforeAnUpdateBothStopListening() throws Exception
	{
		run = AppRun.start("none");
		TelephonyManager tm = (TelephonyManager) run.activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Both asks register before any update. The first update answers and clears them, so the
		// second update must add nothing, which shows both stopped listening.
		assertTrue(execute() && execute());
		shadowOf(tm).setSignalStrength(new SignalStrength());
		results.clear();
		shadowOf(tm).setSignalStrength(new SignalStrength());
		assertEquals(0, results.size());
	}

	@Test
	public void pluginGetsTheResultOfTheScreenItStarted() throws Exception
	{
		run = AppRun.start("none");
		final List<Integer> codes = new ArrayList<Integer>();
		Intent pick = new Intent(Intent.ACTION_PICK);
		// Any CordovaPlugin can receive the result; the activity must route request code 9 back to
		// the plugin that started the screen.
		plugin().cordova.startActivityForResult(new CordovaPlugin()
		{
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent)
			{
				codes.add(requestCode);
			}
		}, pick, 9);
		// receiveResult finds the pending request by the intent that was started.
		shadowOf(run.activity).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(9), codes);
	}
}
