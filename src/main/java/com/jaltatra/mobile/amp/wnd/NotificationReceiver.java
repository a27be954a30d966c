package com.jaltatra.mobile.amp.wnd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

/**
 * Forwards every received broadcast to the main activity, which must be an JaltatraActivity or the
 * cast throws.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((JaltatraActivity) MobServiceApp.Instance().getMainActivity()).onNotificationClicked(context, intent);
    }
}
