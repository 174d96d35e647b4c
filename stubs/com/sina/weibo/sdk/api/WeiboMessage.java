/*
 * Stand-in for the Sina Weibo SDK (not served here): a one-part message.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
