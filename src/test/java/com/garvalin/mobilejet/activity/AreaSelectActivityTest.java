package com.garvalin.mobilejet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.widget.wheel.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The guest form on a community that is not open yet (id "-1"). */
public class AreaSelectActivityTest extends AccountTestBase {

	@Test
	public void aCommunityNotOpenYetTakesTheGuestFormAndTheHomeOpensAsAGuest() throws Exception {
		AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		Dialog dlg = ShadowDialog.getLatestDialog();
		WheelView communities = (WheelView) dlg.findViewById(R.id.wheel_gommuty);
		runUntil(() -> "天河花园".equals(((TextView) dlg.findViewById(R.id.tv_commty_name)).getText().toString()));
		communities.setCurrentItem(2); // 其他小区（未开通）
		dlg.findViewById(R.id.btn_ok).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(form != dlg && form.isShowing());

		((EditText) form.findViewById(R.id.et_plot_name)).setText("星河湾");
		((EditText) form.findViewById(R.id.et_name)).setText("李雷");
		((EditText) form.findViewById(R.id.et_phone)).setText("13700000000");
		form.findViewById(R.id.btn_submit).performClick();
		runUntil(area::isFinishing);
		assertTrue(Integer.parseInt(prefs.getString("user_id", null)) < 0);
		assertEquals("-1", prefs.getString("area_id", null));
		assertTrue(prefs.getString("exprence", "").contains("天河区星河湾"));

		PlatHomeActivity plat = openHome(nextStarted());
		assertEquals(View.GONE, plat.findViewById(R.id.ll_to_my).getVisibility());
		assertEquals(Arrays.asList("切换小区", "登录"), menuTitles(plat));
	}
}
