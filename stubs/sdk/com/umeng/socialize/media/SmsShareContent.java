// Stand-in for the Umeng social share SDK (not on any registry): SMS share content.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
