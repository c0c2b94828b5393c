package com.garvalin.mobilejet.rycg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.PlatHomeActivity;
import com.garvalin.mobilejet.bean.BaseLink;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opens the fresh-food shop as the platform home opens it, against the replacement server. */
public abstract class ShopTestBase extends AppTestBase {

	/** The shop openShop started, to end it as the system does once it finishes. */
	protected ActivityController<SxsgActivity> shopController;

	/** An order placed in an earlier test leaves the shop's Back on its "order placed" rule (a static flag). */
	@Before
	public void noOrderJustPlaced() {
		SxsgActivity.isflag = false;
	}

	/** Taps the platform home's card of the given project (1 fresh food, 4 supermarket) and starts the shop with its intent. */
	protected SxsgActivity openShop(int project) throws Exception {
		prefs.edit().putString("area_id", AREA_ID).putString("area_name", "天河花园").commit();
		PlatHomeActivity plat = Robolectric.buildActivity(PlatHomeActivity.class).setup().get();
		LinearLayout bundles = (LinearLayout) plat.findViewById(R.id.ll_plat_home_show_bundle);
		runUntil(() -> bundles.getChildCount() > 0);
		for (int i = 0; i < bundles.getChildCount(); i++) {
			View card = bundles.getChildAt(i).findViewById(R.id.iv_plat_homeitem_icon);
			if (((BaseLink) card.getTag()).getProject() == project) {
				card.performClick();
				Intent intent = nextStarted();
				assertEquals(SxsgActivity.class.getName(), intent.getComponent().getClassName());
				shopController = Robolectric.buildActivity(SxsgActivity.class, intent).setup();
				return loaded(shopController.get());
			}
		}
		throw new AssertionError("no card of project " + project);
	}

	/** Starts the shop with a fresh-food link of the given type, with the extras PlatHomeActivity gives a link. */
	protected SxsgActivity openLink(int type, String target, String title) throws Exception {
		Intent intent = new Intent(app, SxsgActivity.class).putExtra("project", 1).putExtra("type", type)
				.putExtra("target", target).putExtra("title", title);
		return loaded(Robolectric.buildActivity(SxsgActivity.class, intent).setup().get());
	}

	/**
	 * Waits until the shop's first pages have loaded (their progress dialogs closed), so that none answers into a later
	 * test, and a signed-in user's cart has come (the badge holds a number).
	 */
	private SxsgActivity loaded(SxsgActivity shop) throws Exception {
		runUntil(() -> !progressShowing());
		if (prefs.getString("user_id", null) != null) {
			runUntil(() -> cartBadge(shop).getText().length() > 0);
		}
		return shop;
	}

	/** The tab with this tag, or null when the shop has no such tab. */
	protected TabHost.TabSpec tab(SxsgActivity shop, String tag) {
		return shadowOf((TabHost) shop.findViewById(android.R.id.tabhost)).getSpecByTag(tag);
	}

	protected String currentTab(SxsgActivity shop) {
		return ((TabHost) shop.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	/** Switches to the tab with this tag and returns its page once it shows. */
	protected View openTab(SxsgActivity shop, String tag) throws Exception {
		((TabHost) shop.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		return shown(shop, tag).getView();
	}

	/** The "more" tab's row (or button) with this id, tapped. */
	protected void more(SxsgActivity shop, int rowId) throws Exception {
		openTab(shop, "more").findViewById(rowId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest alert dialog once it shows. */
	protected AlertDialog dialog() throws Exception {
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The latest alert dialog's button, pressed. */
	protected void press(int which) throws Exception {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The cart tab → "去结算": the checkout, once its shipments, goods and address have come. */
	protected View checkout(SxsgActivity shop) throws Exception {
		View cart = openTab(shop, "cart");
		runUntil(() -> cart.findViewById(R.id.ll_bottom_car_summary).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.balance).performClick();
		View check = shown(shop, "cartCheckFragment").getView();
		runUntil(() -> ((ViewGroup) check.findViewById(R.id.rdgPayWay)).getChildCount() > 0
				&& ((ViewGroup) check.findViewById(R.id.layoutlist)).getChildCount() > 0
				&& !text(check, R.id.addressinfo).isEmpty());
		return check;
	}

	/** Taps the row that opens a choice dialog and picks its item i. */
	protected void choose(View page, int rowId, int i) throws Exception {
		page.findViewById(rowId).performClick();
		clickRow((ListView) dialog().findViewById(R.id.in_datalist), i);
	}

	/** Places an order of the seeded account as the checkout does (home delivery, the first time slot). */
	protected void placeOrder(String cart, String payment) {
		GetNetInfo.createOrder(USER_ID, cart, "09:00-12:00", "", null, null, "1", "送货上门", payment, app);
	}

	/** "more" → my orders → the newest order's (first) sub-order: its goods list, once it holds this many lines. */
	protected ListView orderDetail(SxsgActivity shop, int lines) throws Exception {
		more(shop, R.id.rycg_myorders_rl);
		ListView orders = rows(shown(shop, "myorders").getView(), R.id.lvOrders, 1);
		((ViewGroup) orders.getAdapter().getView(0, null, orders).findViewById(R.id.ll_suborders)).getChildAt(0).performClick();
		return rows(shown(shop, "orderDetailFragment").getView(), R.id.lvOrderGoodsLst, lines);
	}

	/** The cart tab's count badge. */
	protected TextView cartBadge(SxsgActivity shop) {
		return (TextView) ((ViewGroup) shadowOf(tab(shop, "cart")).getIndicatorAsView()).getChildAt(2);
	}

	/** Presses the Back key. */
	protected void back(SxsgActivity shop) {
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the list holds this many rows (headers included) and returns it. */
	protected ListView rows(View page, int listId, int count) throws Exception {
		ListView list = (ListView) page.findViewById(listId);
		runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	protected static String text(View page, int textId) {
		return ((TextView) page.findViewById(textId)).getText().toString();
	}

	/** Scrolls the list to its last row and lets it stop there. */
	protected void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The text of a view in the list's row at this position. */
	protected String rowText(ListView list, int position, int textId) {
		return text(list.getAdapter().getView(position, null, list), textId);
	}

	/** Taps the list's row at this position. */
	protected void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the fragment with this tag is added and visible, and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T shown(SxsgActivity shop, String tag) throws Exception {
		runUntil(() -> {
			Fragment f = shop.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isAdded() && !f.isHidden() && f.getView() != null;
		});
		Fragment f = shop.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(f);
		return (T) f;
	}
}
