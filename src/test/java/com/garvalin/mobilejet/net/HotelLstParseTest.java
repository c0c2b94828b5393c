/*
 * Calls DataService.getHotelLstData for the first and second page of a dish-style filtered list
 * and for a filter that matches nothing. The filtered list reports two pages: 5001 comes first on
 * page one with its name, recommended dishes and take-out flag, and 5004 stands alone on page two.
 * The empty result gives zero pages and an empty list, not null.
 */
package com.garvalin.mobilejet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.hotel.bean.HotelLstData;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;

/** The restaurant list parser: the page count the list pages by, the ids under the blank key. */
public class HotelLstParseTest extends AppTestBase {

	@Test
	public void pageCountAndIdsOfAFilteredListAndOfOneThatMatchesNothing() {
		HotelLstData first = DataService.getHotelLstData(app, null, "yue", null, null, "1");
		assertEquals(2, first.getTotalPage());
		assertEquals("5001", first.getHotelBasicLst().get(0).getLabel());
		assertEquals("天河粤海酒家", first.getHotelBasicLst().get(0).getName());
		assertEquals("白切鸡 烧鹅 虾饺", first.getHotelBasicLst().get(0).getRecommGoodsName());
		assertTrue(first.getHotelBasicLst().get(0).canTakeOut());
		// The argument left null in the first call is "2" here, and the reply is the page holding
		// only 5004.
		HotelLstData second = DataService.getHotelLstData(app, null, "yue", null, "2", "1");
		assertEquals("5004", second.getHotelBasicLst().get(0).getLabel());
		assertEquals(1, second.getHotelBasicLst().size());

		HotelLstData none = DataService.getHotelLstData(app, null, null, "3", null, "1"); // no 快餐 among the 酒楼
		assertEquals(0, none.getTotalPage());
		assertTrue(none.getHotelBasicLst().isEmpty());
	}
}
