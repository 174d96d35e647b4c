/*
 * Stand-in for Tencent XG push (not served here). registerPush answers a token made on the device
 * (kept in the app's preferences) and tells the app's push receiver; nothing else arrives unless
 * a test calls deliver(..). A notification click reaches onActivityStarted through the
 * "custom_content" extra of the started activity's intent (see clickIntent).
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    private static final String CLICK_EXTRA = "standin.xg.clicked";

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("standin_xg", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        final String t = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(t, 0);
                }
                deliver(app, new Intent(ACTION_FEEDBACK).putExtra("type", "register").putExtra("token", t));
            }
        });
    }

    /** The click that started this activity, once, or null. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(CLICK_EXTRA)) {
            return null;
        }
        String custom = intent.getStringExtra(CLICK_EXTRA);
        intent.removeExtra(CLICK_EXTRA);
        return new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, custom);
    }

    public static void onActivityStoped(Activity activity) {
    }

    /** Stand-in only (tests): sends a push broadcast (type text/showed/clicked, ...) to this app's receiver. */
    public static void deliver(Context context, Intent intent) {
        if (intent.getAction() == null) {
            intent.setAction(ACTION_PUSH_MESSAGE);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Stand-in only (tests): marks an activity intent as opened from a notification click. */
    public static Intent clickIntent(Intent intent, String customContent) {
        return intent.putExtra(CLICK_EXTRA, customContent);
    }
}
