/*
 * Keeps one user's collected hotels in a map keyed by each hotel's label, which serves as its id.
 * Lookups and removals take that same label.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyCollect implements Serializable{
	
	private Map<String,HotelBasicInfo> idHotelBasicMap ;
	private String ownUserId ;

	public MyCollect() {
		idHotelBasicMap = new HashMap<String, HotelBasicInfo>();
	}
	public MyCollect(String userId) {
		this();
		this.ownUserId = userId;
	}
	public void clear() {
		idHotelBasicMap.clear();
	}
	
	public boolean containHotel(String hotelId) {
		if (hotelId == null) {
			return false;
		}
		return idHotelBasicMap.containsKey(hotelId);
	}
	
	public void addCollect(HotelBasicInfo basicInfo) {
		if (basicInfo != null) {
			// Adding a second hotel with the same label replaces the earlier entry.
			idHotelBasicMap.put(basicInfo.getLabel(), basicInfo);
		}
	}
	public void removeCollect(String hotelId) {
		// Null, empty or blank ids are ignored; any other id is matched as given, without
		// trimming.
		if (hotelId != null && !"".equals(hotelId.trim())) {
			if (idHotelBasicMap.containsKey(hotelId)) {
				idHotelBasicMap.remove(hotelId);
			}
		}
	}
	
	/**
	 * @return the ownUserId
	 */
	public String getOwnUserId() {
		return ownUserId;
	}
}
