/*
 * Reports no notch: hasNotchInScreen always returns false, and getNotchHeight always returns 0.
 */
package com.jaltatra.mobile.amp.util;

import android.content.Context;

/**
 *  xiaomi notch device screen adapter
 */
class XiaomiNotchScreen {
    public static boolean hasNotchInScreen(Context context){
        return false;
    }

    public static int getNotchHeight(Context context){
        return 0;
    }
}
