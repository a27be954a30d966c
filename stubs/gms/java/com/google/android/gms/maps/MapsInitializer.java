// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
	/**
	 * Nothing to set up: the stand-in needs no map engine. It never throws.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
