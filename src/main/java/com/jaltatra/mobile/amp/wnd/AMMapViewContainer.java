/*
 * Hosts a Google Maps MapView inside a ContainerView and exposes it to native code. InitMapView
 * checks Play services, builds the map, registers listeners and sets mbInitial, which gates most
 * later calls. The setters only store options in fields; UpdateParam applies them to the map and
 * may start AMLocationUtility. Markers live in mMarkerList keyed by the caller's index, which the
 * click, remove and select methods search. Map, location and camera callbacks update the error
 * fields and report events through TrackMessage, which posts to the thread ID held in the view
 * tag.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AMMapViewContainer extends ContainerView implements 
			GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener,  LocationListener, 
			GoogleMap.OnCameraChangeListener, JaltatraActivity.ActivityStatusListener {
	private GoogleMap mMap;
	private MapView mMapView;
	private JaltatraActivity activity;
	/**
	 * getDistance multiplies its angle by this value, so distances come out in the same unit as
	 * the radius, kilometres here.
	 */
	private double EARTH_RADIUS = 6378.137;
	/**
	 * Paired with mStrError as the last reported error: 0 means none, negative values come from
	 * the Play services checks, positive ones from GPS status changes.
	 */
	private int iErrorCode = 0;
	
	private double dwLongitude;
	private double dwLatitude;
	private boolean bZoomable;
	private boolean bMoveable;
	private boolean bLocateToCurrent;
	private int iMapType;
	private int iMapAccuracy;
	private int iZoomLevel;
	/**
	 * Set only by a successful InitMapView; AddMarker, SelectMarker, UpdateParam, TrackMessage,
	 * ResumeMap and PauseMap all check it first.
	 */
	private boolean mbInitial = false;
	private String mStrError = "";
	/**
	 * A second AddMarker with the same index replaces the stored entry, so only the newer marker
	 * can then be found by that index.
	 */
	private HashMap<Integer,MapMarkerObject> mMarkerList = new HashMap<Integer,MapMarkerObject>();
	private AMLocationUtility mLocationUtil;

	public AMMapViewContainer(Context context) {
		super(context);
	}

	public AMMapViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMMapViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The activity cast happens first, so a non-JaltatraActivity context throws before any check
	 * runs. On success the map view is added, created and resumed. Listeners are registered and
	 * mbInitial is set, and every later public call is gated on that flag.
	 */
	public boolean InitMapView(Context context) throws GooglePlayServicesNotAvailableException 
	{			
		activity = (JaltatraActivity) context;
		int resultCode = 0;
		resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

	    // Any result other than SUCCESS leaves mbInitial as it was and reports the failure as
	    // error -1012.
	    if (resultCode != ConnectionResult.SUCCESS)
	    {
			String msg = "error!";
	    	
	    	// Each known result code picks its own message; any other code falls to the default
	    	// text.
	    	switch(resultCode)
			{
			case 1: msg = "Google play services is missing!";break;
			case 2: msg = "This function won't run unless you update Google Play services." ;break;
			case 9: msg = "Google play services is invalid!" ;break;
			case 3: msg = "Google play services is disabled!" ;break;
			case 4: msg = "Google play services - sign in required!" ;break;
			case 5: msg = "Google play services - invalid account!" ;break;
			case 6: msg = "Google play services - resolution required!" ;break;
			case 7: msg = "Google play services can not connect network!" ;break;
			case 8: msg = "Google play services - internal error!" ;break;
			case 11: msg = "Google play services license check failed!" ;break;
			default:msg = "This function won't work unless you enable Google Play services.";

			}
	
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			this.mStrError = msg;
			this.iErrorCode = -1012;
			// TrackMessage returns early while mbInitial is false, so this event is only posted if
			// an earlier InitMapView call succeeded.
			this.TrackMessage(66314,  0, 0);
	    }
	    else
	    { 
	    	mMapView = new MapView(context);
	    	MapsInitializer.initialize(context); //map engine
	    	if ( mMapView != null) {
    		 //add map view as one child of this container
    			this.addView(mMapView);
    			// Gets to GoogleMap from the MapView and does initialization stuff
    			mMapView.onCreate(null);
    			// The MapView needs its lifecycle forwarded; onCreate with no saved state must run
    			// before onResume or the map will not render.
    			mMapView.onResume();   			

    			// Every later map call, including the three listener registrations below, goes
    			// through this GoogleMap instance.
    			mMap = mMapView.getMap();
	    	}
    		// Initial Location utility 
    		mLocationUtil = new AMLocationUtility(context);
			mLocationUtil.setLocationListener(this);	//set listen
			
			mMap.setOnMarkerClickListener(this); 
			mMap.setOnMarkerDragListener(this);
			mMap.setOnCameraChangeListener(this);
			// The flag is set before the activity listener is added, so the first onResume or
			// onPause callback already passes the ResumeMap and PauseMap checks.
			mbInitial = true;
			activity.addStatusListener(this);
	    }
	    return  mbInitial ;
			
	}

	/**
	 * Reports a generic Play services failure with code -1011, distinct from the -1012 set by the
	 * status check in InitMapView.
	 */
	public void SendMsgAfterException(){
		String msg = "Unknown issue with Google Play services.";
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		this.mStrError = msg;
		this.iErrorCode = -1011;
		this.TrackMessage(66314,  0, 0);	
	}
	
	public void hideMapView(boolean bHide)
	{
		if(mMapView == null){
			return;
		}
		// Hiding both makes the map invisible and detaches it; showing makes it visible and adds
		// it back as a child.
		mMapView.setVisibility(bHide ? View.INVISIBLE : View.VISIBLE);
		if(bHide == false){
			this.addView(mMapView);
		}else{
			this.removeView(mMapView);
		}
	}
	
	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if(mMapView != null){
			mMapView.setLayoutParams(params);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(mMapView != null){
			// The map is placed at the container's own origin and fills it, e.g. left 10 and right
			// 310 give a map 300 pixels wide.
			mMapView.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Every visibility change also pauses or resumes the map, so a hidden map stops rendering.
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			ResumeMap();
		}else{
			PauseMap();
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled == true){
			ResumeMap();
		}else{
			PauseMap();
		}
	}
	
	public void ResumeMap(){ 
		// Resumes only when visible and initialised, so a resume arriving through setEnabled or
		// the activity does not wake a hidden map.
		if (mMapView != null && this.getVisibility() == View.VISIBLE && mbInitial == true)
			mMapView.onResume();
	}
	public void PauseMap(){
		if (mMapView != null && mbInitial == true)
			mMapView.onPause();
	}
	public void DestroyMap(){
		// Markers are removed while the map view still exists, before onDestroy tears it down.
		RemoveAllMarker();
		if (mMapView != null){
			mMapView.onDestroy();
			mMapView = null;
		}
		// Location updates are stopped only when bLocateToCurrent is set, the only case in which
		// UpdateParam starts them.
		if (bLocateToCurrent){
			if (mLocationUtil != null ){
				mLocationUtil.StopLocation();
				mLocationUtil = null;				
			}
		}
	}
	@Override
	public void Release(){
		// The map is torn down and the activity listener removed before references are dropped, so
		// no activity callback reaches a released container.
		DestroyMap();
		if (activity != null) activity.removeStatusListener(this);
		mMap = null;
		mLocationUtil = null;
		activity = null;
		super.Release();
	}
	
	// the api parameters
	public void setZoomable(boolean bZoom){
		bZoomable = bZoom;
	}
	
	public void setMoveable(boolean bMove){
		bMoveable = bMove;
	}
	
	public void setLocateToCurrent(boolean bLocate){
		bLocateToCurrent = bLocate;
	}
	
	public void setMapAccuracy(int iAccuracy){
		iMapAccuracy = iAccuracy;
	}
	
	public void setMapType(int iType){
		iMapType = iType;
	}
	public void setPosition(double dwLong, double dwLat){
		dwLongitude = dwLong;
		dwLatitude = dwLat;
	}
	
	/**
	 * Applies the stored settings: gestures, map type and zoom, then animates to the setPosition
	 * point, then, if bLocateToCurrent is set, starts locating and moves to a fix if one is
	 * already there. Returns false on every path.
	 */
	public boolean UpdateParam(){ 
		if (!mbInitial) return false;
		iZoomLevel = 15;
		if (mMapView != null){
			UiSettings settings = mMap.getUiSettings(); 
			settings.setZoomControlsEnabled(bZoomable);	// zoomabe
			settings.setScrollGesturesEnabled(bMoveable);// moveable
			settings.setZoomGesturesEnabled(bZoomable);	// gesture
			
			// For example, iMapType 1 gives a satellite map at zoom 10, while 0 or any unknown
			// value gives a normal map at the default zoom 15.
			switch(iMapType){
			case 0: //map
				mMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
				break;
			case 1: //satellite
				iZoomLevel = 10;
				mMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case 2: //hybrid
				iZoomLevel = 10;
				mMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID);
				break;
			default:
				mMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
				break;				
			}
			// animate Zoom effect
			LatLng latlng = new LatLng(dwLatitude, dwLongitude);
			// LatLng takes latitude first, while setPosition takes longitude first, so the order
			// is swapped here.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, iZoomLevel));
			//Locate to Current
			if (bLocateToCurrent){
				if (mLocationUtil != null ){
					//set param and start locate
					mLocationUtil.setAccuracy(iMapAccuracy);	//set acc
					this.mLocationUtil.IsGpsEnable();
					mLocationUtil.StartLocation();
					// A fix may not exist straight after StartLocation; a later onLocationChanged
					// still centres the camera once one arrives.
					AMLocationUtility.LocationPoint location = this.mLocationUtil.getLocation();
					// getLocation answers 0,0 when it has no fix; any other point is one,
					// whichever side of the equator and the prime meridian it lies.
					if (location.lLatitude != 0.0 || location.lLongitude != 0.0) {
						latlng = new LatLng(location.lLatitude, location.lLongitude);
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, iZoomLevel));
					} else {
						// no valid location yet, query it once more
						this.mLocationUtil.getLocation();
						AMLocationUtility.LocationPoint latlng_cur = this.mLocationUtil.getLocation();
						this.mLocationUtil.getGpsStatus();
						if (latlng_cur.lLatitude != 0.0 || latlng_cur.lLongitude != 0.0) {
							latlng = new LatLng(latlng_cur.lLatitude, latlng_cur.lLongitude);
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, iZoomLevel));
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Great-circle distance by the haversine formula, rounded to four decimals by scaling by
	 * 10000, rounding and scaling back. Example: (0, 0) to (0, 1) gives an angle of 0.0174533 rad,
	 * times 6378.137 gives 111.3195.
	 */
	public double getDistance(double lat1, double lng1, double lat2, double lng2)
	{
	 double radLat1 = rad(lat1);
	 double radLat2 = rad(lat2);
	 double a = radLat1 - radLat2;
	 double b = rad(lng1) - rad(lng2);
	 double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
	  Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	 s = s * EARTH_RADIUS* 10000;
	 s = Math.round(s);
	 s = s / 10000;
	 return s;
	}
	
	public String getLastError(){
		return this.mStrError;
	}
	
	public int getLastErrorCode(){

		return iErrorCode;
	}
	@Override
	public void onScreenStateChanged(int screenState) {
		// Unlike ResumeMap, this checks only for a null map view, not mbInitial.
		if (screenState == View.SCREEN_STATE_ON && 
				this.getVisibility() == View.VISIBLE) {
			//resume map when screen on
			if (mMapView != null)
				mMapView.onResume();
		} else {
			//pause map when screen off
			if (mMapView != null)
				mMapView.onPause();
		}
	}
	
	
	/**
	 * The Geocoder may return up to 10 matches, and each one overwrites result, so the last
	 * match's toString is returned; the empty string is returned when there is no match or an
	 * IOException occurs.
	 */
	public String getAddressFromLocation(double dwLatitude, double dwLongitude){
		String result = "";
		 Geocoder gcd = new Geocoder(activity);
		 try {
			List<Address> ads= gcd.getFromLocation(dwLatitude, dwLongitude, 10);
	         if (ads != null)    
	           {   
	               for (Address ad : ads) {   
	            	   result = ad.toString();
	                   Log.i("JaltatraMobile",ad.toString());   
	               }   
	           }   
				
		} catch (IOException e) {
			e.printStackTrace();
		} 
       return result;  
	}
	
	public AMLocationUtility.LocationPoint getLocationFromAddress(String adName){
		// Creating the point needs mLocationUtil, so this only works after a successful
		// InitMapView and before Release.
		AMLocationUtility.LocationPoint location = mLocationUtil.new LocationPoint();
		if (!"".equals(adName))
		{
			Geocoder gcd = new Geocoder(activity);
			try {
				List<Address> ads = gcd.getFromLocationName(adName, 10);  
		        if (ads != null)    
		        {   
		            // Each match overwrites the point, so the coordinates of the last match are
		            // returned; with no match the point keeps the values of a new LocationPoint.
		            for (Address ad : ads) {    
		            	location.lLatitude= ad.getLatitude();   
		            	location.lLongitude= ad.getLongitude();   
		                Log.i("JaltatraMobile", location.toString()); 
		            }   
		        }   
			} catch (IOException e) {
				e.printStackTrace();
			}   
		}
		return location;
	}
	
	/**
	 * Keeps the arguments of one AddMarker call together with the Marker it created, so later
	 * lookups by index can reach the live marker.
	 */
	class MapMarkerObject{
		 public  String strTitle;
		 public String strSubTitle;
		 public double dwLatitude;
		 public double dwLongitude;
		 public boolean bLocationToHere;
		 public int iColor;
		 public Bitmap hBitmap;
		 public int iIndex;
		 public Marker hMarker;
		 
		 public MapMarkerObject(String strTitle,
				 				String strSubTitle,
				 				double dwLatitude, 
				 				double dwLongitude,
				 				boolean bLocationToHere,
				 				int iColor,
				 				Bitmap hBitmap,
				 				int iIndex,
				 				Marker hMarker){
			 this.strTitle = strTitle;
			 this.strSubTitle = strSubTitle;
			 this.dwLatitude = dwLatitude;
			 this.dwLongitude = dwLongitude;
			 this.bLocationToHere = bLocationToHere;
			 this.iColor = iColor;
			 this.hBitmap = hBitmap;
			 this.iIndex = iIndex;
			 this.hMarker = hMarker;
			 
		 }
	}
	public boolean AddMarker(String strTitle, String strSubTitle, 
			double dwLatitude, double dwLongitude, 
			boolean bLocationToHere,
			int iColor, Bitmap hBmp, int iIndex ){
		if (!mbInitial) return false;
		Marker marker = null;
		LatLng latlng = new LatLng(dwLatitude,dwLongitude);
		
		MarkerOptions mopt = new MarkerOptions();
		mopt.position(latlng);
		mopt.title(strTitle);
		mopt.snippet(strSubTitle);
		
		//set bitmap first
		if (hBmp != null){
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(hBmp);
			mopt.icon(bitmapDescriptor);
		}else{
			// if no bitmap set, turn to colour markers
			switch(iColor){
			case 1: 
				mopt.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
				break;
			case 2:	
				mopt.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
				break;
			default:
				mopt.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				break;
			}
		}
			
		marker = mMap.addMarker(mopt);
		if (bLocationToHere){
			// Only pans to the marker; the current zoom level is kept.
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
		}
		// add result to MarkerObject List
		mMarkerList.put(iIndex, new MapMarkerObject(strTitle, strSubTitle, 
				dwLatitude,dwLongitude, bLocationToHere, 
				iColor, hBmp, iIndex, marker));

		return true;
	}
	
	/**
	 * Only iIndex selects the marker; the coordinates are ignored, and the call works without
	 * mbInitial.
	 */
	public boolean RemoveMarker(double dwLatitude, double dwLongitude, int iIndex){
		boolean bRet = false;
		MapMarkerObject marker = mMarkerList.get(iIndex);
		if (marker != null){
			marker.hMarker.remove();
			mMarkerList.remove(iIndex);
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Returns true even when the list is already empty.
	 */
	public boolean RemoveAllMarker(){
		
		Set<Integer> key_set = mMarkerList.keySet();
		for( Object key_obj : key_set ){
			MapMarkerObject obj = mMarkerList.get(key_obj); 
			if (obj.hMarker != null)
				obj.hMarker.remove();
		}
		mMarkerList.clear();
		return true;
	}
	
	public boolean SelectMarker(double dwLatitude, double dwLongitude, int iIndex){
		
		if (!mbInitial) return false;
		MapMarkerObject marker = null;
		marker = mMarkerList.get(iIndex);
		
		// Centres on the coordinates stored when the marker was added, not on the arguments.
		if ( marker != null ){
			LatLng latlng = new LatLng(marker.dwLatitude,marker.dwLongitude);
			// Center camera to this position marked
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
			// Show information
			marker.hMarker.showInfoWindow();
			return true;
		}
		return false;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// A new fix clears any GPS error left by onStatusChanged.
		iErrorCode = 0;
		mStrError = "";
		//cancel listen when location value is okay
		if (bLocateToCurrent == true)
		{
			if (mLocationUtil != null) {
				// Updates stop after the first fix, so the camera is centred once per UpdateParam
				// call that starts location.
				mLocationUtil.StopLocation();
			}
			//Center camera to this position
			LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
			
		}
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		//GPS status change
		switch (status) {
		// AVAILABLE clears the error; the two other statuses set their own code and message and
		// post an event; any other value leaves the error fields untouched.
		case LocationProvider.AVAILABLE:
			iErrorCode = 0;
			mStrError = "";
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			iErrorCode = 17;//GPS temporarily unavailable
			mStrError = "GPS temporarily unavailable!";
			this.TrackMessage(66314,  0, 0);
			break;
		case LocationProvider.OUT_OF_SERVICE:
			iErrorCode = 15;//GPS out of service
			mStrError = "GPS out of service!";
			this.TrackMessage(66314,  0, 0);
			break;
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	public void TrackMessage(int code, int param1, int param2)
	{
		if (!mbInitial ) return ;
		// Events go only to a ContainerView parent; without a parent nothing is posted.
		ContainerView host = (ContainerView)this.getParent();
		if (host == null) return;
		// The tag's string form must parse as a long, or Long.valueOf throws
		// NumberFormatException.
		Object threadID = this.getTag(Tag_ThreadID);
		if (threadID != null)
			NDKAppFunction.JavaPostThreadMessage(Long.valueOf(String.valueOf(threadID)), host.hashCode(), code, 
				param1, param2, 0, 0);
		
	}

	//monitor for marker click
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Posts the index of each stored entry whose Marker equals the clicked one; returning
		// false keeps the map's default click behaviour of centring and showing the info window.
		Set<Integer> key_set = mMarkerList.keySet();
		for( Object key_obj : key_set ){
			MapMarkerObject obj = mMarkerList.get(key_obj); 
			if (obj.hMarker != null){
				if (obj.hMarker.equals(marker)){
					
					TrackMessage(66315, obj.iIndex, 0);
				}
			}
		}
		return false;
	}
	
	@Override
	public void onMarkerDragStart(Marker marker) {
		
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		Set<Integer> key_set = mMarkerList.keySet();
		for( Object key_obj : key_set ){
			MapMarkerObject obj = mMarkerList.get(key_obj); 
			if (obj.hMarker != null){
				obj.hMarker.equals(marker);
			}
		}
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		
	}
	
	public double rad(double d)
	{
	   // Converts degrees to radians, e.g. 180 gives π.
	   return d * Math.PI / 180.0;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		
		
		// Every camera move, whether from the user or from animateCamera, posts an event with no
		// parameters.
		TrackMessage(66316,  0, 0);
	}

	@Override
	public void onResume() {
		// Activity lifecycle callbacks are forwarded to the same guarded resume and pause logic
		// used for visibility changes.
		ResumeMap();
		
	}

	@Override
	public void onPause() {
		PauseMap();
		
	}

	@Override
	public void onDestroy() {
		
		
	}

	@Override
	public void onFinishTemporaryDetach() {
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}

}
