package com.jaltatra.mobile.amp.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Vivo notch device screen adapter, via reflection on the vendor API.
 */
class VivoNotchScreen {
	/**
	 * Flag value passed to the vendor's isFeatureSupport call.
	 */
	private static final int VIVO_NOTCH = 0x00000020;

	/**
	 * Vivo does not report the size, so a notch counts as 27dp; 0 without one or when the vendor
	 * class is missing.
	 */
	public static int getNotchHeight(Context context) {
		boolean hasNotch = false;
		try {
			ClassLoader mClassLoader = context.getClassLoader();
			Class<?> FtFeature = mClassLoader.loadClass("android.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			hasNotch = (Boolean) get.invoke(FtFeature, VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
			Log.e("ScreenUtility", "Vivo: isFeatureSupport ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("ScreenUtility", "Vivo: isFeatureSupport NoSuchMethodException");
		} catch (Exception e) {
			Log.e("ScreenUtility", "Vivo: isFeatureSupport Exception");
		}
		// Any exception above leaves hasNotch false, so a missing vendor class or method gives 0
		// instead of failing.
		if (!hasNotch) {
			return 0;
		}
		// 27dp converted to pixels and rounded. At density 3.0, 27 * 3 + 0.5 = 81.5, which gives
		// 81.
		return (int) (27 * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
