/*
 * Serializable id-and-name pair, both strings that are null until set; Region and CategoryTree
 * extend it with more fields.
 */
package com.garvalin.mobilejet.bean;

import java.io.Serializable;

/**
 * 编号和名称（配送方式、支付方式等）。Gson 按字段名 id、name 解析。
 */
public class IdName implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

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
}
