// Stand-in for the Umeng social share SDK (not on any registry): WeChat share content.
package com.umeng.socialize.media;

public class WeiXinShareContent extends BaseShareContent {
}
