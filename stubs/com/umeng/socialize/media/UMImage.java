/*
 * Stand-in for Umeng share (not served here): an image to share, from a resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /**
     * The resource id is ignored here, unlike Umeng, which loads that image.
     */
    public UMImage(Context context, int resId) {
    }
}
