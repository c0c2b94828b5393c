/*
 * Holds one advert's name, image address and link, all strings that stay null until their setters
 * run.
 */
package com.garvalin.mobilejet.bmfw.bean;

/**
 * 广告：adName 名称，adCode 图片地址，adLink 链接
 */
public class Advert {

	private String adName;
	private String adCode;
	private String adLink;

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getAdLink() {
		return adLink;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}
}
