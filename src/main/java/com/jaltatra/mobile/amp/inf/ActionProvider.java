/*
 * Contract for window or GDI handlers that run numbered actions and then release.
 */
package com.jaltatra.mobile.amp.inf;

/*
 * 此接口用于持有者，例如Window或者GDI等, 当完成action操作时给予返回.
 * */
public interface ActionProvider
{
	public int ActionDispatch(int action);
	public void Release();
}
