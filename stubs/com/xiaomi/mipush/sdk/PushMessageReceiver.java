/*
 * Stand-in for Xiaomi push (not served here): the app's push receiver base. Nothing is pushed
 * here by itself; a broadcast that a test sends is turned into the callbacks:
 * action com.xiaomi.mipush.RECEIVE_MESSAGE with extra "command" (a MiPushCommandMessage) gives
 * onCommandResult (and onReceiveRegisterResult for "register"); with extra "message" (a
 * MiPushMessage) it gives onNotificationMessageClicked when extra "clicked" is true, else
 * onReceivePassThroughMessage; com.xiaomi.mipush.MESSAGE_ARRIVED gives onNotificationMessageArrived.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("command");
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        if (command != null) {
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        } else if (message != null) {
            if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
                onNotificationMessageArrived(context, message);
            } else if (intent.getBooleanExtra("clicked", false)) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
