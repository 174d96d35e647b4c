/*
 * Stand-in for Umeng share's WeChat callback screen (share-wx is not served here): a plain
 * Activity base for the app's WXEntryActivity, which does the WeChat handling itself.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
