/*
 * Holds an id label, an image address and a name as strings. It is serializable, and RecommeDish
 * extends it, so dishes inherit these three fields and can be serialized too.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.io.Serializable;

/**
 * label 为服务器编号（店铺、菜品等），icon 为图片地址，name 为名称
 */
public class LabelUrlPair implements Serializable {

	/**
	 * Fixed serial version shared by subclasses that declare none of their own.
	 */
	private static final long serialVersionUID = 1L;

	private String label;
	private String icon;
	private String name;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
