/*
 * Holds one seat booking as plain fields: booking time, store name and address, contact, phone and
 * party size. Setters store values as given, with no parsing or checks.
 */
package com.garvalin.mobilejet.hotel.bean;

/**
 * 一条订座记录
 */
public class BookedSeat {

	/**
	 * The booking time stays as the text it was set with, and nothing here parses it as a date.
	 */
	private String bookTime;
	private String storeName;
	private String storeAddress;
	private String contactName;
	private String phoneNumber;
	/**
	 * A primitive int, so an unset party size reads as 0 rather than null.
	 */
	private int peopleQuantity;

	public String getBookTime() {
		return bookTime;
	}

	public void setBookTime(String bookTime) {
		this.bookTime = bookTime;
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

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getPeopleQuantity() {
		return peopleQuantity;
	}

	public void setPeopleQuantity(int peopleQuantity) {
		this.peopleQuantity = peopleQuantity;
	}
}
