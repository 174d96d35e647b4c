/*
 * Stand-in for Huawei HMS push (not served here): the app's push receiver base. Nothing is pushed
 * here by itself; a broadcast that a test sends is turned into the callbacks:
 * com.huawei.android.push.intent.REGISTRATION (extra "device_token") gives onToken and
 * onPushState(true); ...RECEIVE (extra "msg_data", bytes) gives onPushMsg; ...CLICK gives onEvent
 * with NOTIFICATION_OPENED, or the Event named by extra "event". The intent's extras are the Bundle.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = String.valueOf(intent.getAction());
        if (action.endsWith(".REGISTRATION")) {
            onToken(context, extras.getString("device_token"), extras);
            onPushState(context, true);
        } else if (action.endsWith(".RECEIVE")) {
            byte[] data = extras.getByteArray("msg_data");
            onPushMsg(context, data == null ? new byte[0] : data, extras);
        } else if (action.endsWith(".CLICK")) {
            String event = extras.getString("event");
            onEvent(context, event == null ? Event.NOTIFICATION_OPENED : Event.valueOf(event), extras);
        }
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
