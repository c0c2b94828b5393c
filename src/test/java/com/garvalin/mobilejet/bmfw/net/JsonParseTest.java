/*
 * Calls the mall's DataService directly, first with a shop id and a goods id the stub server does
 * not know, then with the stub server stopped. Single-item lookups and the paged goods and search
 * lookups come back null, while list lookups come back empty.
 */
package com.garvalin.mobilejet.bmfw.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.stubserver.StubServer;

import java.net.URI;

import org.junit.Test;

/** What the mall's parsers hand the screens for an unknown shop or goods and when the server cannot be reached. */
public class JsonParseTest extends AppTestBase {

	@Test
	public void anUnknownShopOrGoodsAndNoServerGiveTheNullOrEmptyResultsTheScreensCheckFor() {
		assertNull(DataService.getShopsInfo("4999"));
		assertNull(DataService.getGoodsInfo("49999"));
		// Every call below runs with no server to answer.
		server.stop();
		try {
			assertNull(DataService.getShopsInfo("101"));
			assertNull(DataService.getGoodsInfo("10001"));
			assertNull(DataService.getGoodsLstByPage("101", null, "1", "20"));
			assertNull(DataService.getSearchGoodsResult("101", "果", null, null));
			assertNull(DataService.getShopCategoryList("101", "0"));
			assertTrue(DataService.getAdvertLst(AREA_ID, "0", "0", null, "3").isEmpty());
			assertTrue(DataService.getIconCategory(app, AREA_ID, USER_ID).isEmpty());
			assertTrue(DataService.getSuperMakterTree().isEmpty());
			assertTrue(DataService.getShopLstByPage(USER_ID, AREA_ID, "11", "0,20", "").isEmpty());
			assertTrue(DataService.searchStore(AREA_ID, "果", null, null, USER_ID).isEmpty());
			assertTrue(DataService.getReviewLst("10001", "清泉山泉水", "1", "20").isEmpty());
		} finally {
			// Restarts the stub server on the port HttpConn.SERVER names, even when an assertion
			// above fails, so later tests still reach it.
			server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
		}
	}
}
