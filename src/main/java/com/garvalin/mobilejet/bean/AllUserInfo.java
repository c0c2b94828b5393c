/*
 * Pairs a user's basic profile with their delivery details as a plain holder; either part may be
 * null until set.
 */
package com.garvalin.mobilejet.bean;

/**
 * 用户基本信息和收货信息
 */
public class AllUserInfo {

	private User user;
	private DeliveryInfo deliveryInfo;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public DeliveryInfo getDeliveryInfo() {
		return deliveryInfo;
	}

	public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
	}
}
