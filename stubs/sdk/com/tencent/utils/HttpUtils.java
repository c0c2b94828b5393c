// Stand-in for the Tencent QQ connect SDK (not on any registry): the exception types that
// IRequestListener hands over.
package com.tencent.utils;

public class HttpUtils {
	public static class HttpStatusException extends Exception {
	}

	public static class NetworkUnavailableException extends Exception {
	}
}
