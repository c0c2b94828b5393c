/*
 * Adds a public image address, with accessors, to the base link fields.
 */
package com.garvalin.mobilejet.bean;

/**
 * 带图片的链接（广告、图标）。
 */
public class IconLink extends BaseLink {

	public String image;

	public IconLink() {
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
