/*
 * Public-field holder pairing a category id with its display name.
 */
package com.garvalin.mobilejet.property.bean;

/**
 * 报修类别
 */
public class RepairCategory {

	public String id;
	public String name;
}
