/*
 * Goes from the checkout to its delivery address page, changes the community and the address,
 * saves them, and checks that the checkout shows the new ones. The account's seeded name, phone
 * and community fill the page at first.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The checkout's address page: the account's delivery info, the community list, saving, and the checkout showing it. */
public class AddressInfoTest extends ShopTestBase {

	@Test
	public void aNewAddressInAnotherCommunityIsSavedAndShownByTheCheckout() throws Exception {
		signIn();
		// checkout() waits for the goods list to fill, so the cart needs a line before the shop
		// opens.
		DataService.addCart(USER_ID, "102", "1", app);
		SxsgActivity shop = openShop(1);
		View check = checkout(shop);
		runUntil(() -> "天河花园3栋1201".equals(text(check, R.id.addressinfo)));
		check.findViewById(R.id.delivery_address).performClick();
		View address = shown(shop, "Addinfo").getView();
		assertEquals("张三", text(address, R.id.selfusername));
		assertEquals(USER, text(address, R.id.selfmobile_phone));
		assertEquals("天河花园", text(address, R.id.mobile_phone1));

		address.findViewById(R.id.getdeliveryarea).performClick();
		// Tapping the area row shows a dialog that lists communities; picking row 1 writes that
		// community's name into the address field.
		ListView communities = (ListView) dialog().findViewById(R.id.commutiylist);
		assertEquals(2, communities.getAdapter().getCount()); // the open communities of the account's district
		clickRow(communities, 1);
		assertEquals("骏景花园", text(address, R.id.address));
		((EditText) address.findViewById(R.id.selfusername)).setText("李四");
		((EditText) address.findViewById(R.id.address)).setText("骏景花园5栋302");
		address.findViewById(R.id.confirm).performClick();
		runUntil(() -> ShadowToast.showedToast("收货信息已保存"));

		// The check view captured earlier is read again, so the checkout's page must be kept under
		// the address page, not rebuilt.
		shown(shop, "cartCheckFragment");
		runUntil(() -> "骏景花园5栋302".equals(text(check, R.id.addressinfo)));
		assertEquals("李四", text(check, R.id.consignee));
	}
}
