/*
 * Drives AreaSelectActivity against the replacement server through its dialogs: choice waits for
 * the choice dialog and its first city's community, and the tests send back keys, drag the city
 * wheel and fill the guest form. Events are raw key and touch events, so the dialog's and wheel's
 * own handling runs. settle gives late server replies time to arrive when a test asserts that they
 * change nothing.
 */
package com.garvalin.mobilejet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.widget.wheel.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The choice of community: the guest form on one not open yet (id "-1"), back and exit, districts per city. */
public class AreaSelectActivityTest extends AccountTestBase {

	/** The choice dialog once the first city's districts are shown. */
	private Dialog choice() throws Exception {
		// Only the choice dialog has an OK button; earlier dialogs, such as the loading spinner,
		// do not.
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The community name is filled only after districts and communities have loaded, so the
		// wheels are ready once it shows.
		runUntil(() -> "天河花园".equals(community(dlg)));
		return dlg;
	}

	private static String community(Dialog dlg) {
		return ((TextView) dlg.findViewById(R.id.tv_commty_name)).getText().toString();
	}

	private static void back(Dialog dlg) {
		// Both down and up are sent, since a dialog acts on back at key up.
		dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Drags the wheel by one row (down = to the next item) and lets go. */
	private static void drag(WheelView wheel, boolean down) {
		// One row is taken as a third of the measured height, 200 px when unmeasured; a full-row
		// drag passes the half-row point in doScroll and moves one item.
		int row = wheel.getMeasuredHeight() > 0 ? wheel.getMeasuredHeight() / 3 : 200;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		// A smaller y gives a negative delta, which advances to the next item.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, down ? 400 - row : 400 + row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, down ? 400 - row : 400 + row, 0));
	}

	/** Lets the main looper run for a while, for replies that are to change nothing. */
	private static void settle() throws InterruptedException {
		// 40 rounds of 30 ms, about 1.2 s of replies and main-looper work.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void backAsksOnceWhetherToExitAndCancelKeepsTheChoice() throws Exception {
		AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
		Dialog dlg = choice();
		// Counted first, so +1 proves exactly one new dialog, the exit question.
		int shown = ShadowDialog.getShownDialogs().size();
		back(dlg);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling the exit question leaves the choice dialog open.
		assertTrue(dlg.isShowing());
		back(dlg);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's click is delivered through the main looper, so it must idle before
		// the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(area.isFinishing());
	}

	@Test
	public void leavingWhileTheListLoadsShowsNoChoiceAfterwards() throws Exception {
		ActivityController<AreaSelectActivity> controller = Robolectric.buildActivity(AreaSelectActivity.class).setup();
		// Closes the loading spinner while the list is still loading, then backs out and destroys
		// the activity before any reply.
		back(ShadowDialog.getLatestDialog()); // the spinner
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// After the late reply has had time to come, no choice dialog may be showing.
		settle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.findViewById(R.id.btn_ok) != null && d.isShowing());
		}
	}

	@Test
	public void districtsThatArriveAfterTheCityChangedStayWithTheirCity() throws Exception {
		Robolectric.buildActivity(AreaSelectActivity.class).setup();
		Dialog dlg = choice();
		WheelView cities = (WheelView) dlg.findViewById(R.id.wheel_city);
		drag(cities, true); // 深圳市: its districts are asked for
		drag(cities, false); // back to 广州市 before they come
		// The late districts of the second city arrive; the community must still be the first
		// city's.
		settle();
		assertEquals("天河花园", community(dlg));
		drag(cities, true);
		// This time the districts are waited for, so the community changes.
		runUntil(() -> "蔚蓝海岸".equals(community(dlg)));
		drag(cities, false);
		// No wait here: the first city's community must show at once after switching back.
		assertEquals("天河花园", community(dlg));
	}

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
		// A different dialog, the guest form, opens instead of the activity finishing.
		assertTrue(form != dlg && form.isShowing());

		((EditText) form.findViewById(R.id.et_plot_name)).setText("星河湾");
		((EditText) form.findViewById(R.id.et_name)).setText("李雷");
		((EditText) form.findViewById(R.id.et_phone)).setText("13700000000");
		form.findViewById(R.id.btn_submit).performClick();
		runUntil(area::isFinishing);
		// A guest gets a negative user id and area id "-1", and exprence holds the district and
		// the typed community name.
		assertTrue(Integer.parseInt(prefs.getString("user_id", null)) < 0);
		assertEquals("-1", prefs.getString("area_id", null));
		assertTrue(prefs.getString("exprence", "").contains("天河区星河湾"));

		// The home started by the activity shows no personal entry and offers sign-in in its menu.
		PlatHomeActivity plat = openHome(nextStarted());
		assertEquals(View.GONE, plat.findViewById(R.id.ll_to_my).getVisibility());
		assertEquals(Arrays.asList("切换小区", "登录"), menuTitles(plat));
	}
}
