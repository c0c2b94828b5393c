/*
 * Signs in, puts one take-away dish from the fifth other restaurant in the cart, and checks that
 * the checkout starts from the saved delivery info. The address page then changes the community,
 * the address and the consignee. After submit, the checkout shows the new values and the server's
 * saved delivery info holds the new address. With a reach time a year ahead, the order goes
 * through without a deposit step and shows in my take-aways with its amount.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.BookedSetMeal;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;

/** A take-away checkout: the default address, changed on the address page, then the order with no deposit. */
public class AddressInfoTest extends HotelTestBase {

	@Test
	public void theAddressChangedOnItsPageShowsAtTheCheckoutAndTheTakeAwayOrderOpensMyTakeAways() throws Exception {
		signIn();
		open();
		openDetail(4, "快乐餐厅");
		openMenu(R.id.rl_waimai, 2); // 饭类, 面类
		addDish(0, 1); // 蜜汁叉烧饭
		view("dishLstFragment", R.id.btnSelectOk).performClick();
		// The address arrives after a load, so the other fields are read only once it shows.
		runUntil(() -> "天河花园3栋1201".equals(text("cartCheckFragment", R.id.tvAddress)));
		assertEquals("张三", text("cartCheckFragment", R.id.tvConsignee));
		// Take-away has no people-count row.
		assertEquals(View.GONE, view("cartCheckFragment", R.id.llNumOfPeople).getVisibility());

		view("cartCheckFragment", R.id.llDeliveryAddr).performClick();
		assertEquals("张三", ((EditText) view("Addinfo", R.id.et_hotle_changemaildlist_Consignee)).getText().toString());
		view("Addinfo", R.id.rl_hotle_changemaildlist_community).performClick();
		// The communities come in a dialog filled after a load; waits until its list view exists.
		runUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.lv_data) != null);
		ListView communities = (ListView) dialog().findViewById(R.id.lv_data);
		assertEquals(2, communities.getCount()); // the district's open communities
		// Position 1 is the second of the district's two communities.
		communities.performItemClick(null, 1, 1);
		assertEquals("骏景花园", text("Addinfo", R.id.tv_hotle_changemaildlist_community));
		((EditText) view("Addinfo", R.id.et_hotle_changemaildlist_address)).append("5栋302");
		((EditText) view("Addinfo", R.id.et_hotle_changemaildlist_Consignee)).setText("李四");
		// Submitting saves the delivery info and returns to the checkout, which is waited on
		// before its toast and fields are read.
		view("Addinfo", R.id.btn_hotle_changemaildlist_submit).performClick();
		runUntil(() -> page("cartCheckFragment").isVisible());
		assertEquals("收货信息已保存", toast());
		assertEquals("李四", text("cartCheckFragment", R.id.tvConsignee));
		// The address shown is the picked community's name followed by the text appended above.
		assertEquals("骏景花园5栋302", text("cartCheckFragment", R.id.tvAddress));
		DeliveryInfo saved = DataService.getDeliveryInfo(USER_ID, app);
		assertEquals("骏景花园5栋302", saved.getAddress());

		// A year ahead keeps the reach time in the future on any run date.
		pickTimeAYearAhead(view("cartCheckFragment", R.id.rlReachTime), R.id.btnOk);
		view("cartCheckFragment", R.id.btnSubmitOrder).performClick();
		press(DialogInterface.BUTTON_POSITIVE); // 提交: no deposit, straight to the orders
		assertEquals("我的外卖", text("myorders", R.id.tvTitle));
		ListView orders = (ListView) view("myorders", R.id.lvBookSetMeal);
		runUntil(() -> orders.getAdapter().getCount() == 1);
		// The single order's amount as the server reports it.
		assertEquals("22.00", ((BookedSetMeal) orders.getAdapter().getItem(0)).getOrderAmount());
	}
}
