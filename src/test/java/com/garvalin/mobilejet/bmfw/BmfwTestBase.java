package com.garvalin.mobilejet.bmfw;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bmfw.activity.BmfwActivity;
import com.garvalin.mobilejet.bmfw.bean.Advert;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/** Opens the mall as the platform home does (its module card or an advert of the ad strip) and walks its screens. */
public abstract class BmfwTestBase extends AppTestBase {

	protected BmfwActivity mall;
	/** The mall's controller, to turn the screen or send the app to the background. */
	protected ActivityController<BmfwActivity> mallController;

	@Before
	public void emptyCart() {
		BmfwMemData.getInstance().clean();
	}

	/** Platform home → the convenience-mall card → BmfwActivity. */
	protected BmfwActivity openMall() throws Exception {
		LinearLayout bundles = (LinearLayout) platHome().findViewById(R.id.ll_plat_home_show_bundle);
		runUntil(() -> bundles.getChildCount() == CARDS);
		bundles.getChildAt(1).findViewById(R.id.iv_plat_homeitem_icon).performClick();
		return start(nextStarted());
	}

	/** Platform home → the advert of the ad strip that links the mall with this type (2 store, 5 goods). */
	protected BmfwActivity openMallAdvert(int type) throws Exception {
		ViewPager ads = (ViewPager) platHome().findViewById(R.id.ad_strip).findViewById(R.id.vpAdvertImgs);
		View[] link = new View[1];
		runUntil(() -> {
			for (int i = 0; i < ads.getChildCount(); i++) {
				IconLink ik = (IconLink) ads.getChildAt(i).getTag();
				if (ik != null && ik.getProject() == 2 && ik.getType() == type) {
					link[0] = ads.getChildAt(i);
				}
			}
			if (link[0] == null) {
				ads.setCurrentItem(ads.getCurrentItem() + 1);
			}
			return link[0] != null;
		});
		link[0].performClick();
		return start(nextStarted());
	}

	private PlatHomeActivity platHome() {
		prefs.edit().putString("area_id", AREA_ID).putString("area_name", "天河花园").commit();
		return Robolectric.buildActivity(PlatHomeActivity.class).setup().get();
	}

	protected BmfwActivity start(Intent intent) {
		assertEquals(BmfwActivity.class.getName(), intent.getComponent().getClassName());
		mallController = Robolectric.buildActivity(BmfwActivity.class, intent).setup();
		mall = mallController.get();
		return mall;
	}

	protected TabHost tabHost() {
		return (TabHost) mall.findViewById(android.R.id.tabhost);
	}

	/** The tabs' labels in order (Robolectric's TabHost keeps the indicators after its first child). */
	protected List<String> tabLabels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 1; i < tabHost().getChildCount(); i++) {
			labels.add(((TextView) ((ViewGroup) tabHost().getChildAt(i)).getChildAt(1)).getText().toString());
		}
		return labels;
	}

	/** The goods counter on the cart tab's indicator. */
	protected TextView cartBadge() {
		TabHost.TabSpec cart = Shadows.shadowOf(tabHost()).getSpecByTag("cart");
		return (TextView) ((ViewGroup) ((ShadowTabHost.ShadowTabSpec) Shadow.extract(cart)).getIndicatorAsView()).getChildAt(2);
	}

	/** The fragment under this tag once it is added and not hidden. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T shown(String tag) throws Exception {
		runUntil(() -> {
			Fragment f = mall.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isAdded() && !f.isHidden() && f.getView() != null;
		});
		return (T) mall.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The Back key, pressed and released. */
	protected void back() {
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home → the item (iv_goods1..3) of home block i. */
	protected void homeItem(int block, int item) throws Exception {
		LinearLayout blocks = (LinearLayout) shown("home").getView().findViewById(R.id.ll_cate_container);
		runUntil(() -> blocks.getChildCount() == 3);
		blocks.getChildAt(block).findViewById(item).performClick();
	}

	/** The goods detail once it shows the goods of this name. */
	protected View goodsDetail(String name) throws Exception {
		View goods = shown("goodsDetailFragment").getView();
		runUntil(() -> name.equals(text(goods, R.id.tv_goods_name)));
		return goods;
	}

	/** Home → the first block's shop (101) → "进入店铺" → its goods list, once the first page is there. */
	protected ListView storeGoods() throws Exception {
		homeItem(0, R.id.iv_goods3);
		View intoShop = shown("shopDetailFragment").getView().findViewById(R.id.bmfw_shop_detail_intoshop);
		runUntil(() -> intoShop.getVisibility() == View.VISIBLE);
		intoShop.performClick();
		return rows(shown("goodsLstFragment"), R.id.listView_goodslist, 20);
	}

	/** The orders tab's list once it holds n orders (the seeded account has two: 2 unconfirmed, 1 completed). */
	protected ListView myOrders(int n) throws Exception {
		tabHost().setCurrentTab(tabLabels().size() - 2);
		return rows(shown("myorders"), R.id.shopping_cart_list_view, n);
	}

	/** The orders tab → the seeded completed order (1: two waters at 2.00, one crisps at 6.50), its lines once they are there. */
	protected ListView firstOrder() throws Exception {
		tap(myOrders(2), 1);
		return rows(shown("orderDetailFragment"), R.id.order_detail_lst, 2);
	}

	/** The "more" tab's entry with this id, tapped. */
	protected void more(int entry) throws Exception {
		tabHost().setCurrentTab(tabLabels().size() - 1);
		shown("more").getView().findViewById(entry).performClick();
		idle();
	}

	/** The latest alert dialog once it shows. */
	protected AlertDialog dialog() throws Exception {
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A dialog's button, pressed. */
	protected void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Taps item i of a list or grid as the user would (its laid-out row when there is one). */
	protected void tap(AbsListView list, int i) {
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	/** Scrolls the list to its last row and lets it come to rest there, as the user does to load the next page. */
	protected void scrollToEnd(AbsListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The advert of this pager whose link holds linkPart. */
	protected View advert(ViewPager pager, String linkPart) throws Exception {
		View[] found = new View[1];
		runUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				Advert ad = (Advert) pager.getChildAt(i).getTag();
				if (ad != null && ad.getAdLink().contains(linkPart)) {
					found[0] = pager.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The list's (or grid's) rows once it holds n of them. */
	protected <T extends AbsListView> T rows(Fragment f, int listId, int n) throws Exception {
		@SuppressWarnings("unchecked")
		T list = (T) f.getView().findViewById(listId);
		runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}
}
