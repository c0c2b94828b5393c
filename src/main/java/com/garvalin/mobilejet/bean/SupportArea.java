package com.garvalin.mobilejet.bean;

import java.util.List;

/**
 * A four-level area tree: province, city, district, then street or business area. Any child list
 * may be null.
 */
public class SupportArea {
	public List<Province> provLst;

	public static class Province {
		public String id;// 省id
		public String name;// 省名称
		public List<City> cities;// 下属城市
	}

	public static class City {
		public String id;// 城市id
		public String name;// 城市名
		public List<OneArea> areas;// 下属区
	}

	public static class OneArea {
		public String id;// 区id
		public String name;// 区名称
		public List<Comunty> comunties;// 下属街道、商圈
	}

	public static class Comunty {
		public String id;// 街道、商圈id
		public String name;// 街道、商圈名称
	}
}
