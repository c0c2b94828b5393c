/*
 * Calls GlobalParam.addCart with hand-built products and a handler on the main looper. Products
 * that break the local stock or limit checks get a toast and no request. The others go to the
 * server, whose Result comes back to the handler with the what value the caller passed.
 */
package com.garvalin.mobilejet.rycg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** GlobalParam.addCart: the local stock and purchase limits, and the server's answer handed to the caller. */
public class GlobalParamTest extends AppTestBase {

	private final List<Message> answers = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles it once handleMessage returns,
			// which would empty the kept one.
			answers.add(Message.obtain(msg));
		}
	};

	private static Product product(String id, String stock, String limit, String count) {
		Product p = new Product();
		p.setGoods_id(id);
		p.setStock(stock);
		p.setBuy_limit(limit);
		p.setCount(count);
		return p;
	}

	/** Calls addCart and returns the toast it showed, or null. */
	private String add(Product p, View v) {
		ShadowToast.reset();
		// 7 is the what value that each answer must carry back.
		GlobalParam.addCart(7, p, v, handler, app);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void localLimitsStopTheRequestWithTheirToasts() throws Exception {
		View button = new View(app);
		assertEquals("此商品暂无库存", add(product("105", "0", null, "1"), button));
		assertNotNull(button.getAnimation()); // the button shakes
		// An empty stock string gives a different toast from a stock of "0".
		assertEquals("库存不足", add(product("101", "", null, "1"), button));
		assertEquals("超出库存了", add(product("101", "5", null, "6"), button));
		// A stock of 20 allows 6, but the limit of 5 does not.
		assertEquals("此商品最多可以购买5件", add(product("106", "20", "5", "6"), button));
		// The pause gives a background request time to answer, and idling then delivers any
		// answer, so an empty list shows that none was sent.
		Thread.sleep(300); // no request went out
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, answers.size());
	}

	@Test
	public void theServersCodeReachesTheCallersHandler() throws Exception {
		// No toast is shown here; the refusal arrives only as code 311 on the handler.
		assertNull(add(product("101", "20", "100", "2"), null)); // not signed in: the server refuses
		runUntil(() -> answers.size() == 1);
		assertEquals(7, answers.get(0).what);
		assertEquals("311", ((Result) answers.get(0).obj).getCode());

		signIn();
		assertNull(add(product("101", "20", "100", "2"), null));
		runUntil(() -> answers.size() == 2);
		assertEquals("304", ((Result) answers.get(1).obj).getCode());
		assertNull(add(product("105", "1", null, "1"), null)); // stale stock: the server knows better
		runUntil(() -> answers.size() == 3);
		Result refused = (Result) answers.get(2).obj;
		assertEquals("311", refused.getCode());
		assertEquals("库存不足，此商品仅剩0件", refused.msg);
	}
}
