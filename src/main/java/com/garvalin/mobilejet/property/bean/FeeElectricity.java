/*
 * Public fields for one month's bill. Readings, price, quantity and amount stay as text, and
 * payStatus is an int.
 */
package com.garvalin.mobilejet.property.bean;

/**
 * 一个月的水电费：amount 为应缴金额，payStatus 为缴费状态
 */
public class FeeElectricity {

	public String month;
	public String last;
	public String current;
	public String price;
	public String quantity;
	public String amount;
	public int payStatus;
}
