/*
 * Stand-in for the Sina Weibo SDK (not served here): an image to share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public void setImageObject(Bitmap bitmap) {
    }
}
