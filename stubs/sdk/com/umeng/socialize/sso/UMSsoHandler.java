// Stand-in for the Umeng social share SDK (not on any registry): base of the SSO handlers.
package com.umeng.socialize.sso;

public class UMSsoHandler {
}
