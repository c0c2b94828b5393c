// Stand-in for the Umeng social share SDK (not on any registry): hands out a share service that
// shares nothing.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
