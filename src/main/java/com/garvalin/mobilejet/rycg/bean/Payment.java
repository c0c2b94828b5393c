/*
 * Plain holder for a payment's id and name strings, with no logic.
 */
package com.garvalin.mobilejet.rycg.bean;

public class Payment {
	public String id;
	public String name;
}
