package com.garvalin.mobilejet.property.bean;

/**
 * 费用查询项：type 1 且 target 1 为水费，2 为电费
 */
public class FeeQueryItem {

	public int target;
	public int type;
	public String image;
	public String text;
}
