package com.jaltatra.mobile.amp;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text that a Cordova plugin result reaches the engine as (message 5681). */
@RunWith(RobolectricTestRunner.class)
public class PluginResultTextTest
{
	@Test
	public void pluginResultTextNamesStatusTypeAndEncodedMessage()
	{
		PluginResult ok = new PluginResult(PluginResult.Status.OK, "done");
		assertEquals("callbackId:Signal1;jsinst:2;status:OK;messageType:String;encodedMessage:\"done\"",
				JaltatraActivity.PlugRetToString(ok, "Signal1", 2));

		PluginResult error = new PluginResult(PluginResult.Status.JSON_EXCEPTION, 7);
		assertEquals("callbackId:c;jsinst:0;status:JSON error;messageType:Number;encodedMessage:7",
				JaltatraActivity.PlugRetToString(error, "c", 0));
	}
}
