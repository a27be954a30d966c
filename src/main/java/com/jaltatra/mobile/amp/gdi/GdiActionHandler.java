/*
 * Runs ImplAction objects on a Looper's thread via post; for sync actions the caller blocks until
 * the action is notified, then calls Return, and an interrupted wait returns 0 without calling
 * Return.
 */
package com.jaltatra.mobile.amp.gdi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltatra.mobile.amp.inf.ImplAction;

class GdiActionHandler extends Handler {
	public GdiActionHandler(Looper looper) {
		super(looper);
	}

	public void HandleMessage(Message msg) {		
	}

	public int SendActionToThread(ImplAction act) {
		if (act.MustSyncCall()) {
			synchronized (act) {//先持有锁再post，保证notify不会早于wait
				try {
					post(act);
					act.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return 0;
				}
			}	
			act.Return();
		}
		else
			post(act);			
		return 1;
	}
}
