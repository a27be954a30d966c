package com.jaltatra.mobile.amp.util;

import android.content.Context;

/**
 * Oppo notch device screen adapter
 */
class OppoNotchScreen {
	/**
	 * Oppo does not report the size, so a notch counts as a fixed 80 px; 0 without the feature.
	 */
	public static int getNotchHeight(Context context) {
		// The system feature only says that a notch exists, so the height stays a fixed value.
		if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
			return 80;
		}
		return 0;
	}
}
