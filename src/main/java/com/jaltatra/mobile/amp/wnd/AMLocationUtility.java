/*
 * Tracks the device location through LocationManager and, when asked, a compass heading from the
 * accelerometer and magnetometer, and forwards each result to native code. StartLocation builds a
 * Criteria and registers the stored listener (this object unless setLocationListener replaced it)
 * with the best enabled provider and with every other provider. It also registers a GNSS status
 * callback, and StopLocation undoes these registrations. Update callbacks and getLocation copy a
 * fix into the public fields through getLocationData. postLocationChangeMessage packs those
 * fields, the sensor heading and a status flag into an array tagged with the ids from
 * setRootWindowInfo, so that method should run before StartLocation.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.util.List;

public class AMLocationUtility implements LocationListener,
		GpsStatus.Listener, SensorEventListener {

	/**
	 * Context used for every system service lookup; StartLocation and GpsSetting cast it to
	 * Activity, so it must be one for those paths.
	 */
	private Context activity= null;
	/**
	 * Listener given to requestLocationUpdates and removeUpdates; StopLocation removes whichever
	 * listener is stored at that moment, so replace it only before StartLocation.
	 */
	private LocationListener mLocationListener = null;
	/**
	 * True only between a successful StartLocation and StopLocation; it gates getLocation and
	 * decides whether setNeedOrientation starts the sensors at once.
	 */
	private boolean mBLocationStarted = false;
	
	/**
	 * Latitude and longitude pair returned by getLocation and by the AMMapUtility lookups; as an
	 * inner class it can only be created through an AMLocationUtility instance.
	 */
	public class LocationPoint {
		public double lLatitude = 0.0;
		public double lLongitude = 0.0;
		
		@Override
		public String toString() {
			return String.format("%f,  %f",lLatitude, lLongitude);
		}

	}
	
	/**
	 * One shared point that getLocation overwrites and returns on every call, so callers holding
	 * it see later changes.
	 */
	LocationPoint mLastPoint = null;
	/**
	 * Filled in StartLocation and reused by getLocation to pick the current best provider.
	 */
	Criteria criteria = new Criteria();
	private int mIAccuracy = Criteria.ACCURACY_FINE;
	private boolean mBAltitudeRequire  =true;
	private boolean mBBearingRequire  =true;
	private boolean mBCostAllow = true;
	private int mIPowerRequire = Criteria.POWER_LOW;
	/**
	 * Provider chosen in StartLocation; getLocation swaps in a different best provider when one
	 * appears.
	 */
	private String mStrProvider = null;
	
	private int iErrorCode = 0;
	private String mStrError= "";
	/**
	 * Minimum time between updates in milliseconds, passed to requestLocationUpdates together with
	 * the minimum distance in meters below.
	 */
	private int mIUpdateFre = 1000;
	private int mIDistance = 500;

	private boolean mBStartOrientationSensor = false;

	private SensorManager mSensorManager;
    private Sensor mAccelerSensor;
    private Sensor mMagneticSensor;
    boolean mbGotAccelerValues = false;
    boolean mbGotMagneticValues = false;
    /**
     * Latest sensor readings plus scratch space: rotate receives the 3x3 rotation matrix and
     * values the azimuth, pitch and roll.
     */
    float [] accelerometerValues = new float[3];
    float [] magneticFieldValues = new float[3];
    float [] rotate = new float[9];
    float [] values = new float[3];
	
	/**
	 * Set true once any fix has been copied in; the shown code never sets it back to false.
	 */
	public boolean mBLocationStatus = false;
	public double longitude = 0;     //经度
    public double latitude = 0;		//纬度
    public double altitude = 0;		//海拔
    public double accuracy = 0;		//精确定位（米）
    public double altitude_accuracy = 0;  //高度精确定位
    public double heading = 0;		//方向精度（0-360）
    public double speed = 0;		//速度
    public long	  time = 0;			//时间
    
    /**
     * Ids sent back to native code with every message; both stay zero until setRootWindowInfo is
     * called.
     */
    private long nThreadId = 0;
    private int  nRootViewId = 0;
	
	private int mIOutSetAccuracy = 0;
	
	
	/**
	 * Only stores the context and prepares the point and GNSS callback; nothing is registered
	 * until StartLocation.
	 */
	public AMLocationUtility(Context context) {
		activity = context;
		mBLocationStarted = false;
		this.mLocationListener = this;
		mLastPoint = new LocationPoint();
	    mGnssCallback = new MyGnssCallback();
		
	}
	
	public interface onLocationListener {
		public abstract void onLocationChanged(Location location, LocationPoint point);
		
		public abstract void onStatusChanged(String provider, int status);
		
		public abstract void onProviderEnabled(String provider);
		
		public abstract void onProviderDisabled(String provider);		
	}
	
	public void setLocationListener(LocationListener listener) {
		mLocationListener = listener;
	}
	
	public void setRootWindowInfo(long nThreadId,int nRootViewId){
		this.nRootViewId = nRootViewId;
		this.nThreadId = nThreadId;
	}
	
	public void setAccuracy(int mode){
		
		if(mIOutSetAccuracy == 0){
			mIAccuracy = Criteria.ACCURACY_FINE;
		}
		else {
			mIAccuracy = Criteria.ACCURACY_FINE;
		}
	}
	
	/**
	 * 
	 * @param distance
	 * 			minimum distance between location updates, in meters
	 */
	public void setDistance(int distance){
		mIDistance = distance;
	}
	
	/**
	 * Turning this on while tracking registers the sensors immediately; otherwise StartLocation
	 * registers them when it runs.
	 */
	public void setNeedOrientation(boolean bNeedOrienation) {
		mBStartOrientationSensor = bNeedOrienation;
		
		if (mBStartOrientationSensor && mBLocationStarted) {
			startOrientation();
		}
			
	}
	
	/**
	 * Copies one fix into the fields that postLocationChangeMessage sends; vertical accuracy is 0
	 * below API 26, the mock flag is false below API 18, and heading is left to onSensorChanged.
	 */
	public void getLocationData(Location location) {  //Get latitude and longitude location information
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		altitude = location.getAltitude();
		accuracy = location.getAccuracy();
		altitude_accuracy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? location.getVerticalAccuracyMeters() : 0;
		speed = location.getSpeed();
		time = location.getTime();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			mBMockLocation =location.isFromMockProvider();
		}else
		{
			mBMockLocation = false;
		}

	}
	
	/**
	 * True when at least one provider is enabled; a null activity gives false.
	 */
	public static boolean isLocationEnable(Activity currentActivity) {
		
		if (currentActivity == null) {
			return false;
		}
		LocationManager locationManager = 
				(LocationManager)currentActivity.getSystemService(Context.LOCATION_SERVICE);
		
		// This counts the providers that are turned on. With location services off there is none.
		List<String> accessibleProviders = locationManager.getProviders(true);
		if(accessibleProviders.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Checks only the GPS provider and has no side effect.
	 */
	public static boolean IsGpsEnable(Activity currentActivity) {
		if (currentActivity == null) {
			return false;
		}
		LocationManager locationManager = 
				(LocationManager)currentActivity.getSystemService(Context.LOCATION_SERVICE);
		
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Unlike the static version, when GPS is off this opens the location settings screen and
	 * returns GpsSetting's result, which is true once the screen launches, not when GPS becomes
	 * enabled.
	 */
	public boolean IsGpsEnable() {
		if (null == activity) {
			return false;
		}
		LocationManager locationManager = 
				(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return GpsSetting();			
		}
	}
	
	
	/**
	 * Starts the system location-source settings with request code 0; returns false only when
	 * there is no context.
	 */
	public boolean GpsSetting() {
		if (null != activity) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);    
		    ((Activity)activity).startActivityForResult(intent, 0);
		    return true;
		} 
		return false;
	}
	
	/**
	 * Returns false with no location listener registered when the context is missing, no provider
	 * is enabled or none matches the criteria; the sensors are started before these provider
	 * checks.
	 */
	public boolean StartLocation() {
		
		if(null == activity) return false;

        if(!isLocationEnable((Activity) activity)) {
        	Toast.makeText(activity, "Please open location services!", Toast.LENGTH_SHORT).show();
        	return false;
        }
        
        startOrientation();
        LocationManager locationManager;		
		locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);		

        if(locationManager == null) return false;

        // Provider-specific commands sent to the GPS provider before any listener is registered.
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", null);
		
		//Set Criteria
		criteria.setAccuracy(mIAccuracy);
		criteria.setAltitudeRequired(mBAltitudeRequire);
		criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setBearingRequired(mBBearingRequire);
		criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setCostAllowed(mBCostAllow);		
		criteria.setPowerRequirement(mIPowerRequire);
		criteria.setSpeedRequired(true);
		criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
		
		//Pick the best enabled provider for the criteria
		// With enabledOnly set to true, a null result means no enabled provider matches. In that
		// case nothing is registered and tracking is not marked started.
		mStrProvider = locationManager.getBestProvider(criteria,true);
		
		if(mStrProvider == null) 
			return false;
		
		//Register Listener
		locationManager.requestLocationUpdates(mStrProvider, mIUpdateFre, mIDistance, mLocationListener, null);
		
		
		// Every remaining provider from getAllProviders, enabled or not, is registered with the
		// same listener and settings, so fixes can arrive from several providers at once.
		List<String> providers = locationManager.getAllProviders();
		for(int i = 0; i < providers.size(); i++) {
			String provider = providers.get(i);
			if(provider.compareTo(mStrProvider) != 0) {
				locationManager.requestLocationUpdates(provider, mIUpdateFre, mIDistance, mLocationListener, null);
			}
		}
		
		locationManager.registerGnssStatusCallback(mGnssCallback);

		
		mBLocationStarted = true;
		
		return true;
	}
	
	/**
	 * Does nothing unless orientation was requested; both sensors must exist, otherwise neither is
	 * registered and heading keeps its last value.
	 */
	public void startOrientation(){
		if (this.mBStartOrientationSensor) {
			mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	        mAccelerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	        if (mAccelerSensor != null && mMagneticSensor != null) {
	        	mSensorManager.registerListener(this, mAccelerSensor, SensorManager.SENSOR_DELAY_UI);
	        	mSensorManager.registerListener(this, mMagneticSensor, SensorManager.SENSOR_DELAY_UI);
	        }
		}
		
	}

	
	public void StopLocation() {
		if(null == activity) return;
	    LocationManager locationManager;		
		locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		
		//Cancel a monitor
		locationManager.removeUpdates(mLocationListener);
		
		locationManager.unregisterGnssStatusCallback(mGnssCallback);
		mBLocationStarted = false;
		
		// Unregisters what startOrientation registered, even if orientation was turned off since.
		if (mSensorManager != null) {
        	mSensorManager.unregisterListener(this, mAccelerSensor);
        	mSensorManager.unregisterListener(this, mMagneticSensor);
        }
	}
	
	public LocationPoint getLocation() {
		
		// Before tracking starts or after it stops, callers get a 0,0 point rather than null. The
		// same shared instance is returned on every call.
		if(!mBLocationStarted) {
			mLastPoint.lLatitude = 0;
			mLastPoint.lLongitude = 0;
			return mLastPoint;
		}
		
		// Polls the cached last known fix of the current best provider instead of waiting for an
		// update, so the result can be older than the latest callback data.
		Location lcLocation = null;
		LocationManager locationManager;
		locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
				
		//Get the current most accurate location coordinates
		// With every provider turned off there is none (null), and so no location: 0,0 below.
		String lcProvider = locationManager.getBestProvider(criteria,true);		
		if(lcProvider != null)
			lcLocation = locationManager.getLastKnownLocation(lcProvider);
		
		if(lcProvider != null && lcProvider.compareTo(mStrProvider) != 0) {
			mStrProvider = lcProvider;
		}
		if(lcLocation != null) {
			mLastPoint.lLatitude = lcLocation.getLatitude();
			mLastPoint.lLongitude = lcLocation.getLongitude();
			
			iErrorCode = 0;
			mStrError = "";
			this.mBLocationStatus = true;
			this.getLocationData(lcLocation);
			// A polled fix is sent to native code only when orientation is on; otherwise only the
			// update callbacks post messages.
			if(this.mBStartOrientationSensor)
				this.postLocationChangeMessage(1);
		} else {
			mLastPoint.lLatitude = 0;
			mLastPoint.lLongitude = 0;
		}
		return mLastPoint;
	}
	
	public String getLastError() {
		return mStrError;
	}
	
	public int getLastErrorCode() {
		return iErrorCode;
	}
	
	//Called when the location reported by a provider changes.
	@Override
	public void onLocationChanged(Location location) {
		// Each update clears the error, refreshes the public fields and posts status 1.
		iErrorCode = 0;
		mStrError = "";
		this.mBLocationStatus = true;
		this.getLocationData(location);
		this.postLocationChangeMessage(1);
        		
	}

	//Provider status change monitoring.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("JaltatraMobile", "Location onStatusChanged->"+String.valueOf(status));
		// Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE post status 0, with codes 15 and 17;
		// AVAILABLE clears the error without posting.
		switch (status) {
		case LocationProvider.AVAILABLE:
			iErrorCode = 0;
			mStrError = "";
			break;
		case LocationProvider.OUT_OF_SERVICE:
			iErrorCode = 15;
			mStrError = "GPS out of service!";
			this.postLocationChangeMessage(0);
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			//Check provider "temporarily unavailable"
			iErrorCode = 17;
			mStrError = "GPS temporarily unavailable!";
			this.postLocationChangeMessage(0);
			break;
		}
	}

	//Occur when the user opening a provider (e.g., the user to open GPS)
	@Override
	public void onProviderEnabled(String provider) {
		Log.i("JaltatraMobile", "Location onProviderEnabled->"+provider);
		// Posts status 1 with the fields of the last fix, which may be old or still zero.
		this.postLocationChangeMessage(1);
	}

	//Occur when the user turns off a provider (e.g., the user closes GPS)
	@Override
	public void onProviderDisabled(String provider) {
		Log.i("JaltatraMobile", "Location onProviderDisabled->"+provider);
		// Uses the same code and text as OUT_OF_SERVICE, whichever provider was turned off.
		iErrorCode = 15;
		mStrError = "GPS out of service!";
		this.postLocationChangeMessage(0);
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	public int getGpsStatus() {
		return 0;
	}

	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each sensor fills its own array; the heading is computed only after both have reported
		// at least once.
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
            mbGotAccelerValues = true;  
            accelerometerValues = event.values;  
        }  
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {  
            mbGotMagneticValues = true;  
            magneticFieldValues = event.values;  
        }  
        if(mbGotAccelerValues && mbGotMagneticValues) {  
            SensorManager.getRotationMatrix(rotate, null, accelerometerValues, magneticFieldValues);  
            SensorManager.getOrientation(rotate, values);  
            // getOrientation gives azimuth in radians from -pi to pi; adding 360 degrees and
            // taking the remainder maps it to 0-360, e.g. -pi/2 gives -90, then 270.
            this.heading = (Math.toDegrees(values[0]) + 360) % 360;   
        }
	}


	/**
	 * Set by getLocationData from each fix and sent as the last array element.
	 */
	public boolean mBMockLocation = false;
	
	/**
	 * Sends ten doubles in fixed order: longitude, latitude, altitude, accuracy, vertical
	 * accuracy, heading, speed, time in ms, status (1 for a fix or enabled provider, 0 for an
	 * error) and mock flag (1 or 0). Epoch milliseconds stay exact as a double, and hashCode
	 * identifies this instance to native code.
	 */
	private void postLocationChangeMessage(int status) {
		double[] data = { this.longitude, this.latitude, this.altitude,
				this.accuracy, this.altitude_accuracy, this.heading, this.speed, this.time , status * 1.0, this.mBMockLocation == true? 1.0:0.0};
		NDKAppFunction.JavaPostGpsMessage(nThreadId,nRootViewId,hashCode(),data);
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//Not used.
	}
	/**
	 * Created once in the constructor so StartLocation and StopLocation register and unregister
	 * the same object.
	 */
	private MyGnssCallback mGnssCallback = null;

    /**
     * Adds no behaviour beyond the base callback.
     */
    public class MyGnssCallback extends GnssStatus.Callback {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            super.onSatelliteStatusChanged(status);
		}
    }
	}
