// Plain stand-in for Google Play services (the device's map renderer is not rebuilt).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, camera position, map type, UI settings and listeners. Camera moves take
 * effect at once and are reported to the camera listener before animateCamera returns.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
	private int mMapType = MAP_TYPE_NORMAL;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMarkerDragListener mMarkerDragListener;
	private OnCameraChangeListener mCameraChangeListener;

	GoogleMap() {
	}

	/**
	 * No map is drawn, so unlike the real map nothing calls the click or drag listener.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mMarkerDragListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * Only stored; the real map redraws.
	 */
	public void setMapType(int type) {
		mMapType = type;
	}

	public void animateCamera(CameraUpdate update) {
		mCamera = update.apply(mCamera);
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCamera);
		}
	}

	/**
	 * The marker stays in this map's list until its remove is called.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}
}
