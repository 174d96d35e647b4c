/*
 * Stand-in for Umeng share (com.umeng.umsdk:share-core is not served here): the platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng's enum lists many more platforms, such as SINA.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
