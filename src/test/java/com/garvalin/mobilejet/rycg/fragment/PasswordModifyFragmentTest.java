/*
 * Drives the password page reached from the personal settings and the information page.
 * passwordPage reopens it from information each time, because a submitted change closes it. A
 * mismatch is asserted at once with no wait, while a wrong old password needs a server answer. The
 * last change is followed by an activity recreate before its answer arrives, and the result is
 * then checked by logging in through UserService with the old and the new password.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.service.UserService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the personal info: the old one is checked, the new one signs in next time. */
public class PasswordModifyFragmentTest extends ShopTestBase {

	private View passwordPage(SxsgActivity shop) throws Exception {
		shown(shop, "information").getView().findViewById(R.id.ivChangePswd).performClick();
		return shown(shop, "modifyPswdFragment").getView();
	}

	/**
	 * All three fields are set before the button is clicked, and each call overwrites the text of
	 * the previous attempt.
	 */
	private static void submit(View page, String old, String password, String confirm) {
		((EditText) page.findViewById(R.id.et_old_password)).setText(old);
		((EditText) page.findViewById(R.id.et_new_password)).setText(password);
		((EditText) page.findViewById(R.id.et_confirm_new_password)).setText(confirm);
		page.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void theOldPasswordIsCheckedAndTheNewOneSignsIn() throws Exception {
		signIn();
		SxsgActivity shop = openShop(1);
		more(shop, R.id.login_common_title_right);
		shown(shop, "personalSettingFragment").getView().findViewById(R.id.rl_information).performClick();
		View page = passwordPage(shop);
		submit(page, PASSWORD, "654321", "654322");
		// No wait here: the mismatch toast must already be the latest toast right after the click.
		assertEquals("两次新密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		submit(page, "111111", "654321", "654321");
		runUntil(() -> ShadowToast.showedToast("原密码错误"));
		shown(shop, "information"); // the page closes whatever the answer

		submit(passwordPage(shop), PASSWORD, "654321", "654321");
		shopController.recreate(); // the screen turns before the answer comes
		runUntil(() -> ShadowToast.showedToast("密码修改成功"));
		// A null uID for the old password shows that the change reached the server.
		assertNull(new UserService(app).Login(USER, PASSWORD).uID);
		assertEquals(USER_ID, new UserService(app).Login(USER, "654321").uID);
	}
}
