// Stand-in for the Umeng social share SDK (not on any registry): Tencent Weibo SSO handler, unused.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
