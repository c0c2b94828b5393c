package com.garvalin.mobilejet.bmfw.familysrv;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.PlatHomeActivity;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.bmfw.activity.FamilySrvActivity;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.widget.time.WheelView;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Opens the home service as the platform home's card opens it and walks its pages and its reservation dialog. */
public abstract class FamilySrvTestBase extends BmfwTestBase {

	protected FamilySrvActivity familySrv;

	/** Platform home → the home-service card → FamilySrvActivity, its home loaded. */
	protected View openHomeService() throws Exception {
		prefs.edit().putString("area_id", AREA_ID).putString("area_name", "天河花园").commit();
		LinearLayout bundles = (LinearLayout) Robolectric.buildActivity(PlatHomeActivity.class).setup().get()
				.findViewById(R.id.ll_plat_home_show_bundle);
		runUntil(() -> bundles.getChildCount() == CARDS);
		bundles.getChildAt(4).findViewById(R.id.iv_plat_homeitem_icon).performClick();
		Intent intent = nextStarted();
		assertEquals(FamilySrvActivity.class.getName(), intent.getComponent().getClassName());
		familySrv = Robolectric.buildActivity(FamilySrvActivity.class, intent).setup().get();
		View home = page("home").getView();
		runUntil(() -> ((GridView) home.findViewById(R.id.gdvCategory)).getCount() == 6);
		return home;
	}

	/** n reservations of the first spec of 日常保洁 for the signed-in user, at 10:00 on days of next year. */
	protected void reserve(int n) {
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		for (int i = 1; i <= n; i++) {
			assertEquals("200", DataService.createReserveOrder(USER_ID, "张三", "13800138000", "天河花园3栋1201", "4000101",
					"第" + i + "次", String.format("%d-03-%02d 10:00", year, i), app).code);
		}
	}

	/** Signed in, the home's "my reservations". */
	protected Fragment openMyReservations() throws Exception {
		openHomeService().findViewById(R.id.rlToMyOrders).performClick();
		return page("myorders");
	}

	/** The page under this tag once it is added and shown. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T page(String tag) throws Exception {
		runUntil(() -> {
			Fragment f = familySrv.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isAdded() && !f.isHidden() && f.getView() != null;
		});
		return (T) familySrv.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The home's banner of this type (2 store category, 3 web page, 5 service, 6 service list). */
	protected View banner(View home, int type) throws Exception {
		ViewPager pager = (ViewPager) home.findViewById(R.id.advWidget).findViewById(R.id.vpAdvertImgs);
		View[] found = new View[1];
		runUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				IconLink ik = (IconLink) pager.getChildAt(i).getTag();
				found[0] = ik != null && ik.type == type ? pager.getChildAt(i) : found[0];
			}
			if (found[0] == null) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The dialog shown last (the reservation form, the time picker or a prompt). */
	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** In the reservation form: opens the time picker, sets its year wheel yearsAhead years after now and confirms. */
	protected void pickTime(Dialog form, int yearsAhead) {
		form.findViewById(R.id.tvArriveTime).performClick();
		Dialog picker = latestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(yearsAhead);
		picker.findViewById(R.id.btnsure).performClick();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
