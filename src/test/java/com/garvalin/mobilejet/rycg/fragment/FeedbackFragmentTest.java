/*
 * Reaches the feedback page through the "more" tab's settings button and the settings' feedback
 * row, for a signed-in user. An empty text is refused on the page at once with a toast. A filled
 * one is sent to the server, and its success closes the page back to the settings.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the settings: an empty text is refused by the page, a text is sent and the page closes. */
public class FeedbackFragmentTest extends ShopTestBase {

	@Test
	public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
		signIn();
		SxsgActivity shop = openShop(1);
		more(shop, R.id.login_common_title_right);
		shown(shop, "personalSettingFragment").getView().findViewById(R.id.rl_feedback).performClick();
		View page = shown(shop, "feedbackFragment").getView();
		page.findViewById(R.id.btn_complete).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.content)).setText("希望多一些进口水果");
		page.findViewById(R.id.btn_complete).performClick();
		// The answer comes from the server, so the toast is awaited rather than read at once.
		runUntil(() -> ShadowToast.showedToast("留言成功"));
		shown(shop, "personalSettingFragment");
	}
}
