package com.jaltatra.multidex;

import android.content.Context;

/**
 * Keeps calls to MultiDex.install compiling; holds no state.
 */
public class MultiDex {
	/**
	 * Does nothing: from API 21 the runtime loads every dex file of the app itself.
	 */
	public static void install(Context context) {
	}
}
