/*
 * Posts and tracks status-bar notifications for a JaltatraActivity. The constructor caches the
 * NotificationManager and the app icon. showNotification creates the channel, builds a
 * notification whose tap broadcasts to NotificationReceiver, posts it under the next ID from a
 * static counter and records that ID. The delete methods cancel only recorded IDs.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;

import java.util.ArrayList;

class AMNotification {
	private int mNotifyIcon;        //图标
	private Activity mActivity;
	private NotificationManager mNotifiMng = null;
	/**
	 * Static, so IDs keep rising across instances within the process, starting at 1; the same
	 * number is the PendingIntent request code, giving each notification its own intent.
	 */
	private static int mNotifyIndex = 1;			//静态变量
	/**
	 * Holds only IDs posted by this instance, so the delete methods never cancel notifications
	 * from other instances.
	 */
	private ArrayList<Integer> mNotificationList;
	private boolean bInit = false;
	/**
	 * Compared with the lowercased device brand to choose the bundled small icon over the app
	 * icon.
	 */
	private final String mobiletypename = "google";//手机类型
	private final String smallcolor = "#1C86EE";
	
	public AMNotification(Context context)
	{
		this.mActivity = (Activity) context;
		this.mNotificationList = new ArrayList<Integer>();
		this.mNotifiMng = getManager();
		// The context must be a JaltatraActivity, or this cast throws ClassCastException.
		mNotifyIcon = ((JaltatraActivity) mActivity).getApplicationIcon();	//设置默认app图标，	====	注意：这里使用的是我们手机上显示的icon。有的app可能只是用于通知的icon很简单，因此需要我们自定义icon
		bInit = true;
	}

	private NotificationManager getManager() {
		if (this.mNotifiMng == null) {
			this.mNotifiMng = (NotificationManager) mActivity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}

		return this.mNotifiMng;
	}
	private final static String id = "channel_1";
	private final static String name = "channel_jaltatra_1";
	private void createNotificationChannel() {
		// Channels exist only from Android 8.0; re-creating an existing channel with the same
		// values does nothing, so calling this on every show is harmless.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
        }

		NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		this.getManager().createNotificationChannel(mChannel);
	}

    /**
     * Picks a builder by API level, using the channel on 8.0 and above; on a matching brand the
     * bundled small icon replaces the icon argument.
     */
    private Notification getChannelNotification(String title, String text, int icon, PendingIntent pIntent) {
		Notification notification;
		//Android8.0及以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(android.os.Build.BRAND.toLowerCase().equals(mobiletypename)){//google mobile
				notification = new Notification.Builder(mActivity, id)
						.setContentTitle(title)
						.setContentText(text)
						.setSmallIcon(R.drawable.launcher_small_icon)
						.setContentIntent(pIntent)
						.setAutoCancel(true)
						.setColor(Color.parseColor(smallcolor))
						.build();
			}else{//Huawei or other mobile
				notification = new Notification.Builder(mActivity, id)
						.setContentTitle(title)
						.setContentText(text)
						.setSmallIcon(icon)
						.setContentIntent(pIntent)
						.setAutoCancel(true)
						.build();
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android5.0及以上,8.0以下

			if(android.os.Build.BRAND.toLowerCase().equals(mobiletypename)){//google mobile
				NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity)
						.setContentTitle(title)
						.setContentText(text)
						.setSmallIcon(R.drawable.launcher_small_icon)
						.setContentIntent(pIntent);
				notification = builder.build();
			}else{//Huawei or other mobile
				notification =  new Notification.Builder(mActivity)
						.setContentTitle(title)
						.setContentText(text)
						.setContentIntent(pIntent)
						.setSmallIcon(icon)
						.setAutoCancel(true)
						.build();
			}
		} else {
			notification =  new Notification.Builder(mActivity)
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(pIntent)
					.setSmallIcon(icon)
					.setAutoCancel(true)
					.build();
		}
		return notification;
    }
	
	public void setIcon(int icon)
    {
		mNotifyIcon = icon;
    }

	public int showNotification(String title, String text, int iIcon) 
	{
		int notifi_index = -1;

		if (bInit == false )
			return notifi_index;		//return when init failure

		// 1.准备点击通知后的activity
		PendingIntent pendingIntent = null;
		int iconid = mNotifyIcon;
		// Zero or a negative icon keeps the default app icon.
		if (iIcon > 0){iconid = iIcon;}  //icon

		// The title must not be null; an empty title is replaced with the default text.
		if (title.isEmpty()){title = new String("Jaltatra Mobile");} //title

        Intent intent = new Intent(this.mActivity, NotificationReceiver.class);
        int iFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare its mutability, so the immutable flag is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            iFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // 创建启动Activity的延期的Intent
        pendingIntent = PendingIntent.getBroadcast(this.mActivity, mNotifyIndex, intent, iFlag);


		//1.创建通道
		this.createNotificationChannel();
		Notification notification = getChannelNotification(title, text, iconid, pendingIntent);

		// 显示LED灯
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;

		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		// Posting under an existing ID would replace that notification; the counter advances right
		// after, so each show gets a new ID.
		this.mNotifiMng.notify(this.mNotifyIndex, notification);
		this.mNotificationList.add(Integer.valueOf(this.mNotifyIndex));
		notifi_index = this.mNotifyIndex;
		this.mNotifyIndex += 1;

		return notifi_index;
	}
	
	public int deleteNotification(int index)
	{
		int iRet = -1;
		
		if (this.mNotificationList.contains(index)) {
			// Boxing the index makes remove delete by value; remove(int) would delete by list
			// position instead.
			this.mNotificationList.remove(Integer.valueOf(index));
			this.mNotifiMng.cancel(index);
			iRet = 1;
		}

		return iRet;
	}

	public void deleteAllNotification() {
		for (int nbr : this.mNotificationList) {
			this.mNotifiMng.cancel(nbr);
		}
		this.mNotificationList.clear();
	}
}
