/*
 * Pairs a numeric id with a name for one search history entry; the empty constructor leaves id 0
 * and name null.
 */
package com.garvalin.mobilejet.bean;

/**
 * 一条搜索历史（本地 search 表的 _id 和 name）。
 */
public class Search {

	private int id;
	private String name;

	public Search() {
	}

	public Search(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
