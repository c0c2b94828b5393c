/*
 * Plays one user session on the more tab by driving the start-for-result flow by hand: each
 * started intent is taken from the shop's shadow, and its answer is fed back with receiveResult.
 * The login runs as a real LoginActivity built from the captured intent, and its result code is
 * handed back to the shop. The gallery and crop steps are answered with a fixed content URI and a
 * 200 by 200 bitmap. The test then waits for the success toast, checks the stored portrait URL and
 * checks that the share row starts ShareActivity.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.activity.ShareActivity;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "more" tab: signing in from its login row, the nickname, a new portrait from the gallery through the crop, sharing. */
public class Message_FragmentTest extends ShopTestBase {

	@Test
	public void aUserSignsInFromTheLoginRowAndChangesThePortrait() throws Exception {
		SxsgActivity shop = openShop(1);
		View more = openTab(shop, "more");
		assertEquals(View.VISIBLE, more.findViewById(R.id.me_fg_to_login_ll).getVisibility());
		more.findViewById(R.id.me_fg_to_login_ll).performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(shop).getNextStartedActivityForResult();
		// LoginActivity is built from the captured intent itself, so it receives exactly what the
		// shop sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.actv_account)).setText(USER);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// The login activity finishes itself once the sign-in completes, and only then is its
		// result code ready to pass back.
		runUntil(login::isFinishing);
		// Robolectric does not carry a result between separately built activities, so the result
		// is delivered to the shop by hand, with null data.
		shadowOf(shop).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		assertEquals(View.GONE, more.findViewById(R.id.me_fg_to_login_ll).getVisibility());
		assertEquals("张三", text(more, R.id.rycg_mypage_nick));

		// The storage state is set to mounted before the portrait is tapped, so the run does not
		// depend on Robolectric's default state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more.findViewById(R.id.rycg_mypage_image).performClick();
		clickRow(dialog().getListView(), 0); // 选择本地图片
		ShadowActivity.IntentForResult gallery = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery's answer carries only a content URI; the next started activity, checked
		// below, is the crop of that image.
		shadowOf(shop).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop's answer puts the bitmap under the "data" extra.
		shadowOf(shop).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		runUntil(() -> ShadowToast.showedToast("修改成功"));
		// Only the prefix of the stored URL is fixed by the test: the resource host, "/portrait-",
		// the user id and a dash.
		assertTrue(prefs.getString("portrait", "").startsWith(HttpConn.RYCG_RES_HOST + "/portrait-" + USER_ID + "-"));

		more.findViewById(R.id.share_rl).performClick();
		assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
