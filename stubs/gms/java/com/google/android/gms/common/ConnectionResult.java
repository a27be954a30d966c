// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
