package com.garvalin.mobilejet.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.PlatHomeActivity;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.bean.OrderDishResult;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.widget.HorizontalListView;
import com.garvalin.mobilejet.widget.time.WheelView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Opens the restaurant module as the platform home's card opens it; helpers to reach its pages. */
public abstract class HotelTestBase extends AppTestBase {

	protected ActivityController<HotelActivity> controller;
	protected HotelActivity hotel;

	@Before
	public void forgetEarlierCarts() {
		HotelMemData.getInstance().shopCart.clear(); // the cart in memory outlives the app between tests
	}

	@After
	public void closeModule() throws Exception {
		letLoadsEnd();
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Platform home → the restaurant card → HotelActivity, its home loaded. */
	protected HotelActivity open() throws Exception {
		prefs.edit().putString("area_id", AREA_ID).putString("area_name", "天河花园").commit();
		PlatHomeActivity plat = Robolectric.buildActivity(PlatHomeActivity.class).setup().get();
		LinearLayout bundles = (LinearLayout) plat.findViewById(R.id.ll_plat_home_show_bundle);
		runUntil(() -> bundles.getChildCount() == CARDS);
		bundles.getChildAt(2).findViewById(R.id.iv_plat_homeitem_icon).performClick();
		Intent intent = nextStarted();
		assertEquals(HotelActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(HotelActivity.class, intent).setup();
		hotel = controller.get();
		runUntil(() -> otherRestaurants().getAdapter() != null);
		return hotel;
	}

	/** The home's row of other restaurants. */
	protected HorizontalListView otherRestaurants() throws Exception {
		return (HorizontalListView) view("home", R.id.list_otherhotel);
	}

	/** Home → the other restaurant at position → its detail, once loaded. */
	protected void openDetail(int position, String name) throws Exception {
		otherRestaurants().performItemClick(null, position, position);
		runUntil(() -> name.equals(text("hotelDetailFragment", R.id.hotel_fullname)));
	}

	/** The detail's tile (点菜 or 外卖) → its menu, once the category strip holds categories. */
	protected LinearLayout openMenu(int tile, int categories) throws Exception {
		view("hotelDetailFragment", tile).performClick();
		LinearLayout strip = (LinearLayout) view("dishLstFragment", R.id.categoryLayout);
		runUntil(() -> strip.getChildCount() == categories);
		return strip;
	}

	/** The menu's dish at position: the first tap puts it in the cart, each further one adds one more. */
	protected void addDish(int position, int times) throws Exception {
		ListView dishes = (ListView) view("dishLstFragment", R.id.list);
		for (int i = 0; i < times; i++) {
			idle();
			dishes.getChildAt(position).findViewById(i == 0 ? R.id.iv_dish_num_empty : R.id.iv_dish_num_inc).performClick();
		}
	}

	/** The time picker that row opens, turned a year ahead and confirmed with its button ok. */
	protected void pickTimeAYearAhead(View row, int ok) {
		row.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1);
		picker.findViewById(ok).performClick();
		idle();
	}

	/** The "my" tab's row. */
	protected void openMy(int row) throws Exception {
		((TabHost) hotel.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		view("more", row).performClick();
		idle();
	}

	/** An order placed as the checkout places it, for the session's user: type "1" dine-in (2 people) or "2" take-away. */
	protected String placeOrder(String type, String cart, String paymentId) {
		OrderDishResult result = DataService.orderDish(app, type, cart, "1".equals(type) ? "2" : null, "2".equals(type) ? "1" : null,
				paymentId, String.valueOf(System.currentTimeMillis() / 1000 + 3600), "");
		assertEquals("1", result.getCode());
		return result.getOrder_sn();
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The latest alert dialog's button (DialogInterface.BUTTON_POSITIVE ...). */
	protected void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** The page added under tag, once it is there and shown. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T page(String tag) throws Exception {
		runUntil(() -> {
			Fragment f = hotel.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isVisible() && f.getView() != null;
		});
		return (T) hotel.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected View view(String tag, int id) throws Exception {
		return page(tag).getView().findViewById(id);
	}

	protected String text(String tag, int id) throws Exception {
		return ((TextView) view(tag, id)).getText().toString();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's Back key. */
	protected void back() {
		hotel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		hotel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Scrolls the list to its end as a finger does: the last row shown, then the list comes to rest. */
	protected void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		idle();
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
