// Stand-in for the Tencent QQ connect SDK (not on any registry): error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}
