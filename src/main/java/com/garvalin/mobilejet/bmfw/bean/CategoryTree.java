package com.garvalin.mobilejet.bmfw.bean;

import java.util.List;

import com.garvalin.mobilejet.bean.Category;

/**
 * 商城一级分类及其子分类，没有子分类时 categories 为 null
 */
public class CategoryTree {

	private String id;
	private String name;
	private String iconUrl;
	private List<Category> categories;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
}
