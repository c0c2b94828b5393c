// Stand-in for the Umeng social share SDK (not on any registry): QQ zone share content.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
