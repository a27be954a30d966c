// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Either a bitmap or, when the bitmap is null, the hue of a default marker.
 */
public final class BitmapDescriptor {
	private final Bitmap mBitmap;
	private final float mHue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		mBitmap = bitmap;
		mHue = hue;
	}
}
