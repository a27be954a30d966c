/*
 * Cordova plugin that answers a "getSignalInfo" request with a single cellular signal reading.
 * execute stores the callback, registers a listener with the TelephonyManager for signal-strength
 * changes and returns at once. The first change event unregisters that listener, has getSignalInfo
 * build a JSON result, and resolves the stored callback with success or error. The fields
 * listener, tm and callbackContext are shared and overwritten by each execute call, so a listener
 * reports to whichever callback was stored last.
 */
package org.apache.cordova.signalstrength;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class SignalStrength extends CordovaPlugin {

    /**
     * Codes placed in the "errorcode" field of error results built by packErrorMessage.
     */
    public static final int DBM_UNKNOWNERROR=1;
    public static final int DBM_NOSERVICE=2;
    public static final int DBM_UNKNOWNNETWORKTYPE=3;

    /**
     * Pairs a JSON payload with a flag that decides whether the listener calls success or error.
     */
    class SignalInfo
    {
        public JSONObject object;
        public boolean isSuccess;
        SignalInfo(JSONObject object,boolean isSuccess)
        {
            this.object=object;
            this.isSuccess=isSuccess;
        }
    }

    class SignalStrengthStateListener extends android.telephony.PhoneStateListener
    {
        @Override
        public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Unregistering before replying makes this a one-shot reading; otherwise every later
            // strength change would resolve the same callback again.
            tm.listen(this,PhoneStateListener.LISTEN_NONE);
            listener=null;
            SignalInfo signalInfo=getSignalInfo(signalStrength);
            if(signalInfo.isSuccess){
                callbackContext.success(signalInfo.object);
            }else{
                callbackContext.error(signalInfo.object);
            }
        }
    };

    private  SignalStrengthStateListener listener=null;
    private  CallbackContext callbackContext=null;
    private  TelephonyManager tm=null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Any other action returns false, which Cordova reports to JavaScript as an invalid
        // action.
        if (action.equals("getSignalInfo")) {
            listener=new SignalStrengthStateListener();
            tm=(TelephonyManager)this.cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // The result arrives later through the listener; returning true only accepts the
            // request.
            tm.listen(listener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            return true;
        }
        return false;
    }


    /**
     * A null value is stored as JSONObject.NULL so the key still appears in the output; a
     * JSONException from put is ignored, leaving that key absent.
     */
    private void addProperty(JSONObject obj, String key, Object value) {
        try {
            if (value == null) {
                obj.put(key, JSONObject.NULL);
            } else {
                obj.put(key, value);
            }
        } catch (JSONException e) {
            // Do nothing
        }
    }


    /**
     * False both when there is no active network and when the active one is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Calls a no-argument method on the signal object by reflection; any failure is printed and
     * yields null, which later becomes a JSON null "dbm".
     */
    private Object invokeClassMethod(android.telephony.SignalStrength obj,String methodname)
    {
        Method method=null;
        Object retobj=null;
        try {
            method = obj.getClass().getMethod(methodname);
            retobj = method.invoke(obj);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            retobj=null;
        }
        return retobj;
    }

    // 获取移动网络类型名称
    public String getNetworkTypeName(int networkType) throws Exception {
        // The method is looked up reflectively and invoked with a null receiver, so it must be
        // static; any reflection failure is thrown to the caller.
        Class<?> c = Class.forName("android.telephony.TelephonyManager");
        Method m = c.getMethod("getNetworkTypeName",int.class);
        return (String) m.invoke(null, networkType);

    }

    /**
     * For example, ("getSignalInfo", DBM_NOSERVICE) gives {"method":"getSignalInfo","errorcode":2}
     * with isSuccess false.
     */
    private SignalInfo packErrorMessage(String methodname,int code)
    {
        JSONObject root=new JSONObject();
        addProperty(root, "method", methodname);
        addProperty(root, "errorcode", code);
        return new SignalInfo(root,false);
    }

    private SignalInfo getSignalInfo(android.telephony.SignalStrength signal)
    {
        // Connectivity is checked first, so with no connected network the result is error code 2
        // and the network type is never read.
        if(!isNetworkConnected(this.cordova.getActivity())){
            return packErrorMessage("getSignalInfo",DBM_NOSERVICE);
        }

        int networktype=tm.getNetworkType();

        String networkname="";
        Integer rssi=0;
        // The switch only filters: each listed type falls through to the reading below, while any
        // other value, such as NETWORK_TYPE_UNKNOWN, returns error code 3.
        switch(networktype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                break;
            default:
                return packErrorMessage("getSignalInfo",DBM_UNKNOWNNETWORKTYPE);
        }

        rssi=(Integer)invokeClassMethod(signal,"getDbm");

        // A failed name lookup is ignored, leaving "networktype" as the empty string while
        // "networktypeid" still carries the number.
        try{
            networkname=getNetworkTypeName(networktype);
        }
        catch(Exception e)
        {

        }

        // A typical success object is
        // {"method":"getSignalInfo","dbm":-85,"networktype":"LTE","networktypeid":13}.
        JSONObject root=new JSONObject();
        addProperty(root, "method", "getSignalInfo");
        addProperty(root, "dbm", rssi);
        addProperty(root, "networktype", networkname);
        addProperty(root, "networktypeid", networktype);

        return new SignalInfo(root,true);
    }

}
