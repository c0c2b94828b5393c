/*
 * Activity that takes all its behavior from the Umeng social library's WXCallbackActivity.
 */
package com.garvalin.mobilejet.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
