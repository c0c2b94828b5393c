/*
 * Binds five wheels found in a given view to year, month, day, hour and minute. initDateTimePicker
 * sets text size, labels, numeric adapters and starting values. A year or month change rebuilds
 * the day wheel to fit the month's length. Wheel positions are offsets (year from START_YEAR,
 * month from 0, day from 1), and getTime turns them back into a formatted string. START_YEAR and
 * END_YEAR are static, so changing them affects every instance.
 */
package com.garvalin.mobilejet.widget.time;

import android.view.View;

import com.garvalin.mobilejet.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 年/月/日/时/分五个滚轮（picker 视图中 id 为 year、month、day、hour、min 的 widget.time.WheelView），
 * getTime() 返回 "yyyy-MM-dd HH:mm"。
 */
public class DateTimeWheel {

	/**
	 * Shared year range. It must be set before initDateTimePicker, because year positions are
	 * offsets from START_YEAR.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	/** 屏幕高度（px），用来定字号，须在 initDateTimePicker 前设置 */
	public int screenheight;

	private boolean yearCanCircle = true;
	private WheelView wvYear, wvMonth, wvDay, wvHour, wvMinute;

	public DateTimeWheel(View view) {
		this(view, false);
	}

	/** 两种构造都显示年月日时分五个滚轮（调用方都要取到分钟），hasTime 不另起作用 */
	public DateTimeWheel(View view, boolean hasTime) {
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		wvHour = (WheelView) view.findViewById(R.id.hour);
		wvMinute = (WheelView) view.findViewById(R.id.min);
		// 年、月变化时重算当月天数
		OnWheelChangedListener daysListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(daysListener);
		wvMonth.addChangingListener(daysListener);
	}

	public static void setSTART_YEAR(int year) {
		START_YEAR = year;
	}

	public static void setEND_YEAR(int year) {
		END_YEAR = year;
	}

	public void setYearCanCircle(boolean canCircle) {
		yearCanCircle = canCircle;
	}

	/** month 从 0 起，day 从 1 起 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		// 字号取屏高的 3%，但要让“2024年”在五分之一屏宽里放得下
		int textSize = Math.min(screenheight * 3 / 100, wvYear.getResources().getDisplayMetrics().widthPixels / 19);
		WheelView[] wheels = { wvYear, wvMonth, wvDay, wvHour, wvMinute };
		for (WheelView wheel : wheels) {
			wheel.setTextSize(textSize);
			// Every wheel wraps around, then the year wheel takes its own setting.
			wheel.setCyclic(true);
		}
		wvYear.setCyclic(yearCanCircle);

		wvYear.setLabel("年");
		wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, null));
		// Year 2015 with START_YEAR 1990 becomes position 25.
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setLabel("月");
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, null));
		wvMonth.setCurrentItem(month);
		wvDay.setLabel("日");
		// The day adapter depends on year and month, so it is built after both are set and before
		// the day is chosen.
		updateDays();
		wvDay.setCurrentItem(day - 1);
		wvHour.setLabel("时");
		wvHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wvHour.setCurrentItem(hour);
		wvMinute.setLabel("分");
		wvMinute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wvMinute.setCurrentItem(minute);
	}

	private void updateDays() {
		// The month position goes straight into GregorianCalendar because both count months from
		// 0.
		Calendar calendar = new GregorianCalendar(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = wvDay.getCurrentItem();
		wvDay.setAdapter(new NumericWheelAdapter(1, days, null));
		// Keeps the day valid when the month gets shorter: moving from 31 January (position 30) to
		// February 2015 (28 days) gives position 27.
		if (day >= days) {
			wvDay.setCurrentItem(days - 1);
		}
	}

	public String getTime() {
		// Positions 25, 1, 14, 9 and 5 become "2015-02-15 09:05".
		return String.format("%d-%02d-%02d %02d:%02d", START_YEAR + wvYear.getCurrentItem(),
				wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1,
				wvHour.getCurrentItem(), wvMinute.getCurrentItem());
	}
}
