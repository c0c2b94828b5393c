/*
 * Signs in, opens the mall's personal info from the more page and checks each field against the
 * signed-in account. It then leaves with the title's left button, which brings back the more page
 * and the tab bar.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;

/** Personal info: the signed-in account's name, delivery area and address, community, email and phone. */
public class UserInfoFragmentTest extends BmfwTestBase {

	@Test
	public void theAccountsInfoShowsAndBackReturnsToMore() throws Exception {
		signIn();
		openMall();
		more(R.id.information);
		View info = shown("userInfoFragment").getView();
		// Waits until the username matches before reading the other fields, which are expected to
		// be filled by then.
		runUntil(() -> USER.equals(text(info, R.id.userinfo_username)));
		assertEquals("张三", text(info, R.id.userinfo_realname));
		assertEquals("广东省广州市天河花园", text(info, R.id.userinfo_deliver_area));
		assertEquals("天河花园3栋1201", text(info, R.id.userinfo_detail_addr));
		assertEquals(AREA_ID, text(info, R.id.userinfo_area_id));
		assertEquals("zhangsan@example.com", text(info, R.id.userinfo_email));
		assertEquals("020-85550000", text(info, R.id.userinfo_phone2));

		info.findViewById(R.id.left_btn).performClick();
		shown("more");
		// The tab bar shows again once the personal info page is left.
		assertEquals(View.VISIBLE, mall.findViewById(android.R.id.tabs).getVisibility());
	}
}
