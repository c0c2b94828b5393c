package com.garvalin.mobilejet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.hotel.bean.OrderDishResult;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;

/** The placed order's parser: the code as text, the deposit that decides the prepay dialog, a refusal's message. */
public class OrderDishParseTest extends AppTestBase {

	@Test
	public void aDepositOnlyWhereTheRestaurantAsksOneAndARefusalWithItsMessageAndNoDeposit() {
		String later = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
		OrderDishResult refused = DataService.orderDish(app, "1", "60001:1", "2", null, "1", later, "");
		assertEquals("0", refused.getCode());
		assertEquals("请先登录", refused.getMessage()); // no user named yet on this client
		assertFalse(refused.getDeposit() > 0);

		DataService.getDeliveryInfo(USER_ID, app); // the client names its user
		OrderDishResult dineIn = DataService.orderDish(app, "1", "60001:1|60003:2", "2", null, "2", later, "");
		assertEquals("1", dineIn.getCode());
		assertEquals(50.0, dineIn.getDeposit(), 0);
		assertEquals(12, dineIn.getOrder_sn().length());
		OrderDishResult takeAway = DataService.orderDish(app, "2", "60007:1", null, "1", "1", later, "");
		assertEquals("1", takeAway.getCode());
		assertFalse(takeAway.getDeposit() > 0);
	}
}
