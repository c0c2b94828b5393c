package com.garvalin.mobilejet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Helpers the account and platform home tests share. */
public abstract class AccountTestBase extends AppTestBase {

	/** Opens the platform home in the saved area and waits for its module cards. */
	protected PlatHomeActivity openHome(Intent intent) throws Exception {
		PlatHomeActivity plat = Robolectric.buildActivity(PlatHomeActivity.class, intent).setup().get();
		LinearLayout bundles = (LinearLayout) plat.findViewById(R.id.ll_plat_home_show_bundle);
		runUntil(() -> bundles.getChildCount() == CARDS);
		return plat;
	}

	protected PlatHomeActivity openHome(String areaId, String areaName) throws Exception {
		prefs.edit().putString("area_id", areaId).putString("area_name", areaName).commit();
		return openHome(new Intent(app, PlatHomeActivity.class));
	}

	/** Builds the activity an intent the app started names, with that intent. */
	protected <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The home menu's titles as the app prepares them. */
	protected static List<String> menuTitles(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/** Text of the latest toast, also of an icon toast (JETApplication.showTips). */
	protected static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		return text != null ? text : texts(ShadowToast.getLatestToast().getView());
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the account and password into LoginActivity and presses the button. */
	protected static void login(LoginActivity login, String user, String password) {
		type(login, R.id.actv_account, user);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Presses a dialog button and lets its click reach the listener. */
	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result that a finished activity set to the activity that started it with request. */
	protected static void returnResult(Activity from, Activity to, Intent request) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
