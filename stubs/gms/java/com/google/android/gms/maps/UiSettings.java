// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mZoomControlsEnabled = true;
	private boolean mScrollGesturesEnabled = true;
	private boolean mZoomGesturesEnabled = true;

	UiSettings() {
	}

	/**
	 * Only stored, unlike the real settings.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		mScrollGesturesEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGesturesEnabled = enabled;
	}
}
