// Stand-in for the Tencent QQ connect SDK (not on any registry): answer of a QQ screen.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
