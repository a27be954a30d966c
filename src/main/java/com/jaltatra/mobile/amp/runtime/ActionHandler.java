/*
 * Runs ImplAction objects on the main thread, either fire-and-forget or blocking the caller until
 * the action's run notifies it.
 */
package com.jaltatra.mobile.amp.runtime;

import android.os.Handler;
import android.os.Looper;

import com.jaltatra.mobile.amp.inf.ImplAction;

public class ActionHandler extends Handler
{
	public ActionHandler()
	{
		super(Looper.getMainLooper());
	}
	
	/**
	 * A synchronous action must not be sent from the main thread, because the wait would block the
	 * looper that has to run it. Returns 0 if interrupted, else 1.
	 */
	public int SendActionToUIThread(ImplAction iAction)
	{
		if(iAction.MustSyncCall())
		{
			synchronized(iAction)
			{
				try
				{
					// Posting while holding the action's monitor stops its notify from firing
					// before wait starts.
					post(iAction);
					
					iAction.wait();
				}
				catch (InterruptedException e)
				{ 
					e.printStackTrace();
					return 0;
				}		
			}
			
			iAction.Return(); //for derived return value.
		}
		else
		{			
			post(iAction);
		}	
		return 1;
	}
	
	class CallAction implements Runnable
	{
		ImplAction DoAct;
		
		public CallAction()
		{ 
		}
		
		public void setActionObject(ImplAction iAction)
		{
			DoAct = iAction;
		}
		
		/**
		 * Notifies waiters on this wrapper, not on the wrapped action.
		 */
		public void run()
		{
			
			if(DoAct == null) return;
			
			DoAct.DoAction();
		
			if(DoAct.MustSyncCall())
			{
				synchronized(this)
				{
					notify();
				}
			}
		}
	}
};
