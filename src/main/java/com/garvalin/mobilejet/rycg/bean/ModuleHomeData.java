/*
 * Plain holder pairing a list of IconLink ads with a list of TypeTitleIconItems bundles, with no
 * logic.
 */
package com.garvalin.mobilejet.rycg.bean;

import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bean.TypeTitleIconItems;

import java.util.List;

public class ModuleHomeData {
	public List<IconLink> ads;
	public List<TypeTitleIconItems> bundles;
}
