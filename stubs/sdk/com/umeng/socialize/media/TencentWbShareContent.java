// Stand-in for the Umeng social share SDK (not on any registry): Tencent Weibo share content.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
