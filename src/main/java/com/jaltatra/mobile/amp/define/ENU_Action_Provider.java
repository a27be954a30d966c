/*
 * Numbers the three provider categories 0 to 2; Action_Provider_End, 3, equals their count.
 */
package com.jaltatra.mobile.amp.define;

/**
 *消息提供者的类别常量
 */

public class ENU_Action_Provider {

	public final static int Window_Act_Provider = 0;
	public final static int GDI_Act_Provider = 1;
	public final static int OLEAPI_Act_Provider = 2;
	public final static int Action_Provider_End = 3;
	
}
