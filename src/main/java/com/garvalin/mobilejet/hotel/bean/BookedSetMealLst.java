/*
 * Holds a list of BookedSetMeal entries together with a totalPage count and an eventServer string.
 * It only stores and returns what is set, with no checks or defaults, so each field stays null or
 * zero until set.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.util.List;

public class BookedSetMealLst {
	private List<BookedSetMeal> bookedSetMealLst ;
	private String eventServer ;
	private int totalPage ;
	
	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public String getEventServer() {
		return eventServer;
	}

	public void setEventServer(String eventServer) {
		this.eventServer = eventServer;
	}

	public List<BookedSetMeal> getBookedSetMealLst() {
		return bookedSetMealLst;
	}

	public void setBookedSetMealLst(List<BookedSetMeal> bookedSetMealLst) {
		this.bookedSetMealLst = bookedSetMealLst;
	}

}
