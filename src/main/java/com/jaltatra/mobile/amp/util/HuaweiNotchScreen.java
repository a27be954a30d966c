/*
 * Asks a vendor utility class, loaded by name through the context's class loader, whether the
 * display has a notch and what its size is. Both methods call a static method reflectively. On
 * devices without that class or method they log an error and fall back to false or 0. Because each
 * returns from a finally block, neither method lets an exception escape.
 */
package com.jaltatra.mobile.amp.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Notch screen queries for Huawei devices, via reflection on the vendor API.
 */

class HuaweiNotchScreen {
	static public boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        try 
        {
            ClassLoader mClassLoader = context.getClassLoader();
            Class HwNotchSizeUtil = mClassLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The class object passed as receiver is ignored because the invoked method is static.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        }
        catch (ClassNotFoundException e) 
        {
            Log.e("ScreenUtility", "Huawei: hasNotchInScreen ClassNotFoundException");
        } 
        catch (NoSuchMethodException e) 
        {
            Log.e("ScreenUtility", "Huawei: hasNotchInScreen NoSuchMethodException");
        } 
        catch (Exception e) 
        {
            Log.e("ScreenUtility", "Huawei: hasNotchInScreen Exception");
        } 
        finally 
        {
            return ret;
        }
    }
	
	public static int getNotchHeight(Context context) {
        int notchHeight = 0;
        try 
        {
            ClassLoader mClassLoader = context.getClassLoader();
            Class HwNotchSizeUtil = mClassLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            int[] ret = (int[]) get.invoke(HwNotchSizeUtil);
            // Only the element at index 1 of the returned array is kept. For example, an array of
            // {1080, 80} yields 80.
            notchHeight = ret[1];
        }
        catch (ClassNotFoundException e) 
        {
            Log.e("ScreenUtility", "Huawei: getNotchSize ClassNotFoundException");
        } 
        catch (NoSuchMethodException e) 
        {
            Log.e("ScreenUtility", "Huawei: getNotchSize NoSuchMethodException");
        } 
        catch (Exception e) 
        {
            Log.e("ScreenUtility", "Huawei: getNotchSize Exception");
        } 
        finally 
        {
            return notchHeight;
        }
    }
}
