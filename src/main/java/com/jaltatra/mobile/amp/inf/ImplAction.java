/*
 * Base class for actions posted to the UI thread. Subclasses override DoAction, Return and clone.
 * When MustSyncCall is set, run notifies a caller waiting on this object, pairing with
 * ActionHandler.SendActionToUIThread.
 */
package com.jaltatra.mobile.amp.inf;

public class ImplAction implements Runnable, Cloneable
{
	protected boolean StrideThread = false;
	protected boolean MustSyncCall = false;
	
	public ImplAction(boolean strideThread, boolean mustSyncCall)
	{
		StrideThread = strideThread;
		MustSyncCall = mustSyncCall;
	}
	
	public boolean StrideThread()
	{
		return StrideThread;
	}
	public boolean MustSyncCall()
	{
		return MustSyncCall;
	}
	
	public boolean Prepare()
	{
		return false;
	}
	
	public int DoAction()
	{
		throw new RuntimeException("Derived class must support!");
	}
	
	public void Return()
	{
		throw new RuntimeException("Derived class must support!");	
	}
	
	@Override
	public void run()
	{
		DoAction();
		// The notify comes only after DoAction, so the woken waiter sees finished results.
		if(MustSyncCall)
		{
			synchronized(this)
			{
				this.notify();	
			}
		}		
	}
	
	public ImplAction clone()
	{
		throw new RuntimeException("Derived class must support clone!");
	}
}
