/*
 * Implementers handle three navigation targets: a goods list by category and keyword, one Goods,
 * or a URL with a keyword.
 */
package com.garvalin.mobilejet.bmfw.bean;

public interface AdvertCallBack {
	public void toGoodList(String cateId, String keyword);

	public void toGoodinfo(Goods returnGoods);

	public void toWebView(String tmpUrl, String keyword);

}
