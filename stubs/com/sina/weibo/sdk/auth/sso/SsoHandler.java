/*
 * Stand-in for the Sina Weibo SDK (not served here): SSO auth (only declared by the app).
 */
package com.sina.weibo.sdk.auth.sso;

public class SsoHandler {
}
