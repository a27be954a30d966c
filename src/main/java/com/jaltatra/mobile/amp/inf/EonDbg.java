/*
 * Debug logging helpers that write to the Android debug log under one fixed tag.
 */
package com.jaltatra.mobile.amp.inf;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EonDbg
{
	public static void Log(String str)
	{
		Log.d("JaltatraMobile",str);
	}
	public static void Log(Object ...objsArr)
	{
		{
			String msgLog = new String();
			
			for(int i=0; i<objsArr.length; i++)
			{
				// Each argument is written as <value>, so a null argument throws
				// NullPointerException from toString.
				msgLog += "<" + objsArr[i].toString() + ">,";  
			}
			
			Log.d("JaltatraMobile",msgLog);
		}
	}
	
	public static void test(Object obj)
	{
		ByteBuffer bb = (ByteBuffer)obj;
		bb.order(ByteOrder.LITTLE_ENDIAN);
		byte[] temp = new byte[19];
		bb.get(temp, 0, 16);
		Log.d("JaltatraMobile", (new String(temp, 0, 16)) + "   ab好e玩gi");
	}
	
}
