/*
 * Entry points that create, switch, update and release hosted applications by URL.
 */
package com.jaltatra.mobile.amp.inf;

public interface AWSService
{
	public int  CreateApp(String szUrl, long communicateid);
	public void SwitchApp(int appHandle);
	public int  AWSUpdate(String szUrl);
	public void ReleaseApp(String szUrl);

}
