/*
 * Checks HttpConn's URL and POST building without any request. genUrl puts the action first and
 * URL-encodes each value, the int constructor argument chooses the base URL, and a null parameter
 * list or null value does not throw. getPost keeps action first and the caller's order after it,
 * while getPost(true) sorts the keys after action.
 */
package com.garvalin.mobilejet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvalin.mobilejet.bean.RequestParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HttpConnTest {

	@Test
	public void typePicksTheServiceAndValuesAreEncoded() {
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Form encoding in UTF-8: each Chinese character becomes three percent-escaped bytes, the
		// space a plus and the ampersand %26, so the value cannot split into a second parameter.
		li.add(new RequestParam("keyword", "苹果 a&b"));
		assertEquals(HttpConn.API + "?action=Region.getList&keyword=%E8%8B%B9%E6%9E%9C+a%26b",
				new HttpConn(null, "Region.getList", li).genUrl());
		assertTrue(new HttpConn(null, "A", 1, li).genUrl().startsWith(HttpConn.BMFW_API + "?"));
		assertTrue(new HttpConn(null, "A", 2, li).genUrl().startsWith(HttpConn.RYCG_API + "?"));
		// With type 3 and an empty action there is no action parameter, so the query starts
		// straight with keyword.
		assertTrue(new HttpConn(null, "", 3, li).genUrl().startsWith(HttpConn.PRO_HOST + "?keyword="));
	}

	@Test
	public void nullListAndNullValueDoNotThrow() {
		// A null list gives just the action in the query.
		assertEquals(HttpConn.API + "?action=System.launch", new HttpConn(null, "System.launch", null).genUrl());
		Map<String, String> post = new HttpConn(null, "User.login",
				Arrays.asList(new RequestParam("password", null))).getPost();
		assertEquals("", post.get("password"));
		assertEquals("User.login", post.get("action"));
	}

	@Test
	public void postKeepsTheCallersOrderUnlessSorted() {
		// Unsorted, the keys follow action in the caller's order; sorted, cart comes before
		// user_id, but action still leads.
		List<RequestParam> li = Arrays.asList(new RequestParam("user_id", "7"), new RequestParam("cart", "1:2|3:1"));
		assertEquals(Arrays.asList("action", "user_id", "cart"),
				new ArrayList<String>(new HttpConn(null, "Order.createOrder", 2, li).getPost().keySet()));
		assertEquals(Arrays.asList("action", "cart", "user_id"),
				new ArrayList<String>(new HttpConn(null, "Order.createOrder", 2, li).getPost(true).keySet()));
	}
}
