/*
 * Holder for one product review: goods name, platform, reviewer id and name, text, date, portrait
 * and a rank. All but rank are strings, null until set.
 */
package com.garvalin.mobilejet.bean;

/**
 * 商品评价
 */
public class ReviewBean {

	private String goodsName;
	/**
	 * platform has a setter but no getter, so it is written but not read back through this class.
	 */
	private String platform;
	private String userId;
	private String userName;
	private String reviewContent;
	private String date;
	private String portrait;
	/**
	 * An int, so an unset rank reads as 0 rather than null.
	 */
	private int rank;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
