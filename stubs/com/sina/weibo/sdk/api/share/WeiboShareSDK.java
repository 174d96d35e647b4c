/*
 * Stand-in for the Sina Weibo SDK (not served here). The Weibo app counts as installed when the
 * package manager knows "com.sina.weibo" (never here); a request is handed to it only then, so
 * without the app sendRequest returns false and nothing is shared.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                registered = isWeiboAppInstalled();
                return registered;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return isWeiboAppInstalled();
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return isWeiboAppInstalled() ? 10351 : -1;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                return registered && isWeiboAppInstalled();
            }
        };
    }
}
