/*
 * Classifies the device by its build brand string into one of four codes, or 0 when nothing
 * matches. The result is cached in a static field, so the brand is parsed only once per process.
 */
package com.jaltatra.mobile.amp.util;

import android.os.Build;

/**
 * Utility function to deal with device specific requirements (OEM).
 */

class DeviceHelper {
	/**
	 * -1 means not yet computed; every other value is one of the public codes below.
	 */
	private static int currentDeviceBrand = -1;
	public final static int DeviceUnknown = 0;
	public final static int DeviceBrandHuawei = 1;
	public final static int DeviceBrandOppo = 2;
	public final static int DeviceBrandVivo = 3;
	public final static int DeviceBrandXiaomi = 4;
	
	public static int getDeviceBrand() {
		if (currentDeviceBrand == -1) {
			// Trimmed and upper-cased, then matched by substring, so the name may appear anywhere
			// in the brand. The checks run in the order shown and the first hit wins.
			String brand = Build.BRAND.trim().toUpperCase();
			if (brand.contains("HUAWEI")) {
				currentDeviceBrand = DeviceBrandHuawei;
			} else if (brand.contains("OPPO")) {
				currentDeviceBrand = DeviceBrandOppo;
			} else if (brand.contains("VIVO")) {
				currentDeviceBrand = DeviceBrandVivo;
			} else if (brand.contains("XIAOMI")) {
				currentDeviceBrand = DeviceBrandXiaomi;
			} else {
				currentDeviceBrand = DeviceUnknown;
			}
		}
		
		return currentDeviceBrand;
	}
	
}
