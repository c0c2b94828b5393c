/*
 * Fills the first restaurant's dine-in cart as a guest and follows it through sign-in. The cart
 * text is saved under the guest key "0_5001". Once the LoginActivity result comes back as
 * RESULT_OK, the same lines appear under the user's key and the checkout opens. After two Backs,
 * the take-away menu of the same store shows the same count, because the cart is kept per store.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.DishBasicInfo;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu: categories, +/- per dish into the store's cart with count and total, "选好了" after sign-in. */
public class DishLstFragmentTest extends HotelTestBase {

	@Test
	public void dishesGoIntoTheCartWhichFollowsTheUserSigningInToTheCheckout() throws Exception {
		open();
		openDetail(0, "天河粤海酒家");
		LinearLayout categories = openMenu(R.id.rl_dine_diancai, 3); // 招牌菜, 点心, 套餐: dine-in
		ListView dishes = (ListView) view("dishLstFragment", R.id.list);
		// Dishes are checked through the adapter, and rows through the list's children after the
		// looper runs.
		assertEquals("白切鸡", ((DishBasicInfo) dishes.getAdapter().getItem(0)).getName());

		// The empty icon adds the first portion and inc adds one more, so the count reads 2.
		row(dishes, 0).findViewById(R.id.iv_dish_num_empty).performClick();
		row(dishes, 0).findViewById(R.id.iv_dish_num_inc).performClick();
		assertEquals("2", text(row(dishes, 0), R.id.tv_dish_num));
		categories.getChildAt(1).performClick();
		assertEquals("水晶虾饺", ((DishBasicInfo) dishes.getAdapter().getItem(0)).getName());
		row(dishes, 0).findViewById(R.id.iv_dish_num_empty).performClick();
		row(dishes, 0).findViewById(R.id.iv_dish_num_inc).performClick();
		// inc then dec leaves 水晶虾饺 at 1, so the cart holds 2 + 1 = 3.
		row(dishes, 0).findViewById(R.id.iv_dish_num_dec).performClick();
		assertEquals("3", text("dishLstFragment", R.id.tv_cart_dish_amount));
		assertEquals("134.0", text("dishLstFragment", R.id.tv_cart_dish_sum_price));
		// Each saved entry is specId#quantity; splitting on the bar gives one entry per dish.
		assertEquals(new HashSet<String>(Arrays.asList("60001#2", "60003#1")), cart("0_5001"));

		view("dishLstFragment", R.id.btnSelectOk).performClick();
		// Without a session, 选好了 asks to sign in; the dialog's positive button starts
		// LoginActivity.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent forLogin = nextStarted();
		assertEquals(LoginActivity.class.getName(), forLogin.getComponent().getClassName());
		signIn();
		// After signIn, the login result is handed to the activity directly, as LoginActivity
		// would return it.
		shadowOf(hotel).receiveResult(forLogin, Activity.RESULT_OK, null);
		// After that result the cart is saved again under the user's key, with the same lines.
		assertEquals(cart("0_5001"), cart(USER_ID + "_5001"));
		view("dishLstFragment", R.id.btnSelectOk).performClick();
		page("cartCheckFragment");
		// The first Back leaves the checkout for the menu, and the second leaves the menu for the
		// restaurant's detail.
		back();
		back();

		openMenu(R.id.rl_waimai, 2); // 招牌菜 (白切鸡 only), 点心
		// The take-away menu also reads 3: the cart belongs to store 5001, not to the menu type.
		assertEquals("3", text("dishLstFragment", R.id.tv_cart_dish_amount));
	}

	/**
	 * Runs the looper first so the list's children reflect the latest clicks.
	 */
	private View row(ListView list, int position) {
		idle();
		return list.getChildAt(position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the saved cart text under key and splits it at each bar. A missing key gives an empty
	 * string, which yields a set holding one empty entry.
	 */
	private HashSet<String> cart(String key) {
		String text = app.getSharedPreferences("cartDishList", Context.MODE_PRIVATE).getString(key, "");
		return new HashSet<String>(Arrays.asList(text.split("\\|")));
	}
}
