/*
 * Holds the reply to placing a dish order: result code, message, payment server, deposit, order
 * number and a failure string.
 */
package com.garvalin.mobilejet.hotel.bean;

/**
 * 点菜下单结果：code "1" 为成功，deposit 大于 0 时需预付
 */
public class OrderDishResult {

	/**
	 * A string, so success is a text comparison with "1", not a numeric check.
	 */
	private String code;
	private String message;
	private String eventServer;
	/**
	 * Defaults to 0.0, so a reply that never sets a deposit means no prepayment.
	 */
	private double deposit;
	private String order_sn;
	private String failed;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getEventServer() {
		return eventServer;
	}

	public void setEventServer(String eventServer) {
		this.eventServer = eventServer;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public void setFailed(String failed) {
		this.failed = failed;
	}
}
