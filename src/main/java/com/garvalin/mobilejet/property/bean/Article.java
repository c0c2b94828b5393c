/*
 * Public-field holder for one news item's title and link.
 */
package com.garvalin.mobilejet.property.bean;

/**
 * 社区新闻或公告：redirect 为文章网址
 */
public class Article {

	public String title;
	public String redirect;
}
