/*
 * Walks the start path. SplashActivity waits three seconds of looper time and then opens
 * GuideActivity or AreaSelectActivity. GuideActivity's last page writes the first-use flags.
 * AreaSelectActivity's dialog stores the chosen community and opens PlatHomeActivity. Virtual time
 * is advanced with idleFor to pin the delay from both sides, and the splash is paused and resumed
 * to show the delay starts over. The last tests load the platform home and open each module card.
 */
package com.garvalin.mobilejet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.HttpConn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Splash → Guide → area choice → platform home, against the replacement server. */
public class StartPathTest extends AppTestBase {

	@Test
	public void firstStartCachesTheSplashAndOpensTheGuideAfterThreeSeconds() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash fetches and caches a splash image address from the server, independent of the
		// timer.
		runUntil(() -> prefs.getString("splashUrl", null) != null);
		assertTrue(prefs.getString("splashUrl", null).startsWith(HttpConn.SERVER));
		// Any INSTALL_SHORTCUT broadcast among all sent ones counts.
		boolean shortcut = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
		}
		assertTrue(shortcut);

		// 2900 ms stays just short of the delay and 200 more crosses it, so the next screen opens
		// between 2.9 and 3.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashWithinThreeSecondsOpensNothingUntilTheUserComesBack() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Stopping within the delay cancels the pending start: five more seconds pass and nothing
		// opens.
		splash.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(nextStarted());

		// After coming back, the full three seconds count again from the resume.
		splash.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aKnownAreaOrAnEarlierStartSkipsTheGuide() {
		// An isFirstLogin of "0" skips the guide; with "1" but an area_id already stored the
		// splash goes to AreaSelectActivity as well.
		prefs.edit().putString("isFirstLogin", "0").commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(AreaSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

		prefs.edit().putString("isFirstLogin", "1").putString("area_id", "4401106001").commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(AreaSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheSplashAsksForSettingsAndStays() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
		// With no active network the splash shows a dialog and opens nothing, even after four
		// seconds.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(nextStarted());
		assertFalse(splash.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void guideHasThreePagesAndTheLastOneStartsTheApp() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.plat_guide_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) guide.findViewById(R.id.plat_guide_dots)).getChildCount());

		pager.setCurrentItem(2);
		// The pager may hold several pages as children, so each page's button is checked and
		// exactly one must be visible.
		View start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.plat_guide_start);
			if (button.getVisibility() == View.VISIBLE) {
				assertNull(start); // only the third page shows it
				start = button;
			}
		}
		start.performClick();
		// Start marks the guide as seen and arms the first-use hints of the platform home and the
		// rycg page.
		assertEquals("0", prefs.getString("isFirstLogin", null));
		assertEquals("1", prefs.getString("platHomePageFirstUse", null));
		assertEquals("1", prefs.getString("rycgMyPageFirstUse", null));
		assertEquals(AreaSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theChosenCommunityOpensThePlatformHomeWithItsModules() throws Exception {
		AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class).setup().get();
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TextView greeting = (TextView) dlg.findViewById(R.id.tv_greeting);
		// Fetched directly so the dialog's text can be compared with what the server serves.
		String served = com.garvalin.mobilejet.service.DataService.getGreetings("3", "1.0", app);
		assertFalse("家e通欢迎您".equals(served)); // not the app's own fallback text
		runUntil(() -> served.equals(greeting.getText().toString()));
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.wheel_city).getVisibility());

		// OK takes the first city, district and community once the districts have come from the server
		runUntil(() -> dlg.findViewById(R.id.btn_ok).performClick() && prefs.getString("area_id", null) != null);
		assertEquals("天河花园", ((TextView) dlg.findViewById(R.id.tv_commty_name)).getText().toString());
		assertEquals("4401106001", prefs.getString("area_id", null));
		assertEquals("天河花园", prefs.getString("area_name", null));
		Intent home = nextStarted();
		assertEquals(PlatHomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(area.isFinishing());

		// The home is built from the very intent the area screen started.
		PlatHomeActivity plat = Robolectric.buildActivity(PlatHomeActivity.class, home).setup().get();
		LinearLayout bundles = (LinearLayout) plat.findViewById(R.id.ll_plat_home_show_bundle);
		runUntil(() -> bundles.getChildCount() == CARDS);
		assertEquals(View.VISIBLE, plat.findViewById(R.id.ad_strip).getVisibility());
	}

	@Test
	public void eachModuleCardOpensItsModule() throws Exception {
		// A stored area lets the home load its cards without the area screen.
		prefs.edit().putString("area_id", "4401106001").putString("area_name", "天河花园").commit();
		PlatHomeActivity plat = Robolectric.buildActivity(PlatHomeActivity.class).setup().get();
		LinearLayout bundles = (LinearLayout) plat.findViewById(R.id.ll_plat_home_show_bundle);
		runUntil(() -> bundles.getChildCount() == CARDS);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < bundles.getChildCount() - 1; i++) { // the last card is the installable module (PlatHomeActivityTest)
			bundles.getChildAt(i).findViewById(R.id.iv_plat_homeitem_icon).performClick();
			Intent intent = nextStarted();
			opened.add(intent.getComponent().getShortClassName());
			// Each target is also built and set up from its intent, so a module that cannot start
			// with these extras fails the test.
			Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		}
		assertEquals(Arrays.asList(".rycg.activity.SxsgActivity", ".bmfw.activity.BmfwActivity", ".hotel.activity.HotelActivity",
				".property.activity.HomeActivity", ".bmfw.activity.FamilySrvActivity", ".rycg.activity.SxsgActivity"), opened);
	}
}
