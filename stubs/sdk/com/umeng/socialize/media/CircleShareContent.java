// Stand-in for the Umeng social share SDK (not on any registry): WeChat Moments share content.
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {
}
