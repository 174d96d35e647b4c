/*
 * Receives JPush broadcasts and branches on the intent action. A registration action stores the
 * registration ID and starts the registration service. A connection action only logs the new
 * state. A notification-opened action passes the EXTRA JSON and the alert text to
 * sdkManager.openPushNotification. Every broadcast is first logged with its extras flattened by
 * buildExtrasString.
 */
package com.weather.spt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weather.spt.app.WeatherApplication;
import com.weather.spt.service.RegisterPushService;
import com.weather.spt.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {

    /**
     * 将Bundle中的键值拼接成字符串，EXTRA中的Json逐项展开
     */
    private static String buildExtrasString(Bundle bundle) {

        // Each bundle key becomes a line "\nkey:K, value:V". A typed getter is chosen per key
        // because the notification id is an int and the connection change is a boolean; other keys
        // are read as strings.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The key names are printed to standard output before the string is built.
            System.out.println(key);
        }
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA is skipped so that no JSON parse is attempted on it.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Logger.d("MyJPushReceiver", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(
                            bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        // Each JSON member gets its own line. For example, EXTRA {"a":"1"} yields
                        // "\nkey:cn.jpush.android.EXTRA, value: [a - 1]".
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - "
                                + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed EXTRA is logged and contributes no lines, while the remaining
                    // keys are still appended.
                    Logger.w("MyJPushReceiver", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The extras string is built for every broadcast, because Java evaluates the argument
        // before Logger.v is entered.
        Logger.v("MyJPushReceiver", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
                + buildExtrasString(bundle));

        // The three action constants differ, so at most one of these separate if blocks runs per
        // intent.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

            String regId = bundle
                    .getString("cn.jpush.android.REGISTRATION_ID");
            WeatherApplication.sdkManager.savePushRegistrationId(regId, context);

            RegisterPushService.startRegisterService(context);
        }

        if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(
                    "cn.jpush.android.CONNECTION_CHANGE", false);
            Logger.w("MyJPushReceiver", "RRRR" + "[MyReceiver]" + intent.getAction()
                    + " connected:" + connected);
        }

        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            /*处理透传的消息*/
            String extra = null;
            String title = null;
            // extra and title are set only when EXTRA is non-empty; otherwise openPushNotification
            // is called with two nulls.
            if (!bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                extra = bundle.getString("cn.jpush.android.EXTRA");
                title=bundle.getString("cn.jpush.android.ALERT");
            }


            // Arguments follow the same order as in the other receivers: payload string first,
            // then title.
            WeatherApplication.sdkManager.openPushNotification(context,extra,title);
        }
    }

}
