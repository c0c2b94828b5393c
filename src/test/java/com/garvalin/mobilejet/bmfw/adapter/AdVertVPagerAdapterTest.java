/*
 * Checks where a banner advert's tap leads. Each call of tap builds a one-advert adapter whose
 * callback writes the opened page into the shared opened list, clicks the page the adapter
 * creates, and waits for a new entry. The test then compares the recorded entries, in tap order,
 * with the expected goods, list and web openings.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.bmfw.bean.Advert;
import com.garvalin.mobilejet.bmfw.bean.AdvertCallBack;
import com.garvalin.mobilejet.bmfw.bean.Goods;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An advert's tap follows its link: "goods" and "category" links carry their id as the value of the first query parameter. */
public class AdVertVPagerAdapterTest extends AppTestBase {

	/**
	 * Every tap's callback writes here. Each tap waits for at least one new entry, so when each
	 * tap adds exactly one, the entries line up with the taps.
	 */
	private final List<String> opened = new ArrayList<String>();

	@Test
	public void theLinkPicksThePageAndItsFirstQueryValueIsTheId() throws Exception {
		tap("http://shop.example/goods.php?id=10022&from=ad");
		tap("http://shop.example/category.php?id=10003&from=goods"); // "goods" wins over "category"
		tap("http://shop.example/category.php?id=1011");
		tap("http://shop.example/notice.php?id=7");
		// The goods entries hold the id and name the callback received, so ids 10022 and 10003
		// come back as goods of those names. The category link passes the advert's name as the
		// list title. The notice link is neither goods nor category, so it opens its whole URL as
		// a web page titled with the advert's name.
		assertEquals(List.of("goods 10022 红富士苹果", "goods 10003 橙汁", "list 1011 广告", "web 广告 http://shop.example/notice.php?id=7"),
				opened);
	}

	/** Taps the advert with this link (a page of a pager holding only it). */
	private void tap(String link) throws Exception {
		int before = opened.size();
		Advert ad = new Advert();
		ad.setAdName("广告");
		ad.setAdCode("/banner.png");
		ad.setAdLink(link);
		List<Advert> ads = new ArrayList<Advert>();
		ads.add(ad);
		// A fresh activity for each tap, taken through its full setup, hosts the pager and the
		// image view.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<ImageView> views = new ArrayList<ImageView>();
		views.add(new ImageView(activity));
		AdVertVPagerAdapter adapter = new AdVertVPagerAdapter(activity, ads, views, new AdvertCallBack() {
			public void toGoodList(String cateId, String title) {
				opened.add("list " + cateId + " " + title);
			}

			public void toGoodinfo(Goods goods) {
				opened.add("goods " + (goods == null ? null : goods.goods_id + " " + goods.goods_name));
			}

			public void toWebView(String title, String url) {
				opened.add("web " + title + " " + url);
			}
		});
		((View) adapter.instantiateItem(new ViewPager(activity), 0)).performClick();
		// The callback may run after the click returns, so the wait is on the list growing past
		// its size before this tap.
		runUntil(() -> opened.size() > before);
	}
}
