// Stand-in for the Umeng social share SDK (not on any registry): the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, SMS, TENCENT, EMAIL, RENREN, DOUBAN
}
