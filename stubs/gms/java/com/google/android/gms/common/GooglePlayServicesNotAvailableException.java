// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
