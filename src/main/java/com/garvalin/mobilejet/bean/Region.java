/*
 * Adds child regions to an id and name so levels nest into a tree; subRegionLst stays null until
 * set.
 */
package com.garvalin.mobilejet.bean;

import java.util.List;

/**
 * 地区（省、市、区、小区），subRegionLst 为下级地区
 */
public class Region extends IdName {

	private static final long serialVersionUID = 1L;

	private List<Region> subRegionLst;

	public List<Region> getSubRegionLst() {
		return subRegionLst;
	}

	public void setSubRegionLst(List<Region> subRegionLst) {
		this.subRegionLst = subRegionLst;
	}
}
