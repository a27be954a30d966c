/*
 * Queues strings for the web page to poll and routes the page's replies to a PB worker thread
 * named in a "thread.address" string. PushMessage and PopMessage form a first-in-first-out queue.
 * CallFunctionWithRet and CallbackEvent both parse the address, then either store the reply and
 * unlock the worker through MobServiceApp, or hand a named event to NDKAppFunction.
 */
package com.jaltatra.mobile.amp;

import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;

/** *
 *Cordova插件与PB之间的消息接口：维护待发往web端的消息队列，并把web端传来的返回值和事件转交给PBWorker
 */

class ExposedJsApiForCordovaPlugin{
	
	private CordovaActivity Activity = null;
	/**
	 * Arrival order is kept: PushMessage appends at the tail and PopMessage removes from the head.
	 */
	private ArrayList<String> MessageQueue = null;
	public ExposedJsApiForCordovaPlugin(CordovaActivity _activity) 
	{
		Activity = _activity;
		
		MessageQueue = new ArrayList<String>();
		
	}
	
	//插入一条待web端取走的消息
	public void PushMessage(String msg)
	{
		MessageQueue.add(msg);
	}
	
	public String PopMessage()
	{
		// An empty queue yields an empty string rather than null, which the prompt client confirms
		// back to the page as is.
		if(MessageQueue.isEmpty()) return "";
		return MessageQueue.remove(0);
	}
	
	/**
	 * 把返回消息交给PBWorker，并在lTag不小于当前标记时解锁其线程
	 * @param pAddress 格式为 "地址.标记"
	 * @param lTag
	 * @param msg
	 * @return 地址有效时返回true
	 */
	public boolean CallFunctionWithRet(String pAddress,String lTag,String msg)
	{
		long pbThreadId ;
		int address ;
		// Splits at the first dot, so "123.45" gives thread 123 and address 45; a non-numeric part
		// throws NumberFormatException.
		int idx = pAddress.indexOf('.');
		
		if(idx!= -1){
			pbThreadId = Long.parseLong(pAddress.substring(0, idx));
			address = Integer.parseInt(pAddress.substring(idx + 1));
		}else{
			pbThreadId = 0L;
			address = 0;
		}
		
		if(pbThreadId != 0L && address != 0)
		{
			// A reply whose tag is below the worker's current tag is dropped without unlocking,
			// yet the call still returns true.
			if(Long.parseLong(lTag) >= MobServiceApp.Instance().GetPBWorkerLTag(pbThreadId)){
				MobServiceApp.Instance().SetPBWorkerMsg(pbThreadId, msg);
				MobServiceApp.Instance().UnlockPBWorkerThread(pbThreadId);
			}
						
			return true;
		}
		
		return false;
	}
	
	public String CallbackEvent(String pAddress,String EvtName,String lTag,String msg)
	{
		long pbThreadId ;
		int address  = 0;
		int idx = pAddress.indexOf('.');
		
		if(idx!= -1){
			pbThreadId = Long.parseLong(pAddress.substring(0, idx));
			address = Integer.parseInt(pAddress.substring(idx + 1));
		}else{
			pbThreadId = 0L;
		}
		
		if(pbThreadId != 0L && address != 0)
		{
			//没有事件名时，作为返回消息交给PBWorker
			if(EvtName.isEmpty()){
				if(Long.parseLong(lTag) >= MobServiceApp.Instance().GetPBWorkerLTag(pbThreadId)){
					MobServiceApp.Instance().SetPBWorkerMsg(pbThreadId, msg);
					MobServiceApp.Instance().UnlockPBWorkerThread(pbThreadId);
				}
			}else{				
		        // 执行PB前端定义的事件
				NDKAppFunction.JavaCallPBEventForCordovaPlugin(pbThreadId, address, EvtName, msg);
			}
		}
		
		// The result is always empty and is confirmed back to the page as the prompt answer.
		return "";
	}
}
