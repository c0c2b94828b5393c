package com.garvalin.mobilejet.bean;

import java.util.List;

/**
 * 地区（省、市、区、小区），subRegionLst 为下级地区
 */
public class Region {

	private String id;
	private String name;
	private List<Region> subRegionLst;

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

	public List<Region> getSubRegionLst() {
		return subRegionLst;
	}

	public void setSubRegionLst(List<Region> subRegionLst) {
		this.subRegionLst = subRegionLst;
	}
}
