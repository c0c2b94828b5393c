package com.garvalin.mobilejet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.bean.Product;

import org.junit.Test;

/** The fresh-food order's reply as JsonParse.sendNewOrder reads it: placed, lines over stock, a missing field. */
public class CreateOrderParseTest extends AppTestBase {

	private JsonParse.Order order(String cart, String payment) {
		return GetNetInfo.createOrder(USER_ID, cart, "09:00-12:00", "", null, null, "1", "送货上门", payment, app);
	}

	@Test
	public void aLineOverStockComesBackAsAFailedProductAndNothingIsOrdered() {
		JsonParse.Order failed = order("101:2|105:1", "1"); // 麒麟西瓜 is sold out
		assertEquals("", failed.order_sn);
		assertEquals(1, failed.faileproduct.size());
		Product melon = failed.faileproduct.get(0);
		assertEquals("105 麒麟西瓜 0", melon.getGoods_id() + " " + melon.getGoods_name() + " " + melon.getStock());

		JsonParse.Order placed = order("101:2", "1");
		assertEquals("RY0003", placed.order_sn); // the failed one took no number
		assertEquals("18.60", placed.order_amount); // 13.60 and the fee below the limit
		assertEquals(0, placed.faileproduct.size());
	}

	@Test
	public void aMissingFieldComesBackAsTheMessageAlone() {
		JsonParse.Order missing = order("101:2", null);
		assertNull(missing.order_sn);
		assertNull(missing.faileproduct);
		assertEquals("请选择支付方式", missing.errno);
	}
}
