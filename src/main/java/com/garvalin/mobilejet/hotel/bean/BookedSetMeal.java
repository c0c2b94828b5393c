/*
 * Carries one dish order as fetched: store details, order numbers, time, party size, amount,
 * status, payment flags and the ordered dishes. Most values are kept as strings. Only getTotalFee
 * converts one, parsing orderAmount into a float on each call.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一条点菜（外卖）订单
 */
public class BookedSetMeal implements Serializable {

	/**
	 * Fixed serial version, so a serialized order stays readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String storeId;
	private String storeName;
	private String storeAddress;
	private String storeContact;
	private String storeTel;
	private String orderId;
	private String orderSN;
	private String addTime;
	/**
	 * Kept as text here, unlike the int party size in BookedSeat.
	 */
	private String peopleQuantity;
	private String orderAmount;
	private String status;
	/**
	 * Both payment flags default to false until set.
	 */
	private boolean paid;
	private boolean onlinePayment;
	/**
	 * For the whole order to serialize, the list object set here must itself be serializable. Its
	 * RecommeDish items already are, through LabelUrlPair.
	 */
	private List<RecommeDish> orderDishLst;

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public void setStoreContact(String storeContact) {
		this.storeContact = storeContact;
	}

	public String getStoreTel() {
		return storeTel;
	}

	public void setStoreTel(String storeTel) {
		this.storeTel = storeTel;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderSN() {
		return orderSN;
	}

	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getPeopleQuantity() {
		return peopleQuantity;
	}

	public void setPeopleQuantity(String peopleQuantity) {
		this.peopleQuantity = peopleQuantity;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public boolean isOnlinePayment() {
		return onlinePayment;
	}

	public void setOnlinePayment(boolean onlinePayment) {
		this.onlinePayment = onlinePayment;
	}

	public List<RecommeDish> getOrderDishLst() {
		return orderDishLst;
	}

	public void setOrderDishLst(List<RecommeDish> orderDishLst) {
		this.orderDishLst = orderDishLst;
	}

	/**
	 * 应付金额，即订单金额 orderAmount
	 */
	public float getTotalFee() {
		// Parsed on every call, so it follows the latest setOrderAmount; e.g. "12.50" gives 12.5f.
		// A null amount throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		return Float.parseFloat(orderAmount);
	}
}
