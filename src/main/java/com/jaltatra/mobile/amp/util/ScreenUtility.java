/*
 * Caches the main activity and the default display's pixel size in static fields, and turns
 * display rotation into this class's own orientation codes. getActivity fetches the main activity
 * from the app singleton on first use, and every other method goes through it, so none of them
 * works before the app has a main activity. getNotchHeight picks a per-brand helper by device
 * brand. getCurrentScreenOrientation swaps the 90 and 270 rotations before handing off to
 * getScreenOrientation.
 */
package com.jaltatra.mobile.amp.util;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

public class ScreenUtility {
    public final static int OrientationUnknown = 0;
    public final static int OrientationLandscapeLeft = 1;
    public final static int OrientationLandscapeRight = 2;
    public final static int OrientationPortrait = 3;
    public final static int OrientationPortraitUpsideDown = 4;

    /**
     * Filled on the first call to getDevicePixels and returned unchanged after that, so every
     * caller gets the same array, holding the size seen at that first call.
     */
    private static int[] mDevicePixels = null;
    /**
     * Set once from the app singleton and never reset.
     */
    private static Activity mActivity = null;
    public static Activity getActivity(){
        if(mActivity ==null) mActivity = MobServiceApp.Instance().getMainActivity();
        return mActivity;
    }

    public static int[] getDevicePixels(){
        if(mDevicePixels == null){
            Point size = new Point();
            // Width and height come as reported for the rotation at the first call, so the pair
            // follows that orientation.
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            mDevicePixels = new int[]{size.x, size.y};
        }
        return mDevicePixels;
    }

    /**
     * get notch height
     */
    public static int getNotchHeight(){
        Activity activity = getActivity();
        // Brands other than the four listed get 0, meaning no notch height.
        switch(DeviceHelper.getDeviceBrand()){
            case DeviceHelper.DeviceBrandHuawei:
                return HuaweiNotchScreen.getNotchHeight(activity);
            case DeviceHelper.DeviceBrandXiaomi:
                return XiaomiNotchScreen.getNotchHeight(activity);
            case DeviceHelper.DeviceBrandOppo:
                return OppoNotchScreen.getNotchHeight(activity);
            case DeviceHelper.DeviceBrandVivo:
                return VivoNotchScreen.getNotchHeight(activity);
            default:
                return 0;
        }
    }

    /** map a display rotation to a screen orientation
    */
    public static int getScreenOrientation(int rotation){
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int orientation = ScreenUtility.OrientationUnknown;

         // A rotation value outside the four Surface constants leaves OrientationUnknown (0). For
         // example, ROTATION_90 maps to OrientationLandscapeRight (2).
         switch (rotation){
             case Surface.ROTATION_0:
             orientation = ScreenUtility.OrientationPortrait;   //底部在下边
             break;
             case Surface.ROTATION_90:
             orientation = ScreenUtility.OrientationLandscapeRight;   //底部在右边
             break;
             case Surface.ROTATION_180:
             orientation = ScreenUtility.OrientationPortraitUpsideDown;  //底部在上边
             break;
             case Surface.ROTATION_270:
             orientation = ScreenUtility.OrientationLandscapeLeft;   //底部在左边
         }

        return orientation;
    }

    public static int getCurrentScreenOrientation(){
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // The two landscape rotations are swapped before mapping. For example, a display reporting
        // ROTATION_90 is passed on as ROTATION_270 and yields OrientationLandscapeLeft (1).
        // ROTATION_0 and ROTATION_180 pass through unchanged.
        if(rotation == Surface.ROTATION_90)
            rotation = Surface.ROTATION_270;
        else if(rotation == Surface.ROTATION_270)
            rotation = Surface.ROTATION_90;
        return getScreenOrientation(rotation);
    }

}
