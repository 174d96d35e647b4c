/*
 * Stand-in for Umeng share (not served here): ends the pending share when the activity gets its
 * result back: RESULT_OK reports onResult, anything else onCancel.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI instance;
    ShareAction pending;
    SHARE_MEDIA pendingPlatform;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * requestCode and data go unread, so any result ends the share; Umeng routes them by platform.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareAction action = pending;
        pending = null;
        if (action == null || action.callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            action.callback.onResult(pendingPlatform);
        } else {
            action.callback.onCancel(pendingPlatform);
        }
    }
}
