/*
 * Books tables at the first other restaurant through the detail's booking form. The first test
 * shows that a submit before sign-in only asks to log in. It then books twice: once answering that
 * dishes are wanted, which opens the dine-in menu, and once declining, which returns to the home
 * tab. The second test submits invalid fields one at a time and reads each toast, then picks a
 * past time and sees the picker stay open.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.BookedSeat;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.widget.time.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Table booking from the detail's "订座": sign-in, the form and its checks, then the menu or the home tab. */
public class BookSeatFragmentTest extends HotelTestBase {

	@Test
	public void aTableIsBookedOnceSignedInThenTheMenuOrTheHomeTabFollows() throws Exception {
		open();
		openDetail(0, "天河粤海酒家");
		view("hotelDetailFragment", R.id.rl_order_book).performClick();
		assertEquals("天河粤海酒家", text("bookSeatFragment", R.id.tv_page_title));
		// The form starts with a preset time: year, month and day in Chinese, a parenthesised
		// part, then hours:minutes.
		assertTrue(text("bookSeatFragment", R.id.tv_stubber_fragment_book_time).matches("\\d{4}年\\d\\d月\\d\\d日\\(.+\\) \\d\\d:\\d\\d"));
		view("bookSeatFragment", R.id.btn_stubber_fragment_submit).performClick();
		// Without a session the submit only raises a login dialog; signing in afterwards lets the
		// same form book.
		assertEquals("亲，请先登录！", shadowOf(dialog()).getMessage());
		signIn();

		fill("张三", "13800138000", "4");
		// A year ahead keeps the booking in the future on any run date; this picker confirms with
		// btn_cse_tpdlg_ok.
		pickTimeAYearAhead(view("bookSeatFragment", R.id.rl_stubber_fragment_edit_time), R.id.btn_cse_tpdlg_ok);
		book();
		press(DialogInterface.BUTTON_NEGATIVE); // 现在点菜
		// Opened from a booking, the menu gets operateType 2 in its arguments.
		assertEquals(2, page("dishLstFragment").getArguments().getInt("operateType"));
		LinearLayout categories = (LinearLayout) view("dishLstFragment", R.id.categoryLayout);
		runUntil(() -> categories.getChildCount() == 3); // the dine-in menu: 招牌菜, 点心, 套餐
		// The server's first booked seat for this user is the booking just made, with 4 people and
		// next year's date.
		BookedSeat seat = DataService.getBookedSeatLst(app, USER_ID, "1").getBookedSeatLst().get(0);
		assertEquals(4, seat.getPeopleQuantity());
		assertTrue(seat.getBookTime().startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

		// Back leaves the menu for the booking form, which is then submitted again.
		back();
		book();
		press(DialogInterface.BUTTON_POSITIVE); // 不需要
		assertTrue(page("home").isVisible());
		assertEquals(0, ((TabHost) hotel.findViewById(android.R.id.tabhost)).getCurrentTab());
		// Both bookings are on the server.
		assertEquals(2, DataService.getBookedSeatLst(app, USER_ID, "1").getBookedSeatLst().size());
	}

	@Test
	public void anEmptyOrWrongFieldOrAPastTimeGetsTheFormsOwnMessage() throws Exception {
		signIn();
		open();
		openDetail(0, "天河粤海酒家");
		view("hotelDetailFragment", R.id.rl_order_book).performClick();
		// Each case changes one field of an otherwise valid set and reads the toast right after
		// the submit.
		assertEquals("请输入预订人姓名", submitWith("", "13800138000", "4"));
		// A mobile number made only of a space counts as empty.
		assertEquals("请填写预订人手机号", submitWith("张三", " ", "4"));
		// Ten digits are refused as a mobile number.
		assertEquals("请填写合法的手机号", submitWith("张三", "1380013800", "4"));
		assertEquals("人数不允许为空", submitWith("张三", "13800138000", ""));
		// A count of zero has its own message, apart from an empty count.
		assertEquals("人数输入不合法", submitWith("张三", "13800138000", "0"));

		view("bookSeatFragment", R.id.rl_stubber_fragment_edit_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Setting every wheel to its first item gives a time already past on any run after the
		// first minute of the year.
		for (int wheel : new int[] { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min }) {
			((WheelView) picker.findViewById(wheel)).setCurrentItem(0); // 1 January of this year, 00:00
		}
		picker.findViewById(R.id.btn_cse_tpdlg_ok).performClick();
		assertEquals("选择的时间要在当前时间之后", toast());
		// The refusal leaves the picker open.
		assertTrue(picker.isShowing());
	}

	/**
	 * Sets the name, mobile and people fields without submitting.
	 */
	private void fill(String name, String mobile, String people) throws Exception {
		((EditText) view("bookSeatFragment", R.id.et_stubber_fragment_name_value)).setText(name);
		((EditText) view("bookSeatFragment", R.id.et_stubber_fragment_mobile_value)).setText(mobile);
		((EditText) view("bookSeatFragment", R.id.et_stubber_fragment_nums_value)).setText(people);
	}

	/**
	 * Returns the latest toast, which is where the form's checks report a refusal.
	 */
	private String submitWith(String name, String mobile, String people) throws Exception {
		fill(name, mobile, people);
		view("bookSeatFragment", R.id.btn_stubber_fragment_submit).performClick();
		return toast();
	}

	/** Submit, confirm, the server's message, then its OK: the question whether to order dishes. */
	private void book() throws Exception {
		view("bookSeatFragment", R.id.btn_stubber_fragment_submit).performClick();
		press(DialogInterface.BUTTON_POSITIVE); // 提交
		// The server's reply comes after a load, so this waits until the latest dialog is the
		// result.
		runUntil(() -> "温馨提示".equals(shadowOf(dialog()).getTitle()));
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("订座成功: 天河粤海酒家, "));
		press(DialogInterface.BUTTON_POSITIVE); // 确定
		// The last dialog asks about ordering dishes; the caller answers it.
		assertEquals("是否要点菜?", shadowOf(dialog()).getMessage());
	}
}
