/*
 * Shares a web page link to WeChat, either to the timeline or to a chat. The constructor creates
 * an API object for APP_ID and registers it. shareToWechat builds the message from resource
 * strings and the app icon and sends it through that object. As a broadcast receiver, onReceive
 * registers APP_ID again using a fresh API object built from the receiver's own context.
 */
package co.dorvevio.tingkeling.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatShare extends BroadcastReceiver {
    private static final String TAG = "WechatShare";
    public final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI iWXapi;
	private Context context;
    public WechatShare(Context context) {
    	this.context = context;
        iWXapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        if (iWXapi != null)
            iWXapi.registerApp(APP_ID);
    }
    
    /**
     * @param type 0 : 分享朋友圈
     * 			   其他 : 分享给好友
     */
    public void shareToWechat(int type){

        // When WeChat is missing, only a toast is shown and no request is sent.
        if(!iWXapi.isWXAppInstalled()){
            Toast.makeText(context, "Wechat is not installed!!", Toast.LENGTH_SHORT).show();
        }
        else{
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = context.getResources().getString(R.string.webpageurl);
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = context.getResources().getString(R.string.share_message_description);
            // The app icon becomes the message thumbnail.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon);
            msg.setThumbImage(icon);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, is the request id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // Type 0 sends to the timeline with the friend-circle title. Any other value sends to a
            // chat with the message title.
            if(type == 0){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                msg.title = context.getResources().getString(R.string.share_friendcycle_title);
            }
            else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                msg.title = context.getResources().getString(R.string.share_message_title);
            }
            req.message = msg;
            iWXapi.sendReq(req);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This builds a separate API object rather than using iWXapi, because a receiver run by
        // the system has no constructor-supplied context.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        if (api != null)
            api.registerApp(APP_ID);
    }
}
