/*
 * Modules, banners and calls all use Modules for their items.
 */
package com.garvalin.mobilejet.property.bean;

import java.util.List;

/**
 * 物业首页：天气、功能模块、广告和电话（Gson 解析，字段名即 JSON 键名）
 */
public class Home {

	public Weather weather;
	public List<Modules> modules;
	public List<Modules> banners;
	public List<Modules> calls;
}
