/*
 * Drives PlatHomeActivity under Robolectric through its options menu, the ll_to_my entry, the
 * first-use popup, the two-press Back exit, push extras and the module and app downloads. Each
 * test sets shared preferences or the package's version before building the activity. It then
 * reads back started intents, dialogs, toasts and preference values. Work that waits on the server
 * or a download thread is awaited with runUntil or bounded sleep loops before anything is
 * asserted.
 */
package com.garvalin.mobilejet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import cn.jpush.android.api.JPushInterface;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The platform home's menu, "my" icon, exit, first-use hint, push notices and module and app updates. */
public class PlatHomeActivityTest extends AccountTestBase {

	@Test
	public void aSignedInUserSwitchesAccountFromTheMenuAndMyOpensTheShopsMoreTab() throws Exception {
		signIn();
		PlatHomeActivity plat = openHome(new Intent(app, PlatHomeActivity.class));
		assertEquals(Arrays.asList("切换账号"), menuTitles(plat));
		// clickMenuItem takes a menu item id, not a position; id 0 starts LoginActivity for result
		// with request code 1 and the change flag set.
		shadowOf(plat).clickMenuItem(0);
		ShadowActivity.IntentForResult login = shadowOf(plat).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);
		assertTrue(login.intent.getBooleanExtra("change", false));
		assertEquals("jump", login.intent.getStringExtra("jump"));

