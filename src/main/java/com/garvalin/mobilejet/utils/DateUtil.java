package com.garvalin.mobilejet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 把秒为单位的时间戳格式化为 yyyy-MM-dd HH:mm, 不是数字时原样返回
	 */
	public static String formatTimestamp(String timestamp) {
		try {
			long seconds = Long.parseLong(timestamp.trim());
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
		} catch (NumberFormatException e) {
			return timestamp;
		}
	}

	/**
	 * @param time yyyy-MM-dd HH:mm
	 * @return 星期, 如 "周一"; 解析失败返回 ""
	 */
	public static String getWeek(String time) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time));
			return WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}
}
