// Stand-in for the Umeng social share SDK (not on any registry): Sina Weibo share content.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
