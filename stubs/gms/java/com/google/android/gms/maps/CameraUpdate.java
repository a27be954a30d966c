// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A move to a target; a NaN zoom keeps the current zoom.
 */
public final class CameraUpdate {
	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		return new CameraPosition(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
	}
}
