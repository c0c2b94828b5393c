package com.garvalin.mobilejet.property.bean;

/**
 * 首页模块、广告或电话：type 为打开方式，target 为目标（编号、网址或电话号码），text 为名称
 */
public class Modules {

	public String image;
	public int type;
	public String target;
	public String text;
}
