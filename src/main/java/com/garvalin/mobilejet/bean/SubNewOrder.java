/*
 * Serializable holder for one sub-order: id, serial number, order, finish and pay status, and
 * amount, all as strings.
 */
package com.garvalin.mobilejet.bean;

import java.io.Serializable;

/**
 * 虚拟大订单下的子订单
 */
public class SubNewOrder implements Serializable {

	/**
	 * Fixed version id for serialized forms.
	 */
	private static final long serialVersionUID = 1L;

	private String order_id;
	private String order_sn;
	private String order_status;
	/**
	 * finish_status and pay_status have setters only, so they are written but not read back
	 * through this class.
	 */
	private String finish_status;
	private String pay_status;
	/**
	 * A string; summing sub-order amounts needs parsing.
	 */
	private String amount;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public void setFinish_status(String finish_status) {
		this.finish_status = finish_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
