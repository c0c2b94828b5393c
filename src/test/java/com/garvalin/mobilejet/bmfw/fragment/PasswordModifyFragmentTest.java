/*
 * Submits the change-password form through change(), which always enters 654321 as the new
 * password and its confirmation. A wrong old password must give the error toast and the right one
 * the success toast, each ending on "more". A separate LoginActivity then signs in with the new
 * password, and the test waits for it to be stored in prefs. A last wrong attempt checks that the
 * error still arrives after the activity is recreated.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changing the password: a wrong old password is refused; the new one signs the account in on the platform. */
public class PasswordModifyFragmentTest extends BmfwTestBase {

	@Test
	public void theOldPasswordIsCheckedAndTheNewOneSignsIn() throws Exception {
		signIn();
		openMall();
		change("bad");
		runUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		shown("more");
		change(PASSWORD);
		runUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		shown("more");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("change", true).putExtra("jump", "jump")).setup().get();
		((EditText) login.findViewById(R.id.actv_account)).setText(USER);
		((EditText) login.findViewById(R.id.et_password)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		// The stored password turning into 654321 is the sign that the login with the new password
		// went through.
		runUntil(() -> "654321".equals(prefs.getString("password", null)));

		// PASSWORD is no longer the current password here, but "bad" is wrong either way.
		change("bad");
		mallController.recreate(); // the screen turns before the answer comes
		runUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** More → change password, from old to 654321. */
	private void change(String old) throws Exception {
		more(R.id.change_password);
		View page = shown("modifyPswdFragment").getView();
		((EditText) page.findViewById(R.id.etxt_old_password)).setText(old);
		((EditText) page.findViewById(R.id.etxt_new_password)).setText("654321");
		((EditText) page.findViewById(R.id.etxt_confirm_password)).setText("654321");
		page.findViewById(R.id.btn_submit_pswd).performClick();
	}
}
