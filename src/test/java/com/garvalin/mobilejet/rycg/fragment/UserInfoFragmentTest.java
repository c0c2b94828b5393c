/*
 * Opens the profile from the settings page and checks that the account's details load from the
 * server. It then changes the nickname through its dialog, the sex by touch and the portrait
 * through the cut screen, and checks each change where it is kept. External storage is reported as
 * mounted before anything starts, ahead of the portrait step.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.PictureCutActivity;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Personal info from the settings: the account and its delivery info, nickname, sex, a portrait through PictureCutActivity. */
public class UserInfoFragmentTest extends ShopTestBase {

	@Test
	public void theProfileShowsTheAccountAndChangesNicknameSexAndPortrait() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn();
		SxsgActivity shop = openShop(1);
		more(shop, R.id.login_common_title_right);
		shown(shop, "personalSettingFragment").getView().findViewById(R.id.rl_information).performClick();
		View info = shown(shop, "information").getView();
		// The details arrive from a background request; the test takes the address as the sign
		// that it is done and checks the other fields at once.
		runUntil(() -> "天河花园3栋1201".equals(text(info, R.id.tvAddress)));
		assertEquals("张三", text(info, R.id.tvNickName));
		assertEquals(USER, text(info, R.id.tvUserName));
		assertEquals("zhangsan@example.com", text(info, R.id.tvUserPhone));
		assertEquals("天河花园", text(info, R.id.tvCommunity));

		info.findViewById(R.id.btnEditNickName).performClick();
		((EditText) dialog().findViewById(R.id.etNickName)).setText("小张");
		dialog().findViewById(R.id.btnOkNickName).performClick();
		runUntil(() -> "小张".equals(text(info, R.id.tvNickName)));
		// The new nickname is kept in the preferences and also reaches the "more" page's fragment.
		assertEquals("小张", prefs.getString("nickname", null));
		assertEquals("小张", text(shop.getSupportFragmentManager().findFragmentByTag("more").getView(), R.id.rycg_mypage_nick));

		ShadowToast.reset();
		View sex = info.findViewById(R.id.btnEditSex); // 男: a tap switches to 女
		// The test sends a down event and an up event to this control rather than calling
		// performClick.
		sex.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sex.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		runUntil(() -> ShadowToast.showedToast("修改成功"));
		// "2" is the sex as read back from the server after the switch away from 男.
		assertEquals("2", DataService.getUserAllInfo(USER_ID, app).getUser().sex);

		ShadowToast.reset();
		info.findViewById(R.id.btnEditPortrait).performClick();
		ShadowActivity.IntentForResult toCut = shadowOf(shop).getNextStartedActivityForResult();
		PictureCutActivity cut = Robolectric.buildActivity(PictureCutActivity.class, toCut.intent).setup().get();
		cut.findViewById(R.id.btn_cut_camera).performClick();
		// The camera screen's answer is given directly, a 320 by 240 bitmap in the "data" extra,
		// after which the cut screen finishes itself.
		shadowOf(cut).receiveResult(shadowOf(cut).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		assertTrue(cut.isFinishing());
		// The cut screen's result code goes back to the shop for the request the shop started,
		// with no data.
		shadowOf(shop).receiveResult(toCut.intent, shadowOf(cut).getResultCode(), null);
		runUntil(() -> ShadowToast.showedToast("修改成功"));
		assertTrue(prefs.getString("portrait", "").startsWith(HttpConn.RYCG_RES_HOST + "/portrait-" + USER_ID + "-"));
	}
}
