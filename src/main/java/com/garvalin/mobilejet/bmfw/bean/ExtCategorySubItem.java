package com.garvalin.mobilejet.bmfw.bean;

/**
 * 首页分类块中的一项：type 1 商品，2 店铺分类，3 网页，4 店铺
 */
public class ExtCategorySubItem {

	private int type;
	private String target;
	private String image;
	private String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
