/*
 * Tests sign-in against the replacement server: from the home menu with input checks and a wrong
 * password, from a saved area other than the account's, and after QQ and Weibo sign-ins that end
 * without signing in. Results go back to the home through receiveResult, after which menuTitles
 * reads the menu again.
 */
package com.garvalin.mobilejet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garvalin.mobilejet.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sign-in through LoginActivity, opened from the platform home, against the replacement server. */
public class LoginTest extends AccountTestBase {

	@Test
	public void theHomeMenuSignsTheSeededAccountInAndTheHomeReloads() throws Exception {
		PlatHomeActivity plat = openHome(AREA_ID, "天河花园");
		assertEquals(Arrays.asList("切换小区", "登录"), menuTitles(plat));
		// Clicks the menu item with id 0, which starts LoginActivity for result with request code
		// 1.
		shadowOf(plat).clickMenuItem(0);
		ShadowActivity.IntentForResult request = shadowOf(plat).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		LoginActivity login = open(request.intent, LoginActivity.class);

		// Empty fields are rejected without the server, so the toast is checked with no wait.
		login(login, "", "");
		assertEquals("请输入账户", ShadowToast.getTextOfLatestToast());
		login(login, USER, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(login, USER, "bad");
		// A wrong password needs the server; toast() also reads icon toasts, which have no plain
		// text.
		runUntil(() -> ShadowToast.getLatestToast() != null && toast().equals("密码错误"));
		assertNull(prefs.getString("user_id", null));
		assertFalse(login.isFinishing());

		login(login, USER, PASSWORD);
		runUntil(login::isFinishing);
		assertEquals(USER_ID, prefs.getString("user_id", null));
		assertEquals("张三", prefs.getString("nickname", null));
		assertEquals(PASSWORD, prefs.getString("password", null));
		assertEquals("天河花园", prefs.getString("area_name", null));
		// The default passed is true, so false proves the value was written.
		assertFalse(prefs.getBoolean("isthirduser", true));

		// Passing the login's result code with no data makes the home reload; its menu then offers
		// only account switching.
		shadowOf(plat).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
		assertEquals(Arrays.asList("切换账号"), menuTitles(plat));
	}

	@Test
	public void signingInFromAnotherAreaOpensTheHomeOfTheUsersArea() throws Exception {
		// A saved area other than the seeded account's own.
		prefs.edit().putString("area_id", "4403305001").putString("area_name", "蔚蓝海岸").commit();
		LoginActivity login = open(new Intent(app, LoginActivity.class).putExtra("jump", "jump"), LoginActivity.class);
		login(login, USER, PASSWORD);
		// Signing in replaces the saved area with the account's own.
		runUntil(() -> AREA_ID.equals(prefs.getString("area_id", null)));
		assertEquals("天河花园", prefs.getString("area_name", null));
		// LoginActivity starts the home for result and finishes itself.
		assertEquals(PlatHomeActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent()
				.getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void qqAndWeiboSignInsCancelledLeaveTheScreenUsable() throws Exception {
		prefs.edit().putString("area_id", AREA_ID).putString("area_name", "天河花园").commit();
		LoginActivity login = open(new Intent(app, LoginActivity.class).putExtra("jump", "jump"), LoginActivity.class);
		login.findViewById(R.id.iv_qqlogin).performClick();
		// The QQ click shows no toast, while the Weibo click shows the SDK's auth-cancelled
		// string.
		assertNull(ShadowToast.getLatestToast());
		login.findViewById(R.id.iv_sinalogin).performClick();
		assertEquals(login.getString(R.string.weibosdk_demo_toast_auth_canceled), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// The screen still signs in normally afterwards.
		login(login, USER, PASSWORD);
		runUntil(login::isFinishing);
		assertEquals(USER_ID, prefs.getString("user_id", null));
	}
}
