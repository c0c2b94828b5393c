// Stand-in for the Umeng social share SDK (not on any registry): e-mail share content.
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
}
