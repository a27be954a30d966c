// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	/**
	 * The stand-in is always there, so this always answers SUCCESS.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
