// Stand-in for the Umeng social share SDK (not on any registry): Sina Weibo SSO handler, unused.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
