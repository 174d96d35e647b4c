/*
 * Stand-in for the Sina Weibo SDK (not served here): an SDK failure.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
