/*
 * Process-wide singleton that counts print jobs under a lock. AMPrintDocumentAdapter decrements
 * the count in onFinish, and ClearFile deletes the files in a directory only while the count is
 * zero. It also looks up the app's display label.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaltatra.mobile.amp.runtime.MobServiceApp;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//AirPrint功能使用的文件管理类，记录被打印数据窗口的操作，以及打印后bitmap文件的删除问题
public class AmpFileManagement {

	private static AmpFileManagement instance = new AmpFileManagement();
	private int nPrintCount = 0;                                             //计算Print函数是否使用完成
	private Lock lock = new ReentrantLock();

	private AmpFileManagement(){

	}

	public void ClearFile(String strPath){
		lock.lock();
		if(0 == nPrintCount){
			File file = new File(strPath); 
			// Deletes only direct entries; File.delete does not remove a non-empty subdirectory.
			if(file.exists() && file.isDirectory()){
				File []files = file.listFiles();
				if (files != null && files.length>0){
					for (File subfile  : files){
						subfile.delete();
					}
				}
			}
		}
		lock.unlock();
	}

	public static AmpFileManagement Instance(){
		return instance;
	}

	public String GetAppName(){  //获取Appeon App 入口 Application的名字
		String strName = "";
		// An unknown package leaves the returned name empty.
		try {
			PackageManager pm = MobServiceApp.Instance().getMainActivity().getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(MobServiceApp.Instance().getMainActivity().getPackageName(), 0);
			strName = (String) pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return strName;
	}

	public int GetPrintCount(){
		int iCount = 0;
		lock.lock();
		iCount = nPrintCount;
		lock.unlock();
		return iCount;
	}

	public void AddPrintCount(){
		lock.lock();
		nPrintCount++;
		lock.unlock();
	}

	public void SubCountPrint(){
		lock.lock();
		// The count never drops below zero, so an extra decrement is ignored.
		if(nPrintCount>0){
			--nPrintCount;
		}
		lock.unlock();
	}

}
