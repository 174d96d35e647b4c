/*
 * Handles Huawei push callbacks. onEvent first dismisses a tapped notification by its id. It then
 * flattens the pushMsg JSON array of single-field objects into one JSON object with fixed keys and
 * passes that string and the subtitle to sdkManager.openPushNotification. onToken stores the
 * token, starts the registration service and broadcasts "action.updateUI" with type 1. onPushState
 * broadcasts the same action with type 2 and the connection state. Pass-through messages are only
 * logged.
 */
package com.weather.spt.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.service.RegisterPushService;
import com.weather.spt.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushRevicer extends PushReceiver {

    /**
     * 事件回调处理
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Logger.d("HuaweiPushRevicer", "onEvent: =====");
        // Only opening the notification or tapping one of its buttons cancels it; other events go
        // straight to payload parsing.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            Logger.d("HuaweiPushRevicer", "收到通知栏消息点击事件,notifyId:" + notifyId);
            // 0 is the default when the extras carry no id, in which case nothing is cancelled.
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }

        // Defaults to "[]" so a missing payload parses as an empty array and every field stays
        // null.
        String message = extras.getString("pushMsg", "[]");
        Logger.d("HuaweiPushRevicer", "onEvent: 通知栏信息 " + message);
        JSONArray array;
        String content = null;
        String subTitle = null;
        String urlString = null;
        try {
            array = new JSONArray(message);
            String author = null;
            String icon = null;
            String time = null;
            String category = null;
            String areaName = null;
            String areaCode = null;
            String isTK = null;
            String severity = null;
            String url=null;

            // Each array element is expected to carry one field. The else-if chain takes only the
            // first non-null key in the listed order, so {"content":"a","subTitle":"b"} sets
            // content only. A later element with the same key overwrites an earlier one.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if (!jsonObject.isNull("content")) {
                    content = jsonObject.getString("content");
                } else if (!jsonObject.isNull("subTitle")) {
                    subTitle = jsonObject.getString("subTitle");
                } else if (!jsonObject.isNull("author")) {
                    author = jsonObject.getString("author");
                } else if (!jsonObject.isNull("icon")) {
                    icon = jsonObject.getString("icon");
                } else if (!jsonObject.isNull("time")) {
                    time = jsonObject.getString("time");
                } else if (!jsonObject.isNull("category")) {
                    category = jsonObject.getString("category");
                } else if (!jsonObject.isNull("areaName")) {
                    areaName = jsonObject.getString("areaName");
                } else if (!jsonObject.isNull("areaCode")) {
                    areaCode = jsonObject.getString("areaCode");
                } else if (!jsonObject.isNull("isTK")) {
                    isTK=jsonObject.getString("isTK");
                } else if (!jsonObject.isNull("severity")){
                    severity=jsonObject.getString("severity");
                } else if(!jsonObject.isNull("url")){
                    url=jsonObject.getString("url");
                }
            }
            // The collected fields are written under fixed names. With org.json, putting a null
            // value removes that key, so absent fields are simply left out of the resulting
            // string.
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("subTitle",subTitle);
            jsonObject.put("content",content);
            jsonObject.put("author",author);
            jsonObject.put("icon",icon);
            jsonObject.put("time",time);
            jsonObject.put("category",category);
            jsonObject.put("areaCode",areaCode);
            jsonObject.put("severity",severity);
            jsonObject.put("areaName",areaName);
            jsonObject.put("isTK",isTK);
            jsonObject.put("url",url);

            urlString=jsonObject.toString();
            Logger.d("HuaweiPushRevicer", "onEvent: "+subTitle);
            Logger.d("HuaweiPushRevicer", "onEvent: "+content);
        } catch (JSONException e) {
            // urlString is assigned only after parsing succeeds, so on this path
            // openPushNotification still runs but receives a null payload and a null subtitle.
            subTitle = null;
            Logger.w("HuaweiPushRevicer", "华为推送-onEvent: json格式转换错误");
            Logger.w("HuaweiPushRevicer",e.getLocalizedMessage());
            e.printStackTrace();
        }
        // This runs for every event type, not only notification clicks.
        WeatherApplication.sdkManager.openPushNotification(context,urlString,subTitle);

        // The superclass handler is called after this class's own processing.
        super.onEvent(context, event, extras);
    }

    /**
     * PUSH透传消息回调，只记录消息内容
     *
     * @return false
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The raw bytes are decoded as UTF-8 only for logging; a decoding failure is printed
            // and otherwise ignored.
            String content = new String(msg, "UTF-8");
            Logger.d("HuaweiPushRevicer", "收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always false; the message is not handled beyond logging.
        return false;
    }

    /**
     * PUSH状态回调函数
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        Logger.d( "TAG", "Push连接状态为:" + pushState);

        // Listeners for "action.updateUI" tell state updates (type 2) from token updates (type 1)
        // by the type extra.
        Intent intent=new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("type", 2);
        intent.putExtra("pushState", pushState);
        context.sendBroadcast(intent);
    }

    /**
     * 接收华为推送的token，保存并注册，然后通知界面更新
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Logger.d("HuaweiPushRevicer", "华为-onToken: "+token);
        // The token is stored through sdkManager first and the registration service is started
        // afterwards; the JPush and Xiaomi receivers use the same save-then-start order.
        WeatherApplication.sdkManager.savePushRegistrationId(token,context);
        RegisterPushService.startRegisterService(context);
        // belongId is read only for logging.
        String belongId = extras.getString("belongId");
        Logger.d("HuaweiPushRevicer", "belongId为:" + belongId);
        Logger.d("HuaweiPushRevicer", "Token为:" + token);
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("type", 1);
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }
}
