/*
 * Stand-in for Tencent XG push (not served here): the app's push receiver base. It turns the
 * broadcasts that XGPushManager sends (only when a test or registerPush calls it) into the
 * callbacks. Extras: "type" (register, text, showed, clicked), "title", "content",
 * "custom_content", "msg_id", "token", "action_type".
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra("type"));
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom_content");
        switch (type) {
            case "register":
                // Registration always reports SUCCESS here, whatever the extras say; the real
                // receiver passes the push service's error code.
                onRegisterResult(context, SUCCESS, new XGPushRegisterResult(intent.getStringExtra("token")));
                break;
            case "text":
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
                break;
            case "showed":
                onNotifactionShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msg_id", 0),
                        title, content, intent.getIntExtra("action_type", 1), intent.getStringExtra("activity")));
                break;
            case "clicked":
                onNotifactionClickedResult(context, new XGPushClickedResult(
                        intent.getLongExtra("action_type", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE), custom));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    /**
     * This stub's onReceive never calls this or the two tag callbacks below; the real SDK calls
     * them after unregister and tag requests.
     */
    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
