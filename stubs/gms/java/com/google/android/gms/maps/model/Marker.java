// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * One object per added marker, so equals is identity (inherited from Object).
 */
public final class Marker {
	private final List<Marker> mMarkers;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;
	private boolean mInfoWindowShown;

	/**
	 * Made by GoogleMap.addMarker; markers is that map's list, which remove takes this out of.
	 */
	public Marker(MarkerOptions options, List<Marker> markers) {
		mMarkers = markers;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
	}

	public void remove() {
		mInfoWindowShown = false;
		mMarkers.remove(this);
	}

	/**
	 * Only sets a flag; no window is drawn.
	 */
	public void showInfoWindow() {
		mInfoWindowShown = true;
	}
}
