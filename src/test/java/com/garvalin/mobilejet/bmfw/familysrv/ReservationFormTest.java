/*
 * Drives the reservation form reached from a service row's 预约 button. openForm signs in, opens the
 * first category's list, clicks the button and waits until the user's contact is filled in,
 * keeping the button in reserve. The tests cover a successful reservation a year ahead, the checks
 * on the time and on empty fields, and the messages for a refusal by the server and for no server
 * at all.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.stubserver.StubServer;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The reservation form (BaseFragment's order dialog and time picker) from a service row: prefill, time rule, checks, result codes. */
public class ReservationFormTest extends FamilySrvTestBase {

	/** The first service's "预约" button. */
	private View reserve;

	/** Signed in, the home's first category, "预约" on its first service once the form holds the user's contact. */
	private Dialog openForm() throws Exception {
		signIn();
		tap((GridView) openHomeService().findViewById(R.id.gdvCategory), 0);
		ListView list = rows(page("goodsLstFragment"), R.id.listview, 4);
		// The button is kept so a test can bring the form back with what was typed.
		reserve = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_pre_order);
		reserve.performClick();
		Dialog form = latestDialog();
		// The contact fields fill in after a load, so waiting for the name keeps later reads from
		// seeing an empty form.
		runUntil(() -> "张三".equals(text(form, R.id.etContacts)));
		return form;
	}

	@Test
	public void theFormPrefilledFromTheUserReservesAServiceAtAPickedTime() throws Exception {
		Dialog form = openForm();
		assertEquals("13800138000", text(form, R.id.etContactPhone));
		// The area name set in preferences appears just before the user's street address.
		assertEquals("中国广东省广州市天河花园天河花园3栋1201", text(form, R.id.etContactAddress));
		// One year ahead keeps the picked time after now whatever day the test runs.
		pickTime(form, 1);
		String year = String.valueOf(Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) + 1);
		// Only the year of the picked time is checked, as the text starting with it.
		assertTrue(text(form, R.id.tvArriveTime).startsWith(year + "-"));
		((EditText) form.findViewById(R.id.etOrderRemark)).setText("请带清洁剂");

		form.findViewById(R.id.btnOk).performClick();
		// Submitting closes the form before the result toast arrives.
		assertFalse(form.isShowing());
		runUntil(() -> "预约成功，请等待服务人员上门".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePickedTimeMustBeAfterNowAndEachFieldIsNeeded() throws Exception {
		Dialog form = openForm();
		form.findViewById(R.id.btnOk).performClick();
		// Submitting with no time picked is refused with a toast.
		assertEquals("请选择到达时间", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.tvArriveTime).performClick();
		Dialog picker = latestDialog();
		picker.findViewById(R.id.btnsure).performClick(); // the picker starts at the current minute
		assertEquals("选择的时间要在当前时间之后", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());
		// A refused time leaves the picker open and the form's time empty.
		assertEquals("", text(form, R.id.tvArriveTime));
		picker.findViewById(R.id.btncancel).performClick();

		pickTime(form, 1);
		((EditText) form.findViewById(R.id.etContactPhone)).setText(" ");
		form.findViewById(R.id.btnOk).performClick();
		// A phone of a single space counts as missing, and the form stays open.
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
	}

	@Test
	public void aRefusedReservationShowsTheServersMessageAndNoReplyTheAppsOwn() throws Exception {
		Dialog form = openForm();
		pickTime(form, 1);
		((EditText) form.findViewById(R.id.etContactPhone)).setText("电话");
		form.findViewById(R.id.btnOk).performClick();
		// The server rejects the phone 电话, and its own message is shown.
		runUntil(() -> "联系电话不正确".equals(ShadowToast.getTextOfLatestToast()));

		// With the stub server stopped the submit gets no reply, and the app's own message is
		// shown instead of a server's.
		server.stop();
		reserve.performClick(); // the form again, with what was typed
		((EditText) form.findViewById(R.id.etContactPhone)).setText("13800138000");
		form.findViewById(R.id.btnOk).performClick();
		runUntil(() -> "下单失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// Restarts the stub server on the port of HttpConn.SERVER.
		server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
	}
}
