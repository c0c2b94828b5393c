/*
 * TypeTitleIconItems subclass that adds only four int layout constants, numbered 1 to 4.
 */
package com.garvalin.mobilejet.rycg.bean;

import com.garvalin.mobilejet.bean.TypeTitleIconItems;

public class SxsgCategory extends TypeTitleIconItems {
	public static final int LAYOUT_HOT = 1;
	public static final int LAYOUT_BOUTIQUE = 2;
	public static final int LAYOUT_INSEASON = 3;
	public static final int LAYOUT_BRAND = 4;
}
