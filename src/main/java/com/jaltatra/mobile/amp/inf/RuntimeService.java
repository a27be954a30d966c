/*
 * Per-application service through which the native side dispatches window and GDI actions,
 * exchanges memory blocks and shares windows between apps.
 */
package com.jaltatra.mobile.amp.inf;

import android.app.Activity;

public interface RuntimeService
{
	public boolean Init(Activity activity);
	public void Release();
	public int ActionDispatch(int type, int action);
	public Object GetMemoryBlockObject();
	public Object GetGDIMemoryBlockObject();
	
	public boolean RegisterShareWindow(int hView);
	public void UnregisterShareWindow(int hView);
	public boolean AttachShareWindow(int hView);
	public void DetachShareWindow(int hView);
}
