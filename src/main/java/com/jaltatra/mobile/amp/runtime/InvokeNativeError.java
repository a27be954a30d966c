/*
 * Holds an error code and message, defaulting to 0 and empty.
 */
package com.jaltatra.mobile.amp.runtime;

public class InvokeNativeError {
	public int errorCode = 0;
	public String errorMsg = "";
}
