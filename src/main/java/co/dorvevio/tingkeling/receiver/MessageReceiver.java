/*
 * Handles callbacks from the Tencent XG push SDK. Register, unregister, tag and text-message
 * callbacks only build status text for show, whose body is empty. A notification click sets the
 * static isPush flag and stores the areacode from the custom content, read later through
 * getAreaID. A shown notification is saved through NotificationService with the current time
 * before a broadcast is sent. The two static fields are shared by every receiver instance.
 */
package co.dorvevio.tingkeling.receiver;

import android.content.Context;
import android.content.Intent;

import co.dorvevio.tingkeling.MainActivity;
import co.dorvevio.tingkeling.notification.NotificationService;
import co.dorvevio.tingkeling.notification.XGNotification;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	/**
	 * Set to true on a notification click; nothing in this class sets it back to false.
	 */
	public static boolean isPush = false;
	/**
	 * Last areacode received in a click's custom content. It stays null until one arrives and is
	 * kept when a later click lacks the key or carries bad JSON.
	 */
	private static String areaid;

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		show(context, text);

	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only the clicked action marks isPush; a deleted notification changes nothing here but
		// still goes on to parse custom content.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			isPush = true;
			// 通知在通知栏被点击啦。。。。。
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除啦。。。。
		}

		show(context, text);

		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Custom content is a JSON object. A missing or JSON-null areacode keeps the earlier
		// areaid, and a parse error is printed without touching it.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("areacode")) {
					areaid = obj.getString("areacode");
					text = text + " / " + areaid;
				}
				if (!obj.isNull("content")) {
					String content = obj .getString("content");
					text = text + " / " +content;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		show(context, text);

	}

	private void show(Context context, String message) {
		// no-op
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		XGNotification notific = new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		notific.setContent(notifiShowedRlt.getContent());
		notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
		notific.setActivity(notifiShowedRlt.getActivity());
		// Uses the device's default time zone and locale, in year-month-day hour:minute:second
		// form.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		String date = format.format(calendar.getTime());
		notific.setUpdate_time(date);
		// The record is stored before the broadcast goes out, so it is already saved when the
		// broadcast is sent.
		NotificationService.getInstance(context).save(notific);
		Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
		context.sendBroadcast(intent);
		String text = "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString();
		show(context, text);
	}

	// 反注册的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		show(context, text);

	}

	// 设置tag的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		show(context, text);

	}

	/**
	 * Returns the areacode from the latest click that carried one, or null.
	 */
	public static String getAreaID() {
		return areaid;
	}

	// 注册的回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		// On success the device token is read from the result, and either text embeds the result
		// object's string form.
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		show(context, text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();

		//获取自定义key-value
		String customContent = message.getCustomContent();
		if(customContent != null && customContent.length() != 0){
            try {
                JSONObject obj = new JSONObject(customContent);
                if(!obj.isNull("key")){
                    String value = obj.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

		// 获取自定义key-value结束

		show(context, text);
	}

}
