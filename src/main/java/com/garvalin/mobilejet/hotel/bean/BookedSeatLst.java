/*
 * Pairs one page of seat bookings with the total page count so a pager can tell how many pages
 * exist. The list is stored as passed and stays null until set.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.util.List;

/**
 * 一页订座记录及总页数
 */
public class BookedSeatLst {

	private int totalPage;
	private List<BookedSeat> bookedSeatLst;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<BookedSeat> getBookedSeatLst() {
		return bookedSeatLst;
	}

	public void setBookedSeatLst(List<BookedSeat> bookedSeatLst) {
		this.bookedSeatLst = bookedSeatLst;
	}
}
