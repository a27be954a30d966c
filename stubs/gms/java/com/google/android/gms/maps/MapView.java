// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * An empty view group that draws no map. The GoogleMap exists from onCreate until onDestroy;
 * getMap returns null outside that time.
 */
public class MapView extends FrameLayout {
	private GoogleMap mMap;

	public MapView(Context context) {
		super(context);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (mMap == null) {
			mMap = new GoogleMap();
		}
	}

	// Nothing renders, so there is nothing to start or stop.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap = null;
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
