/*
 * Stand-in for the Sina Weibo SDK (not served here): a share's media part.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
