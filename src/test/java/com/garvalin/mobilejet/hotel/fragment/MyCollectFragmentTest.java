/*
 * Two favourites are stored on the server for the signed-in user before the page opens, so the
 * list starts with two rows and their delete buttons hidden. Edit mode shows the buttons, and
 * deleting the first asks for confirmation, confirmed here with the negative button. Afterwards
 * the adapter, the toast, the server list and the in-memory favourites must all agree that only
 * 5005 is left. Tapping the remaining row opens its detail.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.service.HotelMemData;

import org.junit.Test;

/** My favourite restaurants: the list, deleting one in edit mode, a row opening the restaurant. */
public class MyCollectFragmentTest extends HotelTestBase {

	@Test
	public void favouritesAreListedOneIsDeletedAndARowOpensItsRestaurant() throws Exception {
		signIn();
		DataService.addFavorite(USER_ID, "5002", null, "3");
		DataService.addFavorite(USER_ID, "5005", null, "3");
		open();
		openMy(R.id.rl_mycollect);
		ListView list = (ListView) view("mycollect", R.id.lvCollectList);
		runUntil(() -> list.getChildCount() == 2);
		assertEquals("珠江鲜味楼", ((HotelBasicInfo) list.getAdapter().getItem(0)).getName());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ibtn_del).getVisibility());

		view("mycollect", R.id.btnEdit).performClick();
		// idle lets the edit toggle redraw the rows before the first row's delete button is
		// clicked.
		idle();
		list.getChildAt(0).findViewById(R.id.ibtn_del).performClick();
		assertEquals("是否取消该收藏？", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE); // 确定
		runUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("已取消收藏", toast());
		// The server list now starts with 5005, so the removal of 5002 reached the server.
		assertEquals("5005", DataService.getMallShopFavorLst(USER_ID, "1").get(0).store_id);
		assertFalse(HotelMemData.getInstance().myCollect.containHotel("5002"));

		list.performItemClick(null, 0, 0);
		runUntil(() -> "快乐餐厅".equals(text("hotelDetailFragment", R.id.hotel_fullname)));
	}
}
