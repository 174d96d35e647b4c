/*
 * Stand-in for Umeng share (not served here). open() shows a plain share board (a list dialog of
 * the display list) and hands the chosen platform to the board listener; share() reports onStart
 * and leaves the share pending in UMShareAPI: no platform app is here, so it ends only when the
 * activity's onActivityResult reaches UMShareAPI (a test's own call).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private SHARE_MEDIA platform;
    UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        // The media is dropped in this stub, unlike Umeng, where it becomes the content that
        // share() sends.
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void open() {
        final SHARE_MEDIA[] list = displayList;
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = list[i].name();
        }
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA chosen = list[which];
                if (boardListener != null) {
                    boardListener.onclick(new SnsPlatform(chosen.name()), chosen);
                } else {
                    setPlatform(chosen).share();
                }
            }
        }).show();
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        UMShareAPI.get(activity).pending = this;
        UMShareAPI.get(activity).pendingPlatform = platform;
    }
}
