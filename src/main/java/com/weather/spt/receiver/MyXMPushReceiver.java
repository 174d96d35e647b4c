/*
 * Handles Xiaomi push callbacks; only notification clicks and registration results do any work,
 * and the other callbacks are empty. A click serializes the message's extra map to JSON with Gson
 * and passes it, with the title, to sdkManager.openPushNotification. A successful "register"
 * result stores the first command argument as the registration ID and starts the registration
 * service.
 */
package com.weather.spt.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.service.RegisterPushService;
import com.weather.spt.util.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 小米推送的回调接收器
 */
public class MyXMPushReceiver extends PushMessageReceiver {

    private static final String TAG = "MyXMPushReceiver";
    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate(){
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    /**
     * 透传消息，不处理
     */
    @Override
    public void onReceivePassThroughMessage  (Context context, MiPushMessage message) {
    }

    /**
     * 通知栏消息到达，不处理
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    } 

     /**
     * 用户点击通知栏消息
     */
     @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.d(TAG, "onNotificationMessageClicked: message.toString()="+message.toString());
        Logger.d(TAG, "onNotificationMessageClicked: message.getContent()="+message.getContent());
        // The topic takes precedence, and the alias is recorded only when there is no topic; both
        // fields live on this receiver instance and are only logged.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Logger.d(TAG, "onNotificationMessageClicked: mTopic"+mTopic);
        Logger.d(TAG, "onNotificationMessageClicked: mAlias"+mAlias);


        Map<String, String> extra = message.getExtra();
        // Gson writes the map as a JSON object string, for example {"id":"7"}, which is the
        // payload format openPushNotification receives from the other receivers too.
        String extraJson = new Gson().toJson(extra);
        Logger.d(TAG, "onNotificationMessageClicked: "+extraJson);
        String title = message.getTitle();
        WeatherApplication.sdkManager.openPushNotification(context,extraJson,title);


    }

    /**
     * 命令响应结果，不处理
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * 接受客户端向服务器发送注册命令后的响应结果
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first command argument, or null when the list is absent or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        //注册成功
        if ("register".equals(command)) {
            // For any other command or a non-zero result code, the stored registration ID is left
            // unchanged.
            if (message.getResultCode() == 0L) {
                String registId = cmdArg1;
                Logger.d(TAG,"onReceiveRegisterResult: 小米推送ID="+registId);
                // Saved before the registration service starts, matching the order used in the
                // Huawei and JPush receivers.
                WeatherApplication.sdkManager.savePushRegistrationId(registId,context);
                RegisterPushService.startRegisterService(context);
            }
        }


    }
}
