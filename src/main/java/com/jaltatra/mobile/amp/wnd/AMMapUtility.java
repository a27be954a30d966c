/*
 * Converts between addresses and coordinates in two ways: through the platform Geocoder and
 * through the public geocoding web service over HTTP. getLocationInfo builds a request from either
 * address text or a latitude/longitude pair, adds the API key from the app manifest and parses the
 * body as JSON. The HTTP helpers then read the first result's formatted address or geometry
 * location. Coordinates come back as AMLocationUtility.LocationPoint, made through a throwaway
 * AMLocationUtility, and the lookups block on network or geocoder I/O.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMMapUtility {
	
 	//query the geocoding service by address text or by coordinates
    public static JSONObject getLocationInfo(String address, boolean isLatLon, double latitude, double longitude, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
     
        HttpGet httpget = null;
        
        if(!isLatLon) {        	
        	// Uri.encode escapes spaces and reserved characters so the address fits in one query
        	// parameter.
        	String encodedAddress = Uri.encode(address);

            httpget = new HttpGet("https://maps.google.com/maps/api/geocode/json?key="+GetMapKey(context) + 
            								   "&address=" + encodedAddress +
                                               "&sensor=false");
        } else {
        	String lang = "";
	        if(null != context) {
	        	// Language comes from the locale's country code, not its language: country TW
	        	// gives tw, then zh-TW, and an unmapped country such as FR falls back to en.
	        	lang = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
			    if(lang.compareTo("cn") == 0){
					lang = "zh-CN";
				} else if(lang.compareTo("tw") == 0){
					lang = "zh-TW";
				} else if(lang.compareTo("uk") == 0) {
					lang = "en-GB";
				} else if(lang.compareTo("us") == 0) {
					lang = "en-US";
				} else {
					lang = "en";
					
				}
	     	} else {
	     		lang = "en";
	     	}
	        
        	// Locale.ENGLISH keeps a dot as the decimal separator on any device locale; %f gives
        	// six decimals, so 31.5 and 121.25 become 31.500000,121.250000.
        	address = String.format(Locale.ENGLISH, "%f,%f", latitude, longitude);
            httpget = new HttpGet("https://maps.google.com/maps/api/geocode/json?key="+GetMapKey(context)+ 
            								   "&latlng=" + address +
                                               "&sensor=false&language="+ lang); 
        }
        
        
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;

        try
        {
            response = client.execute(httpget);
            
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads the whole body in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int n = 0;
            while ( (n = stream.read(buffer, 0, buffer.length)) != -1){	  
				baos.write(buffer, 0, n);
			}
            stream.close();
 
		    stringBuilder.append(baos.toString());  
		
        }
        catch (ClientProtocolException e) { 
			e.printStackTrace();
		}  
        catch (IOException e) {
			e.printStackTrace();
		}
        // Runs whether or not the request failed, releasing the client's connections.
        client.getConnectionManager().shutdown();

        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(stringBuilder.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    public static JSONObject latlngToAddress(LatLng latLng) {
    	return new JSONObject();
    }
    
	/**
	 * Asks for at most one match and joins its address lines with no separator, stopping at the
	 * first null line. One trailing space is added whenever the list is non-null, and an
	 * IOException yields an empty string.
	 */
	public static String getAddressFromLocation(Context context, double lat, double lng){
		String strLocation = "";
		Geocoder gc =  new Geocoder(context);
		List<Address> addresses;
		try{
			addresses = gc.getFromLocation(lat, lng, 1);
				
			if(addresses!=null)
			{
				Address addr = null;
				for(Iterator<Address> it = addresses.iterator();it.hasNext();)
				{
				  addr = it.next();
				  int nMaxLine = 0;
				  nMaxLine = addr.getMaxAddressLineIndex();
				  for(int i=0;i<=nMaxLine;i++){
					  String szText = addr.getAddressLine(i);
					  if(szText == null){
						  break;
					  }
					  else {	  
						  strLocation += szText;
					  }  
				  }  
				  
				  Log.i("JaltatraMobile", strLocation);
				}  
				strLocation += " ";
		    }
			
		}catch(IOException e){
			e.printStackTrace();
		}
		return strLocation;
	}

	/**
	 * An empty string skips the lookup; with no match or an IOException the point stays 0,0.
	 */
	public static AMLocationUtility.LocationPoint getLocationFromAddress(Context context, String strAddress){
		AMLocationUtility appLocation = new AMLocationUtility(context);
		AMLocationUtility.LocationPoint location = appLocation.new LocationPoint();
		
		if(!"".equals(strAddress)){
			Geocoder gc =  new Geocoder(context);
			List<Address> addresses;
			try{
				addresses = gc.getFromLocationName(strAddress, 1);
					
				if(addresses!=null)
				{
					Address address = null;
					for(Iterator<Address> it = addresses.iterator();it.hasNext();)
					{
						address = it.next();
					    location.lLatitude = address.getLatitude(); 
					    location.lLongitude = address.getLongitude(); 

					    Log.i("JaltatraMobile", location.toString());
					}  
			    }
				
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return location;
	}
	
	public static String getAddressFromLocationHTTP(Context context,double latitude, double longitude){
		String strAddr = "";
		try {
	             JSONObject jsonObject = getLocationInfo(null,true,latitude,longitude,context);
	             // getJSONObject(0) throws on an empty results array, so a lookup with no match
	             // ends in the catch and returns an empty string.
	             if(null != jsonObject && null != ((JSONArray)jsonObject.get("results")).getJSONObject(0)) {
	            	 strAddr = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getString("formatted_address");
	             }
	     } catch (JSONException e) {
	         e.printStackTrace();
	   }  
		return strAddr;
	}
	
	public static AMLocationUtility.LocationPoint getLocationFromAddressHTTP(Context context, String strAddress){
		AMLocationUtility appLocation = new AMLocationUtility(context);
		AMLocationUtility.LocationPoint location = appLocation.new LocationPoint();
		try {
	             JSONObject jsonObject = getLocationInfo(strAddress,false,0.0,0.0,context);
	             if(null != jsonObject && null != ((JSONArray)jsonObject.get("results")).getJSONObject(0)) {
	            	 // Reads results[0].geometry.location; longitude is set first, so a missing
	            	 // lat key throws after longitude has already been stored.
	            	 location.lLongitude = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
	            	 location.lLatitude = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");				    
	             }
	     } catch (JSONException e) {
	         e.printStackTrace();
	   }  
		return location;
	}

	/**
	 * Reads the key from the manifest meta-data: it is empty when there is no meta-data bundle and
	 * null when the bundle lacks the entry.
	 */
	private static String GetMapKey(Context context) {
		String StrGoogleMapKey = "";
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(null != appInfo && null != appInfo.metaData)
				StrGoogleMapKey = (String)appInfo.metaData.get("com.google.android.maps.v2.API_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return StrGoogleMapKey;
		
	}

}
