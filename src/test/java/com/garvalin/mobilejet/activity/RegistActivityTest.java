/*
 * Follows a new user from area selection through LoginActivity to RegistActivity. The user picks a
 * district and community and asks for an SMS code, first for a taken number and then for a free
 * one. A wrong code is refused and the right one registers. LoginActivity then receives the result
 * and writes the user's preferences. A second test covers an empty region reply for an unknown
 * city.
 */
package com.garvalin.mobilejet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration from LoginActivity "注册", with the SMS code the seed config asks for. */
public class RegistActivityTest extends AccountTestBase {

	/**
	 * Must differ from USER, which the server refuses below as already registered.
	 */
	private static final String MOBILE = "13912345678";

	@Test
	public void aNewUserChoosesACommunityRegistersWithTheSmsCodeAndIsSignedIn() throws Exception {
		// the area choice saves the city whose communities the register screen offers
		Robolectric.buildActivity(AreaSelectActivity.class).setup();
		// The OK click repeats until one of them stores an area_id, since the dialog's choices
		// come from the server.
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		Dialog area = ShadowDialog.getLatestDialog();
		runUntil(() -> area.findViewById(R.id.btn_ok).performClick() && prefs.getString("area_id", null) != null);
		assertEquals("广州市", prefs.getString("cityname", null));
		PlatHomeActivity plat = openHome(nextStarted());
		assertEquals("1", prefs.getString("validcode", null)); // the config's need_validcode

		// Signed out, item id 0 starts LoginActivity for result.
		shadowOf(plat).clickMenuItem(0);
		LoginActivity login = open(shadowOf(plat).getNextStartedActivityForResult().intent, LoginActivity.class);
		login.findViewById(R.id.tv_regist).performClick();
		ShadowActivity.IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(4, toRegist.requestCode);
		RegistActivity reg = open(toRegist.intent, RegistActivity.class);
		// The code row shows because validcode is "1".
		assertEquals(View.VISIBLE, reg.findViewById(R.id.regist_getcode).getVisibility());
		reg.findViewById(R.id.tv_userprotocl).performClick();
		assertEquals(UserProtocol.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		reg.findViewById(R.id.selectplot).performClick();
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Dialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) chooser.findViewById(R.id.country)).setCurrentItem(1);
		// Turning the district wheel updates the region text at once, before sure is pressed.
		assertEquals("海珠区", ((TextView) reg.findViewById(R.id.tv_regist_region)).getText().toString());
		chooser.findViewById(R.id.sure).performClick();
		assertEquals("4401105001", prefs.getString("area_id", null));
		assertEquals("江南新村", ((TextView) reg.findViewById(R.id.tv_regist_plotname)).getText().toString());

		// a used mobile gets no code
		type(reg, R.id.tv_regist_name, USER);
		reg.findViewById(R.id.regist_getcodebtn).performClick();
		runUntil(() -> "操作失败:该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		TextView getCode = (TextView) reg.findViewById(R.id.regist_getcodebtn);
		// Still enabled, so the refusal started no countdown.
		assertTrue(getCode.isEnabled());

		type(reg, R.id.tv_regist_name, MOBILE);
		type(reg, R.id.tv_regist_pwd, "abc123");
		((CheckBox) reg.findViewById(R.id.regist_box)).setChecked(true);
		getCode.performClick();
		runUntil(() -> getCode.getText().toString().endsWith("秒后重新获取"));
		assertFalse(getCode.isEnabled());
		// Reads the code the test server issued for this number, so both a wrong and the right
		// code can be typed.
		String code = server.smsCode(MOBILE);
		assertNotNull(code);

		// Whichever of 000000 and 111111 differs from the issued code is typed, so this code is
		// always wrong.
		type(reg, R.id.editTextCode, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.btn_regist).performClick();
		runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());

		type(reg, R.id.editTextCode, code);
		reg.findViewById(R.id.btn_regist).performClick();
		runUntil(reg::isFinishing);
		// Result code 8 goes back to LoginActivity; RegistActivity itself stores no user_id, which
		// is written only after login handles the result.
		assertEquals(8, shadowOf(reg).getResultCode());
		assertEquals("", prefs.getString("user_id", ""));

		returnResult(reg, login, toRegist.intent);
		runUntil(login::isFinishing);
		// The signed-in id is a new one, not the seeded account's USER_ID.
		assertFalse(USER_ID.equals(prefs.getString("user_id", null)));
		assertEquals(MOBILE, prefs.getString("user_name", null));
		assertEquals("江南新村", prefs.getString("area_name", null));
	}

	@Test
	public void anEmptyRegionReplyOpensNoChooser() throws Exception {
		prefs.edit().putString("cityname", "无此城市").commit();
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class, new Intent(app, RegistActivity.class)).setup().get();
		reg.findViewById(R.id.selectplot).performClick();
		runUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