		// For a signed-in user the "my" entry opens SxsgActivity at once, on tab index 4, with no
		// login prompt.
		plat.findViewById(R.id.ll_to_my).performClick();
		Intent my = nextStarted();
		assertEquals(SxsgActivity.class.getName(), my.getComponent().getClassName());
		assertEquals(4, my.getIntExtra("tabIndex", 0));
	}

	@Test
	public void withNobodySignedInMyAsksToSignInAndTheMenuSwitchesTheArea() throws Exception {
		PlatHomeActivity plat = openHome(AREA_ID, "天河花园");
		plat.findViewById(R.id.ll_to_my).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，请先登录！", shadowOf(prompt).getMessage().toString());
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(plat).getNextStartedActivityForResult().intent.getComponent()
				.getClassName());

		assertEquals(Arrays.asList("切换小区", "登录"), menuTitles(plat));
		// Signed out, the menu has a second item; item id 1 starts AreaSelectActivity with
		// switchArea set and finishes the home in the same step.
		shadowOf(plat).clickMenuItem(1);
		Intent area = nextStarted();
		assertEquals(AreaSelectActivity.class.getName(), area.getComponent().getClassName());
		assertTrue(area.getBooleanExtra("switchArea", false));
		assertTrue(plat.isFinishing());
	}

	@Test
	public void theFirstUseHintShowsOnceAndBackTwiceExits() throws Exception {
		// A flag of "1" arms the hint; 200 ms of main-looper time lets the step that shows the
		// popup run before the popup is read.
		prefs.edit().putString("platHomePageFirstUse", "1").commit();
		PlatHomeActivity plat = openHome(AREA_ID, "天河花园");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		PopupWindow hint = shadowOf(app).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		hint.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(hint.isShowing());
		assertEquals("0", prefs.getString("platHomePageFirstUse", null));
		// A second home opened with the flag at "0" shows no popup of its own, so the latest popup
		// window is still the first one.
		openHome(AREA_ID, "天河花园");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertSame(hint, shadowOf(app).getLatestPopupWindow());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(plat.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出家e通", ShadowToast.getTextOfLatestToast());
		assertFalse(plat.isFinishing());
		// The first Back press is consumed and only toasts. The second press calls System.exit,
		// which would end the test JVM, so a temporary SecurityManager turns exit into a
		// SecurityException that carries the status, and finally restores the previous manager.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// No time passes between the presses, so this one counts as the second and must reach
			// System.exit with status 0.
			plat.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The activity is finishing although exit threw, so finish runs before the exit call.
		assertTrue(plat.isFinishing());
	}

	@Test
	public void aPushNoticeOpensItsModuleOnceTheHomeHasLoadedOrWhenItArrivesLater() throws Exception {
		// The push payload travels as a JSON string in EXTRA_EXTRA; the started intent is read
		// only after all CARDS module cards are in.
		prefs.edit().putString("area_id", AREA_ID).putString("area_name", "天河花园").commit();
		ActivityController<PlatHomeActivity> home = Robolectric.buildActivity(PlatHomeActivity.class,
				new Intent(app, PlatHomeActivity.class).putExtra(JPushInterface.EXTRA_EXTRA,
						"{\"project\": 2, \"type\": 0, \"target\": \"0\", \"title\": \"便民商城\"}")).setup();
		PlatHomeActivity plat = home.get();
		LinearLayout bundles = (LinearLayout) plat.findViewById(R.id.ll_plat_home_show_bundle);
		runUntil(() -> bundles.getChildCount() == CARDS);
		Intent bmfw = shadowOf(plat).getNextStartedActivity();
		assertEquals(".bmfw.activity.BmfwActivity", bmfw.getComponent().getShortClassName());
		assertEquals(2, bmfw.getIntExtra("project", 0));

		// A notice that arrives later through onNewIntent opens its module at once; project 3 maps
		// to HotelActivity, and target is passed on as a string.
		home.newIntent(new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"project\": 3, \"target\": \"12\"}"));
		Intent hotel = shadowOf(plat).getNextStartedActivity();
		assertEquals(".hotel.activity.HotelActivity", hotel.getComponent().getShortClassName());
		assertEquals("12", hotel.getStringExtra("target"));
	}

	@Test
	public void theInstallableModuleDownloadsWithProgressOnItsCardAndOpensTheInstaller() throws Exception {
		PlatHomeActivity plat = openHome(AREA_ID, "天河花园");
		// the version check that knows the module's archive runs on the serial executor before this task
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		// An empty AsyncTask on the default serial executor finishes only after every task queued
		// before it, so FINISHED means the version check is done.
		runUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no app update for the seed's version

		LinearLayout bundles = (LinearLayout) plat.findViewById(R.id.ll_plat_home_show_bundle);
		// The last card is the module that is not yet installed; tapping its icon asks for an
		// update instead of opening it.
		View card = bundles.getChildAt(CARDS - 1);
		card.findViewById(R.id.iv_plat_homeitem_icon).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此功能未安装,想使用须要更新", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// one main-looper message at a time, so that each state of the card's progress bar is seen
		View progress = card.findViewById(R.id.ll_plat_home_update_progress);
		ProgressBar bar = (ProgressBar) card.findViewById(R.id.pb_plat_home_update_progress);
		// shown keeps the highest progress seen while the progress row was visible; -1 means the
		// row never showed.
		int shown = -1;
		// Stops once an installer intent is pending and the looper has drained, or after 300
		// rounds; an idle looper means the download thread has not posted yet, so the loop sleeps
		// 30 ms.
		for (int i = 0; i < 300 && (shadowOf(plat).peekNextStartedActivity() == null || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(30);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
				// Sampling after each task catches the 100 state, which draining the looper in one
				// go would miss, because the row ends up gone.
				shown = progress.getVisibility() == View.VISIBLE ? Math.max(shown, bar.getProgress()) : shown;
			}
		}
		assertTrue(awaitInstaller(plat).getData().getPath().endsWith("/parking-1.0.apk"));
		assertEquals(100, shown);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void anOlderAppIsOfferedTheSeedsVersionAndDownloadsIt() throws Exception {
		// Lowering the installed versionName below the seed's 1.0 makes the home offer an app
		// update once the server replies.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		PlatHomeActivity plat = openHome(AREA_ID, "天河花园");
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", shadowOf(dlg).getTitle().toString());
		assertTrue(shadowOf(dlg).getMessage().toString().startsWith("1.0 版"));
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		assertTrue(awaitInstaller(plat).getData().getPath().endsWith("/mobilejet-1.0.apk"));
	}

	/** The package installer intent that the download thread starts. */
	private static Intent awaitInstaller(PlatHomeActivity plat) throws InterruptedException {
		// Polls at most 300 times at 30 ms, about 9 s; peek leaves the intent queued for
		// getNextStartedActivity.
		for (int i = 0; i < 300 && shadowOf(plat).peekNextStartedActivity() == null; i++) {
			Thread.sleep(30);
		}
		Intent installer = shadowOf(plat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		return installer;
	}
}
