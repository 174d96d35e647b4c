/*
 * Stand-in for the Sina Weibo SDK (not served here): web auth (only declared by the app).
 */
package com.sina.weibo.sdk.auth;

public class WeiboAuth {
}
