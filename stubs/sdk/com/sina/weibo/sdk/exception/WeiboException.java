// Stand-in for the Sina Weibo SDK (not on any registry): error of the authorisation.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
